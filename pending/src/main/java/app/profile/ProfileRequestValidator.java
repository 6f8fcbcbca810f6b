package app.profile;

import android.net.Uri;

import com.cyralix.power.service.model.Profile;
import data.ProfileRequest;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ProfileRequestValidator {
    public static final ProfileRequestValidator INSTANCE = new ProfileRequestValidator();
    public static final bb.d_2 primaryDispatcher = (bb.d_2) bb.f_2.b();
    public static final bb.d_2 secondaryDispatcher = (bb.d_2) bb.f_2.b();

    public static final void validate(ProfileRequest request) {
        String scheme = null;
        Uri uri = Uri.parse(request.url);
        // The scheme is lowercased, so "HTTPS" passes the check below. Without a scheme it stays
        // null and any non-empty url is rejected.
        if (uri != null && (scheme = uri.getScheme()) != null) {
            Locale locale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
            scheme = scheme.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(scheme, "this as java.lang.String).toLowerCase(locale)");
        }
        if (ua.i_2.h0(request.name)) {
            throw new IllegalArgumentException("Empty name");
        }
        // An empty url is allowed only for File profiles.
        if (request.url.length() == 0 && request.type != Profile.Type.File) {
            throw new IllegalArgumentException("Invalid url");
        }
        if (request.url.length() > 0 && !Intrinsics.areEqual(scheme, "https") && !Intrinsics.areEqual(scheme, "http") && !Intrinsics.areEqual(scheme, "content")) {
            throw new IllegalArgumentException(android.support.v4.media.b_2.a("Unsupported url ").append(request.url).toString());
        }
        long interval = request.interval;
        // An interval of 0 skips this check. toMinutes truncates, so 900000 ms (15 min) passes and
        // 899999 ms (14 min) fails.
        if (interval != 0 && TimeUnit.MILLISECONDS.toMinutes(interval) < 15) {
            throw new IllegalArgumentException("Invalid interval");
        }
    }
}

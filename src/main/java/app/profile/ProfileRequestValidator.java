/*
 * Checks a ProfileRequest and throws IllegalArgumentException at the first rule it breaks: a blank
 * name, an empty url on a non-File profile, a url scheme other than http, https or content, or a
 * non-zero interval under 15 minutes. The scheme is lowercased with the default locale before it
 * is compared.
 */
package app.profile;

import android.net.Uri;

import com.cyralix.power.service.model.Profile;
import data.ProfileRequest;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ProfileRequestValidator {
    public static final ProfileRequestValidator INSTANCE = new ProfileRequestValidator();
    /**
     * Both locks start unlocked; validate never takes them.
     */
    public static final Mutex primaryLock = MutexKt.Mutex(false);
    public static final Mutex secondaryLock = MutexKt.Mutex(false);

    public static final void validate(ProfileRequest request) {
        String scheme = null;
        Uri uri = Uri.parse(request.url);
        // A url with no scheme, including an empty url, leaves scheme null. For any non-empty url,
        // that null then fails the scheme check below.
        if (uri != null && (scheme = uri.getScheme()) != null) {
            Locale locale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
            scheme = scheme.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(scheme, "this as java.lang.String).toLowerCase(locale)");
        }
        // The name is checked first, so a request that breaks several rules reports "Empty name".
        if (StringsKt.isBlank(request.name)) {
            throw new IllegalArgumentException("Empty name");
        }
        // Only File profiles may omit the url.
        if (request.url.length() == 0 && request.type != Profile.Type.File) {
            throw new IllegalArgumentException("Invalid url");
        }
        if (request.url.length() > 0 && !Intrinsics.areEqual(scheme, "https") && !Intrinsics.areEqual(scheme, "http") && !Intrinsics.areEqual(scheme, "content")) {
            throw new IllegalArgumentException(new StringBuilder("Unsupported url ").append(request.url).toString());
        }
        long interval = request.interval;
        // The interval is in milliseconds, and 0 skips this check. toMinutes truncates, so 899999
        // ms becomes 14 and is rejected while 900000 ms becomes 15 and passes. Any negative
        // interval is also rejected.
        if (interval != 0 && TimeUnit.MILLISECONDS.toMinutes(interval) < 15) {
            throw new IllegalArgumentException("Invalid interval");
        }
    }
}

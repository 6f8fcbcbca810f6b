/*
 * Holds one lazily created AppContext, reached through Companion.getInstance, whose application
 * field must be assigned before getApplication is read. The Kotlin Lazy runs AppContextFactory on
 * first access and returns the same instance afterwards.
 */
package ads;

import android.app.Application;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AppContext {
    public static final AppContextCompanion Companion = new AppContextCompanion();
    public static final Lazy<AppContext> lazyInstance = LazyKt.lazy(AppContextFactory.INSTANCE);
    /**
     * Starts null and has no setter; callers assign the field directly, and until they do
     * getApplication throws.
     */
    public Application application;

    public static final class AppContextCompanion {
        public AppContext getInstance() {
            return AppContext.lazyInstance.getValue();
        }
    }

    public static final class AppContextFactory extends Lambda<AppContext> implements Function0<AppContext> {
        public static final AppContextFactory INSTANCE = new AppContextFactory();

        public AppContextFactory() {
            super(0);
        }

        @Override
        public AppContext invoke() {
            return new AppContext();
        }
    }

    public AppContext() {
    }

    public final Application getApplication() {
        Application application = this.application;
        if (application != null) {
            return application;
        }
        // Fails when the application was never assigned.
        Intrinsics.throwUninitializedPropertyAccessException("application");
        // Never reached, because the preceding call always throws
        // UninitializedPropertyAccessException; the throw lets Java accept a path that returns no
        // value.
        throw null;
    }
}

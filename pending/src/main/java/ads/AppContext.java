package ads;

import android.app.Application;

/**
 * Holds one shared Application reference, reached through Companion.getInstance.
 */
public final class AppContext {
    public static final AppContextCompanion Companion = new AppContextCompanion();
    /**
     * getInstance always returns what lazyInstance.getValue yields; the factory builds a new
     * AppContext each time it is invoked.
     */
    public static final ba.f_2<AppContext> lazyInstance = b0.b_2.d(1, AppContextFactory.INSTANCE);
    public Application application;

    public static final class AppContextCompanion {
        public AppContext getInstance() {
            return AppContext.lazyInstance.getValue();
        }
    }

    public static final class AppContextFactory extends na.i_2 implements ma.a_2 {
        public static final AppContextFactory INSTANCE = new AppContextFactory();

        public AppContextFactory() {
            super(0);
        }

        @Override
        public Object c() {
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
        x6.e_2.n("app");
        // Reached only if the call above returns; throw null raises NullPointerException, so this
        // method never returns null.
        throw null;
    }
}

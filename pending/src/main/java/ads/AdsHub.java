package ads;

public final class AdsHub {
    public static final AdsHubCompanion Companion = new AdsHubCompanion();
    /**
     * The constructor is empty, so the getInstance calls made before logging only force creation
     * of the single instance.
     */
    public static final ba.f_2<AdsHub> lazyInstance = b0.b_2.d(1, AdsHubFactory.INSTANCE);

    public static final class AdsHubCompanion {
        public AdsHub getInstance() {
            return AdsHub.lazyInstance.getValue();
        }
    }

    public static final class AdsHubFactory extends na.i_2 implements ma.a_2 {
        public static final AdsHubFactory INSTANCE = new AdsHubFactory();

        public AdsHubFactory() {
            super(0);
        }

        @Override
        public Object c() {
            return new AdsHub();
        }
    }

    public AdsHub() {
    }
}

/*
 * Provides one lazily created AdsHub shared through Companion.getInstance: the first call runs
 * AdsHubFactory, and later calls return that same instance held by the Kotlin Lazy, whose default
 * mode synchronizes creation.
 */
package ads;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AdsHub {
    public static final AdsHubCompanion Companion = new AdsHubCompanion();
    public static final Lazy<AdsHub> lazyInstance = LazyKt.lazy(AdsHubFactory.INSTANCE);

    public static final class AdsHubCompanion {
        public AdsHub getInstance() {
            return AdsHub.lazyInstance.getValue();
        }
    }

    /**
     * Initializer passed to LazyKt.lazy; it takes no arguments, hence the arity of zero.
     */
    public static final class AdsHubFactory extends Lambda<AdsHub> implements Function0<AdsHub> {
        public static final AdsHubFactory INSTANCE = new AdsHubFactory();

        public AdsHubFactory() {
            super(0);
        }

        @Override
        public AdsHub invoke() {
            return new AdsHub();
        }
    }

    public AdsHub() {
    }
}

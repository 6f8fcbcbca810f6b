/*
 * Holds one child mapper, and MergedDataBinderMapper forwards every layout lookup to it.
 */
package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil loads: it merges the app module's mapper and every
 * mapper that one depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private is enough, since DataBindingUtil, in this same package, is what constructs
     * it.
     */
    DataBinderMapperImpl() {
        addMapper(new com.cyralix.caltanor.DataBinderMapperImpl());
    }
}

/*
 * Adds nothing to its parent and only gives the abstract binding a class that can be built.
 */
package designbinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The native_ad_card binding the mapper builds. */
public class NativeAdCardBindingImpl extends NativeAdCardBinding {
    public NativeAdCardBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
    }
}

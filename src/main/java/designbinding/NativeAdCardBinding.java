/*
 * Holds the frame that a native ad view goes into. The class is abstract, so inflate has to
 * produce the concrete NativeAdCardBindingImpl.
 */
package designbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import com.cyralix.caltanor.R;

/** Binding of native_ad_card: the frame a native ad is shown in. */
public abstract class NativeAdCardBinding extends DirectBinding {
    public final FrameLayout adView;

    /**
     * Protected, so only subclasses such as the Impl build it.
     */
    protected NativeAdCardBinding(DataBindingComponent component, View root) {
        super(component, root);
        this.adView = root.findViewById(R.id.adView);
    }

    public static NativeAdCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.native_ad_card, root, attachToRoot, null);
    }
}

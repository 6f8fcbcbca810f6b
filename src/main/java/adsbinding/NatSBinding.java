/*
 * Follows the medium binding's pattern for the small layout nat_s, which has no media view, price
 * or store. It uses seven slots: the root NativeAdView in slot 0 and six child views by id.
 */
package adsbinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.google.android.gms.ads.nativead.NativeAdView;

import com.cyralix.caltanor.R;

import designbinding.DirectBinding;

/**
 * Binding of the layout nat_s, written as the binding compiler writes one (none runs here); its
 * inflate inflates the layout directly, so it needs no mapper.
 */
public class NatSBinding extends DirectBinding {
    /**
     * Child id to slot index. Here body comes before advertiser, unlike the medium layout, and the
     * order must agree with the casts in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.headline, 2);
        sViewsWithIds.put(R.id.body, 3);
        sViewsWithIds.put(R.id.advertiser, 4);
        sViewsWithIds.put(R.id.star_rating, 5);
        sViewsWithIds.put(R.id.call_to_action, 6);
    }

    public final NativeAdView nativeAdView;
    public final ImageView icon;
    public final TextView headline;
    public final TextView body;
    public final TextView advertiser;
    public final RatingBar starRating;
    public final Button callToAction;

    public NatSBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root plus the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private NatSBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.nativeAdView = (NativeAdView) bindings[0];
        this.icon = (ImageView) bindings[1];
        this.headline = (TextView) bindings[2];
        this.body = (TextView) bindings[3];
        this.advertiser = (TextView) bindings[4];
        this.starRating = (RatingBar) bindings[5];
        this.callToAction = (Button) bindings[6];
    }

    public static NatSBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflated unattached, so the returned view is the layout root; when attachToRoot is true,
        // root must be non-null because the view is added to it here.
        View view = inflater.inflate(R.layout.nat_s, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new NatSBinding(null, view);
    }
}

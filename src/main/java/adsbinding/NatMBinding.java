/*
 * Binds the medium native ad layout. inflate inflates nat_m, and the public constructor has
 * mapBindings walk the view tree into a ten-slot array. The private constructor casts each slot
 * into a public field for the native ad code to fill. Slot 0 is the layout's root NativeAdView,
 * and slots 1 to 9 hold the child views found by id.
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

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.cyralix.caltanor.R;

import designbinding.DirectBinding;

/**
 * Binding of the layout nat_m, written as the binding compiler writes one (none runs here); its
 * inflate inflates the layout directly, so it needs no mapper.
 */
public class NatMBinding extends DirectBinding {
    /**
     * Maps each child view id to its slot in the bindings array; these numbers must match the
     * indices the private constructor reads.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.headline, 2);
        sViewsWithIds.put(R.id.advertiser, 3);
        sViewsWithIds.put(R.id.body, 4);
        sViewsWithIds.put(R.id.media_view, 5);
        sViewsWithIds.put(R.id.price, 6);
        sViewsWithIds.put(R.id.store, 7);
        sViewsWithIds.put(R.id.star_rating, 8);
        sViewsWithIds.put(R.id.call_to_action, 9);
    }

    public final NativeAdView nativeAdView;
    public final ImageView icon;
    public final TextView headline;
    public final TextView advertiser;
    public final TextView body;
    public final MediaView mediaView;
    public final TextView price;
    public final TextView store;
    public final RatingBar starRating;
    public final Button callToAction;

    public NatMBinding(DataBindingComponent bindingComponent, View root) {
        // 10 is the array size: slot 0 for the root plus the nine ids above, the highest being 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private NatMBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // The casts assume the layout's root is a NativeAdView and each id is on a view of the
        // listed type; any other type makes the constructor throw ClassCastException.
        this.nativeAdView = (NativeAdView) bindings[0];
        this.icon = (ImageView) bindings[1];
        this.headline = (TextView) bindings[2];
        this.advertiser = (TextView) bindings[3];
        this.body = (TextView) bindings[4];
        this.mediaView = (MediaView) bindings[5];
        this.price = (TextView) bindings[6];
        this.store = (TextView) bindings[7];
        this.starRating = (RatingBar) bindings[8];
        this.callToAction = (Button) bindings[9];
    }

    public static NatMBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflating with attach false returns the layout's own root rather than root, and the
        // binding needs that view as its root; the view is then added by hand only when asked.
        View view = inflater.inflate(R.layout.nat_m, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new NatMBinding(null, view);
    }
}

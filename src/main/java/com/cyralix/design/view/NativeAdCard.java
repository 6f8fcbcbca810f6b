/*
 * Card view that inflates its NativeAdCardBinding into itself and passes itself and Clickable
 * styleable attributes to an AdLoader. It then sets elevation, corner radius and the theme's
 * colorSurface. getAdView exposes the binding's adView frame as the ad container.
 */
package com.cyralix.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import util.ContextUtils;

import attrs.TypedArrayWrapper;

import loader.AdLoader;

import com.cyralix.caltanor.R;

import color.ContextCompatHelper;

import androidx.cardview.widget.CardView;

import designbinding.NativeAdCardBinding;

public final class NativeAdCard extends CardView {
    public final NativeAdCardBinding binding;

    public final ViewGroup getAdView() {
        FrameLayout adView = this.binding.adView;
        return adView;
    }

    public NativeAdCard(Context context, AttributeSet attr) {
        super(context, attr, 0);

        LayoutInflater inflater = ContextUtils.getLayoutInflater(context);
        // Passing true attaches the inflated layout as this card's child.
        NativeAdCardBinding binding = NativeAdCardBinding.inflate(inflater, this, true);

        // Stored before the AdLoader is built, so getAdView already works when the card is handed
        // over.
        this.binding = binding;

        AdLoader loader = new AdLoader(this, context);

        // With a default style attribute and resource of 0, only the XML attributes and the theme
        // supply values.
        TypedArray array = context.getTheme().obtainStyledAttributes(attr, R.styleable.Clickable, 0, 0);
        loader.applyAttributes(new TypedArrayWrapper(array));
        // Recycled once the loader has read it. The array must not be used after this line.
        array.recycle();

        this.setElevation(ContextUtils.getPixels(context, R.dimen.large_action_card_elevation));
        this.setRadius(ContextUtils.getPixels(context, R.dimen.large_action_card_radius));
        this.setCardBackgroundColor(ContextCompatHelper.resolveColor(context, R.attr.colorSurface));
    }
}

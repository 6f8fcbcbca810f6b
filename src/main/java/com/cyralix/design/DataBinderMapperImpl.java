/*
 * Resolves data-binding objects for six layouts: a fetch-status dialog, loading, main, proxy,
 * result and a native ad card. The static block fills layoutIds with indexes 1 to 6. getDataBinder
 * uses the index to pick a case, and a case only builds its binding when the root view carries the
 * matching "layout/<name>_0" tag. getLayoutId does the reverse lookup from tag to resource.
 * collectDependencies lists the mappers of the power common, core and service modules together
 * with the base adapters mapper.
 */
package com.cyralix.design;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import com.cyralix.caltanor.R;

import designbinding.DialogFetchStatusBinding;
import designbinding.LayoutLoadingBinding;
import designbinding.LayoutMainBinding;
import designbinding.LayoutProxyBinding;
import designbinding.LayoutResultBinding;
import designbinding.NativeAdCardBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Index per layout resource, sized for six entries. An unregistered id reads as 0.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(6);

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view,
        int layoutId) {
        // An id of 0 means the layout belongs to another mapper, so the method falls through to
        // null without touching the view.
        int id = layoutIds.get(layoutId);
        if(id > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: R.layout.native_ad_card gives index 6, and a root tagged
            // "layout/native_ad_card_0" yields NativeAdCardBindingImpl. That is the only case here
            // that builds a class with an Impl suffix. A wrong tag throws IllegalArgumentException
            // naming the tag it received.
            switch(id) {
                case  1:
                    if ("layout/dialog_fetch_status_0".equals(tag)) {
                        return new DialogFetchStatusBinding(component, view);
                     }
                    throw new IllegalArgumentException("The tag for dialog_fetch_status is invalid. Received: " + tag);
                case  2:
                    if ("layout/layout_loading_0".equals(tag)) {
                        return new LayoutLoadingBinding(component, view);
                     }
                    throw new IllegalArgumentException("The tag for layout_loading is invalid. Received: " + tag);
                case  3:
                    if ("layout/layout_main_0".equals(tag)) {
                        return new LayoutMainBinding(component, view);
                     }
                    throw new IllegalArgumentException("The tag for layout_main is invalid. Received: " + tag);
                case  4:
                    if ("layout/layout_proxy_0".equals(tag)) {
                        return new LayoutProxyBinding(component, view);
                     }
                    throw new IllegalArgumentException("The tag for layout_proxy is invalid. Received: " + tag);
                case  5:
                    if ("layout/layout_result_0".equals(tag)) {
                        return new LayoutResultBinding(component, view);
                     }
                    throw new IllegalArgumentException("The tag for layout_result is invalid. Received: " + tag);
                case  6:
                    if ("layout/native_ad_card_0".equals(tag)) {
                        return new NativeAdCardBindingImpl(component, view);
                     }
                    throw new IllegalArgumentException("The tag for native_ad_card is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
        int layoutId) {
        // An empty array returns null before the index is looked up, so view[0] below is never out
        // of range.
        if(view.length == 0) {
            return null;
        }
        int id = layoutIds.get(layoutId);
        if(id > 0) {
            // No layout here is bound from several roots, so the result is null once the tag check
            // passes.
            Object tag = view[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // The tags the roots of this module's layouts carry, as getDataBinder checks them.
        if (tag == null) {
            // Switching on a null String throws NullPointerException, so a null tag is answered
            // with 0 first.
            return 0;
        }
        switch (tag) {
            case "layout/dialog_fetch_status_0": return R.layout.dialog_fetch_status;
            case "layout/layout_loading_0": return R.layout.layout_loading;
            case "layout/layout_main_0": return R.layout.layout_main;
            case "layout/layout_proxy_0": return R.layout.layout_proxy;
            case "layout/layout_result_0": return R.layout.layout_result;
            case "layout/native_ad_card_0": return R.layout.native_ad_card;
            // 0 signals an unknown tag to the caller.
            default: return 0;
        }
    }

    @Override
    public final String convertBrIdToString(int localId) {
        // Returns null for every id because this mapper keeps no binding-variable names.
        return null;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // A new mapper instance is created on every call, and the list holds four entries.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.cyralix.power.common.DataBinderMapperImpl());
        result.add(new com.cyralix.power.core.DataBinderMapperImpl());
        result.add(new com.cyralix.power.service.DataBinderMapperImpl());
        return result;
    }

    static {
        // Runs once when the class loads, so the map is filled before any lookup. Each number must
        // match its case in getDataBinder.
        layoutIds.put(R.layout.dialog_fetch_status, 1);
        layoutIds.put(R.layout.layout_loading, 2);
        layoutIds.put(R.layout.layout_main, 3);
        layoutIds.put(R.layout.layout_proxy, 4);
        layoutIds.put(R.layout.layout_result, 5);
        layoutIds.put(R.layout.native_ad_card, 6);
    }
}

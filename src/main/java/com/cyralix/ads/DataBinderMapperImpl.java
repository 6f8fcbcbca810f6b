/*
 * Resolves data-binding objects for this module's two native ad layouts. A static block registers
 * each layout resource in layoutIds under an index. getDataBinder turns that index into a switch
 * case and checks the root view's tag before it builds NatMBinding or NatSBinding. getLayoutId
 * maps a root tag back to its layout resource, and collectDependencies names the mappers of three
 * other modules.
 */
package com.cyralix.ads;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import com.cyralix.caltanor.R;

import adsbinding.NatMBinding;
import adsbinding.NatSBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps layout resource ids to the case numbers 1 and 2. Any id that is not registered reads as
     * 0 here, and both getDataBinder methods then return null.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(2);

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view,
        int layoutId) {
        int id = layoutIds.get(layoutId);
        if(id > 0) {
            Object tag = view.getTag();
            // A registered layout must come with a tagged root, so a missing tag is an error
            // rather than a null result.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: layoutId R.layout.nat_s gives index 2, so a root tagged "layout/nat_s_0"
            // yields a NatSBinding, while a root tagged "layout/nat_m_0" throws
            // IllegalArgumentException.
            switch(id) {
                case  1:
                    if ("layout/nat_m_0".equals(tag)) {
                        return new NatMBinding(component, view);
                     }
                    throw new IllegalArgumentException("The tag for nat_m is invalid. Received: " + tag);
                case  2:
                    if ("layout/nat_s_0".equals(tag)) {
                        return new NatSBinding(component, view);
                     }
                    throw new IllegalArgumentException("The tag for nat_s is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
        int layoutId) {
        if(view.length == 0) {
            return null;
        }
        int id = layoutIds.get(layoutId);
        if(id > 0) {
            // Neither layout is bound from several roots, so this method returns null even when
            // the first root has a tag.
            Object tag = view[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // Calling equals on the literal keeps a null tag safe, and a null tag falls through to 0.
        if ("layout/nat_m_0".equals(tag)) {
            return R.layout.nat_m;
        }
        if ("layout/nat_s_0".equals(tag)) {
            return R.layout.nat_s;
        }
        return 0;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.xxx.fblib.DataBinderMapperImpl());
        result.add(new com.cyralix.design.DataBinderMapperImpl());
        return result;
    }

    static {
        // Runs once when the class loads. The numbers must match the switch cases in
        // getDataBinder.
        layoutIds.put(R.layout.nat_m, 1);
        layoutIds.put(R.layout.nat_s, 2);
    }
}

/*
 * Data binding mapper for a module without layouts: every binder and layout lookup misses, and
 * collectDependencies hands lookups on to the base adapters' mapper and the core module's mapper.
 */
package com.cyralix.power.service;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper of the service module, which has no layouts: every lookup gives null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view,
        int layoutId) {
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
        int layoutId) {
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // Zero stands for no layout matching the tag.
        return 0;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // A new list on each call, sized for the two mappers added.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.cyralix.power.core.DataBinderMapperImpl());
        return result;
    }
}

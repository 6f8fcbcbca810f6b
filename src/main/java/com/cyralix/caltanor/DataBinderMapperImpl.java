/*
 * Registers this module's data-binding mapper and gives the framework the mappers of seven
 * libraries and modules it depends on, so layout and binding lookups can be resolved there. This
 * mapper resolves nothing itself: getLayoutId gives 0, convertBrIdToString gives null, and both
 * getDataBinder overloads end in null.
 */
package com.cyralix.caltanor;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  public static final SparseIntArray INTERNAL_MODULE_IDS = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
      // The initial capacity 7 matches the seven mappers added below.
      ArrayList<DataBinderMapper> result = new ArrayList<>(7);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      result.add(new com.xxx.fblib.DataBinderMapperImpl());
      result.add(new com.cyralix.ads.DataBinderMapperImpl());
      result.add(new com.cyralix.design.DataBinderMapperImpl());
      result.add(new com.cyralix.power.common.DataBinderMapperImpl());
      result.add(new com.cyralix.power.core.DataBinderMapperImpl());
      result.add(new com.cyralix.power.service.DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // SparseIntArray.get returns 0 for an absent key, so a layout id with no entry here skips
      // the tag check. No entries are added in this class.
      int localizedLayoutId = INTERNAL_MODULE_IDS.get(layoutId);
      if(localizedLayoutId > 0) {
          final Object tag = view.getTag();
          if(tag == null) {
              throw new RuntimeException("view must have a tag");
          }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      // An empty array has no first view whose tag could be checked, so it returns null before the
      // lookup.
      if(views.length == 0) {
          return null;
      }
    final int localizedLayoutId = INTERNAL_MODULE_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
        final Object tag = views[0].getTag();
        if(tag == null) {
            throw new RuntimeException("view must have a tag");
        }
    }
    return null;
  }
}

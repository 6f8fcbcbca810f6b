/*
 * A page whose view is inflated from the loading layout's data binding, with the page handed to
 * the binding; LoadingFinished-style events travel as LoadingEvent on the inherited channel.
 */
package design;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import designbinding.LayoutLoadingBinding;
import util.ContextUtils;

public final class LoadingPage extends BasePage<LoadingPage.LoadingEvent> {
   public final LayoutLoadingBinding binding;

   public LoadingPage(Context context) {
      super(context);
      LayoutInflater inflater = ContextUtils.getLayoutInflater(context);
      ViewGroup container = ContextUtils.getRoot(context);

      // Passing false for attachToParent means the container only supplies layout parameters; the
      // view returned by getRootView must be added by the caller.
      LayoutLoadingBinding view = LayoutLoadingBinding.inflate(inflater, container, false);
      this.binding = view;
      view.setPage(this);
   }

   @Override
   public final View getRootView() {
      View view = this.binding.getRoot();
      return view;
   }
   public enum LoadingEvent {
      LoadFinished;
   }
}

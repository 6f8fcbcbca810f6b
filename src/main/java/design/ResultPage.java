/*
 * A page inflated from the result layout's data binding. The constructor gives the binding this
 * page, then passes the layout's ActivityBarLayout and the context to ActivityBarHelper.setup.
 * getRootView returns the binding's root.
 */
package design;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.cyralix.design.view.ActivityBarLayout;

import activitybar.ActivityBarHelper;
import designbinding.LayoutResultBinding;
import util.ContextUtils;

public final class ResultPage extends BasePage<ResultPage.ResultEvent> {
   public final LayoutResultBinding binding;

   public ResultPage(Context context) {
      super(context);
      LayoutInflater inflater = ContextUtils.getLayoutInflater(context);
      ViewGroup container = ContextUtils.getRoot(context);

      // With attachToParent false, the container only supplies layout parameters and the view is
      // not added to it here.
      LayoutResultBinding view = LayoutResultBinding.inflate(inflater, container, false);
      this.binding = view;

      view.setPage(this);
      ActivityBarLayout bar = view.activityBarLayout;
      // Runs after setPage, so the binding already refers to this page when the bar is set up.
      ActivityBarHelper.setup(bar, context);
   }

   @Override
   public final View getRootView() {
      View view = this.binding.getRoot();
      return view;
   }

   public enum ResultEvent {
   }
}

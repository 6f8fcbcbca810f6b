/*
 * A Function1 that keeps a ViewPager2; invoke needs a Number argument, or the cast throws
 * ClassCastException, and it always returns Unit.
 */
package design;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PagerCurrentItemAction extends Lambda<Unit> implements Function1<Object, Unit> {
   public final ViewPager2 pager;
   public PagerCurrentItemAction(ViewPager2 viewPager2){
      super(1);
      this.pager = viewPager2;
   }
   @Override
   public final Unit invoke(Object value) {
      ((Number)value).intValue();
      this.pager.getCurrentItem();
      return Unit.INSTANCE;
   }


}

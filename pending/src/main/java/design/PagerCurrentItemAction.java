package design;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;

public final class PagerCurrentItemAction extends na.i_2 implements ma.l_2 {
   public final ViewPager2 pager;
   public PagerCurrentItemAction(ViewPager2 viewPager2){
      super(1);
      this.pager = viewPager2;
   }
   @Override
   public final Object o(Object value) {
      ((Number)value).intValue();
      this.pager.getCurrentItem();
      return Unit.INSTANCE;
   }


}

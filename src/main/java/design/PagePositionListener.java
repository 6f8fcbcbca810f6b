/*
 * Listens to a ViewPager2 and, when a page is selected, stores that page's title from the given
 * list through UiPreferences.setProxyLastGroup.
 */
package design;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;
import java.util.Objects;

import app.settings.UiPreferences;

public final class PagePositionListener extends ViewPager2.OnPageChangeCallback {
   public final UiPreferences listener;
   public final List<String> titles;
   public final GroupsPage host;

   public PagePositionListener(GroupsPage host, UiPreferences listener, List<String> titles) {
      this.host = host;
      this.listener = listener;
      this.titles = titles;
   }

   @Override
   public final void onPageScrollStateChanged(int value) {
      GroupsPage page = this.host;
      Objects.requireNonNull(page);
   }

   @Override
   public final void onPageSelected(int position) {
      UiPreferences proxyPager = this.listener;
      // The position must be below titles.size(), or get throws IndexOutOfBoundsException; for
      // example, selecting position 2 stores titles.get(2).
      String title = this.titles.get(position);
      proxyPager.setProxyLastGroup(title);
   }
}

package design;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

/**
 * Holds the tab title list as given; the list is stored, not copied.
 */
public final class TabTitles implements TabLayoutMediator.TabConfigurationStrategy {
   public final List tabTitles;

   public TabTitles(List tabTitles) {
      this.tabTitles = tabTitles;
   }

   // The tab at position shows the title at the same index.
   @Override
   public final void onConfigureTab(TabLayout.Tab tab, int position) {
      tab.setText((CharSequence) this.tabTitles.get(position));
   }
}

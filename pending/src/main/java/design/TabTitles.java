package design;

import java.util.List;

/**
 * Holds the tab title list as given; the list is stored, not copied.
 */
public final class TabTitles implements com.google.android.material.tabs.c_2.b_2 {
   public final List tabTitles;

   public TabTitles(List tabTitles) {
      this.tabTitles = tabTitles;
   }
}

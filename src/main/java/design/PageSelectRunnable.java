/*
 * Stores a page index and its GroupsPage owner until run() applies them.
 */
package design;

// Moves the pager to the given page without animation.
public final class PageSelectRunnable implements Runnable {
   public final int position;
   public final GroupsPage owner;

   public PageSelectRunnable(int position, GroupsPage owner) {
      this.position = position;
      this.owner = owner;
   }

   @Override
   public final void run() {
      final int position = this.position;
      final GroupsPage owner = this.owner;
      // A position of 0 or below is skipped, so the pager stays where it is; for example, 3 jumps
      // straight to the fourth page.
      if (position > 0) {
         owner.binding.pager.setCurrentItem(position, false);
      }

   }
}

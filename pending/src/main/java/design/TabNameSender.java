package design;

import kotlin.Unit;

/**
 * Turns a new name for the tab at index into a RenameGroup event on the owner's channel.
 */
public final class TabNameSender extends na.i_2 implements ma.l_2 {
   public final int index;
   public final GroupsPage owner;

   public TabNameSender(GroupsPage owner, int index) {
      super(1);
      this.index = index;
      this.owner = owner;
   }

   @Override
   public final Object o(Object value) {
      String name = (String)value;
      this.owner.eventChannel.e(new GroupsPage.GroupsEvent.RenameGroup(this.index, name));
      return Unit.INSTANCE;
   }
}

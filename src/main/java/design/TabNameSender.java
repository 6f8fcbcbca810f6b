package design;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Turns a proxy picked in the tab at index into a SelectProxy event on the owner's channel.
 */
public final class TabNameSender extends Lambda<Unit> implements Function1<Object, Unit> {
   public final int index;
   public final GroupsPage owner;

   public TabNameSender(GroupsPage owner, int index) {
      super(1);
      this.index = index;
      this.owner = owner;
   }

   @Override
   public final Unit invoke(Object value) {
      String name = (String)value;
      this.owner.send(new GroupsPage.GroupsEvent.SelectProxy(this.index, name));
      return Unit.INSTANCE;
   }
}

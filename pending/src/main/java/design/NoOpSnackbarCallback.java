package design;

import kotlin.Unit;

// Snackbar setup block that leaves the snackbar unchanged.
public final class NoOpSnackbarCallback extends na.i_2 implements ma.l_2 {
   /**
    * Shared instance; o ignores its argument and keeps no state, so one object serves every
    * caller.
    */
   public static final NoOpSnackbarCallback INSTANCE = new NoOpSnackbarCallback();

   @Override
   public final Object o(Object value) {
      return Unit.INSTANCE;
   }

   public NoOpSnackbarCallback() {
      super(1);
   }
}

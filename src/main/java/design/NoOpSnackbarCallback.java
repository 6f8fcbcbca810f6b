/*
 * One shared INSTANCE serves callers that need a Function1 taking a Snackbar but have nothing to
 * configure.
 */
package design;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Snackbar setup block that leaves the snackbar unchanged.
public final class NoOpSnackbarCallback extends Lambda<Unit> implements Function1<Snackbar, Unit> {
   public static final NoOpSnackbarCallback INSTANCE = new NoOpSnackbarCallback();

   @Override
   public final Unit invoke(Snackbar value) {
      return Unit.INSTANCE;
   }

   public NoOpSnackbarCallback() {
      // Arity 1 matches invoke's single Snackbar argument.
      super(1);
   }
}

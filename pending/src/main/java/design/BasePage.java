package design;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import kotlin.Unit;

import insets.InsetsListener;
import model.MessageDuration;
import model.PageInsets;
import model.PageState;
import app.eventloop.d0_2;
import app.eventloop.l0_2;

/**
 * Base for pages: holds a scope, observable page state and an event channel carrying events of
 * type R.
 */
public abstract class BasePage<R> implements va.c0_2 {
   public final Context context;
   public final ya.f_2 scope;
   public final PageState stateHolder;
   public final xa.a_2 eventChannel;

   public BasePage(Context context) {
      this.context = context;
      this.scope = (ya.f_2) p2.n_2.a(l0_2.b);
      this.stateHolder = new PageState();
      this.eventChannel = (xa.a_2) db.j_2.b(Integer.MAX_VALUE);
      // Insets are tracked only for an AppCompatActivity; otherwise stateHolder.insets is never
      // updated here.
      if (context instanceof AppCompatActivity) {
         AppCompatActivity activity = (AppCompatActivity)context;
         Window window = activity.getWindow();
         View decorView = window.getDecorView();

         // Copies each new set of window insets into the page state.
         final class InsetsUpdater extends na.i_2 implements ma.l_2 {
            @Override
            public final Object o(Object value) {
               PageInsets insets = (PageInsets)value;
               // Equal insets are skipped, so observers are not notified of repeats.
               if (!Objects.equals(BasePage.this.stateHolder.insets, insets)) {
                  PageState holder = BasePage.this.stateHolder;
                  Objects.requireNonNull(holder);
                  holder.insets = insets;
                  // Runs after the field is assigned, so observers read the new insets.
                  holder.notifyPropertyChanged(2);
               }

               return Unit.INSTANCE;
            }

            InsetsUpdater() {
               super(1);
            }
         }
         InsetsUpdater updater = new InsetsUpdater();
         decorView.setOnApplyWindowInsetsListener(new InsetsListener(updater, true));
         // Asks for an immediate dispatch so the current insets arrive without waiting for a later
         // change.
         decorView.requestApplyInsets();
      }

   }

   public abstract View getRootView();

   @Override
   public final ea.f_2 f() {
      return this.scope.r;
   }

   /**
    * Duration is always Long. Returns COROUTINE_SUSPENDED while suspended, otherwise Unit,
    * discarding the inner result.
    */
   public final Object showMessage(CharSequence text, ma.l_2 it, ea.d_2 continuation) {
      MessageDuration duration = MessageDuration.Long;
      Object result = d0_2.A(ya.n_2.a, new ShowSnackbar((BasePage<Object>) this, text, duration, it, null), continuation);
      return result == fa.a_2.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }
}

/*
 * Base for pages that own a root view, a PageState holder, an unbounded event channel and a
 * coroutine scope on the unconfined dispatcher. When the context is an AppCompatActivity, the
 * constructor gives the window's decor view an InsetsListener wrapping an updater. The updater
 * writes each changed PageInsets value into the state holder and raises a property change. The
 * constructor then requests an insets pass so a first value arrives. Subclasses supply
 * getRootView, and showMessage shows a long toast.
 */
package design;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

import insets.InsetsListener;
import model.PageInsets;
import model.PageState;
import ui.ToastLength;

public abstract class BasePage<R> implements CoroutineScope, Page {
   public final Context context;
   public final CoroutineScope scope;
   public final PageState stateHolder;
   public final Channel<R> eventChannel;

   public BasePage(Context context) {
      this.context = context;
      // With the unconfined dispatcher, a coroutine started here runs in the caller's thread until
      // its first suspension point.
      this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined());
      this.stateHolder = new PageState();
      // UNLIMITED capacity means a send never suspends, so the SUSPEND overflow policy never takes
      // effect; events queue until read.
      this.eventChannel = ChannelKt.Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND, null);
      // Insets are tracked only for AppCompatActivity contexts; for any other context the state's
      // insets stay as PageState sets them.
      if (context instanceof AppCompatActivity) {
         AppCompatActivity activity = (AppCompatActivity)context;
         Window window = activity.getWindow();
         View decorView = window.getDecorView();

         // Copies each new set of window insets into the page state.
         final class InsetsUpdater extends Lambda<Unit> implements Function1<PageInsets, Unit> {
            @Override
            public final Unit invoke(PageInsets value) {
               PageInsets insets = (PageInsets)value;
               // Equal insets are ignored, so repeated dispatches of the same values raise no
               // property-change notification.
               if (!Objects.equals(BasePage.this.stateHolder.insets, insets)) {
                  PageState holder = BasePage.this.stateHolder;
                  Objects.requireNonNull(holder);
                  holder.insets = insets;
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
         // Asks for a new insets pass so the listener just installed gets the current values, not
         // only later changes.
         decorView.requestApplyInsets();
      }

   }

   public abstract View getRootView();

   /**
    * Delegates to the unconfined scope, so coroutines launched with this page as receiver share
    * that scope's context and job.
    */
   @Override
   public final CoroutineContext getCoroutineContext() {
      return this.scope.getCoroutineContext();
   }

   public final Object showMessage(CharSequence text, Function1 callback, Continuation continuation) {
      ToastLength duration = ToastLength.Long;
      Object result = ShowToastKt.showMessage(this, text, duration, callback, continuation);
      // A suspended call returns the COROUTINE_SUSPENDED marker, which is passed up unchanged so
      // the caller suspends; any other result becomes Unit.
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }
}

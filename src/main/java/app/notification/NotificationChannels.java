/*
 * Registers the default notification channel on Android 8.0 and later, reading its id and name
 * from string resources and using importance 2 (IMPORTANCE_LOW). It does nothing on older
 * versions, or while App.baseContext is null.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.cyralix.caltanor.R;
import core.App;

public final class NotificationChannels {
    public final void createDefaultChannel() {
        Context context;
        // Notification channels exist only from API level 26, so older devices skip the whole
        // method.
        if (Build.VERSION.SDK_INT >= 26) {
            Context context2 = App.baseContext;
            if (context2 != null) {
                context = context2.getApplicationContext();
            } else {
                context = null;
            }
            String str2 = context != null ? context.getString(R.string.default_notification_channel_id) : null;
            String str3 = context != null ? context.getString(R.string.default_notification_channel_name) : null;
            NotificationManager notificationManager = context != null ? context.getSystemService(NotificationManager.class) : null;
            if (notificationManager != null) {
                // Registering an id that already exists does not add a second channel, so repeated
                // calls do not duplicate it.
                notificationManager.createNotificationChannel(new NotificationChannel(str2, str3, 2));
            }
        }
    }
}

package common

import android.app.Activity
import android.content.Intent
import core.App
import kotlin.reflect.KClass

/** An intent that opens this activity of the app. */
val KClass<out Activity>.intent: Intent
    get() = Intent(App.baseContext, java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** Whether the activity is still shown or about to be: not finishing and not destroyed. */
fun isRunning(activity: Activity) = !activity.isFinishing && !activity.isDestroyed

package app.util

import android.app.Service
import android.content.Intent
import core.App
import kotlin.reflect.KClass

/** An intent for one of the app's own services. */
fun serviceIntent(service: KClass<out Service>) = Intent(App.baseContext, service.java)

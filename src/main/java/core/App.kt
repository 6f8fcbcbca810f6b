/*
 * Gives plain code an app-wide coroutine scope on the main thread and a Context set at startup.
 */
package core

import android.app.Application
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** The application singleton: the scope of the app's own work and the Application it runs in. */
class App private constructor() : CoroutineScope by MainScope() {
    val application: Application
        get() = baseContext as Application

    companion object {
        @JvmField
        val instance = App()

        /**
         * Must be set before any use: reading it earlier throws, and the application getter's cast
         * fails unless this holds the Application.
         */
        @JvmStatic
        lateinit var baseContext: Context
    }
}

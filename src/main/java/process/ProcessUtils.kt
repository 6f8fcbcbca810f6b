/*
 * Finds this process's name by matching its pid among the running app processes that
 * ActivityManager reports.
 */
package process

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtils {
    /** The name of the process this code runs in, or null when the system does not say. */
    @JvmStatic
    fun getProcessName(context: Context): String? {
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Null both when the list itself is null and when no entry has this pid.
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}

/*
 * Holds the config instance, the activity and the listener, and passes itself with a finished
 * fetch to RemoteConfigFetchHandler. remoteConfig and mActivity are lateinit and throw if read
 * before they are set.
 */
package remoteconfig

import android.app.Activity
import app.remoteconfig.RemoteConfigFetchHandler
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Loads the remote config for a screen and hands its parameters to [mListener]. */
class RemoteConfigManager {
    lateinit var remoteConfig: FirebaseRemoteConfig
    lateinit var mActivity: Activity
    /**
     * Ignores the parameters until a real listener is assigned.
     */
    var mListener: (Map<String, Any>) -> Unit = {}

    fun onFetchComplete(task: Task<Boolean>) = RemoteConfigFetchHandler(this).onComplete(task)
}

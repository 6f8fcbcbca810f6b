/*
 * Depending on what responseHandler holds, this class does one of two jobs. As a fetch-completion
 * listener, it reads profileConf, rewardEntry and the ctrThreshold JSON object, merges them into
 * one map and hands that map to the manager's listener; a failed fetch yields an empty map.
 * recordDroppedEvents instead treats the handler as an event store and records each cursor row as
 * dropped. The handler must match the method called, or its cast throws ClassCastException.
 */
package app.remoteconfig

import android.database.Cursor
import android.util.Log
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import org.json.JSONException
import org.json.JSONObject
import remoteconfig.RemoteConfigManager

class RemoteConfigFetchHandler(@JvmField val responseHandler: Any?) : OnCompleteListener<Boolean> {

    override fun onComplete(task: Task<Boolean>) {
        val manager = responseHandler as RemoteConfigManager
        if (task.isSuccessful) {
            Log.d("RemoteConfig", "Config params updated: " + task.result)
            val profileConf = manager.remoteConfig.getValue("profileConf").asLong()
            val rewardEntry = manager.remoteConfig.getValue("rewardEntry").asLong()
            val ctrThreshold = manager.remoteConfig.getValue("ctrThreshold").asString()
            // The map stays null if ctrThreshold is not a JSON object, and then the listener gets an
            // empty map, as for a failed fetch.
            var map: HashMap<String, Any>? = null
            try {
                val jsonObject = JSONObject(ctrThreshold)
                map = HashMap()
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObject.get(key)
                    map[key] = value
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                map = null
            }
            if (map != null){
                // These are put after the JSON keys, so they overwrite same-named keys; for
                // ctrThreshold {"a":0.5} and rewardEntry 3, the map holds a=0.5, rewardEntry=3 and
                // profileConf.
                map.put("rewardEntry", rewardEntry)
                map.put("profileConf", profileConf)
                Log.d("RemoteConfig",map.toString())

                manager.mListener(map)

            } else {
                manager.mListener(emptyMap())
            }
        } else {
            Log.d("RemoteConfig", "Config fetch failed")
            manager.mListener(emptyMap())
        }
    }

    fun recordDroppedEvents(o: Cursor): Any? {
        val store = responseHandler as SQLiteEventStore
        // Column 0 is read as an int widened to Long and column 1 as a string, both passed with
        // reason MESSAGE_TOO_OLD; an empty cursor records nothing.
        while(o.moveToNext()){
            val i = o.getInt(0)
            val string = o.getString(1)
            store.recordLogEventDropped(i.toLong(), LogEventDropped.Reason.MESSAGE_TOO_OLD, string)
        }
        return null
    }
}

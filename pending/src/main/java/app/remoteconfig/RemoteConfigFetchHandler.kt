package app.remoteconfig

import android.database.Cursor
import android.util.Log
import c6.d_2
import c6.i_2
import n5.sa_2
import org.json.JSONException
import org.json.JSONObject
import remoteconfig.RemoteConfigManager
import t3.c_2

class RemoteConfigFetchHandler(@JvmField val responseHandler: Any?) : v_2.a_2<Cursor, Any?>, d_2<Boolean> {

    override fun b(task: i_2<Boolean>) {
        val manager = responseHandler as RemoteConfigManager
        if (task.n()) {
            Log.d("RemoteConfig", "Config params updated: " + task.j())
            val profileConf = sa_2.b(manager.remoteConfig, "profileConf").a()
            val rewardEntry = sa_2.b(manager.remoteConfig, "rewardEntry").a()
            val ctrThreshold = sa_2.b(manager.remoteConfig, "ctrThreshold").asString()
            // The map stays null if ctrThreshold is not a JSON object, and then a successful fetch
            // never reaches the listener.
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
                // These two entries replace any keys of the same name taken from ctrThreshold.
                map.put("rewardEntry", rewardEntry)
                map.put("profileConf", profileConf)
                Log.d("RemoteConfig",map.toString())

                manager.mListener(map)

            }
        } else {
            Log.d("RemoteConfig", "Config fetch failed")
            // A failed fetch still notifies the listener, with an empty map.
            manager.mListener(emptyMap())
        }
    }

    override fun a(o: Cursor): Any? {
        val store = responseHandler as v_2
        // Each row must hold an int in column 0 and a string in column 1.
        while(o.moveToNext()){
            val i = o.getInt(0)
            val string = o.getString(1)
            store.b(i, c_2.a_2.MESSAGE_TOO_OLD, string)
        }
        return null
    }
}

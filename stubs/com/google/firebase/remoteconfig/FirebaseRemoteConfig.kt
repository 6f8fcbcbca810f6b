/*
 * Stand-in for Firebase Remote Config, which is not served here. There is no server: it keeps the
 * defaults it is given (an XML defaults map), and fetchAndActivate leaves the
 * defaults active, so every value comes from them.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import core.App
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()

    /** The settings only pace fetches from the server, which there is none of. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    /** Reads a defaults map: entry elements, each with a key and a value. */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = App.baseContext.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value") values[key!!] = parser.text.trim()
                XmlPullParser.END_TAG -> tag = null
            }
        }
        return Tasks.forResult(null)
    }

    /** Nothing new can be fetched without a server, so nothing is activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getValue(key: String) = FirebaseRemoteConfigValue(values[key] ?: "")

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance() = shared
    }
}

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        /**
         * Defaults to one hour; the library's default is twelve hours.
         */
        var minimumFetchIntervalInSeconds = 3600L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString() = value

    /**
     * Text that is not a whole number gives 0; the library throws IllegalArgumentException unless
     * the value is the static default.
     */
    fun asLong() = value.toLongOrNull() ?: 0L
}

/*
 * Lets other processes read the loaded profile's name through ContentResolver.call on AUTHORITY.
 * The value lives in a companion field that TunService and ConfigurationModule write.
 */
package com.cyralix.power.service

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle

/** Answers, in the service's process, which profile the running service has loaded. */
class StatusProvider : ContentProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Other method names fall through to ContentProvider's own call.
        if (method != METHOD_CURRENT_PROFILE) return super.call(method, arg, extras)
        // With no profile loaded the answer is null rather than an empty bundle; otherwise the
        // name sits under the method's own key.
        return currentProfile?.let { Bundle().apply { putString(METHOD_CURRENT_PROFILE, it) } }
    }

    override fun onCreate() = true

    /**
     * The table operations do nothing: reads return null and writes report zero rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "com.cyralix.caltanor.status"
        const val METHOD_CURRENT_PROFILE = "currentProfile"

        /** Set by the service while it runs, to the name of the loaded profile. */
        @Volatile
        var currentProfile: String? = null
    }
}

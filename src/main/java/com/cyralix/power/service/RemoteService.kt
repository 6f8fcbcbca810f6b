/*
 * Serves two binders from one service and starts ProfileWorker on creation, so scheduled profile
 * updates run whenever this service is up.
 */
package com.cyralix.power.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.profile.remote.ClashManagerStub
import app.profile.remote.ProfileManagerDelegate

/**
 * The service the app binds to. The intent's action picks the binder: ACTION_PROFILE_MANAGER
 * gets the profiles; any other action is for the clash manager.
 */
class RemoteService : Service() {
    /**
     * Each binder is made on the first bind of its action and reused by every later bind.
     */
    private val profiles by lazy { ProfileManagerDelegate(ProfileManagerImpl(this)) }
    private val clash by lazy { ClashManagerStub(ClashManagerImpl()) }

    override fun onCreate() {
        super.onCreate()
        // Starting a ProfileWorker that already runs reaches the same instance, so its loop is not
        // launched twice.
        startService(Intent(this, ProfileWorker::class.java))
    }

    override fun onBind(intent: Intent): IBinder? = when (intent.action) {
        ACTION_PROFILE_MANAGER -> profiles
        else -> clash
    }

    companion object {
        const val ACTION_PROFILE_MANAGER = "com.cyralix.power.service.action.PROFILE_MANAGER"
    }
}

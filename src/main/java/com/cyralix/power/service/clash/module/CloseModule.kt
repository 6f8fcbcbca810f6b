/*
 * Gives TunService's block its stop signal: each stop broadcast becomes a Unit event that ends the
 * block's select loop.
 */
package com.cyralix.power.service.clash.module

import android.app.Service
import intents.Intents

/** Reports each Intents.ACTION_STOP: the service then stops. */
class CloseModule(service: Service) : Module<Unit>(service) {
    override suspend fun execute() = receiveBroadcast(Intents.ACTION_STOP) { report(Unit) }
}

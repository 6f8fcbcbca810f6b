/*
 * Events queued to a screen: its own lifecycle steps, then the service events that Broadcasts maps
 * from intents.
 */
package com.cyralix.caltanor

/**
 * What a screen hears of its own life and of the service's broadcasts, in the order whose
 * ordinals the screens read.
 */
enum class InternalActivityEvent {
    Create, BindService, Stop, Destroy, ServiceAlert, ServiceStop, StartService, CreateProfile, ProfileLoaded
}

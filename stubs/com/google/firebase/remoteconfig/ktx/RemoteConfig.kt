/* Stand-in for Firebase Remote Config's Kotlin builder (see FirebaseRemoteConfig.kt). */
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit) = FirebaseRemoteConfigSettings.Builder().apply(init).build()

/*
 * Holds one RemoteConfigManager, made on the first use of instance and shared after that.
 */
package config

import remoteconfig.RemoteConfigManager

/** The app's one remote-config loader. */
class ConfigManager private constructor() {
    val remoteConfigLoader = RemoteConfigManager()

    companion object {
        val instance by lazy { ConfigManager() }
    }
}

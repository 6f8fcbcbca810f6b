/*
 * Picks a proxy group and a proxy through the manager, saves that selection and records it in
 * settings. A random group name is health-checked and fetched. The proxy saved in settings is
 * reused if it is still in that group with a delay under 3000. Otherwise a new proxy is picked and
 * stored.
 */
package caltanor.util

import android.text.TextUtils
import android.util.Log
import app.profile.remote.IClashManager
import app.settings.UiPreferences

suspend fun IClashManager.connect(settings: UiPreferences) {

    val groupList = getGroupNames(settings.getProxyExcludeNotSelectable())
    if (groupList.isEmpty()) return
    val groupName = if (groupList.size > 1) {
        groupList[groupList.indices.random()]
    } else {
        groupList[0]
    }

    healthCheck(groupName)
    val group = getProxyGroup(groupName, settings.getProxySort())
    val proxies = group.proxies

    if (proxies.isEmpty()) return

    var minDelay = 65535
    for (proxy in proxies) {
        Log.d("ping", "${proxy.name}, ${proxy.delay}")
        if (proxy.delay < minDelay) {
            minDelay = proxy.delay
        }
    }

    val proxiesFiltered = proxies.filter { it.delay < 3000 }

    val selectedProxy = proxiesFiltered.filter { it.name == settings.getProxyLastName() }

    val info = if (TextUtils.isEmpty(settings.getProxyLastGroup()) ||
        TextUtils.isEmpty(settings.getProxyLastName()) || selectedProxy.isEmpty()
    ) {
        val name = if (proxiesFiltered.isNotEmpty()) {
            proxiesFiltered[proxiesFiltered.indices.random()].name
        } else {
            // With no proxy under 3000 the lowest delay wins, so delays 3500 and 4000 pick the
            // 3500 one.
            proxies.sortedWith(compareBy { it.delay })[0].name
        }
        settings.setProxyLastGroup(groupName)
        settings.setProxyLastName(name)
        saveSelection(groupName, name)
        "random select: $groupName, $name"
    } else {
        // This saves the group stored in settings, which can differ from the randomly picked
        // groupName shown in the log.
        saveSelection(settings.getProxyLastGroup(), settings.getProxyLastName())
        "last select: $groupName, ${settings.getProxyLastName()}"
    }

    Log.d("ConnectUtil", info)
}

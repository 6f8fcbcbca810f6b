package caltanor.util

import android.text.TextUtils
import android.util.Log
import app.profile.remote.IClashManager
import app.settings.UiPreferences

suspend fun IClashManager.connect(settings: UiPreferences) {

    val groupList = getGroups(settings.proxyExcludeNotSelectable2)
    // No groups or no proxies returns without saving anything.
    if (groupList.isEmpty()) return
    val groupName = if (groupList.size > 1) {
        groupList[groupList.indices.random()]
    } else {
        groupList[0]
    }

    refreshGroup(groupName)
    val group = getProxies(groupName, settings.proxySort)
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

    val selectedProxy = proxiesFiltered.filter { it.name == settings.proxyLastName2 }

    // The saved pick is reused only when both saved fields are non-empty and that name survived
    // the delay filter; otherwise a fresh pick is saved.
    val info = if (TextUtils.isEmpty(settings.proxyLastGroup2) ||
        TextUtils.isEmpty(settings.proxyLastName2) || selectedProxy.isEmpty()
    ) {
        val name = if (proxiesFiltered.isNotEmpty()) {
            proxiesFiltered[proxiesFiltered.indices.random()].name
        } else {
            // When every delay is 3000 or more, the lowest delay wins; stable sort keeps list
            // order on ties.
            proxies.sortedWith(compareBy { it.delay })[0].name
        }
        settings.proxyLastGroup = groupName
        settings.proxyLastName = name
        saveSelection(groupName, name)
        "random select: $groupName, $name"
    } else {
        saveSelection(settings.proxyLastGroup2, settings.proxyLastName2)
        "last select: $groupName, ${settings.proxyLastName2}"
    }

    Log.d("ConnectUtil", info)
}

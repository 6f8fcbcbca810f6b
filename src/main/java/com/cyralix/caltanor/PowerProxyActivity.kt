/*
 * Loads the running core's proxy groups once, shows them, and on a pick saves the selection in the
 * core and in the UI settings, then closes the screen.
 */
package com.cyralix.caltanor

import clash.withClash
import common.isRunning
import design.GroupsPage
import kotlinx.coroutines.selects.select

/** The proxy-group screen: a tab for each group of the running core; a pick selects that proxy. */
class PowerProxyActivity : BaseActivity<GroupsPage>() {
    override suspend fun main() {
        val names = withClash { getGroupNames(uiStore.getProxyExcludeNotSelectable()) }
        // names and groups keep the same order, so a tab's index finds its group name below.
        val groups = withClash { names.map { getProxyGroup(it, uiStore.getProxySort()) } }
        val page = GroupsPage(this, uiStore, names, groups)
        loadPage(page)
        while (isRunning(this)) {
            select<Unit> {
                // Events are only drained, which wakes the loop to check isRunning again.
                activityEvents.onReceive { }
                page.eventChannel.onReceive { event ->
                    if (event is GroupsPage.GroupsEvent.SelectProxy) {
                        val group = names[event.index]
                        withClash { saveSelection(group, event.name) }
                        uiStore.setProxyLastGroup(group)
                        uiStore.setProxyLastName(event.name)
                        finish()
                    }
                }
            }
        }
    }
}

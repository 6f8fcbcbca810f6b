/*
 * Shows the result screen with the last proxy name and whether the VPN is active, then shows a
 * native ad if one is allowed and already loaded. After that it reads and ignores activity and
 * page events until the activity stops running.
 */
package com.cyralix.caltanor

import ads.AdsManager
import adtypes.AdShowMode
import adtypes.AdType
import app.fetch.ResultAdListener
import common.isRunning
import design.ResultPage
import design.setOpenResult
import design.setProxyName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

class PowerResultActivity : BaseActivity<ResultPage>() {
    override suspend fun main() {
        val page: ResultPage = ResultPage(this)
        loadPage(page)
        val proxyName = uiStore.getProxyLastName()
        // Only the page setters are switched to the main dispatcher, while the store read and VPN
        // check run in the caller's context.
        withContext(Dispatchers.Main) {
            page.setProxyName(proxyName)
        }
        val opened = isVpnActive()
        withContext(Dispatchers.Main) {
            page.setOpenResult(opened)
        }
        if (!isAdDisabled(AdType.NATIVE)) {
            if (AdsManager.instance.isLoaded(AdType.NATIVE)) {
                // When design is null, the ad view passed is null.
                AdsManager.instance.showAd(this, design?.let { it.binding.adContainer.adView },
                    AdShowMode.ResultNative,
                    ResultAdListener(this)
                )
            }
        }
        // Both channels are drained with empty handlers, so no event on this screen triggers any
        // action.
        while (isRunning(this)) {
            select<Unit> {
                activityEvents.onReceive {
                }
                page.eventChannel.onReceive {
                }
            }
        }
    }
}

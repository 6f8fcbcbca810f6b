/*
 * The counters live in the activity's uiStore, so they outlast this listener. Only shows and
 * clicks are counted; the other events do nothing.
 */
package app.fetch

import ads.AdLoader
import com.cyralix.caltanor.BaseActivity

/** Counts the result screen's native ad shows and clicks, which the ctr rule reads. */
class ResultAdListener(private val activity: BaseActivity<*>) : AdLoader.AdStateListener {
    /**
     * Read, then write one more: a stored count of 4 becomes 5.
     */
    override fun onShow() = activity.uiStore.setNatShow(activity.uiStore.getNatShow() + 1)

    override fun onClick() = activity.uiStore.setNatClick(activity.uiStore.getNatClick() + 1)

    override fun onLoad() {}

    override fun onError() {}

    override fun onReward() {}

    override fun onClose() {}
}

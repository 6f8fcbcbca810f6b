/*
 * Main screen page that inflates its data-binding layout, sets itself as the layout's action
 * handler and offers suspend setters that switch to the main thread before writing into the
 * binding. Layout actions reach handleAction, which passes them to the page's event channel.
 * withProcessing wraps a long task in binding refreshes and a progress bar whose text and progress
 * follow the FetchStatus values the task reports.
 */
package design

import android.content.Context
import android.text.format.Formatter
import android.view.View
import com.cyralix.caltanor.R
import com.cyralix.power.core.model.FetchStatus
import com.cyralix.power.core.model.TunnelState
import designbinding.LayoutMainBinding as MainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import progress.withModelProgressBar
import util.layoutInflater
import util.root

class MainDesign(context: Context) : BasePage<MainDesign.MainAction>(context) {
    enum class UnlockMode {
        UnlockTime, UnlockLine
    }

    enum class MainAction {
        ToggleStatus, OpenProxy, WatchAds, RemoteConfigUpdate
    }

    /**
     * Inflated without attaching to the root, so rootView hands this view to the page to place;
     * the layout starts in UnlockTime mode.
     */
    val binding: MainBinding =
        MainBinding.inflate(context.layoutInflater, context.root, false).apply {
            actionHandler = this@MainDesign
            unlockMode = UnlockMode.UnlockTime
        }

    override val rootView: View
        get() = binding.root

    suspend fun setProxyName(name: String?) = withContext(Dispatchers.Main) { binding.setProxyName(name) }

    /**
     * The binding receives the enum's name string, not the enum itself.
     */
    suspend fun setMode(mode: TunnelState.Mode) = withContext(Dispatchers.Main) { binding.setMode(mode.name) }

    suspend fun setProfileName(name: String?) = withContext(Dispatchers.Main) { binding.setProfileName(name) }

    /** Shows the traffic count as a size in bytes (Formatter.formatFileSize). */
    suspend fun setTraffic(traffic: Long) =
        withContext(Dispatchers.Main) { binding.setTraffic(Formatter.formatFileSize(context, traffic)) }

    fun handleAction(action: MainAction) {
        // trySend does not suspend and its result is ignored, so an action the channel refuses is
        // not delivered.
        eventChannel.trySend(action)
    }

    /**
     * executeTask is given a reporter; each FetchStatus it passes reconfigures the same progress
     * bar opened here.
     */
    suspend fun withProcessing(executeTask: suspend (suspend (FetchStatus) -> Unit) -> Unit) {
        try {
            binding.refreshProcessing()
            withModelProgressBar(context) {
                // Before the first report, the bar is indeterminate and shows the line-selection
                // text.
                configure { state ->
                    state.setIndeterminate(true)
                    state.setText(context.getString(R.string.select_best_line))
                }
                executeTask { status ->
                    configure { state ->
                        when (status.action) {
                            FetchStatus.Action.ValidateConfig -> {
                                state.setText(
                                    context.getString(
                                        R.string.format_fetching_configuration,
                                        status.args[0]
                                    )
                                )
                                state.setIndeterminate(true)
                            }

                            FetchStatus.Action.Verify -> {
                                state.setText(context.getString(R.string.verifying))
                                state.setIndeterminate(false)
                                // For example, total 10 and completed 4 show a determinate bar
                                // filled to four of ten.
                                state.setMax(status.total)
                                state.setProgress(status.completed)
                            }

                            FetchStatus.Action.Fetch -> {
                                state.setText(
                                    context.getString(
                                        R.string.format_fetching_provider,
                                        status.args[0]
                                    )
                                )
                                state.setIndeterminate(false)
                                state.setMax(status.total)
                                state.setProgress(status.completed)
                            }
                        }
                    }
                }
            }
        } finally {
            // Runs in finally, so the processing state is refreshed again even when the task
            // throws or is cancelled.
            binding.refreshProcessing()
        }
    }
}

/*
 * Shows a dialog that cannot be cancelled, runs a suspending block with a handle for updating it,
 * and dismisses the dialog however the block ends. Views are touched only on the main thread: when
 * the dialog is built, in configure, and at dismissal.
 */
package progress

import android.content.Context
import androidx.appcompat.app.AlertDialog
import designbinding.DialogFetchStatusBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import util.layoutInflater
import util.root

/** The fetch status dialog that [withModelProgressBar] shows while its block runs. */
class ModelProgressBar(private val binding: DialogFetchStatusBinding) {
    /** Changes the dialog's text and progress on the main thread. */
    suspend fun configure(block: (DialogFetchStatusBinding) -> Unit) = withContext(Dispatchers.Main) { block(binding) }
}

/** Runs [block] while a dialog shows its progress; the dialog closes when the block ends or fails. */
suspend fun <T> withModelProgressBar(context: Context, block: suspend ModelProgressBar.() -> T): T {
    val (binding, dialog) = withContext(Dispatchers.Main) {
        val binding = DialogFetchStatusBinding.inflate(context.layoutInflater, context.root, false)
        // setCancelable(false) keeps back presses and outside touches from closing the dialog
        // while the block runs.
        binding to AlertDialog.Builder(context).setView(binding.root).setCancelable(false).show()
    }
    try {
        // The block runs in the caller's context. Only configure switches to the main thread to
        // change views.
        return ModelProgressBar(binding).block()
    } finally {
        // NonCancellable lets the dismiss run even after the caller was cancelled. A plain
        // withContext would throw at once and leave the dialog showing.
        withContext(NonCancellable + Dispatchers.Main) { dialog.dismiss() }
    }
}

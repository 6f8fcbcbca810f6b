/*
 * Returns from onTransact at once and answers later. The empty success reply frees the caller's
 * thread, and the real result travels in a one-way transaction to the callback binder.
 */
package app.binder

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Service side of a suspending binder call (see ipc.SuspendTransactor): reads the caller's
 * callback binder that follows the arguments, accepts the call in the reply, runs the block in a
 * coroutine and transacts the parcel it wrote, or the exception it threw, to the callback.
 */
object SuspendTransactor {
    /**
     * SupervisorJob keeps one failed call from cancelling the scope for the others; blocks run on
     * the Default dispatcher, off the binder thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun transact(data: Parcel, reply: Parcel, block: suspend (Parcel) -> Unit) {
        // Must be read only after the caller has consumed the arguments, because the callback
        // binder follows them in the parcel.
        val callback = data.readStrongBinder()!!
        reply.writeNoException()
        scope.launch {
            val answer = Parcel.obtain()
            try {
                try {
                    block(answer)
                } catch (e: Exception) {
                    // Drops whatever the block wrote before it threw, so the callback reads only
                    // the exception.
                    answer.setDataSize(0)
                    try {
                        answer.writeException(e)
                    } catch (unsupported: RuntimeException) {
                        // Parcel carries only some exception types; any other one goes as its text.
                        answer.setDataSize(0)
                        answer.writeException(IllegalStateException(e.toString()))
                    }
                }
                // FLAG_ONEWAY with no reply parcel means this coroutine does not wait for the
                // caller to read the answer.
                callback.transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY)
            } catch (e: RemoteException) {
                // The caller is gone: nobody waits for the answer.
            } finally {
                answer.recycle()
            }
        }
    }
}

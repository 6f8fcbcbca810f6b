/*
 * Turns a two-step binder exchange into a single suspending call that ends with the caller's
 * result parcel holding the service's finished reply.
 */
package ipc

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import kotlinx.coroutines.CompletableDeferred

/**
 * App side of a suspending binder call. The args get a callback binder appended; the service
 * (app.binder.SuspendTransactor) accepts the call at once and later transacts the finished reply
 * parcel to that binder, which ends the wait.
 */
object SuspendTransactor {
    suspend fun transact(binder: IBinder, code: Int, args: Parcel, result: Parcel) {
        // Completed on the binder thread that delivers the reply; the caller resumes through
        // await.
        val answer = CompletableDeferred<Parcel>()
        args.writeStrongBinder(object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // The incoming parcel is only valid during this call, so it is copied.
                val copy = Parcel.obtain()
                copy.appendFrom(data, 0, data.dataSize())
                answer.complete(copy)
                return true
            }
        })
        val accepted = Parcel.obtain()
        try {
            // With flags 0 the first transact is synchronous. readException rethrows an error the
            // service wrote while accepting the call, and in that case the wait below never
            // starts.
            binder.transact(code, args, accepted, 0)
            accepted.readException()
        } finally {
            accepted.recycle()
        }
        // Suspends with no time limit until the callback binder is called or the coroutine is
        // cancelled.
        val reply = answer.await()
        try {
            result.appendFrom(reply, 0, reply.dataSize())
            // Rewinds the result so that the caller reads from its start.
            result.setDataPosition(0)
        } finally {
            // The result holds its own copy of the bytes, so the intermediate parcel can be
            // recycled.
            reply.recycle()
        }
    }
}

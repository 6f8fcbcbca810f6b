/*
 * Puts scope cancellation in an object, which Java reaches through ScopeSupport.INSTANCE.
 */
package scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

object ScopeSupport {
    /** Ends [scope]: cancels it and, with it, every coroutine launched on it. */
    fun finish(scope: CoroutineScope) = scope.cancel()
}

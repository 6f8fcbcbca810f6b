/*
 * Holds a suspend block that does nothing and returns Unit.
 */
package design

import kotlinx.coroutines.CoroutineScope

private object SetForwarded : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = Unit
}

/*
 * Runs the block, cancels the job held in the reference if one is set, then resumes the
 * continuation with the block's result unless it was already resumed or cancelled.
 */
package ads.util

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

suspend fun runWithTimeout(
    scope: CoroutineScope,
    job: Ref.ObjectRef<Job?>,
    continuation: CancellableContinuation<Boolean?>,
    block: suspend CoroutineScope.() -> Boolean?
) {
    val result = scope.block()
    job.element?.cancel()
    if (continuation.isActive) {
        continuation.resume(result)
    }
}

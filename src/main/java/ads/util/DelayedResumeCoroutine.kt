/*
 * Resumes the continuation with null after the delay, unless it was already resumed or cancelled
 * before then.
 */
package ads.util

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlin.coroutines.resume

suspend fun delayedResume(
    continuation: CancellableContinuation<Boolean?>,
    delayMillis: Long
) {
    delay(delayMillis)
    if (continuation.isActive) {
        continuation.resume(null)
    }
}

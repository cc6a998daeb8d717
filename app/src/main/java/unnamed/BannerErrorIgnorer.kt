/*
 * Discards whatever error it receives, so a failed banner request ends silently.
 */
package unnamed

import rx.functions.Action1

object BannerErrorIgnorer : Action1<Throwable> {
    override fun call(t: Throwable?) {
        ignoreError(t)
    }

    private fun ignoreError(t: Throwable?) {
        // Ignore error
    }
}

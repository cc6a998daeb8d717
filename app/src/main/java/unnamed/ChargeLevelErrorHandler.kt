/*
 * Error callback for the charge-tier request that discards every error it receives.
 */
package unnamed

import rx.functions.Action1

object ChargeLevelErrorHandler : Action1<Throwable> {
    override fun call(t: Throwable?) {
        ignoreError(t)
    }

    fun ignoreError(t: Throwable?) {
        //ignore
    }
}

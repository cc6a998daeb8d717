/*
 * An Rx error callback for update checks that receives the failure and ignores it.
 */
package unnamed

import rx.functions.Action1

object UpdateErrorAction: Action1<Throwable> {
    override fun call(throwable: Throwable) {
        handleError(throwable)
    }

    fun handleError(throwable: Throwable) {
        //do nothing
    }
}

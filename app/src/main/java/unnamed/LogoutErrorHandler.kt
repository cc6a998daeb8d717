/*
 * Receives logout request failures as an RxJava error callback and passes each one to handleError.
 */
package unnamed

import rx.functions.Action1

internal object LogoutErrorHandler : Action1<Throwable> {
    override fun call(o: Throwable?) {
        handleError(o)
    }

    // Logout errors are ignored.
    fun handleError(throwable: Throwable?) {
    }
}

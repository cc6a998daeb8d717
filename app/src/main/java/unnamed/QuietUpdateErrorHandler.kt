package unnamed

import rx.functions.Action1

internal object QuietUpdateErrorHandler : Action1<Throwable> {
    override fun call(o: Throwable?) {
        handleError(o)
    }

    // Errors while updating the quiet mode are ignored.
    fun handleError(throwable: Throwable?) {
    }
}

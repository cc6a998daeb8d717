package unnamed

internal object QuietUpdateErrorHandler : ActionCallback {
    override fun call(o: Any?) {
        handleError(o as Throwable?)
    }

    // Errors while updating the quiet mode are ignored.
    fun handleError(throwable: Throwable?) {
    }
}

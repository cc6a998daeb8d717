package unnamed

internal object LogoutErrorHandler : ActionCallback {
    override fun call(o: Any?) {
        handleError(o as Throwable?)
    }

    // Logout errors are ignored.
    fun handleError(throwable: Throwable?) {
    }
}

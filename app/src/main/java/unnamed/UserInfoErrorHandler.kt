package unnamed

internal object UserInfoErrorHandler : ActionCallback {
    override fun call(o: Any?) {
        handleError(o as Throwable?)
    }

    // Errors while loading the user info are ignored.
    fun handleError(throwable: Throwable?) {
    }
}

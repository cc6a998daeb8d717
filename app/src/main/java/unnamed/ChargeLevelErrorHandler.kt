package unnamed

/**
 * Drops errors from the charge level request, so the buttons keep their layout defaults.
 */
object ChargeLevelErrorHandler : ActionCallback {
    override fun call(t: Any?) {
        ignoreError(t as Throwable?)
    }

    fun ignoreError(t: Throwable?) {
        //ignore
    }
}

package unnamed

/**
 * Drops errors from the balance request, so the displayed balance stays unchanged.
 */
object UserInfoErrorHandler : ActionCallback {
    override fun call(t: Any?) {
        ignoreError(t as Throwable?)
    }

    fun ignoreError(t: Throwable?) {
        // 忽略错误
    }
}

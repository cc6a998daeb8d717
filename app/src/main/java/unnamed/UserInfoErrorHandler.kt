package unnamed

import rx.functions.Action1

/**
 * Drops errors from the user info and balance requests, so the displayed values stay unchanged.
 */
object UserInfoErrorHandler : Action1<Throwable> {
    override fun call(t: Throwable?) {
        // 忽略错误
    }
}

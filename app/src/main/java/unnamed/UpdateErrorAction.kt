package unnamed

object UpdateErrorAction: ActionCallback<Throwable> {
    override fun call(throwable: Throwable) {
        handleError(throwable)
    }

    fun handleError(throwable: Throwable) {
        //do nothing
    }
}

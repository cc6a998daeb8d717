package unnamed

object HeartbeatErrorAction: ActionCallback<Throwable> {

    override fun call(throwable: Throwable) {
        handleError(throwable)
    }

    fun handleError(throwable: Throwable) {
        //do nothing
    }
}

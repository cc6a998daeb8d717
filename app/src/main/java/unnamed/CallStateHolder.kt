package unnamed

/** Whether a call is in progress (the NIM demo's AVChatProfile). */
class CallStateHolder private constructor() {
    /**
     * Volatile so a value set on one thread is seen by readers on others. It is only ever set
     * whole, never read-modified-written.
     */
    @Volatile
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun isActive() = active

    companion object {
        /**
         * The single shared instance, so every screen reads the same flag.
         */
        private val holder = CallStateHolder()

        @JvmStatic
        fun getInstance() = holder
    }
}

package unnamed

/** What VideoChatPanel asks of the call screen (the NIM demo's AVChatUIListener). */
interface CallActionListener {
    /**
     * onReject is the panel's reject action, and onReverseCamera is its camera switch.
     */
    fun onReject()

    fun onReverseCamera()
}

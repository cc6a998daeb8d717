package unnamed

/**
 * The running call as the call screen keeps it (the NIM demo's AVChatUI). selfAccount is the IM
 * account this session is held with, the other side of the call (`<prefix>_<uid>`), whose uid
 * VideoChatPanel charges and whose video its blur box masks.
 */
class CallSession(val selfAccount: String?) {
    /**
     * Starts as INVALID, which isVideoCall treats as no video call.
     */
    var callState = CallState.INVALID
}

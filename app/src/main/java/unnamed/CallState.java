package unnamed;

/** The states of a video call (the NIM demo's CallStateEnum), as VideoChatPanel switches on them. */
public enum CallState {
    INVALID, OUTGOING_VIDEO_CALLING, INCOMING_VIDEO_CALLING, VIDEO;

    public static boolean isVideoCall(CallState state) {
        // Every state except INVALID counts, including both ringing states.
        return state != INVALID;
    }
}

package com.netease.nim.uikit.session.viewholder;

import android.content.res.Resources;

/** Stand-in for the UI kit's image message row (com.netease.nim.uikit.session.viewholder.MsgViewHolderThumbBase). */
public class MsgViewHolderThumbBase {
    /** The longest edge of a message thumbnail: half the screen width. */
    public static int getImageMaxEdge() {
        return Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    }
}

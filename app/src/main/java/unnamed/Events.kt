package unnamed

import android.graphics.Bitmap

/** The cropped photo, posted by ClipPhotoActivity. */
class BitmapEvent(val bitmap: Bitmap?, val path: String)

/** Photo cropping was cancelled. */
class CancelEvent

/** A charge or withdrawal succeeded, so the balance changed. */
class ChargeSuccessEvent

/** The own user info was saved. */
class UserInfoUpdateEvent

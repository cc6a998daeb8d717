/*
 * Posts a "downloading" notification under id 1 when run as a Runnable. Tapping the notification
 * opens MainActivity. The icons come from the launcher mipmap and from JPushReceiver, and the
 * notification uses the default sound, vibration and lights.
 */
package unnamed

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat

import com.telbenex.main.R
import com.telbenex.main.main.activities.MainActivity
import com.telbenex.main.receivers.JPushReceiver

class DownloadNotificationTask(private val context: Context): Runnable {

    override fun run() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(context)
        val tickerText = context.getString(R.string.update_downloading) + "..."
        val contentTitle = context.getString(R.string.update_downloading)
        val largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher)
        val intent = Intent(context, MainActivity::class.java)
        // Request code 0 and flags 0 mean that repeated runs reuse an equivalent PendingIntent for
        // MainActivity.
        val pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0)
        builder.setContentTitle(tickerText).setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL).setLargeIcon(largeIcon)
                .setSmallIcon(JPushReceiver.getNotificationIcon()).setTicker(contentTitle)
        val notification = builder.build()
        // Id 1 is the same id that UpdateManager.cancelNotification cancels, so that call removes
        // this notification.
        notificationManager.notify(1, notification)
    }
}

/*
 * Opens WebViewActivity with the banner's url under the "url" extra, using the context held by the
 * owning BannerAdapter.
 */
package unnamed

import android.content.Intent
import android.view.View
import com.telbenex.main.common.dtos.Banner
import com.telbenex.main.webview.WebViewActivity

class BannerClickListener constructor(val banner: Banner, val adapter: BannerAdapter) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // Exceptions from building or starting the intent are caught here, so none leave onClick.
        try {
            val intent = Intent(adapter.contextRef.get(), WebViewActivity::class.java)
            intent.putExtra("url", banner.url)
            adapter.contextRef.get()?.startActivity(intent)
        } catch (e: Exception) {
            e.stackTrace
        }
    }

}

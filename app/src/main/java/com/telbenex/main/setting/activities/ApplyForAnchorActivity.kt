/*
 * Shows a name in R.id.name with a copy button that puts that text on the system clipboard and
 * confirms with a toast.
 */
package com.telbenex.main.setting.activities

import android.annotation.TargetApi
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.widget.TextView
import android.widget.Toast
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity

class ApplyForAnchorActivity : BaseActivity() {
    @Override
    override fun getLayoutId(): Int = R.layout.activity_apply_for_anchor

    @Override
    override fun initViews() {
        findViewById<TextView>(R.id.copy).setOnClickListener {
            copyToClipboard(
                this,
                findViewById<TextView>(R.id.name).getText().toString()
            )
            // The toast appears right after setPrimaryClip returns, with no check of the clipboard
            // contents.
            Toast.makeText(
                this,
                "复制成功",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun copyToClipboard(context: Context, text: String?) {
        val clipboard: ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("text label", text)
        clipboard.setPrimaryClip(clip)
    }
}

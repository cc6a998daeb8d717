/*
 * Collects an Alipay account and a real name, checks both are present, then passes them to
 * WithdrawActivity and closes itself.
 */
package com.telbenex.main.setting.activities

import android.content.Intent
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity

class BindAlipayActivity : BaseActivity() {
    @Override
    override fun getLayoutId(): Int = R.layout.activity_bind_alipay

    @Override
    override fun initViews() {
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            // Both fields are trimmed first, so spaces alone count as empty. For example, " abc "
            // becomes "abc".
            val account: CharSequence =
                findViewById<TextInputEditText>(R.id.alipay_account).getText().toString().trim()
            val name: CharSequence =
                findViewById<TextInputEditText>(R.id.name).getText().toString().trim()
            // The account is checked before the name, so one toast appears at a time, for the
            // first missing field.
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(
                    this,
                    "请输入支付宝账号",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (TextUtils.isEmpty(name)) {
                Toast.makeText(
                    this,
                    "请输入真实姓名",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val intent: Intent = Intent(this, WithdrawActivity::class.java)
                intent.putExtra("account", account.toString())
                intent.putExtra("name", name.toString())
                // Forwards the "type" extra this screen received, or 0 when absent. finish then
                // removes this screen, so Back from WithdrawActivity skips it.
                intent.putExtra("type", getIntent().getIntExtra("type", 0))
                startActivity(intent)
                finish()
            }
        }
    }
}

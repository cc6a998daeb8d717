/*
 * Shows an account top-up screen with the balance and up to six charge tiers, and turns the chosen
 * tier and payment channel into a payment. All money values are in fen and are divided by 100 only
 * for display. initViews fills payButtons before the server tier callback indexes into it, and it
 * starts both server loads. requestCharge asks the server for a charge object and hands it to
 * Pingpp. Pingpp reports back through onActivityResult, which adds the amount to the local balance
 * on success. Views come from a per-view cache that onDestroyView empties.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.v4.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonObject
import com.telbenex.main.R
import com.telbenex.main.common.dtos.Charge
import com.telbenex.main.common.dtos.ChargeList
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.views.CommonHeaderView
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.money.services.ChargeService
import com.pingplusplus.android.Pingpp
import retrofit2.Call
import retrofit2.Callback
import org.greenrobot.eventbus.EventBus
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class ChargeAccountFragment : BaseFragment() {

    /**
     * Selected charge in fen, set only by setSelectedAmount; 0 means no tier has been tapped, and
     * requestCharge then does nothing.
     */
    private var amount = 0f

    /**
     * 账户余额
     */
    var balance = 0f

    /**
     * When set, a header click goes to this listener instead of the default back navigation.
     */
    private var headerListener: ItemClickListener? = null

    /**
     * The six tier buttons in layout order, so index i shows tier i of the server list;
     * initPayButtons must run before loadChargeLevels writes to it.
     */
    val payButtons: ArrayList<TextView> = ArrayList()

    override fun getLayoutId() = R.layout.fragment_charge_account

    /**
     * 分转换为元并格式化
     * @param fen 要格式化的金额（分）
     */
    private fun formatYuan(fen: Float): String {
        // Example: 1800f fen gives 18.0 and then "18.00"; String.format uses the default locale,
        // so the decimal mark can differ by device.
        val yuan = fen / 100
        return String.format("%.2f", yuan)
    }

    fun setHeaderListener(headerListener: ItemClickListener) {
        this.headerListener = headerListener
    }

    /**
     * Fetches user info off the main thread and applies it on the main thread;
     * takeUntil(viewDestroyed) drops the result once the view is gone, so the callback does not
     * touch views that were destroyed. A null response or a non-200 code leaves the label
     * unchanged.
     */
    fun loadBalance() {
        val params = ArrayMap<String, String>()
        params.put("token", UserSession.instance.token)
        params.put("ruid", UserSession.instance.userId)

        RetrofitProvider.retrofit
                .create(LoginService::class.java)
                .userInfo(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(viewDestroyed)
                .subscribe({ t: Response<UserInfo>? ->
                    if (t != null && t.code == 200) {
                        // Keeps the server balance in fen so that a later successful charge can
                        // add to it.
                        balance = t.data?.balance!!
                        (findViewCached(R.id.balance_view) as TextView).text = formatYuan(balance) + "元"
                    }
                }, UserInfoErrorHandler)
    }

    /**
     * Replaces button labels and tags with server tiers; on a non-200 code, null data or a null
     * list, the buttons keep their layout text and no tag, so taps fall back to the defaults in
     * initViews.
     */
    fun loadChargeLevels() {
        val params = ArrayMap<String, String>()
        params.put("token", UserSession.instance.token)
        params.put("os", "android")
        params.put("version", "1.3.0")
        RetrofitProvider.retrofit
                .create(ChargeService::class.java)
                .getChargeLevel(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: Response<ChargeList> ->
                    if (t.code == 200 && t.data != null) {
                        val chargeList: List<Charge>? = t.data?.list
                        if (chargeList != null) {
                            chargeList.forEachIndexed { index, charge ->
                                if (index < 6) {
                                    // The tag holds the tier amount in fen, and amountFromTag uses
                                    // it only when it is a Long.
                                    payButtons[index].tag = charge.amount
                                    // Example: an amount of 3000 fen shows as "30.0元".
                                    payButtons[index].text = String.format("%.1f元", charge.amount / 100f)
                                }
                            }
                        }
                    }
                }, ChargeLevelErrorHandler)
    }

    private fun initPayButtons() {
        // Clearing first keeps the list at six entries if initViews runs again, so server indexes
        // stay aligned with the buttons.
        payButtons.clear()
        payButtons.add(findViewCached(R.id.pay_30) as TextView)
        payButtons.add(findViewCached(R.id.pay_50) as TextView)
        payButtons.add(findViewCached(R.id.pay_100) as TextView)
        payButtons.add(findViewCached(R.id.pay_200) as TextView)
        payButtons.add(findViewCached(R.id.pay_500) as TextView)
        payButtons.add(findViewCached(R.id.pay_1000) as TextView)
    }

    /**
     * WeChat starts selected. Each channel row deselects the other and toggles itself, so tapping
     * the selected row leaves neither selected, which requestCharge rejects with a toast.
     */
    override fun initViews() {
        initPayButtons()
        loadChargeLevels()
        loadBalance()
        (findViewCached(R.id.header) as CommonHeaderView).setTitle("${AppInfo.appName}账户")
        (findViewCached(R.id.balance_view) as TextView).text = formatYuan(balance) + "元"
        (findViewCached(R.id.wechat_status) as ImageView).isSelected = true
        (findViewCached(R.id.wechat_charge) as RelativeLayout).setOnClickListener {
            (findViewCached(R.id.alipay_status) as ImageView).isSelected = false
            (findViewCached(R.id.wechat_status) as ImageView).isSelected = !(findViewCached(R.id.wechat_status) as ImageView).isSelected
        }
        (findViewCached(R.id.header) as CommonHeaderView).setClickListener(object : ItemClickListener {
            // Delegates to headerListener when it is present; otherwise it treats the click as a
            // back press on the host activity.
            override fun onItemClick(view: View) {
                if (headerListener != null) {
                    headerListener?.onItemClick(view)
                } else {
                    (context as Activity).onBackPressed()
                }
            }

            // Long clicks on the header are ignored.
            override fun onItemLongClick(view: View) {
            }
        })
        (findViewCached(R.id.alipay_charge) as RelativeLayout).setOnClickListener {
            (findViewCached(R.id.wechat_status) as ImageView).isSelected = false
            (findViewCached(R.id.alipay_status) as ImageView).isSelected = !(findViewCached(R.id.alipay_status) as ImageView).isSelected
        }
        (findViewCached(R.id.pay_30) as TextView).setOnClickListener { v: View? ->
            setSelectedAmount(amountFromTag(1800f, v!!))
            (findViewCached(R.id.pay_30) as TextView).isSelected = true
        }
        (findViewCached(R.id.pay_50) as TextView).setOnClickListener { v: View? ->
            setSelectedAmount(amountFromTag(3000f, v!!))
            (findViewCached(R.id.pay_50) as TextView).isSelected = true
        }
        (findViewCached(R.id.pay_100) as TextView).setOnClickListener { v: View? ->
            setSelectedAmount(amountFromTag(5000f, v!!))
            (findViewCached(R.id.pay_100) as TextView).isSelected = true
        }
        (findViewCached(R.id.pay_200) as TextView).setOnClickListener { v: View? ->
            setSelectedAmount(amountFromTag(10000f, v!!))
            (findViewCached(R.id.pay_200) as TextView).isSelected = true
        }
        (findViewCached(R.id.pay_500) as TextView).setOnClickListener { v: View? ->
            setSelectedAmount(amountFromTag(30000f, v!!))
            (findViewCached(R.id.pay_500) as TextView).isSelected = true
        }
        (findViewCached(R.id.pay_1000) as TextView).setOnClickListener { v: View? ->
            setSelectedAmount(amountFromTag(100000f, v!!))
            (findViewCached(R.id.pay_1000) as TextView).isSelected = true
        }
        (findViewCached(R.id.pay_btn) as TextView).setOnClickListener { requestCharge() }
    }

    /**
     * Returns the server tier from the tag when the tag is a Long, otherwise defVal; for example,
     * tag 5000L gives 5000f, and a missing tag on the first button gives 1800f.
     */
    private fun amountFromTag(defVal: Float, v: View): Float {
        var amt = defVal
        if (v.tag is Long) {
            amt = (v.tag as Long).toFloat()
        }
        return amt
    }

    /**
     * Deselects all six tiers so that only the one the click handler marks afterwards stays
     * selected.
     */
    private fun clearPaySelection() {
        (findViewCached(R.id.pay_30) as TextView).isSelected = false
        (findViewCached(R.id.pay_50) as TextView).isSelected = false
        (findViewCached(R.id.pay_100) as TextView).isSelected = false
        (findViewCached(R.id.pay_200) as TextView).isSelected = false
        (findViewCached(R.id.pay_500) as TextView).isSelected = false
        (findViewCached(R.id.pay_1000) as TextView).isSelected = false
    }

    /**
     * Needs a nonzero amount and a channel. It sends token, channel and amount, and on code 200
     * passes the returned charge to Pingpp, whose outcome arrives in onActivityResult.
     */
    private fun requestCharge() {
        if (amount == 0f) return

        val wechatStatus = findViewCached(R.id.wechat_status) as ImageView
        val alipayStatus = findViewCached(R.id.alipay_status) as ImageView

        if (!wechatStatus.isSelected && !alipayStatus.isSelected) {
            Toast.makeText(context, "请确认支付方式", Toast.LENGTH_SHORT).show()
            return
        }
        val params = ArrayMap<String, String>()
        params.put("token", UserSession.instance.token)
        // WeChat is checked first, but the row listeners never leave both channels selected.
        params.put("channel", if (wechatStatus.isSelected) "wx" else "alipay")
        // The Float is sent as text, so 1800f goes out as "1800.0".
        params.put("amount", "$amount")

        RetrofitProvider.retrofit
                .create(ChargeService::class.java)
                .charge(params)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>?, response: retrofit2.Response<JsonObject>?) {
                        // A parse failure or a non-200 code, like a network failure, tells the
                        // user that the charge failed.
                        try {
                            val node = response?.body()
                            if (node != null && node.get("code").asInt == 200) {
                                // The charge object is turned back into JSON text, which is the
                                // form createPayment takes here.
                                val charge = node.getAsJsonObject("data").get("charge").toString()
                                // Returning here skips the failure toast below.
                                Pingpp.createPayment(this@ChargeAccountFragment, charge, "qwalletXXXXXXX")
                                return
                            }
                        } catch (ignore: Exception) {
                        }
                        // The fragment may be detached by the time the callback runs; with no
                        // context, no toast is shown.
                        context?.let { Toast.makeText(it, "充值失败，请稍候再试", Toast.LENGTH_SHORT).show() }
                    }

                    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                        // A network or conversion failure shows the same message as a rejected
                        // charge.
                        context?.let { Toast.makeText(it, "充值失败，请稍候再试", Toast.LENGTH_SHORT).show() }
                    }
                })
    }

    /**
     * Only Pingpp's request code with RESULT_OK is handled; any other code or result code is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                val result: String? = data.extras.getString("pay_result")
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 */
                val errorMsg: String? = data.extras.getString("error_msg") // 错误信息
                val extraMsg: String? = data.extras.getString("extra_msg") // 额外信息
                // Any other result string, or a missing one, causes no action.
                if (result != null) {
                    when (result) {
                        "success" -> {
                            // Adds the fen amount to the locally held balance without reloading it
                            // from the server.
                            balance += amount
                            (findViewCached(R.id.balance_view) as TextView).text = formatYuan(balance) + "元"
                            Toast.makeText(context, "充值成功", Toast.LENGTH_SHORT).show()
                            // Posted on the default bus so that subscribers elsewhere can react to
                            // the completed charge.
                            EventBus.getDefault().post(ChargeSuccessEvent())
                        }
                        "cancel" -> {
                            Toast.makeText(context, "充值取消", Toast.LENGTH_SHORT).show()
                        }
                        "fail" -> {
                            Toast.makeText(context, "充值失败，请稍候再试", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            }
        }
    }

    /**
     * Clears the tier highlight, stores the amount and relabels the pay button; for example, 3000f
     * shows "支付30.00元". Callers mark their button after this call, because clearing afterwards
     * would undo the mark.
     */
    private fun setSelectedAmount(amt: Float) {
        clearPaySelection()
        amount = amt
        (findViewCached(R.id.pay_btn) as TextView).text = "支付${formatYuan(amt)}元"
    }

    /**
     * Created lazily and keyed by view id; a stored null reads the same as an absent key, so an id
     * that is not found is searched again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache!![viewId]
        if (v == null) {
            // Without a current view, it returns null and caches nothing.
            val root = view ?: return null
            v = root.findViewById(viewId)
            viewCache!![viewId] = v
        }
        return v
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache keeps views from a destroyed hierarchy from being returned after the
        // view is recreated.
        clearViewCache()
    }
}

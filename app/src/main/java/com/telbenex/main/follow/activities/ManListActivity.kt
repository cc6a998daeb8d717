/*
 * Shows a paged list of users from MainService.getManList, fetching the first page once the views
 * are set up and more pages when the list asks for them. The paging state is shared by nextKey,
 * reachedEnd and loading. loadList reads it to build each request and skips the call while one is
 * in flight or the end has been reached. updateNextKey advances that state after each successful
 * reply, and onRefresh resets it to start again from "0".
 */
package com.telbenex.main.follow.activities

import android.support.v4.util.ArrayMap
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.common.views.BaseRefreshLayout
import com.telbenex.main.common.views.CommonHeaderView
import com.telbenex.main.main.services.MainService
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import unnamed.RetrofitProvider
import unnamed.UserListAdapter
import unnamed.UserSession

class ManListActivity : BaseActivity(), BaseRecyclerView.OnLoadMoreListener {
    /**
     * Set when the server returns "0" as the next key, and cleared only by onRefresh.
     */
    private var reachedEnd: Boolean = false
    /**
     * Stops overlapping requests: it is true from the start of loadList until updateNextKey or the
     * error branch clears it.
     */
    private var loading: Boolean = false
    private val layoutId: Int = R.layout.activity_relation
    val adapter: UserListAdapter = UserListAdapter();
    /**
     * Paging cursor sent as next_key, where "0" means the first page.
     */
    var nextKey: String? = "0"
        private set
    /**
     * Sent as the type field and used to choose between the two header titles. It stays "1" unless
     * the intent has a type extra.
     */
    private var listType = "1"

    override fun initViews() {
        findViewById<BaseRecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<BaseRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)

        findViewById<BaseRefreshLayout>(R.id.refresh_layout).setLoadListener(this)

        if (intent.hasExtra("type")) {
            listType = intent.getStringExtra("type")
        }

        findViewById<CommonHeaderView>(R.id.header).setTitle(if (listType == "1") "新入男生" else "活跃男生")

        loadList()
    }

    private fun loadList() {
        if (reachedEnd || loading) return
        loading = true
        val requestData: MutableMap<String, String?> = ArrayMap<String, String?>()
        requestData.put("token", UserSession.instance.token)
        requestData.put("os", "android")
        requestData.put("version", "1.3.0")
        requestData.put("type", listType)
        requestData.put("next_key", nextKey);

        RetrofitProvider.retrofit
                .create(MainService::class.java)
                .getManList(requestData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response != null && response.code == 200 && response.data != null) {
                        val userList = response.data.list
                        if (userList != null) {
                            // nextKey still holds the key this request was sent with, because
                            // updateNextKey runs after this block. After onRefresh it is "0", so
                            // the old rows are dropped before the new page is added instead of
                            // being appended to.
                            if ("0" == nextKey) {
                                adapter.users.clear()
                            }
                            adapter.users.addAll(userList)
                            adapter.notifyDataSetChanged()
                        }

                        updateNextKey(if(response.data != null) {
                            response.data.nextKey
                        } else {
                            null
                        })
                    }
                }, {
                    // a failed load is told, and the spinner and loading flag let the user retry
                    loading = false
                    findViewById<BaseRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
                    Toast.makeText(this, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show()
                })
    }

    override fun onRefresh() {
        // Clearing loading first lets a pull-to-refresh start even while an earlier request is
        // still pending.
        loading = false
        reachedEnd = false
        nextKey = "0"
        loadList()
    }

    override fun onLoadMore() {
        loadList()
    }

    /**
     * Runs only after a successful reply. For example, a reply whose key is "0" sets reachedEnd,
     * so further onLoadMore calls do nothing until a refresh.
     */
    private fun updateNextKey(key: String?) {
        this.nextKey = key
        if ("0".equals(nextKey)) {
            reachedEnd = true
        }
        loading = false;

        findViewById<BaseRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }
}

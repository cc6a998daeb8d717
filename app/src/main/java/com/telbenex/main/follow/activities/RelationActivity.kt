/*
 * Lists the users followed by, or following, the current user, fetched page by page from
 * RelationService.getFollowList. The intent's type extra chooses which list to show and its title,
 * with "1" as the default. loadList sends the token, type and next_key cursor, and it returns
 * early while a request is pending or after the last page. A successful reply adds the page to the
 * adapter's users and passes the returned key to updateNextKey. onRefresh resets the cursor to "0"
 * so the next reply replaces the list.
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
import com.telbenex.main.follow.services.RelationService
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import unnamed.RetrofitProvider
import unnamed.UserListAdapter
import unnamed.UserSession

class RelationActivity : BaseActivity(), BaseRecyclerView.OnLoadMoreListener {
    /**
     * Becomes true once the server reports "0" as the next key, and only onRefresh sets it back to
     * false.
     */
    private var reachedEnd: Boolean = false
    /**
     * Guards loadList against duplicate requests, for example onLoadMore firing again before the
     * current page arrives.
     */
    private var loading: Boolean = false
    private val layoutId: Int = R.layout.activity_relation
    val adapter: UserListAdapter = UserListAdapter();
    /**
     * A value of "0" both requests the first page and, when returned by the server, marks that
     * there are no more pages.
     */
    var nextKey: String? = "0"
        private set
    private var listType = "1"

    override fun initViews() {
        findViewById<BaseRecyclerView>(R.id.recycler_view).setAdapter(adapter)
        findViewById<BaseRecyclerView>(R.id.recycler_view).setLayoutManager(LinearLayoutManager(this))

        findViewById<BaseRefreshLayout>(R.id.refresh_layout).setLoadListener(this)

        if (intent.hasExtra("type")) {
            listType = intent.getStringExtra("type")
        }

        findViewById<CommonHeaderView>(R.id.header).setTitle(if (listType == "1") "我关注的" else "我的粉丝")

        loadList()
    }

    private fun loadList() {
        if (reachedEnd || loading) return
        loading = true
        val requestData: MutableMap<String, String?> = ArrayMap<String, String?>()
        requestData.put("token", UserSession.instance.token)
        requestData.put("type", listType)
        requestData.put("next_key", nextKey);

        RetrofitProvider.retrofit
                .create(RelationService::class.java)
                .getFollowList(requestData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response != null && response.code == 200 && response.data != null) {
                        val userList = response.data.list
                        if (userList != null) {
                            // The check uses the key this request was sent with, since nextKey is
                            // only replaced below. A request sent with "0" therefore clears the
                            // list before the page is added.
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
        // Resetting loading lets the refresh go ahead even if an earlier load has not finished.
        loading = false;
        reachedEnd = false;
        nextKey = "0"
        loadList()
    }

    override fun onLoadMore() {
        loadList()
    }

    /**
     * Stores the server's cursor, marks the end when it is "0", and then releases the loading
     * guard and stops the refresh spinner.
     */
    private fun updateNextKey(key: String?) {
        this.nextKey = key;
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

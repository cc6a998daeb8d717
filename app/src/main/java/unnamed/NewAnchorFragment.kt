/*
 * Fills a two-column grid with chat users paged from the server, plus a header of banners and, for
 * anchor sessions, a male and a female user list. Each loader builds a token-bearing request map,
 * runs it on a new thread, delivers on the main thread and drops results once the view is
 * destroyed. Paging state (loading, noMoreData, nextKey, quietFilter) is reset by onRefresh and
 * advanced by each response through applyNextKey. The three header lists live in fields so
 * whichever response arrives last hands all three to adapter.updateData.
 */
package unnamed

import android.support.v4.util.ArrayMap
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast
import com.telbenex.main.R
import com.telbenex.main.common.dtos.Banner
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.main.services.MainService
import kotlinx.android.synthetic.main.fragment_video_chat.*
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

/**
 * Serves as the load-more listener of refresh_layout, so reaching the end of the grid calls
 * onLoadMore.
 */
class NewAnchorFragment :
    BaseFragment(), BaseRecyclerView.OnLoadMoreListener {
    private var loading: Boolean = false
    private var noMoreData: Boolean = false
    val adapter: AnchorAdapter = AnchorAdapter()
    /**
     * Paging cursor sent as next_key; "0" asks for the first page and is restored at each stage
     * change and on refresh.
     */
    private var nextKey: String? = "0"
    /**
     * Stage sent as is_quiet; it only moves forward from "0" to "1" to "2" until onRefresh sets it
     * back.
     */
    private var quietFilter: String = "0"

    /**
     * Holding each header list lets every update pass the latest copy of all three, in whatever
     * order the responses arrive.
     */
    private var manList: List<UserInfo> = ArrayList()

    private var womanList: List<UserInfo> = ArrayList()

    private var banners: List<Banner> = ArrayList()


    override fun getLayoutId() = R.layout.fragment_video_chat

    /**
     * Clearing loading lets the reload start even while an older request is in flight. Banners are
     * loaded only in initViews, not here.
     */
    override fun onRefresh() {
        loading = false
        noMoreData = false
        nextKey = "0"
        quietFilter = "0"
        loadChatUsers()

        if (UserSession.isAnchor()) {
            loadManList()
            loadWomanList()
        }
    }

    override fun onLoadMore() {
        loadChatUsers()
    }

    override fun initViews() {
        val gridLayoutManager = GridLayoutManager(context, 2)
        recycler_view.layoutManager = gridLayoutManager
        recycler_view.addItemDecoration(GridSpacingDecoration(context))
        recycler_view.adapter = adapter
        // Header rows take both columns and user cards take one each, so users sit two per row
        // below the header.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isHeaderPosition(position)) gridLayoutManager.spanCount else 1
            }
        }
        refresh_layout.loadListener = this

        loadChatUsers()
        loadBanners()
        if (UserSession.isAnchor()) {
            loadManList()
            loadWomanList()
        }
    }

    private fun loadBanners() {
        val map = ArrayMap<String, String?>()
        map["token"] = UserSession.getToken()
        map["os"] = "android"
        map["version"] = "1.3.0"
        RetrofitProvider.retrofit.create(MainService::class.java).getBanner(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(viewDestroyed)
                .subscribe({
                    // Only code 200 with a non-null list replaces the banners; other responses and
                    // errors keep the old ones.
                    if (it.code == 200) {
                        it.data?.list?.let {
                            banners = it
                            adapter.updateData(banners, manList, womanList)
                        }
                    }
                }, {
                })
    }

    private fun loadChatUsers() {
        // The guard stops overlapping requests and stops paging after stage "2" runs dry.
        if (!noMoreData && !loading) {
            loading = true
            val map = ArrayMap<String, String?>()
            map["token"] = UserSession.getToken()
            map["os"] = "android"
            map["version"] = "1.3.0"
            map["next_key"] = nextKey
            map["is_quiet"] = quietFilter
            map["type"] = "1"
            // Captured now because nextKey will have been replaced by the time the response
            // arrives.
            val requestedKey = nextKey
            RetrofitProvider.retrofit.create(MainService::class.java).getChatUserList(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(viewDestroyed)
                    .subscribe({ response ->
                        val list = response.data?.list
                        // The list is wiped only for the first page of stage "0". Later stages
                        // also start at "0" but append, so their users follow the earlier stages'
                        // users.
                        if ("0" == requestedKey && quietFilter == "0") {
                            adapter.users.clear()
                        }
                        // This must run before the stage checks, because it clears loading;
                        // otherwise the guard would block the recursive calls below.
                        applyNextKey(response.data?.nextKey)
                        if (list != null) {
                            // An empty page moves on to the next is_quiet stage ("0" -> "1" -> "2"); after "2" nothing is left
                            if (list.isEmpty() && quietFilter == "2") {
                                noMoreData = true
                            }
                            // The checks run from "2" down to "0" so one empty page advances one
                            // stage: if "0" were checked first, its switch to "1" would match this
                            // check and skip to "2".
                            if (list.isEmpty() && quietFilter == "1") {
                                quietFilter = "2"
                                nextKey = "0"
                                loadChatUsers()
                            }
                            if (list.isEmpty() && quietFilter == "0") {
                                quietFilter = "1"
                                nextKey = "0"
                                loadChatUsers()
                            }
                            adapter.users.addAll(list)
                            adapter.notifyDataSetChanged()
                        }
                    }, {
                        // A failed request frees the list for the next load and stops the spinner.
                        loading = false
                        refresh_layout.isRefreshing = false
                        Toast.makeText(context, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show()
                    })
        }
    }

    private fun applyNextKey(nextKey: String?) {
        this.nextKey = nextKey
        loading = false
        refresh_layout.isRefreshing = false
    }

    /**
     * Only the first page (next_key "0") of type "1" users is ever requested.
     */
    private fun loadManList() {
        val map = ArrayMap<String, String?>()
        map["token"] = UserSession.getToken()
        map["os"] = "android"
        map["version"] = "1.3.0"
        map["type"] = "1"
        map["next_key"] = "0"
        RetrofitProvider.retrofit.create(MainService::class.java).getManList(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(viewDestroyed)
                .subscribe({
                    if (it.code == 200) {
                        it?.data?.list?.let {
                            manList = it
                            adapter.updateData(banners, manList, womanList)
                        }
                    }
                }, {
                })
    }

    /**
     * Same request as loadManList with type "2"; the result fills womanList.
     */
    private fun loadWomanList() {
        val map = ArrayMap<String, String?>()
        map["token"] = UserSession.getToken()
        map["os"] = "android"
        map["version"] = "1.3.0"
        map["type"] = "2"
        map["next_key"] = "0"
        RetrofitProvider.retrofit.create(MainService::class.java).getManList(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(viewDestroyed)
                .subscribe({
                    if (it.code == 200) {
                        it?.data?.list?.let {
                            womanList = it
                            adapter.updateData(banners, manList, womanList)
                        }
                    }
                }, {
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The requests ended with the view, so the view that comes back can load again.
        loading = false
    }


}

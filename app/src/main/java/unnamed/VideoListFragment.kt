/*
 * Shows a two-column grid of videos loaded page by page with a next key supplied by the server.
 * fetchVideoList is shared by initViews, refresh and load-more. The loading and reachedEnd flags
 * allow only one request at a time and stop requests after the last page. A page requested with
 * key "0" replaces the list, and a returned key of "0" marks the end.
 */
package unnamed

import android.support.v4.util.ArrayMap
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.telbenex.main.R
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.VideoList
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.common.views.BaseRefreshLayout
import com.telbenex.main.common.views.CommonHeaderView
import com.telbenex.main.main.services.MainService
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class VideoListFragment : BaseFragment(), BaseRecyclerView.OnLoadMoreListener {
    /**
     * True while a request is in flight; onPageLoaded, the error path and onDestroyView clear it.
     */
    private var loading: Boolean = false

    override fun getLayoutId() = R.layout.fragment_main
    private var reachedEnd: Boolean = false

    private var nextKey: String? = "0"

    private val adapter = VideoListAdapter()

    /**
     * Resets paging so the next request asks for page "0", whose list replaces the adapter's
     * videos when it arrives.
     */
    override fun onRefresh() {
        loading = false
        reachedEnd = false
        nextKey = "0"
        fetchVideoList()
    }

    override fun onLoadMore() {
        fetchVideoList()
    }

    override fun initViews() {
        requireView().findViewById<BaseRecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<BaseRecyclerView>(R.id.recycler_view).addItemDecoration(GridSpacingDecoration(requireContext()))
        requireView().findViewById<BaseRecyclerView>(R.id.recycler_view).adapter = adapter

        requireView().findViewById<BaseRefreshLayout>(R.id.refresh_layout).setLoadListener(this)
        requireView().findViewById<CommonHeaderView>(R.id.header).setTitle("${AppInfo.appName}")
        fetchVideoList()
        // The take_video button is always hidden on this screen.
        requireView().findViewById<Button>(R.id.take_video).visibility = View.GONE
    }

    private fun fetchVideoList() {
        if (reachedEnd || loading) {
            return
        }
        loading = true


        val params = ArrayMap<String, String?>()
        params.put("token", UserSession.instance.token)
        params.put("next_key", nextKey)
        params.put("", "android")
        params.put("version", "1.3.0")

        RetrofitProvider.retrofit.create(MainService::class.java)
                .getVideoList(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // A failed request frees the list for the next load and stops the spinner.
                    loading = false
                    requireView().findViewById<BaseRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
                    Toast.makeText(context, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show()
                }
                .takeUntil(viewDestroyed)
                .subscribe({ response: Response<VideoList> ->
                    val videoList = response.data?.list
                    if (videoList != null) {
                        // Read before onPageLoaded replaces nextKey, so it still holds the key
                        // this page was requested with: a request sent with "0" replaces the list
                        // instead of appending.
                        if ("0" == nextKey) {
                            adapter.videos.clear()
                        }
                        adapter.videos.addAll(videoList)
                        adapter.notifyDataSetChanged()
                    }
                    // Runs even when the list is null, so loading is still cleared and the key
                    // still advances.
                    onPageLoaded(response.data?.nextKey)

                }, VideoListErrorIgnorer)
    }

    private fun onPageLoaded(nextKey: String?) {
        this.nextKey = nextKey
        // A returned key of "0" ends paging. For example, requests with keys "0" and then "20",
        // where the second reply returns "0", load two pages; after that, load-more calls return
        // at once until onRefresh. A null key is not "0", so it does not stop paging.
        if ("0" == this.nextKey) {
            reachedEnd = true
        }
        loading = false
        requireView().findViewById<BaseRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request ended with the view, so the view that comes back can load again.
        loading = false
    }
}

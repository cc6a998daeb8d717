/*
 * Shows the user's video chat records in a vertical list paged by a server cursor, and deletes a
 * record after a long press and a dialog choice. loadRecords shares loading, noMoreData and
 * nextKey with onRefresh and onLoadMore. Each successful response either stores the next cursor
 * through applyNextKey or ends paging when none is sent.
 */
package unnamed

import android.support.v4.util.ArrayMap
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.telbenex.main.R
import com.telbenex.main.common.dtos.VideoRecord
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.main.services.MainService
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog
import kotlinx.android.synthetic.main.fragment_video_notice_list.*
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class VideoNoticeListFragment : BaseFragment(),
    VideoRecordLongClickCallback, BaseRecyclerView.OnLoadMoreListener {
    private var loading: Boolean = false
    private var noMoreData: Boolean = false
    override fun getLayoutId() = R.layout.fragment_video_notice_list

    /**
     * Cursor sent as next_key; "0" requests the first page and is restored by onRefresh.
     */
    private var nextKey: String? = "0"

    private val adapter = VideoRecordAdapter()

    override fun initViews() {
        recycler_view.adapter = adapter
        recycler_view.layoutManager = LinearLayoutManager(context)
        refresh_layout.loadListener = this
        // Long presses on a row are routed to onLongClick.
        adapter.setLongClickCallback(this)
        loadRecords()
    }

    fun loadRecords() {
        // Overlapping requests are skipped while loading is true; paging stops after an empty page.
        if (!noMoreData && !loading) {
            loading = true
            val map = ArrayMap<String, String?>()
            map["token"] = UserSession.getToken()
            map["next_key"] = nextKey
            map["version"] = "1.3.0"
            map["os"] = "android"
            RetrofitProvider.retrofit.create(MainService::class.java).getChatList(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(viewDestroyed)
                    .subscribe({
                        if (it.code == 200) {
                            val data = it.data
                            // nextKey still holds the requested key here, because applyNextKey
                            // runs later in this callback, so "0" means a first page and the old
                            // records are dropped.
                            if ("0" == nextKey) {
                                adapter.records.clear()
                            }
                            data?.list?.let {
                                adapter.records.addAll(it)
                                adapter.notifyDataSetChanged()
                                // An empty page marks the end; so does a page without a next
                                // key, below.
                                noMoreData = it.isEmpty()
                            }
                            // nextKey is replaced only when the server sends one; a page without
                            // one is the last, so paging ends there and the spinner stops.
                            if (data?.nextKey != null) {
                                applyNextKey(it.data?.nextKey)
                            } else {
                                noMoreData = true
                                loading = false
                                refresh_layout.isRefreshing = false
                            }
                        }
                    }, {
                        // A failed request frees the list for the next load and stops the spinner.
                        loading = false
                        refresh_layout.isRefreshing = false
                        Toast.makeText(context, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show()
                    })
        }
    }

    /**
     * Stores the server's cursor and ends the loading state so the next onLoadMore can request.
     */
    private fun applyNextKey(nextKey: String?) {
        this.nextKey = nextKey
        loading = false
        refresh_layout.isRefreshing = false
    }

    /**
     * Resetting all three fields restarts paging from the first page, even after an earlier end of
     * data.
     */
    override fun onRefresh() {
        noMoreData = false
        loading = false
        nextKey = "0"
        loadRecords()
    }

    override fun onLoadMore() {
        loadRecords()
    }

    override fun onLongClick(videoRecord: VideoRecord) {
        showDeleteDialog(videoRecord)
    }

    /**
     * The dialog offers a single item, and choosing it sends the delete request.
     */
    private fun showDeleteDialog(videoRecord: VideoRecord) {
        val alertDialog = CustomAlertDialog(activity)
        alertDialog.setTitle(videoRecord.name)
        alertDialog.addItem(getString(R.string.main_msg_list_delete_chatting), object : CustomAlertDialog.onSeparateItemClickListener {
            override fun onClick() {
                deleteRecord(videoRecord)
            }
        })
        alertDialog.show()
    }

    /**
     * The server identifies the record by its cId.
     */
    private fun deleteRecord(videoRecord: VideoRecord) {
        val map = ArrayMap<String, String?>()
        map["token"] = UserSession.getToken()
        map["cid"] = videoRecord.cId.toString()
        RetrofitProvider.retrofit.create(MainService::class.java).deleteVideoRecord(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 200) {
                        // The index is looked up when the answer arrives because the list may have
                        // changed meanwhile. A result of -1, for example after a refresh replaced
                        // the records, removes nothing.
                        val index = adapter.records.indexOf(videoRecord)
                        if (index > -1) {
                            adapter.removeRecord(index)
                        }
                    }
                }, {
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request ended with the view, so the view that comes back can load again.
        loading = false
    }


}

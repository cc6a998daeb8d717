/*
 * Loads and posts comments for the video given by videoId and shows them in the given list view.
 * Construction wires the adapter, a vertical layout and dividers into the view, then fetches the
 * first page at once. Each load-more event fetches the page keyed by nextKey until the server
 * answers with a key of "0". Requests run on a new thread and results are applied on the main
 * thread, so state and the adapter list change only there.
 */
package unnamed

import android.content.Context
import android.support.v4.util.ArrayMap
import android.support.v7.widget.LinearLayoutManager
import com.telbenex.main.common.dtos.Comment
import com.telbenex.main.common.dtos.CommentList
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.video.services.VideoService
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.functions.Action1

class CommentController(private val recyclerView: BaseRecyclerView, private val context: Context, val videoId: Long) {
    val adapter: CommentAdapter
    /**
     * Paging cursor sent as next_key; it starts at "0" for the first page and is replaced by each
     * successful response's key.
     */
    var nextKey = "0"
    /**
     * Set once a response carries "0" as its next key; after that, load-more events no longer
     * fetch.
     */
    var endReached = false

    init {
        adapter = CommentAdapter()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(CommentDividerDecoration(context))
        recyclerView.setLoadListener(object : BaseRecyclerView.OnLoadMoreListener {
            override fun onRefresh() {}

            override fun onLoadMore() {
                if (!endReached) {
                    loadComments(videoId)
                }
            }
        })
        // The first page is requested while the controller is still being constructed, with no
        // scroll needed.
        loadComments(videoId)
    }

    private fun loadComments(cid: Long) {
        val params = ArrayMap<String, String>()
        params.put("token", UserSession.instance.getToken())
        params.put("ctype", "1")
        params.put("cid", cid.toString())
        params.put("next_key", nextKey)

        // The error handler is empty, so a failed request changes neither nextKey, endReached nor
        // the list.
        RetrofitProvider.retrofit.create(VideoService::class.java)
                .commonList(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Response<CommentList>> { response ->
                    if (response.code == 200) {
                        val commentList = response.data
                        // Example: the first page returns key "20", so loading continues from
                        // "20"; a later page returning "0" still has its items appended but stops
                        // further loads.
                        if ("0" == commentList?.nextKey) {
                            endReached = true
                        }
                        nextKey = commentList?.nextKey!!
                        val comments = adapter.comments
                        comments.addAll(commentList?.list!!)
                        adapter.notifyDataSetChanged()
                    }
                }, Action1 {})
    }

    fun postComment(content: String) {
        val params = ArrayMap<String, String>()
        params.put("token", UserSession.instance.getToken())
        params.put("ctype", "1")
        params.put("os", "android")
        params.put("version", "1.3.0")
        params.put("cid", videoId.toString())
        params.put("content", content)

        RetrofitProvider.retrofit.create(VideoService::class.java)
                .pubComment(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Response<Data>> { response ->
                    if (response.code == 200) {
                        // The new entry is built locally with only content and the session user
                        // name, not taken from the server reply.
                        val comment = Comment()
                        comment.content = content
                        comment.name = UserSession.instance.getUserName()
                        // Inserting at index 0 shows the new comment first without reloading the
                        // list.
                        adapter.comments.add(0, comment)
                        adapter.notifyDataSetChanged()
                    }
                }, Action1 {})
    }
}

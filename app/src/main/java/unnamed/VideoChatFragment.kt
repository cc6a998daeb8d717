/*
 * Shows a two-column grid of chat users, loaded page by page, and also hands the adapter banners
 * plus two extra user lists through updateData. fetchChatUsers walks through three successive
 * tiers chosen by is_quiet, moving to the next tier when one returns an empty list and stopping
 * after the last one. The loading and reachedEnd flags gate repeated calls from scrolling and
 * refresh. Banners and, for anchors, the male and female lists are fetched independently. Each of
 * these responses pushes all three stored lists to the adapter. Responses are handled on the main
 * thread and dropped once viewDestroyed emits.
 */
package unnamed

import android.support.v4.util.ArrayMap
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast
import com.telbenex.main.R
import com.telbenex.main.common.dtos.Banner
import com.telbenex.main.common.dtos.BannerList
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.dtos.UserList
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.common.views.BaseRefreshLayout
import com.telbenex.main.main.services.MainService
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class VideoChatFragment : BaseFragment(), BaseRecyclerView.OnLoadMoreListener {
    override fun getLayoutId() = R.layout.fragment_video_chat
    /**
     * True while a chat-list request is in flight, which makes fetchChatUsers return early;
     * onPageLoaded, the error path and onDestroyView clear it.
     */
    private var loading: Boolean = false
    /**
     * Set only when the last tier, quietMode "2", returns an empty list; only onRefresh clears it.
     */
    private var reachedEnd: Boolean = false

    private val adapter = AnchorAdapter()

    fun getAdapter(): AnchorAdapter {
        return adapter
    }

    /**
     * Paging cursor sent as next_key; "0" starts a tier from its first page, and onPageLoaded
     * replaces it with the key from each response.
     */
    private var nextKey: String? = "0"
    /**
     * Sent as is_quiet and stepped from "0" to "1" to "2", moving one step each time the current
     * tier returns an empty list.
     */
    private var quietMode: String = "0"

    /**
     * Latest male, female and banner lists, kept so that whichever of the three requests answers
     * can pass all three to updateData; each stays empty until its own response arrives.
     */
    private var maleUsers: List<UserInfo> = mutableListOf()
    private var femaleUsers: List<UserInfo> = mutableListOf()

    private var banners: List<Banner> = mutableListOf()

    /**
     * Restarts the chat list at tier "0", page "0". Banners are fetched only in initViews, so a
     * refresh keeps the stored banners.
     */
    override fun onRefresh() {
        loading = false
        reachedEnd = false
        quietMode = "0"
        nextKey = "0"
        fetchChatUsers()
        if (UserSession.instance.isAnchor) {
            fetchMaleUsers()
            fetchFemaleUsers()
        }
    }

    override fun onLoadMore() {
        fetchChatUsers()
    }

    override fun initViews() {
        val layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<BaseRecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<BaseRecyclerView>(R.id.recycler_view).addItemDecoration(GridSpacingDecoration(requireContext()))
        requireView().findViewById<BaseRecyclerView>(R.id.recycler_view).adapter = adapter
        // Header rows span both grid columns, and every other item takes one column.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (getAdapter().isHeaderPosition(position)) {
                    layoutManager.spanCount
                } else
                    1
            }

        }
        requireView().findViewById<BaseRefreshLayout>(R.id.refresh_layout).setLoadListener(this)
        fetchChatUsers()
        fetchBanners()
        if (UserSession.instance.isAnchor) {
            fetchMaleUsers()
            fetchFemaleUsers()
        }
    }

    /**
     * Responses with a code other than 200, or with no list, leave the stored banners unchanged.
     */
    private fun fetchBanners() {
        val params = ArrayMap<String, String?>()
        params.put("token", UserSession.instance.token)
        params.put("", "android")
        params.put("version", "1.3.0")

        // takeUntil ends the subscription once viewDestroyed emits. Passing BannerErrorIgnorer as
        // onError keeps a failure from being raised as RxJava's OnErrorNotImplementedException.
        RetrofitProvider.retrofit.create(MainService::class.java)
                .getBanner(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(viewDestroyed)
                .subscribe({ response: Response<BannerList> ->
                    if (response.code == 200) {
                        val bannerList = response.data?.list
                        if (bannerList != null) {

                            banners = bannerList

                            getAdapter().updateData(banners, maleUsers, femaleUsers)
                        }
                    }
                }, BannerErrorIgnorer)


    }

    /**
     * Requests the next page of the current tier unless paging has ended or a request is already
     * running. The response may start a follow-up request for the next tier.
     */
    private fun fetchChatUsers() {
        if (reachedEnd || loading) {
            return
        }
        loading = true

        val params = ArrayMap<String, String?>()
        params.put("token", UserSession.instance.token)
        params.put("", "android")
        params.put("version", "1.3.0")
        params.put("next_key", nextKey)
        params.put("is_quiet", quietMode)
        params.put("type", "0")

        // Pins the key this request was sent with, so the clear check on its response reflects
        // this request even if nextKey changes while it is in flight.
        val requestKey = nextKey
        RetrofitProvider.retrofit.create(MainService::class.java)
                .getChatUserList(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // A failed request frees the list for the next load and stops the spinner.
                    loading = false
                    requireView().findViewById<BaseRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
                    Toast.makeText(context, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show()
                }
                .takeUntil(viewDestroyed)
                .subscribe({ response: Response<UserList> ->
                    val userList = response.data?.list
                    // Only the first page of tier "0" replaces the list. First pages of tiers "1"
                    // and "2" append to what earlier tiers loaded.
                    if (("0" == requestKey) && quietMode == "0") {
                        getAdapter().users.clear()
                    }
                    // Must run before the tier checks because it clears loading; otherwise the
                    // follow-up fetchChatUsers calls below would return early. It also stores the
                    // response key, which a tier change then overwrites with "0".
                    onPageLoaded(response.data?.nextKey)
                    if (userList != null) {
                        // The checks run from tier "2" down to "0", so one empty response advances
                        // at most one tier. For example, with quietMode "0" only the last check
                        // matches: it sets "1" and fetches that tier's first page, and an empty
                        // reply to that request later matches the middle check.
                        if (userList.isEmpty() && quietMode == "2") {
                            reachedEnd = true
                        }
                        if (userList.isEmpty() && quietMode == "1") {
                            quietMode = "2"
                            nextKey = "0"
                            fetchChatUsers()
                        }
                        if (userList.isEmpty() && quietMode == "0") {
                            quietMode = "1"
                            nextKey = "0"
                            fetchChatUsers()
                        }
                        // The list is appended after any follow-up request has been sent; that
                        // request's response is handled later on the main thread.
                        getAdapter().users.addAll(userList)
                        getAdapter().notifyDataSetChanged()
                    }

                }, ChatListErrorIgnorer)


    }

    /**
     * Unlike the video list, a returned key of "0" does not end paging here; only an empty tier
     * "2" sets reachedEnd.
     */
    private fun onPageLoaded(nextKey: String?) {
        this.nextKey = nextKey
        loading = false
        requireView().findViewById<BaseRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
    }

    /**
     * Runs only for anchors. It always asks for the first page (next_key "0") with type "1", and
     * keeps the result only when code is 200 and a list is present.
     */
    private fun fetchMaleUsers() {

        val params = ArrayMap<String, String?>()
        params.put("token", UserSession.instance.token)
        params.put("", "android")
        params.put("version", "1.3.0")
        params.put("type", "1")
        params.put("next_key", "0")

        RetrofitProvider.retrofit.create(MainService::class.java)
                .getManList(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(viewDestroyed)
                .subscribe({ response: Response<UserList> ->
                    if (response.code == 200) {
                        val companionList = response.data?.list
                        if (companionList != null) {

                            maleUsers = companionList

                            getAdapter().updateData(banners, maleUsers, femaleUsers)
                        }
                    }
                }, MaleListErrorIgnorer)

    }
    /**
     * Same request through getManList as fetchMaleUsers but with type "2"; the result is stored in
     * femaleUsers.
     */
    private fun fetchFemaleUsers() {

        val params = ArrayMap<String, String?>()
        params.put("token", UserSession.instance.token)
        params.put("", "android")
        params.put("version", "1.3.0")
        params.put("type", "2")
        params.put("next_key", "0")

        RetrofitProvider.retrofit.create(MainService::class.java)
                .getManList(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(viewDestroyed)
                .subscribe({ response: Response<UserList> ->
                    if (response.code == 200) {
                        val companionList = response.data?.list
                        if (companionList != null) {
                            femaleUsers = companionList
                            getAdapter().updateData(banners, maleUsers, femaleUsers)
                        }
                    }
                }, FemaleListErrorIgnorer)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The requests ended with the view, so the view that comes back can load again.
        loading = false
    }
}

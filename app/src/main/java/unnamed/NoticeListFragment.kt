/*
 * Builds a tab pager of notice and video lists; setupWithViewPager takes the tab titles from the
 * adapter. The notice tab is added only when UserSession.instance.flag is false, while the video
 * tab is always added, so it can be the only tab.
 */
package unnamed

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.telbenex.main.R

class NoticeListFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_notice_list

    private val noticeFragment = NoticeFragment()
    private val videoFragment = VideoNoticeListFragment()

    override fun initViews() {
        val adapter = FragmentTabAdapter(childFragmentManager)
        if (!UserSession.instance.flag) {
            adapter.addFragment(noticeFragment, getString(R.string.notice))
        }
        adapter.addFragment(videoFragment, getString(R.string.video))


        requireView().findViewById<ViewPager>(R.id.notice_pagers).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.notice_tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.notice_pagers))
    }

}

/*
 * A fragment whose only behavior is supplying the male video chat layout to BaseFragment.
 */
package unnamed

import com.telbenex.main.R

class MaleVideoChatFragment : BaseFragment() {

    private val layoutId = R.layout.fragment_male_video_chat

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

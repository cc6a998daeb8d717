package unnamed

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import rx.subjects.PublishSubject

/**
 * Inflates the subclass's layout, then calls initViews() once the view exists. Also gives the
 * require* accessors that support 27.0.2's Fragment lacks.
 */
abstract class BaseFragment : Fragment() {

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    /**
     * Inflated with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super on every onViewCreated, so initViews runs again each time the view is
        // recreated, for example on return from the back stack.
        initViews()
    }

    /** Emits when the view is destroyed: a request chained with `.takeUntil(viewDestroyed)` ends there, and its late answer is dropped. */
    protected val viewDestroyed: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Emitted before super.onDestroyView so requests chained with takeUntil end while the old view
     * still exists.
     */
    override fun onDestroyView() {
        viewDestroyed.onNext(Unit)
        super.onDestroyView()
    }

    /**
     * Searches the live view on each call, and returns null before onCreateView or after
     * onDestroyView.
     */
    open fun findViewCached(viewId: Int): View? = view?.findViewById(viewId)

    open fun clearViewCache() {}

    /**
     * Throws instead of returning null, so a missing view fails at the call rather than at a later
     * cast.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context")

    fun requireActivity(): FragmentActivity = activity ?: throw IllegalStateException("Fragment $this not attached to an activity")
}

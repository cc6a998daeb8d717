/*
 * Pager adapter base that serves pages from a prebuilt list of views instead of creating them on
 * demand; subclasses fill views, the page count is its size, and each page's key object is the
 * view itself.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {

    public List<View> views = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the context alive; get() returns null once it is
     * collected.
     */
    public final WeakReference<Context> contextRef;

    public BasePagerAdapter(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        view.invalidate();
        container.addView(view);
        return view;
    }
}

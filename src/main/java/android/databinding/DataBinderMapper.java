/*
 * Maps a layout id to its binding: only activity_shelf gets one, an ActivityShelfBinding over the
 * given root view, and every other id yields null.
 */
package android.databinding;

import android.view.View;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.databinding.ActivityShelfBinding;

/**
 * Stand-in for the mapper the data-binding compiler generates: maps activity_shelf to its binding.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 26;

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.activity_shelf ? new ActivityShelfBinding(component, view) : null;
    }

    /**
     * Only a single root view is handled, by passing it to the single-view overload; zero or
     * several views give null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}

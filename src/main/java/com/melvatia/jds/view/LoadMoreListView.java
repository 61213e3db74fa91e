/*
 * ListView that pages in more data when the user drags upward while the footer row is visible.
 * onTouchEvent records the drag direction and onScroll checks for the last row, then loadMore
 * shows the progress footer and calls the listener. While isLoading is set, no further load
 * starts. The caller must call loadCompleted when its data arrives, which hides the footer again
 * and allows the next load.
 */
package com.melvatia.jds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvatia.jds.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public static final String TAG = "LoadMoreListView";
    private Context context;
    private int startY;
    /**
     * Set by a drag whose finger moves up and cleared by each loadMore, so every load needs a
     * fresh upward drag.
     */
    private boolean isTouchDirectionUp = false;
    private boolean isLoadable = false;
    private boolean isLoading = false;
    private LayoutInflater inflater;
    private LinearLayout llFootView;
    private TextView tvLoadMore;
    private ProgressBar pbLoading;
    private int footHeight;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreListView(Context context) {
        super(context);
        // initial uses its parameter, so it can run before the context field is assigned.
        initial(context);
        this.context = context;
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    private void initial(Context context) {
        setOnScrollListener(this);
        inflater = LayoutInflater.from(context);
        llFootView = (LinearLayout) inflater.inflate(R.layout.foot_load_more_listview, null);
        addFooterView(llFootView);
        // Measured before layout so its height is known for the negative top padding that hides
        // it.
        measureView(llFootView);
        footHeight = llFootView.getMeasuredHeight();
        tvLoadMore = (TextView) llFootView.findViewById(R.id.tv_lv_foot);
        pbLoading = (ProgressBar) llFootView.findViewById(R.id.pb_lv_foot);
        isLoading = false;
        changeFootViewByState();
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so this is true once the footer row itself is on
        // screen.
        if (isLoadable && listView.getLastVisiblePosition() == totalItemCount - 1 && isTouchDirectionUp
                && !isLoading) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isLoadable) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();
                    // Screen y grows downward, so y falling means the finger moved up; e.g. down
                    // at 500 and move to 420 gives -80, which counts as up.
                    isTouchDirectionUp = tempY - startY < 0;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        // The event always reaches ListView so normal scrolling still works; the tracking above
        // only observes it.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public boolean isFullScreen() {
        // False when the first and last rows (footer included) are both visible, i.e. everything
        // fits on one screen.
        return !((getLastVisiblePosition() == getCount() - 1) && (getFirstVisiblePosition() == 0));
    }

    public void loadMore() {
        isLoading = true;
        changeFootViewByState();
        isTouchDirectionUp = false;
        doLoadMore();
    }

    public void setLoadable(boolean isLoadable) {
        this.isLoadable = isLoadable;
    }

    private void doLoadMore() {
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private void changeFootViewByState() {
        if (isLoading) {
            pbLoading.setVisibility(View.VISIBLE);
            tvLoadMore.setVisibility(View.GONE);
            llFootView.setPadding(0, 0, 0, 0);
        } else {
            pbLoading.setVisibility(View.GONE);
            tvLoadMore.setVisibility(View.VISIBLE);
            // A top padding of minus the measured height pulls the footer out of view; e.g. a 60
            // px footer gets top padding -60.
            llFootView.setPadding(0, footHeight * -1, 0, 0);
        }
    }

    public void loadCompleted() {
        this.isLoading = false;
        changeFootViewByState();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        // Registering a listener also turns loading on; setLoadable(false) afterwards can turn it
        // off again.
        this.isLoadable = true;
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // The footer is inflated without a parent, so it may lack layout params; full width
            // and wrapped height are assumed.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means UNSPECIFIED with size 0, so the width is not constrained by a
        // parent.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; match or wrap heights are measured
        // unconstrained so the content decides.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

}

// Stand-in for it.sephiroth.android.library.widget.AbsHListView of the HListView library, which
// no registry serves. A small working horizontal list: it makes one view per adapter item (again
// when the adapter's data changes), lays them side by side, scrolls by drag, fling and
// smoothScrollBy, and reports item taps and scroll states. Like a ListView, it holds as children
// only the items in view, so getChildAt(i) is the item at getFirstVisiblePosition() + i.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Each adapter item gets its own view, and the list scrolls by moving the view's scroll X across
 * those laid-out items, so a child's getLeft is in content coordinates. The library's list works
 * differently: it keeps scroll X at zero, shifts its children instead, makes views only for the
 * items in view, and has edge glows, selectors and choice modes that this stub lacks.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {

        int SCROLL_STATE_IDLE = 0;

        int SCROLL_STATE_TOUCH_SCROLL = 1;

        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);
    }

    private ListAdapter mAdapter;

    private boolean mDataChanged;

    /** One view per adapter position, laid out whether in view or not. */
    private ArrayList<View> mItems = new ArrayList<View>();

    private int mFirstPosition;

    private int mContentWidth;

    private OnScrollListener mOnScrollListener;

    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final OverScroller mScroller;

    private VelocityTracker mVelocityTracker;

    private final int mTouchSlop;

    private final int mMinFlingVelocity;

    private final int mMaxFlingVelocity;

    private float mDownX;

    private float mLastMotionX;

    private boolean mIsBeingDragged;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /** Moves the list one animation frame along a fling or smoothScrollBy. */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            scrollTo(x, 0);
            // Stopping at an edge ends the scroll rather than running out its time there.
            if (more && !mScroller.isFinished() && getScrollX() == x) {
                postOnAnimation(this);
            } else {
                mScroller.abortAnimation();
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows the new adapter's items from the start of the list. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        removeAllViewsInLayout();
        mItems.clear();
        mFirstPosition = 0;
        mContentWidth = 0;
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    /** The number of items as last laid out. */
    public int getCount() {
        return mItems.size();
    }

    /**
     * Scrolls by distance pixels over duration milliseconds, reporting SCROLL_STATE_FLING and then
     * SCROLL_STATE_IDLE. A scroll that can't move the list just reports IDLE.
     */
    public void smoothScrollBy(int distance, int duration) {
        removeCallbacks(mScrollStep);
        int start = getScrollX();
        // While a layout is pending the scroll range may still change, so the move is tried.
        if (distance != 0 && (isLayoutRequested() || clampScrollX(start + distance) != start)) {
            mScroller.startScroll(start, 0, distance, 0, duration);
            reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
            postOnAnimation(mScrollStep);
        } else {
            mScroller.abortAnimation();
            reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(clampScrollX(x), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        attachVisibleItems();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged)
            makeItems();
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (View item : mItems) {
            LayoutParams lp = item.getLayoutParams();
            int itemWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int itemHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
            item.measure(itemWidthSpec, itemHeightSpec);
            width += item.getMeasuredWidth();
            height = Math.max(height, item.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (View item : mItems) {
            item.layout(x, top, x + item.getMeasuredWidth(), top + item.getMeasuredHeight());
            x += item.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        scrollTo(getScrollX(), 0);
        attachVisibleItems();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                // A touch during a fling or smooth scroll catches the list and drags it.
                if (!mScroller.isFinished())
                    startDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mLastMotionX = ev.getX();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                if (!mScroller.isFinished())
                    startDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mLastMotionX = ev.getX();
                    startDrag();
                }
                if (mIsBeingDragged) {
                    // Dragging changes the view's own scroll X. The library instead offsets the
                    // children and does not change scroll X outside of overscroll.
                    scrollTo(getScrollX() + (int) (mLastMotionX - ev.getX()), 0);
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The fling is clamped to the content and never goes past either edge. The
                        // library can overscroll and shows edge glow there.
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
                        reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postOnAnimation(mScrollStep);
                    } else {
                        reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else {
                    // Only a tap is reported in this stub. The library also detects long presses
                    // and shows a pressed state, and neither happens here.
                    clickItemAt(ev.getX());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged)
                    reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                endTouch();
                break;
        }
        return true;
    }

    private void startDrag() {
        removeCallbacks(mScrollStep);
        mScroller.abortAnimation();
        mIsBeingDragged = true;
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
        reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void endTouch() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** A tap (x in view coordinates) on an item in view reports that item's click. */
    private void clickItemAt(float x) {
        int contentX = getScrollX() + (int) x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                int position = mFirstPosition + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }

    private void reportScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null)
                mOnScrollListener.onScrollStateChanged(this, state);
        }
    }

    private int getMaxScrollX() {
        return Math.max(0, mContentWidth - getWidth());
    }

    private int clampScrollX(int x) {
        return Math.max(0, Math.min(x, getMaxScrollX()));
    }

    /**
     * Asks the adapter for every item's view, giving back the view made before for the same
     * position as the one to reuse.
     */
    private void makeItems() {
        // Every position's view is asked for on each data change, not just the ones in view. The
        // view offered for reuse is always the old view at that same position, unlike the library,
        // which hands any scrapped view from its recycler.
        mDataChanged = false;
        removeAllViewsInLayout();
        ArrayList<View> old = mItems;
        mItems = new ArrayList<View>();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int position = 0; position < count; position++) {
            View item = mAdapter.getView(position, position < old.size() ? old.get(position) : null, this);
            if (item.getLayoutParams() == null)
                item.setLayoutParams(generateDefaultLayoutParams());
            mItems.add(item);
        }
    }

    /** Makes the items that overlap the visible area, and only those, the children, in order. */
    private void attachVisibleItems() {
        int left = getScrollX();
        int right = left + getWidth();
        int first = 0;
        int last = -1;
        for (int position = 0; position < mItems.size(); position++) {
            View item = mItems.get(position);
            if (item.getRight() > left && item.getLeft() < right) {
                if (last < first)
                    first = position;
                last = position;
            }
        }
        int oldFirst = mFirstPosition;
        int oldCount = getChildCount();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            int position = mItems.indexOf(getChildAt(i));
            if (position < first || position > last)
                removeViewsInLayout(i, 1);
        }
        for (int position = first; position <= last; position++) {
            View item = mItems.get(position);
            if (item.getParent() != this)
                addViewInLayout(item, position - first, item.getLayoutParams(), true);
        }
        mFirstPosition = first;
        invalidate();
        // onScroll fires only when the first visible position or the child count changes. The
        // library's list also reports on every scroll step and layout.
        if (mOnScrollListener != null && (first != oldFirst || getChildCount() != oldCount))
            mOnScrollListener.onScroll(this, first, getChildCount(), mItems.size());
    }
}

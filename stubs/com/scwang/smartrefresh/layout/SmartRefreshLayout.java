// Stand-in for SmartRefreshLayout 1.1.x: pull the content down past the header height and
// release to refresh; the header sits above the content and moves with it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private RefreshHeader mHeader;
    private OnRefreshListener mListener;
    private int mHeaderHeight;
    private int mOffset;
    private float mDownY;
    private boolean mDragging;
    private boolean mRefreshing;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHeaderHeight(100);
    }

    public void setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        addView(header.getView(), 0);
        header.onStateChanged(mRefreshing ? RefreshHeader.STATE_REFRESHING : RefreshHeader.STATE_PULL);
    }

    public void setHeaderHeight(float dp) {
        mHeaderHeight = Math.round(dp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public void finishRefresh() {
        // Jumps straight back to zero with no delay or animation, unlike SmartRefreshLayout, which
        // animates the header closed after a short delay.
        mRefreshing = false;
        moveTo(0);
    }

    /** No load-more footer here: the list adapter pages. */
    @Override
    public void finishLoadMore() {
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeader == null || child != mHeader.getView()) return child;
        }
        return null;
    }

    private void moveTo(int offset) {
        mOffset = offset;
        if (mHeader != null) {
            mHeader.onStateChanged(mRefreshing ? RefreshHeader.STATE_REFRESHING
                    : offset >= mHeaderHeight ? RefreshHeader.STATE_RELEASE : RefreshHeader.STATE_PULL);
        }
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mDragging && !mRefreshing && dy > mTouchSlop
                        && (content == null || !content.canScrollVertically(-1))) {
                    mDragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    // The content follows the finger one to one and snaps on release;
                    // SmartRefreshLayout damps the drag by a rate and animates it, which this stub
                    // does not.
                    moveTo((int) Math.max(0, dy));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mRefreshing = true;
                        moveTo(mHeaderHeight);
                        if (mListener != null) mListener.onRefresh(this);
                    } else {
                        moveTo(0);
                    }
                    return true;
                }
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        View content = getContent();
        int w = padW, h = padH;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            w += content.getMeasuredWidth();
            h += content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
        if (mHeader != null) {
            mHeader.getView().measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - padW), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(left, top - mHeaderHeight, left + header.getMeasuredWidth(), top);
        }
    }
}

// Stand-in for BRVAH 2.x BaseQuickAdapter: one row layout, an optional header at position 0,
// and a load-more callback when the last row is bound (no footer view).
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_HEADER = 0x111;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final int mLayoutResId;
    private List<T> mData = new ArrayList<>();
    private View mHeader;
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoading;
    private boolean mLoadEnd;

    /** Set in onCreateViewHolder, before createBaseViewHolder runs. */
    protected LayoutInflater mLayoutInflater;

    public BaseQuickAdapter(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return (K) new BaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    /** Replaces the rows with a copy of data (null = none) and ends any load-more end state. */
    public void setNewData(List<T> data) {
        // Copies the list, so later edits to the caller's list do not reach the adapter; BRVAH 2.x
        // keeps the given list itself.
        mData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        mLoading = false;
        mLoadEnd = false;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void addData(Collection<? extends T> data) {
        int start = getHeaderCount() + mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /** Sets the single header shown above the rows; returns its index (0). */
    public int addHeaderView(View header) {
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Replaces any earlier header; BRVAH 2.x stacks several headers in one layout and returns
        // each one's index.
        mHeader = header;
        notifyDataSetChanged();
        return 0;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
    }

    public void loadMoreComplete() {
        mLoading = false;
    }

    public void loadMoreFail() {
        // Same as loadMoreComplete here; BRVAH 2.x also shows a retry footer on failure.
        mLoading = false;
    }

    /** No more pages until the next setNewData; there is no footer, so gone changes nothing. */
    public void loadMoreEnd(boolean gone) {
        mLoading = false;
        mLoadEnd = true;
    }

    private int getHeaderCount() {
        return mHeader == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? TYPE_HEADER : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mLayoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return (K) new BaseViewHolder(mHeader);
        }
        return createBaseViewHolder(parent, mLayoutResId);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER) return;
        int index = position - getHeaderCount();
        convert(holder, mData.get(index));
        if (index == mData.size() - 1 && mLoadMoreListener != null && !mLoading && !mLoadEnd) {
            mLoading = true;
            RequestLoadMoreListener listener = mLoadMoreListener;
            if (mRecyclerView != null) {
                mRecyclerView.post(listener::onLoadMoreRequested);
            } else {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(listener::onLoadMoreRequested);
            }
        }
    }
}

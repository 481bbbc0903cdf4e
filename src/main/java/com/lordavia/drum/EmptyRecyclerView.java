/*
 * A RecyclerView that shows either itself or an assigned empty view, depending on the adapter's
 * item count. It registers its observer on each adapter it receives and unregisters it from the
 * previous one, rechecking on full-change, insert and remove notifications and whenever the
 * adapter or empty view is set. The two setters can be called in either order.
 */
package com.lordavia.drum;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (null != oldAdapter) {
            // Unregistering first keeps a replaced adapter from toggling visibility later.
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (null != adapter) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyState();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyState();
    }

    /**
     * These callbacks cover every count-changing notification; range-change and move notifications
     * leave the count unchanged.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();

        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Log.i("EmptyRecyclerView", "onItemRangeInserted" + itemCount);
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }

    };

    private void updateEmptyState() {
        // Does nothing until both the empty view and the adapter are set, which is why both
        // setters call it.
        if (null == emptyView || null == getAdapter()) {
            return;
        }
        boolean isEmpty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The two views always get opposite visibility, so exactly one of them shows at a time.
        setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

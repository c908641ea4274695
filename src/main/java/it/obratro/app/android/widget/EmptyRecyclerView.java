/*
 * Shows a separate empty view in place of this list whenever the adapter has zero items.
 * setAdapter moves one shared observer from the old adapter to the new one, and that observer
 * recomputes visibility on full changes, insertions and removals. The overridden setVisibility
 * calls updateEmptyState, so updateEmptyState changes the list's own visibility through the
 * superclass to avoid calling back into itself.
 */
package it.obratro.app.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * A single instance shared across adapters, so setAdapter can unregister exactly the object it
     * registered before.
     */
    public final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    // Shows the empty view instead of the list while the adapter has no items
    public void updateEmptyState() {
        if(emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            super.setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if(oldAdapter != null) {
            // Unregistering first keeps a replaced adapter from still toggling visibility here.
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if(adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
    }


    public View emptyView;

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the list also hides the empty view. Any other value re-derives which of the two
        // shows, so VISIBLE on an empty adapter still ends with the list GONE and the empty view
        // shown.
        if (emptyView != null && (visibility == View.GONE || visibility == View.INVISIBLE)){
            emptyView.setVisibility(View.GONE);
        } else {
            updateEmptyState();
        }
    }

}

package com.mellevia.appgelica.trends;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.mellevia.appgelica.util.ItemTouchHelperAdapter;

/**
 * Lets a row be swiped left or right, and hands the swipe to the adapter; rows aren't dragged.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag flags. START and END follow the layout direction, so in right-to-left layouts
        // the sides swap.
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Never called for a move, since no drag flags are set.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is passed on so the adapter can act differently for each side.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition(), direction);
    }
}

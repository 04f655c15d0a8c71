package com.mellevia.appgelica.util;

public interface ItemTouchHelperAdapter {
    /**
     * Called with the adapter position of the dismissed item and the direction it was swiped in.
     */
    void onItemDismiss(int position, int direction);
}

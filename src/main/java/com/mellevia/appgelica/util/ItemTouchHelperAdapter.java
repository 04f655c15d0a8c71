package com.mellevia.appgelica.util;

public interface ItemTouchHelperAdapter {
    /**
     * Called with the adapter position of the dismissed item and an action code chosen by the
     * caller.
     */
    void onItemDismiss(int position, int action);
}

// Stand-in for MaterialShowcaseView's ViewTarget (see ShowcaseConfig): where a view is on screen.
package uk.co.deanwild.materialshowcaseview.target;

import android.graphics.Rect;
import android.view.View;

public class ViewTarget {

    private final View mView;

    public ViewTarget(View view) {
        mView = view;
    }

    public Rect getBounds() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + mView.getWidth(), location[1] + mView.getHeight());
    }
}

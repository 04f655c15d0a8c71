// Stand-in for MaterialShowcaseView's RectangleShape (see ShowcaseConfig).
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Rect;

public class RectangleShape implements Shape {

    private final Rect mBounds;

    public RectangleShape(Rect bounds) {
        mBounds = bounds;
    }

    public Rect getBounds() {
        return mBounds;
    }
}

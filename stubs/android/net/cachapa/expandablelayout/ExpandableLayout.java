// Stand-in for ExpandableLayout (net.cachapa.expandablelayout), which is not served: a FrameLayout
// that shows or hides its content, without the animation.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private boolean mExpanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ignores XML attributes such as el_expanded and always starts collapsed, unlike the
        // library.
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        mExpanded = true;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        mExpanded = false;
        setVisibility(GONE);
    }
}

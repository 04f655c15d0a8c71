// Stand-in for MaterialShowcaseView (see ShowcaseConfig): a dimmed overlay over the activity with
// the text, dismissed by a touch.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.shape.Shape;

public class MaterialShowcaseView extends FrameLayout {

    /**
     * Target and shape are only stored. The whole window is dimmed with no cut-out around the
     * target, unlike the library, which highlights it.
     */
    private View mTarget;
    private Shape mShape;
    private boolean mDismissOnTouch;
    private Runnable mOnDismiss;
    private final TextView mText;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.argb(0xDD, 0, 0, 0));
        setClickable(true);
        mText = new TextView(activity);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(18);
        mText.setPadding(48, 48, 48, 48);
        addView(mText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDismissOnTouch) {
                    hide();
                }
            }
        });
    }

    void show(Activity activity, Runnable onDismiss) {
        mOnDismiss = onDismiss;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mOnDismiss != null) {
            mOnDismiss.run();
        }
    }

    public static class Builder {
        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setContentText(String text) {
            mView.mText.setText(text);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setShape(Shape shape) {
            mView.mShape = shape;
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}

// Stand-in for BadgeDrawable (cn.nekocode.badge), which is not served: a red circle with a white
// number.
package cn.nekocode.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BadgeDrawable extends Drawable {

    public static final int TYPE_NUMBER = 1;
    private static final int SIZE = 48;

    private final int mNumber;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BadgeDrawable(int number) {
        mNumber = number;
        mPaint.setTextSize(SIZE * 0.6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawText(String.valueOf(mNumber), bounds.exactCenterX(),
                bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return SIZE;
    }

    @Override
    public int getIntrinsicHeight() {
        return SIZE;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int mNumber;

        /** Only TYPE_NUMBER is drawn. */
        public Builder type(int type) {
            // The type is ignored in this stub and every badge is a number, unlike the library,
            // which draws the type set.
            return this;
        }

        public Builder number(int number) {
            mNumber = number;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(mNumber);
        }
    }
}

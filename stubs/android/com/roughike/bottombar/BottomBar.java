// Stand-in for BottomBar (com.roughike.bottombar), which is not served: a horizontal bar of tabs
// read from a tabs XML resource (<tabs><tab id="@+id/.." icon="@drawable/.." title=".." /></tabs>).
// The selected tab is drawn opaque, the others faded; the listener hears the selected tab.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {

    private OnTabSelectListener mListener;
    private int mSelectedTabId = View.NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the tabs with those of the XML resource and selects the first. */
    public void setItems(int xmlRes) {
        removeAllViews();
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID),
                            parser.getAttributeResourceValue(null, "icon", 0),
                            title(parser));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("can't read the tabs", e);
        } finally {
            parser.close();
        }
        if (getChildCount() > 0) {
            select(getChildAt(0).getId());
        }
    }

    private String title(XmlResourceParser parser) {
        int res = parser.getAttributeResourceValue(null, "title", 0);
        return res != 0 ? getResources().getString(res) : parser.getAttributeValue(null, "title");
    }

    private void addTab(final int id, int icon, String title) {
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setTextColor(Color.WHITE);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 12, 0, 12);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(id);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
        if (mSelectedTabId != View.NO_ID) {
            listener.onTabSelected(mSelectedTabId);
        }
    }

    public void selectTabWithId(int tabId) {
        select(tabId);
    }

    private void select(int tabId) {
        mSelectedTabId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(getChildAt(i).getId() == tabId ? 1f : 0.6f);
        }
        // Picking the selected tab again fires this again; BottomBar sends that to its
        // OnTabReselectListener instead.
        if (mListener != null) {
            mListener.onTabSelected(tabId);
        }
    }
}

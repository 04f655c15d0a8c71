// Stand-in for MaterialShowcaseView's sequence (see ShowcaseConfig): shows its items one after the
// other, once per showcase id (remembered in SharedPreferences).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final String PREFS = "material_showcaseview_prefs";

    private final Activity mActivity;
    private final String mShowcaseId;
    private final List<MaterialShowcaseView> mItems = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String showcaseId) {
        mActivity = activity;
        mShowcaseId = showcaseId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        mItems.add(item);
        return this;
    }

    public void start() {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getBoolean(mShowcaseId, false) || mItems.isEmpty()) {
            return;
        }
        // The id is marked seen before any item shows. The library instead saves the step reached
        // and resumes from it.
        prefs.edit().putBoolean(mShowcaseId, true).apply();
        showItem(0);
    }

    private void showItem(final int index) {
        if (index >= mItems.size() || mActivity.isFinishing()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mItems.get(index).show(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        showItem(index + 1);
                    }
                });
            }
        }, mConfig.getDelay());
    }
}

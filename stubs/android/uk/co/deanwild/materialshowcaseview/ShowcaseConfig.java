// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), which is not served.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long mDelay;

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public long getDelay() {
        return mDelay;
    }
}

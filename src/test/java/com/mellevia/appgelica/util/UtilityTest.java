package com.mellevia.appgelica.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void languageIdIsOneForBrazilAndTwoOtherwise() {
        Context context = RuntimeEnvironment.getApplication();
        // With no "language" preference the id is 2; "br" gives 1.
        assertEquals(2, Utility.getLanguageId(context));
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("language", "br").commit();
        assertEquals(1, Utility.getLanguageId(context));
    }

    @Test
    public void usageTimeIsWrittenInTheLargestFittingUnit() {
        // Seconds and days keep one decimal, while minutes and hours are whole. 5400 s is 1.5 h
        // and reads "2 hrs".
        assertEquals("22.0 sec", Utility.stringFromSeconds(22));
        assertEquals("35 min", Utility.stringFromSeconds(35 * 60));
        assertEquals("2 hrs", Utility.stringFromSeconds(5400));
        assertEquals("5.0 days", Utility.stringFromSeconds(5 * 24 * 3600));
    }

    @Test
    public void gamesAndOtherFunCategoriesFormGroupOne() {
        // Category 36 falls in group 1 and category 6 in group 2.
        assertEquals(Long.valueOf(1), Utility.getGroupFromCategory(36L));
        assertEquals(Long.valueOf(2), Utility.getGroupFromCategory(6L));
    }
}

/*
 * Static helpers that place a fragment in a container view by beginning and committing one
 * fragment transaction, plus two base URL strings kept as public static fields.
 */
package com.mellevia.appgelica.util;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Preconditions;

public class ActivityUtils {

    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding keeps any fragment already in the container, and no tag is set.
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    public static void replaceFragmentInActivity(@NonNull FragmentManager fragmentManager,
                                                 @NonNull Fragment fragment, int frameId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing removes the container's current fragments first and tags the new one with its
        // simple class name, so it can be looked up by that tag.
        transaction.replace(frameId, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * These fields are not final, so any code can reassign them and later readers see the new
     * value.
     */
    public static String API_URL = "https://www.appbackend.example/api/";
    public static String MARKET_API_URL = "https://data.42matters.com/api/v2.0/";
}

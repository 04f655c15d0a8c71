package com.mellevia.appgelica.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton pattern session class
 * Avoids having to pass same headers to every
 * request every time
 * */

public class SessionUtils {

    private static SessionUtils instance;
    private Map<String, String> mHeaders;

    public SessionUtils() {
        mHeaders = new HashMap<>();
    }

    /**
     * Created lazily without synchronisation, so the first call should come from one thread.
     */
    public static SessionUtils getInstance() {
        if ( instance == null) {
            instance = new SessionUtils();
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, so callers see later additions.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void addHeader( String key, String value) {
        mHeaders.put( key, value);
    }

    /**
     * Swaps in a new map, so a map obtained earlier from getHeaders still holds the old headers.
     */
    public void clearHeaders() {
        mHeaders = new HashMap<>();
    }

}

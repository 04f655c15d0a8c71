package com.mellevia.appgelica;

/**
 * Holds the app's custom permission names as string constants.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.mellevia.appgelica.permission.C2D_MESSAGE";
    }
}

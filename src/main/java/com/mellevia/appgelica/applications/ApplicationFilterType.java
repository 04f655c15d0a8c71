/*
 * Names the five kinds of filter an ApplicationFilter can carry.
 */
package com.mellevia.appgelica.applications;

public enum ApplicationFilterType {
    AGE, GENDER, NEAR, DATING, GAMES
}

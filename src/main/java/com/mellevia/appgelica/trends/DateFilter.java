package com.mellevia.appgelica.trends;

/**
 * The span of usage data shown: all of it, this month's or today's.
 */
public enum DateFilter {
    /**
     * Listed from the widest span to the narrowest.
     */
    ALL, MONTH, TODAY
}

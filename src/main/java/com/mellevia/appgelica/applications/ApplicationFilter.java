/*
 * Holds one application filter: a type from ApplicationFilterType and a list of string parameters,
 * both nullable and replaceable through setters. addParam appends to whatever list params holds at
 * the time. Because that list is stored as given, a list passed to the constructor or setParams is
 * shared with the caller.
 */
package com.mellevia.appgelica.applications;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class ApplicationFilter {
    @Nullable
    private ApplicationFilterType type;

    @Nullable
    private ArrayList<String> params;

    public final void addParam(String param) {
        params.add(param);
    }

    @Nullable
    public final ApplicationFilterType getType() {
        return type;
    }

    public final void setType(@Nullable ApplicationFilterType type) {
        this.type = type;
    }

    @Nullable
    public final ArrayList<String> getParams() {
        return params;
    }

    public final void setParams(@Nullable ArrayList<String> params) {
        this.params = params;
    }

    public ApplicationFilter(@Nullable ApplicationFilterType type,
            @Nullable ArrayList<String> params) {
        this.type = type;
        this.params = params;
    }
}

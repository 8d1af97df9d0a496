/*
 * Request entity that carries one public @Expose int, FilterValue, which is 0 until it is set. The
 * constructors only forward the path and the optional Context to BaseEntity.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetFilter extends BaseEntity {
    @Expose
    public int FilterValue;

    public SetFilter(String path)
    {
        super(path);
    }
    public SetFilter(String path,Context context)
    {
        super(path,context);
    }
    public int getFilterValue() {
        return FilterValue;
    }

    public void setFilterValue(int filterValue) {
        FilterValue = filterValue;
    }
}

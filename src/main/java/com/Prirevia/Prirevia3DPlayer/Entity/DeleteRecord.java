/*
 * Request whose body carries the strings in DataList next to BindDeviceId. Both constructors
 * create an empty list so that addData and clearDataList work at once; after setDataList(null)
 * those two would throw NullPointerException.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DeleteRecord extends BaseEntity {
    @Expose
    private List<String> DataList;

    public DeleteRecord(String url, Context context) {
        super(url, context);
        DataList = new ArrayList<>();
    }

    public DeleteRecord(String url) {
        super(url);
        DataList = new ArrayList<>();
    }

    public void clearDataList() {
        getDataList().clear();
    }

    public void addData(String data) {
        getDataList().add(data);
    }

    public List<String> getDataList() {
        return DataList;
    }

    public void setDataList(List<String> dataList) {
        DataList = dataList;
    }
}

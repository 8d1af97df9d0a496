/*
 * Binds lists of SpinnerItem to Spinners through an ArrayAdapter, which shows each item's Text
 * through toString, and moves the selection by matching an item's value, text or width. The
 * setters scan adapter positions in order and select only the first match, leaving the selection
 * unchanged if none matches. The getters cast the selected item back to SpinnerItem. The remaining
 * methods build fresh preset lists of resolutions, rates and recording lengths.
 */
package com.Prirevia.Prirevia3DPlayer.UiCommon;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SpinnerHelper {
    //初始化SPINNER
    public static void Spinner_Bind(Context context, Spinner mSpinner, List<SpinnerItem> data) {
        // A null list becomes an empty one, so the adapter is always built over a list.
        if (data == null){
            data = new ArrayList<SpinnerItem>();
        }
        ArrayAdapter<SpinnerItem> myaAdapter=new ArrayAdapter<SpinnerItem>(context, android.R.layout.simple_spinner_dropdown_item, data);
        mSpinner.setAdapter(myaAdapter);
    }

    public static void Spinner_SetSelectedValue(Spinner mSpinner,int value){
        // Every adapter item is cast to SpinnerItem, so the spinner must have been bound with
        // SpinnerItem data or the cast throws.
        for (int i=0;i<mSpinner.getAdapter().getCount();i++){
            SpinnerItem tmpItem=(SpinnerItem)mSpinner.getAdapter().getItem(i);
            if (tmpItem.GetValue()==value){
                mSpinner.setSelection(i);
                break;
            }
        }
    }

    public static void Spinner_SetSelectedValue(Spinner mSpinner,String value){
        for (int i=0;i<mSpinner.getAdapter().getCount();i++){
            SpinnerItem tmpItem=(SpinnerItem)mSpinner.getAdapter().getItem(i);
            // Compares with the decimal form of the int value, so "2048" matches value 2048 but
            // "02048" does not.
            if (value.equals(String.valueOf(tmpItem.GetValue()))){
                mSpinner.setSelection(i);
                break;
            }
        }
    }

    public static void Spinner_SetSelectedText(Spinner mSpinner,String text){
        // Text matching is exact and case-sensitive through String.equals.
        for (int i=0;i<mSpinner.getAdapter().getCount();i++){
            SpinnerItem tmpItem=(SpinnerItem)mSpinner.getAdapter().getItem(i);
            if (tmpItem.GetText().equals(text)){
                mSpinner.setSelection(i);
                break;
            }
        }
    }

    public static int Spinner_GetSelectedValue(Spinner mSpinner){
        // getSelectedItem returns null when the spinner has no items, and the call on it then
        // throws NullPointerException.
        SpinnerItem selectedItem=(SpinnerItem)mSpinner.getSelectedItem();
        return selectedItem.GetValue();
    }

    public static String Spinner_GetSelectedText(Spinner mSpinner){
        SpinnerItem selectedItem=(SpinnerItem)mSpinner.getSelectedItem();
        return selectedItem.GetText();
    }

    public static SpinnerItem Spinner_GetSelected(Spinner mSpinner){
        SpinnerItem selectedItem=(SpinnerItem)mSpinner.getSelectedItem();
        return selectedItem;
    }

    public static void Spinner_SetSelectedWidth(Spinner mSpinner,String width){
        for (int i=0;i<mSpinner.getAdapter().getCount();i++){
            SpinnerItem tmpItem=(SpinnerItem)mSpinner.getAdapter().getItem(i);
            // Width is stored as a string, so the match is textual; for example, "2048" selects
            // the 2K row of a resolution list.
            if ((""+tmpItem.getWidth()).equals(width)){
                mSpinner.setSelection(i);
                break;
            }
        }
    }
/* =========================设置Spinner 里面的值===================================== */
    public static List<SpinnerItem> PullRtspInfo_Resolution(){
        // In each resolution list the value equals the item's position, so selecting by value and
        // by index agree, and every width is twice its height, as in 1024 by 512.
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(0, "1K", 1024, 512));
        data.add(new SpinnerItem(1, "2K", 2048, 1024));
        data.add(new SpinnerItem(2, "3K", 3072, 1536));
        return data;
    }
    //推流
    public static List<SpinnerItem> PushRtmpInfo_Resolution(){
        // Starts with the same three entries as the pull list and adds two larger sizes; the
        // record list below repeats these five exactly.
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(0, "1K", 1024, 512));
        data.add(new SpinnerItem(1, "2K", 2048, 1024));
        data.add(new SpinnerItem(2, "3K", 3072, 1536));
        data.add(new SpinnerItem(3, "4K", 3840, 1920));
        data.add(new SpinnerItem(4, "超4K", 4096, 2048));
        return data;
    }

    //预览：
    public static List<SpinnerItem> PrevPullRtspInfo_Resolution(){
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(0, "0.5K", 512, 256));
        data.add(new SpinnerItem(1, "1K", 1024, 512));
        data.add(new SpinnerItem(2, "2K", 2048, 1024));
        return data;
    }
    //录屏
    public static List<SpinnerItem> RecordInfo_Resolution(){
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(0, "1K", 1024, 512));
        data.add(new SpinnerItem(1, "2K", 2048, 1024));
        data.add(new SpinnerItem(2, "3K", 3072, 1536));
        data.add(new SpinnerItem(3, "4K", 3840, 1920));
        data.add(new SpinnerItem(4, "超4K", 4096, 2048));
        return data;
    }

 /* =========================设置Spinner 里面的码流===================================== */
    //码流
    public static List<SpinnerItem> PullRtspInfo_Rate(){
        // Each value is 1024 times the number shown in the text; for example, 5120 goes with "5M".
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(1024, "1M"));
        data.add(new SpinnerItem(2048, "2M"));
        data.add(new SpinnerItem(3072, "3M"));
        data.add(new SpinnerItem(4096, "4M"));
        data.add(new SpinnerItem(5120, "5M"));
        data.add(new SpinnerItem(6144, "6M"));
        data.add(new SpinnerItem(8192, "8M"));
        data.add(new SpinnerItem(10240, "10M"));
        data.add(new SpinnerItem(15360, "15M"));
        data.add(new SpinnerItem(20480, "20M"));
        return data;
    }
    //推流码流
    public static List<SpinnerItem> PushRtmpInfo_Rate(){
        // Holds the same entries as PullRtspInfo_Rate.
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(1024, "1M"));
        data.add(new SpinnerItem(2048, "2M"));
        data.add(new SpinnerItem(3072, "3M"));
        data.add(new SpinnerItem(4096, "4M"));
        data.add(new SpinnerItem(5120, "5M"));
        data.add(new SpinnerItem(6144, "6M"));
        data.add(new SpinnerItem(8192, "8M"));
        data.add(new SpinnerItem(10240, "10M"));
        data.add(new SpinnerItem(15360, "15M"));
        data.add(new SpinnerItem(20480, "20M"));
        return data;
    }
    //预览码流
    public static List<SpinnerItem> PrevPullRtspInfo_Rate(){
        // Uses the same 1024-per-unit scale, so "0.5M" carries 512.
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(512, "0.5M"));
        data.add(new SpinnerItem(1024, "1M"));
        data.add(new SpinnerItem(2048, "2M"));
        return data;
    }
    //录屏码流
    public static List<SpinnerItem> RecordInfo_Rate(){
        // Starts at 10M on the same scale as the other rate lists, so 25600 goes with "25M".
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(10240, "10M"));
        data.add(new SpinnerItem(15360, "15M"));
        data.add(new SpinnerItem(20480, "20M"));
        data.add(new SpinnerItem(25600, "25M"));
        data.add(new SpinnerItem(30720, "30M"));
        return data;
    }

     /* =========================录屏时长选择===================================== */
    public static List<SpinnerItem> RecordInfo_RecordSubsection(){
        // Values equal the minute counts shown in the text; for example, 15 goes with "15min".
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        data.add(new SpinnerItem(10, "10min"));
        data.add(new SpinnerItem(15, "15min"));
        data.add(new SpinnerItem(20, "20min"));
        return data;
    }



}

/*
 * Turns a list of row maps into listview_about views, each holding an icon and a line of text, and
 * stores each row's code and title on the view as keyed tags for a click listener to read. getView
 * reuses recycled views through the Zujian holder, which is kept as the view's plain tag. The
 * keyed tags set later do not overwrite that holder because they use separate ids.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the about rows. Rows are bound on every getView, recycled views included.
 */
public class AboutListviewAdspter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<Map<String, Object>> data;
    private SharedPreferences mSharedPreferences;
    private boolean mEditMode;

    public AboutListviewAdspter(Context context, List<Map<String, Object>> data, boolean EditMode) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.mEditMode = EditMode;
        mSharedPreferences = context.getSharedPreferences("configEx", 0);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zujian zujian = null;
        // Views are looked up only on inflation. Text, icon visibility and tags are set on every
        // call, so a recycled convertView shows and acts for this position.
        if (convertView == null) {
            zujian = new Zujian();
            //获得组件，实例化组件
            convertView = layoutInflater.inflate(R.layout.listview_about, null);
            zujian.imageView = (ImageView) convertView.findViewById(R.id.imageView2);
            zujian.textView = (TextView) convertView.findViewById(R.id.textView3);
            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }
        // isshow is unboxed straight from the map, so a missing key or a non-Integer value throws
        // here; 0 gives VISIBLE and any other value gives INVISIBLE, which hides the icon but
        // keeps its space.
        int isshow=(int) data.get(position).get("isshow");
        zujian.imageView.setVisibility(isshow!=0 ? View.INVISIBLE : View.VISIBLE);
        String title = data.get(position).get("title").toString();
        zujian.textView.setText(title);
        // The code tag drives the click switch in AboutActivity, and the showtitle tag supplies
        // the full title that the WeChat case cuts down for the clipboard.
        convertView.setTag(R.id.tag_listview_button_code, data.get(position).get("code").toString());
        convertView.setTag(R.id.tag_listview_button_showtitle, data.get(position).get("title").toString());
        return convertView;
    }

    /**
     * Holds the looked-up views as the row view's plain tag, so findViewById runs once per
     * inflated view.
     */
    public final class Zujian {
        public ImageView imageView;
        public TextView textView;
    }
}

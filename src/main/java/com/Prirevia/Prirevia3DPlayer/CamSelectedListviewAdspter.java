/*
 * Turns a list of CameraInfo into list rows using a view holder. A new row inflates
 * listview_camselect and stores a Zujian holding its three views as the row's plain tag, and a
 * recycled row reuses that holder. Each bind fills in the name and IP and shows the check mark
 * only when getIsChecked() is 1. The list is held by reference, so whoever changes it must call
 * notifyDataSetChanged.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.CameraInfo;

import java.util.List;

/**
 * One row per camera: name, IP and a check mark on the current one. Each row view carries its
 * CameraInfo under R.id.tag_camselectlistview_item, which CamSelectActivity's listeners read.
 */
public class CamSelectedListviewAdspter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<CameraInfo> data;
    private boolean mEditMode;

    public CamSelectedListviewAdspter(Context context, List<CameraInfo> data, boolean EditMode) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.mEditMode = EditMode;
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
        // The id is just the position, so an id does not follow its item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zujian zujian = null;
        if (convertView == null) {
            zujian = new Zujian();
            convertView = layoutInflater.inflate(R.layout.listview_camselect, null);
            zujian.nameText = (TextView) convertView.findViewById(R.id.camselect_name);
            zujian.ipText = (TextView) convertView.findViewById(R.id.camselect_ip);
            zujian.checkedImage = (ImageView) convertView.findViewById(R.id.camselect_checked);
            // The plain tag holds the holder and the keyed tag below holds the item, so neither
            // overwrites the other.
            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }
        CameraInfo item = data.get(position);
        zujian.nameText.setText(item.getNameText());
        zujian.ipText.setText(item.getIP());
        // INVISIBLE rather than GONE keeps the space the mark takes, so rows lay out the same
        // whether or not they are checked.
        zujian.checkedImage.setVisibility(item.getIsChecked() == 1 ? View.VISIBLE : View.INVISIBLE);
        // This is set on every bind, not only when the row is inflated, because a recycled row
        // must point to the item it now shows.
        convertView.setTag(R.id.tag_camselectlistview_item, item);
        return convertView;
    }

    public final class Zujian {
        public TextView nameText;
        public TextView ipText;
        public ImageView checkedImage;
    }
}

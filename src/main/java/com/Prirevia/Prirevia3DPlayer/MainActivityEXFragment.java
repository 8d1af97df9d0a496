/*
 * Lists cached videos in a ListView and rebuilds the list on each onResume. reBindData scans the
 * application's IN path and pairs each .mp4 with its .ini. From the ini it reads the length, the
 * live path and the preview image into one map per row, and hands the maps to a new
 * VRVideoListviewAdspter.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.TimeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精选: one row per cached video, i.e. each .mp4 in the IN path whose .ini (same base name) has a
 * "hello" section. Rows go through VRVideoListviewAdspter, whose play button opens GVRActivity.
 */
public class MainActivityEXFragment extends Fragment {

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_activity_ex, container, false);
        mListView = (ListView) view.findViewById(R.id.listView_vrvideo);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here rather than in onCreateView makes the list pick up files added or removed
        // while the page was away.
        reBindData();
    }

    private void reBindData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // listFiles returns null when the path is missing or is not a folder; the list is then
        // simply empty.
        File[] files = new File(((MyApplication) getActivity().getApplication()).getIN_SD_Path()).listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                // The extension test ignores case, so "A.MP4" qualifies. Cutting the last four
                // characters gives "A", so its ini is looked up as "A.ini".
                if (f.isDirectory() || !name.toLowerCase().endsWith(".mp4")) continue;
                File infofile = new File(f.getParent(), name.substring(0, name.length() - 4) + ".ini");
                if (!infofile.exists()) continue;
                try {
                    IniFile ini = new IniFile(infofile);
                    if (ini.get("hello") == null) continue;
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("VideoTitle", name);
                    item.put("ShowTitle", 1);
                    // VideoLength is in seconds, so "125" shows as "02:05". A value that is not a
                    // number throws NumberFormatException, and the catch below then drops that
                    // video.
                    item.put("VideoDuration", TimeHelper.secToTime(Integer.parseInt(ini.get("hello", "VideoLength", "0").toString())));
                    item.put("FileLivePath", ini.get("hello", "VideoPath", "").toString());
                    item.put("ImagePath", ini.get("hello", "VideoPrevImagePath", "").toString());
                    data.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A new adapter replaces the old rows on every resume, including when data is empty.
        mListView.setAdapter(new VRVideoListviewAdspter(getActivity(), data, false));
    }
}

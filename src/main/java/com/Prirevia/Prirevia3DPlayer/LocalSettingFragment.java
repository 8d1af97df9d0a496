/*
 * Builds the local settings screen by looking up rows in the host activity's views once that
 * activity exists and giving each row a click handler. Every row except the clear row opens
 * another activity with FLAG_ACTIVITY_CLEAR_TOP, and three of those rows open the same web browser
 * activity, differing only in the title extra. The clear row asks for confirmation, then deletes
 * the files directly inside the application's inner and outer storage paths on a background thread
 * while the host shows a loading state. The application object supplies those paths and the path
 * label; it is read in onActivityCreated and again in onResume if unset. The host must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Interfacex.OnFragmentInteractionListener;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地设置
 */
public class LocalSettingFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Rows of the inflated layout, found through getActivity().findViewById in onActivityCreated,
     * so they are null before that callback runs.
     */
    public LinearLayout local_setting_about,local_setting_sd,
            local_setting_rumen,local_setting_jinjie,local_setting_changjianwenti,local_setting_clear,
            local_setting_camsetting;

    /**
     * Shows the inner storage path as it was when onActivityCreated ran; onResume does not refresh
     * this text.
     */
    public TextView local_setting_sd_path;

    private String mParam1;
    private String mParam2;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any single one; it
     * holds the host's application cast to MyApplication.
     */
    private static MyApplication mMyApplication;
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    public LocalSettingFragment() {
    }

    /**
     * Packs both strings into the arguments bundle, for example newInstance("a", "b") leaves
     * mParam1 = "a" and mParam2 = "b" once onCreate runs.
     */
    public static LocalSettingFragment newInstance(String param1, String param2) {
        LocalSettingFragment fragment = new LocalSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments, and both params then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMyApplication = (MyApplication) getActivity().getApplication();

        local_setting_about = (LinearLayout)getActivity().findViewById(R.id.local_setting_about);
        local_setting_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAbout = new Intent();
                intentAbout.setClass(getActivity(), AboutActivity.class);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are finished instead of a second copy being stacked on top.
                intentAbout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentAbout);
            }
        });


        local_setting_sd = (LinearLayout)getActivity().findViewById(R.id.local_setting_sd);
        local_setting_sd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAbout = new Intent();
                intentAbout.setClass(getActivity(), VideoPathSelectActivity.class);
                intentAbout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentAbout);
            }
        });

        local_setting_sd_path = (TextView) getActivity().findViewById(R.id.local_setting_sd_path);
        // Reads the inner path from the application object, which must already be assigned on the
        // line above this block.
        local_setting_sd_path.setText(mMyApplication.getIN_SD_Path());

        local_setting_rumen = (LinearLayout)getActivity().findViewById(R.id.local_setting_rumen);
        local_setting_jinjie = (LinearLayout)getActivity().findViewById(R.id.local_setting_jinjie);
        local_setting_changjianwenti = (LinearLayout)getActivity().findViewById(R.id.local_setting_changjianwenti);

        local_setting_rumen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAbout = new Intent();
                intentAbout.setClass(getActivity(), WebBrowserActivity.class);
                intentAbout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The page title and address travel as extras under these two keys; the three help
                // rows pass the same address and differ only in the title.
                intentAbout.putExtra("com.Prirevia.Prirevia3DPlayer_webtitle", "入门：如何使用");
                intentAbout.putExtra("com.Prirevia.Prirevia3DPlayer_weburl","https://www.vrplayer.example/");
                startActivity(intentAbout);
            }
        });

        local_setting_jinjie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAbout = new Intent();
                intentAbout.setClass(getActivity(), WebBrowserActivity.class);
                intentAbout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentAbout.putExtra("com.Prirevia.Prirevia3DPlayer_webtitle", "进阶：玩转VR直播");
                intentAbout.putExtra("com.Prirevia.Prirevia3DPlayer_weburl","https://www.vrplayer.example/");
                startActivity(intentAbout);
            }
        });

        local_setting_changjianwenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAbout = new Intent();
                intentAbout.setClass(getActivity(), WebBrowserActivity.class);
                intentAbout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentAbout.putExtra("com.Prirevia.Prirevia3DPlayer_webtitle", "常见问题");
                intentAbout.putExtra("com.Prirevia.Prirevia3DPlayer_weburl","https://www.vrplayer.example/");
                startActivity(intentAbout);
            }
        });


        local_setting_clear = (LinearLayout)getActivity().findViewById(R.id.local_setting_clear);
        local_setting_camsetting = (LinearLayout)getActivity().findViewById(R.id.local_setting_camsetting);


        local_setting_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built from the fragment's context; the negative button only
                // dismisses it.
                new AlertDialog.Builder(getContext())
                        .setTitle("警告")
                        .setMessage("执行清除操作后,所有视频将被删除并且无法恢复!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((BaseActivity)getActivity()).ShowLoading();
                                // Each confirmation creates its own single-thread executor, so the
                                // file deletion runs off the UI thread; it is shut down once the
                                // deletion is submitted.
                                ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                                singleThreadPool.execute(new Runnable(){
                                    public void run() {
                                        try {
                                            // Each path is checked for null and empty on its own,
                                            // so an unset inner path does not stop the outer one
                                            // from being cleared, and the reverse.
                                            if(mMyApplication.getIN_SD_Path()!=null
                                                    && !mMyApplication.getIN_SD_Path().isEmpty()){
                                                deleteFiles(mMyApplication.getIN_SD_Path());
                                            }
                                            if(mMyApplication.getOUT_SD_Path()!=null
                                                    && !mMyApplication.getOUT_SD_Path().isEmpty()){
                                                deleteFiles(mMyApplication.getOUT_SD_Path());
                                            }
                                            // The host is gone once the user has left the screen.
                                            BaseActivity activity = (BaseActivity)getActivity();
                                            if (activity != null) activity.ShowMsg("清除完成");
                                        }catch(Exception e){
                                            BaseActivity activity = (BaseActivity)getActivity();
                                            if (activity != null) activity.ShowErr(e);
                                        }finally {
                                            // The finally block runs after both success and
                                            // failure, so the loading state is hidden either way
                                            // while the host is present.
                                            BaseActivity activity = (BaseActivity)getActivity();
                                            if (activity != null) activity.HideLoading();
                                        }
                                    }
                                });
                                // shutdown does not cancel the task already queued; it only lets
                                // the worker thread end once that task finishes.
                                singleThreadPool.shutdown();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

        local_setting_camsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCamSetting = new Intent();
                intentCamSetting.setClass(getActivity(), CamSettingActivity.class);
                intentCamSetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentCamSetting);
            }
        });

    }

    /**
     * Deletes only regular files directly inside strfile. Subdirectories and their contents are
     * left, and the result of delete is not checked. A folder that cannot be listed is skipped.
     */
    public void deleteFiles(String strfile){
        // For example, a folder holding a.mp4 and sub/b.mp4 loses only a.mp4; listFiles returns
        // null when the path is not a directory or cannot be read.
        File file = new File(strfile);
        File[] arrfile = file.listFiles();
        if (arrfile == null) return;
        for(int i=0; i<arrfile.length; i++) {
            File f = arrfile[i];
            if (f.isFile()){
                f.delete();
            }
        }
    }

    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_local_setting, container, false);
    }

    /**
     * Forwards the uri to the host listener only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the callback interface; any other host makes attaching
        // throw at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the application only when the shared reference is unset; otherwise the value
        // stored by onActivityCreated is kept.
        if (mMyApplication ==null)
            mMyApplication = (MyApplication) getActivity().getApplication();

    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}

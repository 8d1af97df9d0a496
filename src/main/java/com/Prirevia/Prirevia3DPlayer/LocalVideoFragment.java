/*
 * Lists local videos in a RecyclerView with pull-to-refresh. Pulling runs reBindData, which on a
 * background thread queries MediaStore for video file paths and keeps those that checkMetadata
 * accepts: MP4 files whose width is roughly twice their height and whose duration parses. The
 * accepted entries are posted to the UI thread, where they replace the contents of the list the
 * adapter holds. The first time checkMetadata sees a path, it also writes a PNG cover image into a
 * cache folder on external storage. A lock lets only one scan run at a time, and the host must
 * implement OnListFragmentInteractionListener, which is handed to the adapter.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Prirevia.Prirevia3DPlayer.Entity.LocalVideoEntity;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.BitmapHelper;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.EncrypSHA;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.Prirevia.Prirevia3DPlayer.UiCommon.RecyclerViewDivider;
import com.google.vr.cardboard.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本地视频列表
 */

public class LocalVideoFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter receives the host's listener
     * when it is built.
     */
    private OnListFragmentInteractionListener mListener;
    private RecyclerView datalistUI;
    private MyLocalVideoRecyclerViewAdapter adapter;
    /**
     * Read and changed only on the UI thread; the background scan gathers its results in a
     * separate list first.
     */
    private List<LocalVideoEntity> dataList;

    /**
     * Bound to the main looper so that the delayed spinner reset in reBindData runs on the UI
     * thread.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * Taken with tryLock for the whole of one scan and released in its finally block.
     */
    public final ReentrantLock updateRVLocker = new ReentrantLock();

    private SwipeRefreshLayout swipe_container_localvideo;

    String TAG = "视频信息";

    public LocalVideoFragment() {
    }

    @SuppressWarnings("unused")
    public static LocalVideoFragment newInstance() {
        LocalVideoFragment fragment = new LocalVideoFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_localvideo_list, container, false);
        datalistUI = (RecyclerView) view.findViewById(R.id.datalist_localvideo);

        swipe_container_localvideo=(SwipeRefreshLayout)view.findViewById(R.id.swipe_container_localvideo);
        // The pull gesture starts a full rescan.
        swipe_container_localvideo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reBindData();
            }
        });
        // The refresh spinner cycles through these four colours.
        swipe_container_localvideo.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The adapter keeps this same list. Scans change it in place on the UI thread and then
        // call notifyDataSetChanged.
        dataList=new ArrayList<LocalVideoEntity>();
        adapter = new MyLocalVideoRecyclerViewAdapter(dataList, mListener);
        datalistUI.setAdapter(adapter);
        // The divider needs the activity both for construction and for resolving the colour, so
        // the fragment must be attached here.
        datalistUI.addItemDecoration(new RecyclerViewDivider(getActivity(),LinearLayoutManager.VERTICAL,1, ContextCompat.getColor(getActivity(), R.color.white)));
        return view;
    }

    /**
     * Shows the refresh spinner, then scans MediaStore videos on a new single-thread executor,
     * which is shut down once the scan is submitted.
     */
    public void reBindData() {
        // Set before the background work starts so the spinner appears immediately; it is turned
        // off in the finally block below.
        swipe_container_localvideo.setRefreshing(true);
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable(){
            public void run() {
                // tryLock returns at once, so a scan started while another holds the lock only
                // logs and skips its work.
                if (updateRVLocker.tryLock()) {
                    Cursor cursor = null;
                    try {
                        // The list is emptied on the UI thread and the UI notified first, so old
                        // rows disappear before the rows the scan collects in found are added.
                        final List<LocalVideoEntity> found = new ArrayList<LocalVideoEntity>();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // If the fragment has been detached, getActivity returns null and the
                        // resulting exception ends the scan through the catch; the finally block
                        // still closes the cursor and releases the lock.
                        ContentResolver contentResolver = getActivity().getContentResolver();
                        String[] projection = {MediaStore.Video.Media.DATA};
                        //查询sdcard里的所有视频文件
                        cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "title");
                        cursor.moveToFirst();
                        // The cursor starts on its first row, and the loop advances one row per
                        // pass; with zero rows the loop body never runs.
                        int fileNum = cursor.getCount();
                        ((BaseActivity)getActivity()).ShowMsg("正在扫描视频文件,请稍候...");
                        for (int counter = 0; counter < fileNum; counter++) {
                            Log.w("文件", "----------------------file is: " + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                            HashMap<String, Object> params = new HashMap<>();
                            // A fresh map is used for each file, and checkMetadata puts the
                            // duration into it only when it accepts the file.
                            if (checkMetadata(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)), params)) {

                                // The duration is in milliseconds, stored as a Long by
                                // checkMetadata and unboxed here.
                                long duration = (long)params.get("METADATA_KEY_DURATION");
                                Log.e("METADATA_KEY_DURATION",""+duration);

                                LocalVideoEntity lve = new LocalVideoEntity();
                                // Milliseconds become whole seconds by truncation, for example
                                // 125900 ms gives 125.
                                lve.setDuration((int) (duration / 1000));
                                lve.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                                found.add(lve);
                            }
                            cursor.moveToNext();
                        }
                        // All accepted entries are added in one batch, so the adapter is notified
                        // once rather than per file.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataList.addAll(found);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        // On any failure, none of the found entries are added, so the list cleared
                        // earlier stays empty; the finally block still runs.
                        return;
                    }finally {
                        if (cursor != null) cursor.close();
                        // The spinner is turned off 100 ms later through the main-thread handler.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                swipe_container_localvideo.setRefreshing(false);
                            }
                        }, 100);
                        // Reached only on the branch that acquired the lock, so each successful
                        // tryLock is matched by exactly one unlock.
                        updateRVLocker.unlock();
                    }
                } else {
                    Log.e("我的", "我没有获得锁定");
                }
            }
        });
        singleThreadPool.shutdown();
    }


    //检查所选文件合法性以及读取metadata
    public boolean checkMetadata(String str, HashMap<String, Object> params) {
        // r turns true only after the duration is stored, so a failure while making the cover
        // image still returns true.
        boolean r = false;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Log.d(TAG, "str:" + str);

        try {
            // A path the retriever cannot open throws, which the catch below turns into a false
            // result.
            mmr.setDataSource(str);

            String mimetype = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // A missing mime type throws NullPointerException, which also ends in false; the
            // comparison ignores case.
            if (!mimetype.toLowerCase().equals("video/mp4")) {
                return false;
            }
            //判断是否是横屏视频
            String orientation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!("0".equals(orientation))) {

            }

            //判断宽高
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null && !mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).equals("")) {
                if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) != null && !mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).equals("")) {
                    double widthVideo = Double.parseDouble(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    double heightVideo = Double.parseDouble(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    // Ratios from 1.9 to 2.1 pass; for example 3840x1920 gives 2.0 and is kept,
                    // while 1920x1080 gives about 1.78 and is rejected.
                    double wh = widthVideo / heightVideo;
                    if ((wh < 1.9) || (wh > 2.1)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }


            Log.d(TAG, "METADATA_KEY_DURATION:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // A missing or non-numeric duration makes parseLong throw, so the file is rejected
            // before r is set.
            params.put("METADATA_KEY_DURATION", Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            r = true;

            //生成封面图片
            String picName= Environment.getExternalStorageDirectory().getPath()+"/PrireviaCache/" + EncrypSHA.getSha(str)+".png";
            File picFile=new File(picName);
            if(!picFile.exists()){
                // Takes the sync frame closest to time zero as the cover image before scaling it
                // down.
                Bitmap bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                bitmap=BitmapHelper.small(bitmap);
                double d1 = bitmap.getWidth();
                double d2 = bitmap.getHeight();

                BitmapHelper.saveBitmapAsPng(bitmap,picFile);
            }

        } catch (Exception e) {
            // Exceptions are printed and swallowed, and the method returns whatever r held at that
            // point.
            e.printStackTrace();
        } finally {
            try {
                // Runs on every exit, including the early returns above, so the retriever's
                // resources are always released.
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return r;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the list callback, or attaching throws immediately.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Host callback that receives a video entry; the fragment passes the host's implementation to
     * the adapter.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(LocalVideoEntity item);
    }
}

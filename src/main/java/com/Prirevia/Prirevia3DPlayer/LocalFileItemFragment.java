/*
 * Shows one list of video files, either recordings found in the app's storage folder or records
 * fetched from the connected camera, with pull-to-refresh, an edit mode and select-all. reBindData
 * picks a bind by IsLocal, and each bind runs on a new thread guarded by reBindLocker. It collects
 * items into a temporary list, then on the UI thread swaps them into the list backing the adapter
 * and installs a fresh adapter. The camera bind also checks each record against the download
 * database and reports unfinished downloads to the host through the listener. The selection
 * methods then read and change the checked state of the active list.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Prirevia.Prirevia3DPlayer.Entity.DownloadInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.RecordList;
import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;
import com.Prirevia.Prirevia3DPlayer.Interfacex.OnListFragmentInteractionListener;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.EncrypSHA;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.SqliteHelper;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.TimeHelper;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.google.vr.cardboard.ThreadUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocalFileItemFragment extends Fragment {

    /**
     * Key read in onCreate; newInstance never puts it in the bundle, so getInt returns 0 and
     * mColumnCount ends at 0, which takes the single-column case.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    /**
     * Chooses the list, the bind and the adapter mode every other method uses: true means the
     * folder scan and LocalVideoList, false means camera records and CamVideoList.
     */
    private boolean IsLocal = false;

    /**
     * 我的引用
     */
    public List<VideoFile> LocalVideoList = new ArrayList<>();
    /**
     * Each list is the one handed to the adapter, so the binds replace its contents only inside
     * UI-thread runnables.
     */
    public List<VideoFile> CamVideoList = new ArrayList<>();
    /**
     * Static, so every instance shares the last application object set in onActivityCreated or
     * onResume.
     */
    private static MyApplication mMyApplication;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    /**
     * Rebuilt by each successful bind and null until the first one; refreshVideoFile and
     * setVideoFileHashCode call it without a null check.
     */
    MyLocalFileItemRecyclerViewAdapter myLocalFileItemRecyclerViewAdapter;
    private OnListFragmentInteractionListener mListener;
    private LocalActivityFragment mParentFra;

    public LocalActivityFragment getmParentFra() {
        return mParentFra;
    }

    public void setmParentFra(LocalActivityFragment mParentFra) {
        this.mParentFra = mParentFra;
    }

    public void setLocal(boolean local) {
        IsLocal = local;
    }

    // 线程锁
    public Lock reBindLocker = new ReentrantLock();
    // 全选标志
    private boolean isAllSelected = false;

    /**
     * IsLocal and the parent are set through setters, not the arguments bundle, so a fragment the
     * system recreates through the empty constructor starts with IsLocal false and no parent.
     */
    public static LocalFileItemFragment newInstance(boolean islocal,LocalActivityFragment parentFra) {
        LocalFileItemFragment fragment = new LocalFileItemFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setLocal(islocal);
        fragment.setmParentFra(parentFra);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LocalFileItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The bundle from newInstance is empty, so this reads the default 0.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        Log.d("我要测试","onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_localfileitem_list, container, false);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.local_activity_swipecontainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.local_activity_filelist);
        // Set the layout manager
        if (view instanceof RecyclerView) {
            // The manager is set here only when the inflated root is itself a RecyclerView; with
            // mColumnCount 0 the linear manager is chosen.
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
        }
        Log.d("我要测试？","onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before any bind, since both binds read paths and camera info from
        // mMyApplication.
        mMyApplication = (MyApplication) getActivity().getApplication();
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture runs the same bind as an explicit rebind, on IsLocal's current
                // value.
                reBindData();
            }
        });
        swipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        Log.d("我要测试？","onActivityCreated");
        // With no change animation, the frequent notifyDataSetChanged calls from binds and
        // progress updates redraw items at once.
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    /**
     * Returns at once; the bind itself finishes on a background thread.
     */
    public void reBindData(){
       if(IsLocal)
           bindLocalFile();
        else
           bindCamFile();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("我要测试","onStart");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException; adapters made by later binds receive this listener.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        Log.d("我要测试","onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, any adapter a still-running bind creates gets a null listener.
        mListener = null;
        Log.d("我要测试","onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers an instance resumed without onActivityCreated having set the static field.
        if (mMyApplication == null)
            mMyApplication = (MyApplication) getActivity().getApplication();
    }

    /**
     * 进入编辑状态
     */
    public void gotoEdit(){
        // Pull-to-refresh is off while editing, so a rebind cannot replace the items
        // mid-selection.
        swipeLayout.setEnabled(false);
        if(myLocalFileItemRecyclerViewAdapter!=null) {
            myLocalFileItemRecyclerViewAdapter.setEdit(true);
            myLocalFileItemRecyclerViewAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 退出编辑状态
     */
    public void exitEdit(){
        swipeLayout.setEnabled(true);
        if(myLocalFileItemRecyclerViewAdapter!=null)
            myLocalFileItemRecyclerViewAdapter.setEdit(false);
        // Only the flag is cleared here; the rebind that follows builds fresh items for the list.
        resetSelectedBtn();
        reBindData();
    }

    /**
     * 扫描设备本地视频文件
     */
    public void bindLocalFile(){
        // Posted to the UI thread, so this method may be called from any thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // Read before the thread starts; a null application field fails here on the caller, not in
        // the worker.
        final String path = mMyApplication.getIN_SD_Path();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only one bind of either kind runs at a time; a thread that loses tryLock skips
                // straight to hiding the spinner, which can turn it off while the winning bind is
                // still running.
                if (reBindLocker.tryLock()) {
                    try{
                        File root = new File(path);
                        if(!root.exists()){//如果路径不存在
                            // A missing folder is created, so the first scan finds an empty folder
                            // rather than failing.
                            root.mkdir();//创建
                        }
                        // The list is emptied and any existing adapter redrawn before the scan
                        // refills it. The list backs the adapter, so it is changed only on the UI
                        // thread; the scan collects into found.
                        final List<VideoFile> found = new ArrayList<>();
                        if(myLocalFileItemRecyclerViewAdapter!=null){
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LocalVideoList.clear();
                                    myLocalFileItemRecyclerViewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        //如果路径存在
                        File[] subFile = root.listFiles();//找到该目录文件夹下面的所有文件名和目录名
                        for (File aSubFile : subFile) {
                            // The match is case-insensitive, so "A.MP4" qualifies; folders are
                            // skipped.
                            if (!aSubFile.isDirectory() && aSubFile.getName().trim().toLowerCase().endsWith(".mp4")) {
                                String afilename = aSubFile.getAbsolutePath();

                                // Only the extension, in any case, is swapped: "/sd/clip.MP4"
                                // becomes "/sd/clip.ini".
                                String infofilename = afilename.substring(0, afilename.length() - 4) + ".ini";
                                File infofile = new File(infofilename);
                                // An mp4 without a matching ini file, or whose ini lacks the
                                // "hello" section, is left out of the list.
                                if(infofile.exists()){
                                    IniFile infr = new IniFile();
                                    infr.load(infofile);
                                    if(infr.get("hello")!= null){
                                        String imgfilename = aSubFile.getAbsolutePath();
                                        imgfilename = imgfilename.substring(0, imgfilename.length() - 4) + ".jpg";
                                        File imgfile = new File(imgfilename);
                                        if (!imgfile.exists()) {
                                        }
                                        VideoFile vf = new VideoFile();
                                        vf.setVideoPath(infr.get("hello","VideoPath","").toString());
                                        vf.setVideoName(aSubFile.getName());
                                        // A malformed FileSize or VideoLength throws out of the
                                        // whole loop into the catch below, so nothing found is
                                        // posted, and the list stays as the earlier clear left it.
                                        vf.setFileSize(Long.parseLong(infr.get("hello","FileSize","0").toString()));
                                        vf.setVideoLength(Integer.parseInt(infr.get("hello","VideoLength","0").toString()));
                                        // The size in megabytes is derived from the byte count
                                        // read just above, so FileSize must be set first.
                                        vf.setVideoSize((float)TimeHelper.convertFileSizeMB(vf.getFileSize()));
                                        vf.setVideoPrevImagePath(infr.get("hello","VideoPrevImagePath","").toString());
                                        found.add(vf);
                                    }
                                }
                            }
                        }

                        // The new adapter is built over the same LocalVideoList object, so later
                        // clears and selections go through this list.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LocalVideoList.clear();
                                LocalVideoList.addAll(found);
                                myLocalFileItemRecyclerViewAdapter = new MyLocalFileItemRecyclerViewAdapter(LocalVideoList, mListener,false);
                                recyclerView.setAdapter(myLocalFileItemRecyclerViewAdapter);
                            }
                        });

                    } catch (Exception e) {
                        // Runs only on failure and shows a toast only while the fragment is still
                        // attached.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(),"加载数据失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Runs on the worker thread after success or failure, and only when the
                    // fragment is attached and has a parent.
                    if (getActivity() != null && mParentFra != null)
                        ((BaseActivity)getActivity()).SetDoubleClickTime(mParentFra.getToolbar_btnedit(),0L);
                    // Released outside a finally block; the catch above keeps Exception subclasses
                    // from skipping it.
                    reBindLocker.unlock();
                }
                // Runs whether the lock was won or not.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * 检测ViewPager是否在显示
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
            Log.d("现在是不是要显示了？",""+isVisibleToUser);
        Log.d("我要测试现在是不是要显示了",""+isVisibleToUser);
    }

    /**
     * 获取摄像机记录
     */
    public void bindCamFile(){

        // Set directly, not posted, so unlike bindLocalFile this line runs on the calling thread.
        swipeLayout.setRefreshing(true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Shares reBindLocker with bindLocalFile, so a camera bind and a folder scan never
                // overlap.
                if (reBindLocker.tryLock()) {
                    try{
                        // As in bindLocalFile, the list backing the adapter is changed only on the UI thread.
                        final List<VideoFile> found = new ArrayList<>();
                        if(myLocalFileItemRecyclerViewAdapter!=null){
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CamVideoList.clear();
                                    myLocalFileItemRecyclerViewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // With no camera info, a toast is shown and no adapter is built, so an
                        // existing adapter stays over the list the earlier clear emptied.
                        if(mMyApplication.getCURCAMERAINFO()==null){
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(),"没有连接到摄像机",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{

                            RecordList recordList = new RecordList(mMyApplication.getCURCAMERAINFO().GetHttpURL());
                            // doCodeKey performs the request and returns the parsed result, which
                            // is cast back to RecordList.
                            recordList = (RecordList) recordList.doCodeKey();
                            // Only state code 1 with at least one record fills the list; any other
                            // outcome still falls through to install an adapter over an empty
                            // list.
                            if(recordList!=null && recordList.getStateCode() ==1 && recordList.getData().size()>0){
                                found.addAll(recordList.getData());
                                for (VideoFile item:
                                        found) {
                                    // The camera base URL loses its last character before the
                                    // relative path is appended: base "X/" and path "/v/1.mp4"
                                    // give "X/v/1.mp4".
                                    item.
                                            setVideoPrevImagePath(mMyApplication.getCURCAMERAINFO().GetHttpURL().substring(0,mMyApplication.getCURCAMERAINFO().GetHttpURL().length()-1) + item.getVideoPrevImagePath());
                                    item.setVideoPath(mMyApplication.getCURCAMERAINFO().GetHttpURL().substring(0,mMyApplication.getCURCAMERAINFO().GetHttpURL().length()-1) + item.getVideoPath());
                                }
                                // 开始读取download信息
                                final List<VideoFile> tmpList = recordList.getData();
                                // A new executor is made on each bind to check the records against
                                // the download database, and shut down once the check is queued.
                                ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
                                // Runs off the bind thread, so the records are shown without
                                // waiting for the per-file network checks.
                                singleThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (VideoFile vf: tmpList
                                        ) {
                                            // The size is asked of the server for each record
                                            // through a GET with a 5-second connect timeout and a
                                            // fixed User-Agent header.
                                            int fileSize = 0;
                                            try {
                                                URL url = new URL(vf.getVideoPath());
                                                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                                                connection.setRequestMethod("GET");
                                                connection.setConnectTimeout(5000);
                                                connection.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
                                                fileSize = connection.getContentLength();
                                                connection.disconnect();
                                                // getContentLength returns -1 when the length is
                                                // unknown; such records, and records whose request
                                                // throws, are not checked against the database.
                                                if (fileSize < 0) {
                                                    Log.d("我的","怎么会_filesize小于0");
                                                    continue;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                continue;
                                            }
                                            try {
                                                // The key joins the full URL with the size as text,
                                                // so a file whose remote size changes maps to a
                                                // different row.
                                                String hashCode = EncrypSHA.getSha(vf.getVideoPath() + fileSize);
                                                SqliteHelper sqliteHelper = new SqliteHelper(getContext());
                                                DownloadInfo downloadInfo = sqliteHelper.queryDownloadInfo(hashCode);
                                                // A stored row whose saved size is below the remote
                                                // size counts as unfinished; the item is tagged
                                                // "download" and passed to the listener from this
                                                // executor thread, not the UI thread.
                                                if(downloadInfo!=null && downloadInfo.getNowFileSize()<fileSize){
                                                    vf.setHashCode(hashCode);
                                                    vf.setDoCode("download");
                                                    mListener.onListFragmentInteraction(vf);
                                                    continue;
                                                }
                                                continue;
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                // shutdown lets the queued check run to completion and then ends
                                // the executor's thread.
                                singleThreadExecutor.shutdown();
                            }
                            // Because found holds the same objects as tmpList, the executor
                            // updates items already shown in this list.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CamVideoList.clear();
                                    CamVideoList.addAll(found);
                                    myLocalFileItemRecyclerViewAdapter = new MyLocalFileItemRecyclerViewAdapter(CamVideoList, mListener,true);
                                    recyclerView.setAdapter(myLocalFileItemRecyclerViewAdapter);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(),"加载数据失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    if (getActivity() != null && mParentFra != null)
                        ((BaseActivity)getActivity()).ResetDoubleClickTime(mParentFra.getToolbar_btnedit());
                    reBindLocker.unlock();
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * 全选/全不选
     * @return
     */
    public  String allSelected(){
        // Toggles between checking and unchecking every item of the active list and returns the
        // label for the next press.
        String btnText = "";
        // Example: a first press with the flag false checks all items, sets the flag true and
        // returns the second label; the next press unchecks them all.
        if(isAllSelected){
            btnText = "全选";
            isAllSelected = false;
            if(IsLocal){
                for (VideoFile vitem: LocalVideoList
                ) {
                    vitem.setCheckedState(isAllSelected);
                }
            }
            else{
                for (VideoFile vitem: CamVideoList
                ) {
                    vitem.setCheckedState(isAllSelected);
                }
            }

        }else{
            isAllSelected = true;
            btnText = "全不选";
            if(IsLocal){
                for (VideoFile vitem: LocalVideoList
                ) {
                    vitem.setCheckedState(isAllSelected);
                }
            }
            else{
                for (VideoFile vitem: CamVideoList
                ) {
                    vitem.setCheckedState(isAllSelected);
                }
            }
        }
        // A list restored with its screen has no adapter until its first bind.
        if (myLocalFileItemRecyclerViewAdapter != null)
            myLocalFileItemRecyclerViewAdapter.notifyDataSetChanged();
        // A null item tells the host that the selection changed without naming an item.
        if (null != mListener) {
            mListener.onListFragmentInteraction(null);
        }
        return btnText;
    }

    /**
     * 重置全选按钮
     */
    public void resetSelectedBtn(){
        // Clears only the flag; items already checked stay checked until a rebind replaces them.
        isAllSelected = false;

    }

    /**
     * 获取选中的item数量
     * @return
     */
    public  int getAllSelectedCount(){
        // Linear count over the active list; an empty list gives 0.
        int count = 0;
        if(IsLocal){
            for (VideoFile vitem: LocalVideoList
            ) {
                if(vitem.isCheckedState())
                     count++;
            }
        }
        else{
            for (VideoFile vitem: CamVideoList
            ) {
                if(vitem.isCheckedState())
                    count++;
            }
        }
        return count;
    }

    /**
     * 获取选择的item
     * @return
     */
    public List<VideoFile> getAllSelectedItem(){
        // Returns a new list of the same item objects, in list order, so changes to them show in
        // the adapter.
        List<VideoFile> tmpList = new ArrayList<>();
        if(IsLocal){
            for (VideoFile vitem: LocalVideoList
            ) {
                if(vitem.isCheckedState())
                    tmpList.add(vitem);
            }
        }
        else{
            for (VideoFile vitem: CamVideoList
            ) {
                if(vitem.isCheckedState())
                    tmpList.add(vitem);
            }
        }
        return tmpList;
    }

    public void refreshVideoFile(String hashCode,int progressNum,int progressMax){
        // Forwards download progress for the item with this hash to the adapter, which must
        // already exist.
        myLocalFileItemRecyclerViewAdapter.refreshVideoFile(hashCode,progressNum,progressMax);
    }

    public void setVideoFileHashCode(String hashCode,String fileUrl,long fileSize){
        // Forwards the hash, URL and size to the adapter, which must exist from an earlier bind.
        myLocalFileItemRecyclerViewAdapter.setVideoFileHashCode(hashCode,fileUrl,fileSize);
    }
}

/*
 * Runs the main screen: a bottom navigation bar switches four pager pages, and an edit-bar overlay
 * lets the local list page act on selected videos through the listener callbacks. At start it
 * looks for an AVC encoder and records the widths it supports, which later decide whether a picked
 * video may play. A "download" action from the list checks the file length on a pooled task, then
 * starts at most one thread per url-and-length key. That thread fills a preallocated file with
 * ranged requests, saves progress in SQLite, and on finishing fetches a preview image and writes
 * an ini file. onResume starts one update check that compares the server's version number with the
 * installed versionCode, then reuses or downloads the APK and installs it only if its signatures
 * match the installed package.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.util.Range;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Prirevia.Prirevia3DPlayer.BottomNavigationTool.BaseFragment;
import com.Prirevia.Prirevia3DPlayer.BottomNavigationTool.BottomNavigationViewHelper;
import com.Prirevia.Prirevia3DPlayer.BottomNavigationTool.ViewPagerAdapter;
import com.Prirevia.Prirevia3DPlayer.DownloadTool.FileUtils;
import com.Prirevia.Prirevia3DPlayer.DownloadTool.MyDownload;
import com.Prirevia.Prirevia3DPlayer.Entity.DownloadInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;
import com.Prirevia.Prirevia3DPlayer.Interfacex.OnFragmentInteractionListener;
import com.Prirevia.Prirevia3DPlayer.Interfacex.OnListFragmentInteractionListener;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.EncrypSHA;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.SqliteHelper;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.TimeHelper;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.google.unity.GoogleUnityActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the fragments and answers their callbacks through the two listener interfaces, so the
 * fragments drive the edit bar, the toolbar, playback and downloads from here.
 */
public class MainActivity2dVR extends BaseActivity
        implements OnFragmentInteractionListener, OnListFragmentInteractionListener {
    public static final int SCANNIN_GREQUEST_CODE = 2;
    Context mContext;
    /**
     * Non-null while an update package is downloading: checkUpdate starts a download only when
     * this is null, and onError sets it back to null so a retry can start a new one.
     */
    MyDownload myDownload;
    /**
     * Set once by the first onResume and never cleared, so the update check runs once per activity
     * instance.
     */
    Thread updateThread;

    private ViewPager viewPager;
    private BottomNavigationView bottomNavigationView;
    /**
     * Bottom menu item checked by the last onPageSelected; null until the first page change.
     */
    private MenuItem menuItem;
    ViewPagerAdapter adapter;

    TextView layout_edit_text;
    RelativeLayout local_edit_layout;

    LinearLayoutCompat my_layout_top;
    LinearLayoutCompat my_layout_bottom_local;
    LinearLayoutCompat my_layout_bottom_cam;

    Button btnexitedit;
    Button btnallselected;
    Button btnlocaldelete;
    Button btncamdelete;
    Button btncamdownload;

    LocalSettingFragment localSettingFragment;
    /**
     * The page at index 2. The buttons, the list callbacks and the download threads all reach the
     * list through it, so setupViewPager must set it before any of them run.
     */
    LocalActivityFragment local_activity_fragment;

    FloatingActionButton floatingActionButton_goto_camcontrol;


    /**
     * True only when the AVC encoder's supported width range found in onCreate includes 2880.
     */
    public boolean support2880 = false;
    /**
     * Set in onCreate only on Lollipop or later; onActivityResult reads it only under the same
     * version check.
     */
    public Range supportWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity2d_vr);
        mContext = this;
        isMainActivity = true;

        layout_edit_text = (TextView) findViewById(R.id.layout_edit_text);
        local_edit_layout = (RelativeLayout) findViewById(R.id.local_edit_layout);
        my_layout_top = (LinearLayoutCompat) findViewById(R.id.my_layoutTop);
        my_layout_bottom_local = (LinearLayoutCompat) findViewById(R.id.my_layout_bottom_local);
        my_layout_bottom_cam = (LinearLayoutCompat) findViewById(R.id.my_layout_bottom_cam);

        btnexitedit = (Button) findViewById(R.id.btnexitedit);
        btnlocaldelete = (Button) findViewById(R.id.btndelete_local);
        btncamdelete = (Button) findViewById(R.id.btndelete_cam);
        btncamdownload = (Button) findViewById(R.id.btndownload_cam);


        floatingActionButton_goto_camcontrol = (FloatingActionButton) findViewById(R.id.floatingActionButton_goto_camcontrol);
        floatingActionButton_goto_camcontrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCamControl = new Intent();
                intentCamControl.setClass(mContext,CamControlActivity.class);
                // With CLEAR_TOP, an instance of CamControlActivity already in the task is brought
                // forward and the activities above it are closed, so a second copy is not stacked.
                intentCamControl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity2dVR.this.startActivity(intentCamControl);
            }
        });


        // Both delete buttons call the same fragment method. The flag is true for the local bar
        // and false for the camera bar, and that flag is all that tells them apart.
        btnlocaldelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                local_activity_fragment.deleteVideoFile(true);
            }
        });

        btncamdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                local_activity_fragment.deleteVideoFile(false);
            }
        });
        btncamdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                local_activity_fragment.downloadVideoFile();
            }
        });

        // Leaving edit mode also puts the select-all button back to its starting label.
        btnexitedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                local_activity_fragment.exitEdit();
                btnallselected.setText("全选");
            }
        });
        // This button is looked up after the exit-edit listener that uses it, but that listener
        // only reads it when clicked, and by then it is set.
        btnallselected = (Button) findViewById(R.id.btnallselected);
        btnallselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's allSelected return value becomes the new label, so the fragment
                // decides which label comes next.
                btnallselected.setText(local_activity_fragment.allSelected());
            }
        });

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Menu ids map to pager indexes 0 to 3 in the order setupViewPager adds
                        // the pages. Each time the local tab is chosen, it also asks the fragment
                        // to run onStartEx.
                        switch (item.getItemId()) {
                            case R.id.bnm_main:
                                viewPager.setCurrentItem(0);
                                break;
                            case R.id.bnm_qzone:
                                viewPager.setCurrentItem(1);
                                break;
                            case R.id.bnm_local:
                                viewPager.setCurrentItem(2);
                                local_activity_fragment.onStartEx();
                                break;
                            case R.id.bnm_settings:
                                viewPager.setCurrentItem(3);
                                break;
                            default:
                                break;
                        }
                        // Returning false stops the navigation view from marking the tapped item
                        // itself; onPageSelected checks the item once the pager has really changed
                        // page.
                        return false;
                    }
                });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previous item; before the first page change, item 0 is taken to be
                // the checked one.
                if (menuItem != null) {
                    menuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                // Relies on the menu items being in page order, so page 2 checks the third menu
                // item.
                menuItem = bottomNavigationView.getMenu().getItem(position);
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Must run before showEditbar and before any click, because it sets the fragment
        // references that the listeners use.
        setupViewPager(viewPager);

        // The edit overlay starts hidden.
        showEditbar(false, 0);
        //判断是否支持2880
        int numCodecs = MediaCodecList.getCodecCount();

        // Stops at the first codec that is an encoder and lists "video/avc"; decoders are skipped,
        // so the width range found below belongs to that encoder.
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            boolean found = false;
            // The inner loop ends at the first matching type string.
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equals("video/avc")) {
                    System.out.println("found");
                    found = true;
                }
            }
            if (!found)
                continue;
            codecInfo = info;
        }

        Log.e("AvcEncoder", "Found " + codecInfo.getName() + " supporting " + "video/avc");
        // Capabilities are read for the AVC type of the encoder that was found, not for any
        // decoder.
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
        // getVideoCapabilities needs API 21. Below it neither field is set, so support2880 stays
        // false and supportWidth stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo.VideoCapabilities videoCap = capabilities.getVideoCapabilities();
            videoCap.getSupportedHeights();
            supportWidth = videoCap.getSupportedWidths();
            // Range.contains includes both ends. For a range of 176 to 4096, for example, 2880
            // lies inside and support2880 becomes true.
            if (supportWidth.contains(2880))
                support2880 = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    }
                }
            });
        }
    }

    /**
     * Fills the adapter in a fixed order, so the fragment fields match the pager pages that were
     * actually shown.
     */
    private void setupViewPager(ViewPager viewPager) {
        MainActivityEXFragment mainFragment=new MainActivityEXFragment();
        adapter.addFragment(mainFragment);
        // Page 1 is a plain BaseFragment that shows only a fixed text.
        adapter.addFragment(BaseFragment.newInstance("敬请期待...", null));

        // A fresh list fragment is made here, but the loop below swaps in a restored one when the
        // fragment manager already holds one.
        local_activity_fragment = LocalActivityFragment.newInstance("abc", "xyz");
        // A recreated activity gets its restored page back from the pager, not this new one.
        for (Fragment restored : getSupportFragmentManager().getFragments())
            if (restored instanceof LocalActivityFragment) local_activity_fragment = (LocalActivityFragment) restored;
        adapter.addFragment(local_activity_fragment);

        // The settings page is added last, so it is page 3.
        localSettingFragment = LocalSettingFragment.newInstance("", "");
        adapter.addFragment(localSettingFragment);

        // The order of the addFragment calls fixes pages 0 to 3 used by the navigation switch. A
        // limit of 3 on each side keeps all four pages alive, so the stored fragment references
        // stay attached (the local page's one is the restored page after a recreation).
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    //遵循接口
    public void onFragmentInteraction(Uri uri) {
        // Only logs the interaction uri; nothing else reacts to it.
        Log.d("点击了！！：", uri.toString());
    }

    /**
     * True shows the navigation bar. False makes it INVISIBLE, which keeps its space in the layout
     * so the overlay bars sized from it still line up.
     */
    @Override
    public void showToolbar(boolean hideorshow) {
        if (hideorshow) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Type 0 picks the local bottom bar and any other value picks the camera bar. Hiding only
     * hides the outer layout, so the inner choice stays until the next show.
     */
    @Override
    public void showEditbar(boolean hideorshow, int type) {
        if (hideorshow) {
            local_edit_layout.setVisibility(View.VISIBLE);
            if (type == 0) {
                my_layout_bottom_local.setVisibility(View.VISIBLE);
                my_layout_bottom_cam.setVisibility(View.GONE);
            } else {
                my_layout_bottom_cam.setVisibility(View.VISIBLE);
                my_layout_bottom_local.setVisibility(View.GONE);
            }

        } else {
            local_edit_layout.setVisibility(View.INVISIBLE);
        }
    }

    //在顶部下方弹出，遮住原本页面
    @Override
    public void editEditbarHeight(int topheight, String titletext) {
        // The caller sets the top strip's height. Both bottom bars take the navigation bar's
        // current height so they cover it exactly; that height is 0 if this runs before the first
        // layout pass.
        ViewGroup.LayoutParams params = my_layout_top.getLayoutParams();
        params.height = topheight;
        my_layout_top.setLayoutParams(params);

        params = my_layout_bottom_local.getLayoutParams();
        params.height = bottomNavigationView.getHeight();
        my_layout_bottom_local.setLayoutParams(params);
        params = my_layout_bottom_cam.getLayoutParams();
        params.height = bottomNavigationView.getHeight();
        my_layout_bottom_cam.setLayoutParams(params);
        layout_edit_text.setText(titletext);
    }

    /**
     * Request code 67 is the one onActivityResult checks for a picked video.
     */
    private void chooseVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 67);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 67 is handled here; a cancelled pick or any other
        // request goes straight to super.
        if (requestCode == 67 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Log.e("我的路径", "v_path=" + uri.toString());
            String url = "";
            try {
                url = getPath(mContext, uri);
                url = "file://" + url;
            } catch (Exception e) {
                e.printStackTrace();
                ShowErr(e);
                return;
            }


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The width is read from the content uri the picker returned, not from the
                // resolved path.
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(mContext, uri);
                String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                try {
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The chosen video's width must lie inside the encoder width range found in
                // onCreate. Otherwise (or with no width at all) a toast is shown and nothing plays.
                // Below Lollipop no width check is made.
                if (width != null && supportWidth.contains(Integer.parseInt(width))) {
                    //允许播放
                } else {
                    Toast.makeText(MainActivity2dVR.this, "不支持的视频分辨率！", Toast.LENGTH_SHORT).show();
                    return;
                }

            }


            doPlay(url);

        }
        // super is called for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reads the whole response body and joins the lines with no separator, which is harmless for
     * JSON. On any failure it returns whatever was read, usually "". The connection is closed in
     * finally. This is blocking network I/O, so callers run it off the UI thread.
     */
    @Override
    public String getJsonData(String urlStr) {
        String jsonData = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // The reader uses the platform default charset.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            BufferedReader br = new BufferedReader(in);
            String inputLine = null;
            while ((inputLine = br.readLine()) != null) {
                jsonData += inputLine;
            }
            in.close();
            return jsonData;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return jsonData;
    }

    //local文件列表中动作
    @Override
    public void onListFragmentInteraction(final VideoFile item) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so the selected count
        // in the exit button updates whatever thread calls in. It runs before the null check, so a
        // null item still refreshes the count.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnexitedit.setText(String.format("选择(%s)", local_activity_fragment.getAllSelectedCount()));
            }
        });
        if (item != null) {
            if (item.getDoCode() == null)
                return;

            // The fragment's doCode string picks the action. "download" marks the item's upload
            // state as 1 and clears the code, so a repeat callback for the same item does not
            // start it again. "playvideo" plays the path directly. "openfile" opens the system
            // picker.
            switch (item.getDoCode()) {
                case "download":
                    item.setUploadState(1);
                    // The video length goes in as a string and ends up in the ini file written
                    // when the download completes.
                    AddDownLoadThread(item.getVideoPath(), "" + item.getVideoLength(), item.getVideoPrevImagePath());
                    item.setDoCode("");
                    break;
                case "playvideo":
                    doPlay(item.getVideoPath());
                    break;
                case "openfile":
                    chooseVideo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps each download key to its running thread; an entry exists only while that thread runs.
     */
    static Map<String, Thread> DownLoadThreadList = new HashMap<String, Thread>();
    Lock threadLock = new ReentrantLock();

    /**
     * Each call makes a new cached pool, so the length check runs off the calling thread.
     * getContentLength returns -1 when the length is unknown or larger than Integer.MAX_VALUE, so
     * such files are refused here with a message.
     */
    public void AddDownLoadThread(final String fileUrl, final String fileTime, final String imageUrl) {
        ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        cachedThreadPool.execute(new Runnable() {
            public void run() {
                URL url = null;
                int _filesize = 0;
                try {
                    url = new URL(fileUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");//使用GET方法获取,文件服务器支持 Range参数
                    connection.setConnectTimeout(5000);
                    connection.setRequestProperty(
                            "User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");

                    _filesize = connection.getContentLength();
                    connection.disconnect();
                    if (_filesize <= 0) {
                        ShowMsg("分析视频文件长度失败,无法进行下载");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the check threw, _filesize is still 0 and no download starts.
                if (_filesize > 0) {
                    // The lock makes the containsKey check and the put one step, so two requests
                    // for the same key start only one download thread. A key leaves the map when
                    // its thread ends, so a later request for that key downloads it again.
                    threadLock.lock();
                    String hashCode = EncrypSHA.getSha(fileUrl + _filesize);
                    // The fragment learns the key before the thread starts, so progress updates
                    // sent under that key can find its row.
                    local_activity_fragment.setVideoFileHashCode(hashCode, fileUrl, _filesize);
                    // Every file for a download lives in this directory, named by the key plus
                    // .mp4, .jpg or .ini.
                    final String localPath = ((MyApplication) getApplication()).getOUT_SD_Path();
                    final long fileSize = _filesize;

                    if (!DownLoadThreadList.containsKey(hashCode)) {
                        final String finalhashCode = hashCode;
                        Thread tmpT = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SingleThread(fileUrl, localPath, finalhashCode, fileSize,fileTime,imageUrl);
                                // The entry is removed under the same lock once SingleThread
                                // returns, whether the download finished or gave up.
                                threadLock.lock();
                                DownLoadThreadList.remove(finalhashCode);
                                threadLock.unlock();
                            }
                        });
                        DownLoadThreadList.put(hashCode, tmpT);
                        tmpT.start();
                    }
                    threadLock.unlock();
                }
            }
        });
    }

    /**
     * Runs on the per-key thread and works with the length it reads again from the server here. It
     * returns only on a failed length check, on completion, or after a pass that reached the full
     * length.
     */
    public void SingleThread(String fileUrl, String localPath, String hashCode, long fileSize, String fileTime,String imageUrl) {
        URL url = null;
        int _filesize = 0;
        try {
            url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");//使用GET方法获取,文件服务器支持 Range参数
            connection.setConnectTimeout(5000);
            connection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");

            _filesize = connection.getContentLength();
            connection.disconnect();
            if (_filesize <= 0) {
                ShowMsg("分析视频文件长度失败,无法进行下载");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsg("分析视频文件长度失败,无法进行下载");
            return;
        }

        ShowMsg("开始下载");
        // The file is named by the key, so a later request for the same url and length writes into
        // the same partial file.
        File file = new File(localPath + hashCode + ".mp4");
        final boolean isExists = file.exists();
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            // Only a new file is sized to the full length, so an existing partial file keeps the
            // bytes already written.
            if (!isExists) {
                randomAccessFile.setLength(_filesize);
            }
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SqliteHelper sqliteHelper = new SqliteHelper(getApplicationContext());
        sqliteHelper.addDownload(hashCode, fileUrl, _filesize,fileTime,imageUrl);

        boolean noBreak = true;
        while (noBreak) {
            // Each pass starts from the position saved in SQLite. A negative value or one at or
            // past the length counts as done: with a length of 1000 and 1000 saved, completion
            // runs with no request.
            long seekBegin = sqliteHelper.queryDownloadInfo(hashCode).getNowFileSize();
            if (seekBegin < 0 || seekBegin >= _filesize) {
                //下载完毕后回调
                doRefreshProgressBar(hashCode, (int) seekBegin, _filesize);
                doDownloadComplete(fileUrl, localPath, hashCode,imageUrl);
                ShowMsg("有新的视频文件下载完成.");
                break;
            }

            randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "rw");
                // Seeking to the saved position puts the ranged bytes at their own offsets in the
                // file.
                randomAccessFile.seek(seekBegin);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // one ranged request per pass; on failure the next pass resumes from the saved position
            // after a pause
            InputStream is = null;
            try {
                // A 10240-byte buffer and a save every 200 reads mean at most 2,048,000 bytes are
                // written between saved positions, and a failed pass downloads no more than that
                // again.
                byte[] buf = new byte[1024 * 10];
                HttpURLConnection connectiond = (HttpURLConnection) url.openConnection();

                connectiond.setRequestMethod("GET");
                connectiond.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.102 Safari/537.36");
                // The Range end is inclusive: from 4096 with a length of 10000, the header is
                // "bytes=4096-9999".
                connectiond.setRequestProperty("Range", "bytes=" + seekBegin + "-" + (_filesize - 1));
                //连接之后
                is = connectiond.getInputStream();
                int _count = 0;
                boolean downloading = true;
                int len = 0;
                while ((len = is.read(buf)) != -1 && downloading) {
                    // Each chunk is written at the current offset, and the position advances by
                    // the bytes actually read.
                    randomAccessFile.write(buf, 0, len);
                    seekBegin += len;
                    _count++;
                    if (_count >= 200) {
                        sqliteHelper.updateDownload(hashCode, seekBegin);
                        _count = 0;
                        doRefreshProgressBar(hashCode, (int) seekBegin, _filesize);
                    }
                    //接近文件长度完了！！！
                    if (seekBegin >= _filesize) {
                        // Reaching the full length ends the outer loop after this pass, and
                        // completion runs without reading the saved position again.
                        doRefreshProgressBar(hashCode, (int) seekBegin, _filesize);
                        noBreak = false;
                        //下载完毕后回调哦！！
                        doDownloadComplete(fileUrl, localPath, hashCode,imageUrl);
                    }
                }
            } catch (IOException e) {
                // After an I/O error the thread waits 2 s, then the outer loop resumes from the
                // last saved position. A stream that ends early without error also resumes from
                // there on the next pass.
                e.printStackTrace();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } finally {
                // Both streams are closed on every pass, so each pass opens the file again and
                // seeks afresh.
                try {
                    if (is != null) is.close();
                    if (randomAccessFile != null) randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from the download thread with the position cast to int, which holds because
     * getContentLength already limits the length to int.
     */
    private void doRefreshProgressBar(final String hashCode, final int progressNum, final int progressMax) {
        local_activity_fragment.refreshVideoFile(hashCode, progressNum, progressMax);
    }



    @SneakyThrows
    private void doDownloadComplete(String fileUrl, String localPath, String hashCode,String imageUrl) {
        String imageLocal = localPath + hashCode + ".jpg";

        if (fileUrl.toLowerCase().trim().endsWith(".mp4")) {
            //我们需要额外下载预览图片的哦
            URL url = null;
            try {
                url = new URL(imageUrl);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    int code = conn.getResponseCode();
                    // Only a 200 response writes the image; any other status leaves no .jpg.
                    if (code == HttpURLConnection.HTTP_OK) {
                        System.out.println("连接成功...");
                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            is = conn.getInputStream();
                            os = new FileOutputStream(imageLocal);
                            byte[] b = new byte[1024];
                            int num = 0;
                            while ((num = is.read(b)) != -1) {
                                os.write(b, 0, num);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            is.close();
                            os.close();
                        }
                    } else {
                        System.out.println("网络连接异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    conn.disconnect();
                    System.out.println("文件下载完成...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //那么下载完成后才调用SqlHelper
            File f = new File(imageLocal);
            // The ini file and the database updates happen only when the .jpg exists, so a failed
            // image download leaves the download row in place.
            if (f.exists()) {
                String iniPath = localPath + hashCode + ".ini";
                SqliteHelper sh = new SqliteHelper(getApplicationContext());
                DownloadInfo downloadInfo = sh.queryDownloadInfo(hashCode);
                IniFile inifile = new IniFile(new File(iniPath));
                inifile.set("hello", "VideoPath", localPath + hashCode + ".mp4");
                inifile.set("hello", "FileSize", downloadInfo.getFileSize());
                inifile.set("hello", "VideoPrevImagePath", "file:///" + imageLocal);
                inifile.set("hello", "VideoLength", downloadInfo.getFileTime());
                inifile.save();
                // The row is set to the full size and then deleted, so the list no longer treats
                // this key as an open download.
                sh.updateDownload(hashCode, downloadInfo.getFileSize());
                ShowMsg("有新的视频文件下载完成.");
                sh.deleteDownload(hashCode);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The check runs only on the first resume of this instance.
        if (updateThread==null) {
            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkUpdate();
                    }catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            updateThread.start();
        }
    }

    /**
     * The server base comes from the system property "prirevia.update.server", with a built-in
     * default. The "data" field is compared with the installed versionCode, and only a larger
     * number starts an upgrade.
     */
    void checkUpdate() throws JSONException, PackageManager.NameNotFoundException {
        String jsonStr = getJsonData(System.getProperty("prirevia.update.server", "http://203.0.113.10:10898") + "/VideoSver.ashx?action=GetAppVersion");
        JSONObject data = null;
        try {
            data = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data != null) {
            // getInt throws JSONException when "data" is missing or not a number; the caller's
            // catch only prints it.
            int appV = data.getInt("data");
            int curAppV = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (appV > curAppV) {
                ShowMsg("发现新版本,请升级");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowLoading("升级中,请稍候...");
                    }
                });

                final String urlstr = System.getProperty("prirevia.update.server", "http://203.0.113.10:10898") + "/upload/app.apk";
                // The file name carries the server version, so version 42 gives
                // "playerUpdate42.apk" and a package saved for another version is not reused.
                final String fileName = String.format("playerUpdate%s.apk",appV);
                int _filesize=0;
                // Any exception while checking a saved package is ignored, and the code falls
                // through to a fresh download.
                try {
                    FileUtils fileUtils = new FileUtils();
                    File apkFile=new File(fileUtils.getFilePath(fileName));
                    if (apkFile.exists()){
                        URL url = null;
                        try {
                            url = new URL(urlstr);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");//使用GET方法获取,文件服务器支持 Range参数
                            connection.setConnectTimeout(5000);
                            connection.setRequestProperty(
                                    "User-Agent",
                                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");

                            _filesize = connection.getContentLength();
                            // Only a negative length means the server has no package; a check that
                            // throws leaves _filesize at 0.
                            if (_filesize <0) {
                                ShowMsg("服务器没有对应的升级包");
                                HideLoading();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A saved file is installed only when its length equals the server's
                        // length; installAPK still checks its signature first.
                        if (_filesize==apkFile.length()) {
                            installAPK(apkFile);
                            return;
                        }
                    }
                }catch (Exception err){

                }



                // The null check stops a second check from starting a download while one is
                // already running.
                if (myDownload==null) {
                    myDownload = new MyDownload();
                    myDownload.downLoad(urlstr, fileName, new MyDownload.OnDownloadCallback() {
                        @Override
                        public void onError(Exception e) {
                            // On error the download is dropped. A single-thread executor then
                            // waits 2 s and runs checkUpdate again, which starts a new download;
                            // shutdown lets that one queued task finish and then frees the thread.
                            myDownload.stop();
                            myDownload=null;
                            ShowLoading("下载升级包失败");
                            ExecutorService singleThreadPool= Executors.newSingleThreadExecutor();
                            singleThreadPool.execute(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        ShowLoading("重新下载安装包");
                                        checkUpdate();
                                    } catch (Exception e) {
                                        ShowErr(e);
                                    }
                                }
                            });
                            singleThreadPool.shutdown();
                        }

                        @Override
                        public void onFinish(String filepath) {
                            // The finished package goes to the installer, and this activity
                            // closes.
                            installAPK(new File(filepath));
                            MainActivity2dVR.this.finish();
                        }

                        @Override
                        public void onUpdate(long progress, long filesize) {
                            // Shows the downloaded and total sizes, both formatted by TimeHelper.
                            ShowLoadingUpdateText(String.format("正在下载...\n(%s/%s)",
                                    TimeHelper.convertFileSize(progress), TimeHelper.convertFileSize(filesize)
                            ));
                        }
                    });
                }
            }
        } else {
            // If the response does not parse as JSON, wait 3 s and try again on a new thread, so
            // that a long outage does not deepen this thread's stack.
            ShowMsg("检测到网络连接失败，稍候重试");
            // This runs on the update thread, so the 3 s wait does not block the UI.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkUpdate();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Does nothing when the file is missing. A file that fails the signature check is deleted, so
     * the next check downloads it again instead of reusing it.
     */
    protected void installAPK(File file) {

        if (file.exists()) {
            if (!hasMatchingSignature(file)) {
                ShowMsg("升级包校验失败");
                file.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file://" + file.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Rejects an archive that cannot be parsed, has no signatures or names another package.
     * Arrays.equals then compares both signer arrays in order, element by element, and a lookup
     * failure also returns false.
     */
    private boolean hasMatchingSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Waits 1.5 s on a background thread, then quits the Unity player on the UI thread. The
     * context must be a GoogleUnityActivity, and that cast runs inside the posted runnable,
     * outside this try block.
     */
    @Override
    public void returnD(final Context context) {
        //退出
        try{
            Log.e("你大爷的","我在执行退出！！！！！");
            Thread t=new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {

                    }
                    MainActivity2dVR.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((GoogleUnityActivity)context).getUnityPlayer().quit();
                        }
                    });
                }
            });
            t.start();
        }catch (Exception e){
            Log.e("你大爷的",e.toString());
        }
    }
}

/*
 * Runs the app's main screen: a five-page ViewPager driven by a bottom navigation bar, plus entry
 * points that pass a stream address to doPlay. That address comes from a typed URL, a QR scan
 * result, a live-list entry or a local video path. Menu taps move the pager, and page changes
 * check the matching menu item in onPageSelected, so the two stay in step. Fragments report clicks
 * through the listener interfaces implemented here and resize or hide the bottom bars through
 * showToolbar and editEditbarHeight. setupViewPager fills the shared adapter in onCreate, and the
 * tap handlers later fetch fragments from it by index.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.BottomNavigationTool.BottomNavigationViewHelper;
import com.Prirevia.Prirevia3DPlayer.BottomNavigationTool.ViewPagerAdapter;
import com.Prirevia.Prirevia3DPlayer.Entity.LiveNavigationEntity;
import com.Prirevia.Prirevia3DPlayer.Entity.LocalVideoEntity;
import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;
import com.Prirevia.Prirevia3DPlayer.Interfacex.OnFragmentInteractionListener;
import com.Prirevia.Prirevia3DPlayer.Interfacex.OnListFragmentInteractionListener;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivityEXNew extends BaseActivity
        implements OnFragmentInteractionListener, OnListFragmentInteractionListener, LiveNavigationFragment.OnListFragmentInteractionListener, LocalVideoFragment.OnListFragmentInteractionListener {

    /**
     * Request code for the scanner activity; onActivityResult matches on it to pick up the scanned
     * text.
     */
    private static final int SCANNIN_GREQUEST_CODE = 2;
    /**
     * Shared between setupViewPager, which fills it, and the menu handler, which reads fragments
     * back from it by index.
     */
    ViewPagerAdapter adapter;
    TextView layout_edit_text;
    LinearLayoutCompat my_layout_top;
    LinearLayoutCompat my_layout_bottom_local;
    LinearLayoutCompat my_layout_bottom_cam;
    private BottomNavigationView bottomNavigationView;
    private ViewPager viewPager;
    /**
     * Menu item checked for the current page; it stays null until the first page change, when item
     * 0 is unchecked instead.
     */
    private MenuItem menuItem;
    /**
     * Never assigned in the code shown.
     */
    LocalActivityFragment local_activity_fragment;
    /**
     * Assigned in setupViewPager; case R.id.bnm_bendi uses a local of the same name instead.
     */
    LocalVideoFragment localVideoFragment;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_exnew);
        // Kept so the anonymous listeners below can build dialogs with this activity as their
        // context.
        mContext = this;
        layout_edit_text = (TextView) findViewById(R.id.layout_edit_text);
        my_layout_top = (LinearLayoutCompat) findViewById(R.id.my_layoutTop);
        my_layout_bottom_local = (LinearLayoutCompat) findViewById(R.id.my_layout_bottom_local);
        my_layout_bottom_cam = (LinearLayoutCompat) findViewById(R.id.my_layout_bottom_cam);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Called before the listener is attached, so the bar is already set up when taps arrive.
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        // Menu taps either switch the pager page or open a separate entry point
                        // (dialog or scanner) without changing the page.
                        switch (item.getItemId()) {
                            case R.id.bnm_jingxuan:
                                viewPager.setCurrentItem(0);
                                break;
                            case R.id.bnm_zhibodaohang:
                                viewPager.setCurrentItem(1);
                                // The cast relies on setupViewPager having added a
                                // LiveNavigationFragment as the second page; reBindData then
                                // refreshes that list each time the tab is chosen.
                                LiveNavigationFragment liveNavigationFragment = (LiveNavigationFragment) adapter.getItem(1);
                                liveNavigationFragment.reBindData();
                                break;
                            case R.id.bnm_bofangchuanliu:
                                LayoutInflater inflater = getLayoutInflater();
                                // The dialog layout holds the EditText read by the positive button
                                // below.
                                final View layoutDialog = inflater.inflate(R.layout.dialog_openurl, (ViewGroup) findViewById(R.id.dialog_openurl));

                                new AlertDialog.Builder(mContext)
                                        .setTitle("播放流媒体").setView(layoutDialog)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Whatever is typed, including an empty string, goes
                                                // straight to doPlay; the cancel button has no
                                                // listener and only closes the dialog.
                                                String _url = ((EditText) layoutDialog.findViewById(R.id.openurl_strtr)).getText().toString();
                                                doPlay(_url);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                                break;
                            case R.id.bnm_saomachuanliu:
                                // 启动二维码扫描界面
                                Intent intent = new Intent();
                                intent.setClass(MainActivityEXNew.this, MipcaActivityCapture.class);
                                // The scanner's answer returns through onActivityResult with
                                // SCANNIN_GREQUEST_CODE.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                                break;
                            case R.id.bnm_bendi:
                                viewPager.setCurrentItem(4);
                                // Index 4 is the LocalVideoFragment that setupViewPager adds last.
                                LocalVideoFragment localVideoFragment=(LocalVideoFragment)adapter.getItem(4);
                                localVideoFragment.reBindData();
                                break;
                            default:
                                break;

                        }
                        // Returning false means the bar does not mark the tapped item itself; the
                        // checked state is set only in onPageSelected, so dialog and scanner taps
                        // leave the current tab checked.
                        return false;
                    }
                });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previous item, or item 0 on the first change, then checks the menu
                // item at the same index as the new page; this assumes the menu has at least as
                // many items as there are pages.
                if (menuItem != null) {
                    menuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                menuItem = bottomNavigationView.getMenu().getItem(position);
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setupViewPager(viewPager);
        showEditbar(false, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 67) && (resultCode == RESULT_OK)) {
            Uri uri = data.getData();
            Log.e("我的路径", "v_path=" + uri.toString());
            try {
                String url = getPath(mContext, uri);
                String urlpath = "file://" + url;
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(mContext, uri);
                String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            }
        }

        // The scanner returns its text under the "result" extra, which is played just like a typed
        // URL.
        if ((requestCode == SCANNIN_GREQUEST_CODE) && (resultCode == RESULT_OK)) {
            Bundle bundle = data.getExtras();
            String _url = bundle.getString("result");
            doPlay(_url);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds five pages in order: 0 main, 1 live navigation, 2 KongItemFragment, 3 a second
     * LiveNavigationFragment, 4 local videos. The menu handler's indexes 0, 1 and 4 depend on this
     * order.
     */
    private void setupViewPager(ViewPager viewPager) {


        MainActivityEXFragment mainFragment = new MainActivityEXFragment();
        adapter.addFragment(mainFragment);

        LiveNavigationFragment liveNavigationFragment = LiveNavigationFragment.newInstance();
        adapter.addFragment(liveNavigationFragment);
        KongItemFragment kongItemFragment = KongItemFragment.newInstance(1);
        adapter.addFragment(kongItemFragment);
        LiveNavigationFragment liveNavigationFragment2 = LiveNavigationFragment.newInstance();
        adapter.addFragment(liveNavigationFragment2);

        localVideoFragment = LocalVideoFragment.newInstance();
        adapter.addFragment(localVideoFragment);


        viewPager.setAdapter(adapter);
        // With a limit of 3, most of the five pages stay alive at once; from page 0, pages 1 to 3
        // are kept and only page 4 may be destroyed.
        viewPager.setOffscreenPageLimit(3);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.d("点击了！！：", uri.toString());

    }

    @Override
    public void showToolbar(boolean hideorshow) {
        // INVISIBLE hides the bar but keeps its space in the layout, so the pager does not resize.
        if (hideorshow) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showEditbar(boolean hideorshow, int type) {

    }

    /**
     * Sets the top bar to the height a fragment asks for and sizes both bottom bars to the
     * navigation bar's current height. Before the bar has been laid out, getHeight returns 0 and
     * the bottom bars collapse.
     */
    @Override

    public void editEditbarHeight(int topheight, String titletext) {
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

    @Override
    public void onListFragmentInteraction(VideoFile item) {
        if (item != null) {
            Log.d("点击了列表！！：", item.getVideoPath());
            // Only the "download" code changes state, by setting the item's upload state to 1; all
            // other codes are only logged.
            switch (item.getDoCode()) {
                case "download":
                    item.setUploadState(1);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Handles live-list clicks by the item's code and returns true only when a like was counted,
     * so the caller can refresh the row.
     */
    @Override
    public boolean onListFragmentInteraction(LiveNavigationEntity item) {
        boolean r = false;
        if (item != null) {
            // Each call gets its own pool, so the network call keeps running on a pool thread
            // after this method returns.
            ExecutorService threadPool = Executors.newFixedThreadPool(5);

            switch (item.getCode()) {
                // Reports the viewer to the server in the background and starts playback at once,
                // without waiting for the request.
                case "播放":
                    threadPool.execute(new Runnable() {
                        public void run() {
                            getJsonData("http://api.vendor.example/api/appapi/UpdateOnLineNumber?value=1&userId=" + item.getID());
                        }
                    });
                    doPlay(item.getUserLive().getLiveAddress());
                    break;
                case "点赞":
                    // The key joins 点赞 with the item ID, so each live item gets its own 5000 ms
                    // check and likes on different items do not block each other.
                    if (CheckDoubleClick(String.format("点赞%s", item.getID()), 5000)) {
                        // The like count is stored as a string and bumped locally before the
                        // server call, for example "41" becomes "42". A count that is not numeric
                        // throws NumberFormatException.
                        item.getUserLive().setLikeNumber("" + (Integer.parseInt(item.getUserLive().getLikeNumber()) + 1));
                        threadPool.execute(new Runnable() {
                            public void run() {
                                getJsonData("http://api.vendor.example/api/appapi/AddUserLiveLikeNumber?userId=" + item.getID());
                            }
                        });
                        r = true;
                        ShowMsg("点赞成功");
                    } else
                        ShowMsg("5秒之内只能点击一次");

                    break;
                default:
                    break;
            }
            // shutdown stops new tasks but lets the queued request finish, and the pool's threads
            // end after that.
            threadPool.shutdown();
        }
        return r;
    }

    @Override
    public void onListFragmentInteraction(LocalVideoEntity item) {
        doPlay("file://" + item.getVideoPath());
    }
}

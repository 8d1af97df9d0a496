/*
 * Checks the application start and the main screen of MainActivity2dVR under Robolectric: the
 * settings file and cache paths, the four pages and bottom navigation, the update check against a
 * local server, the featured VR list, opening a picked video, and the hand-off from GVRActivity to
 * the Unity activities. Unity is watched through the static UnityPlayer.currentActivity and the
 * sentMessages list, both reset before each test because they outlive it, and messages are read
 * from a copy taken under the list's lock. Each test builds its own activity with open(), and the
 * update server reports version 1 unless a test restarts it.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.BottomNavigationTool.ViewPagerAdapter;
import com.Prirevia.Prirevia3DPlayer.DownloadTool.FileUtils;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.UpdateStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen (MainActivity2dVR) and VR playback. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The intent extra key under which every play request passes the video path to GVRActivity.
     */
    private static final String PLAY_EXTRA = "你能收到不";
    private UpdateStandIn mUpdate;

    @Before
    public void setUp() throws Exception {
        // Version 1 matches the app, so the check finds nothing newer.
        mUpdate = UpdateStandIn.start(UpdateStandIn.PORT, 1, null);
        UnityPlayer.currentActivity = null;
        // Other threads may add messages, so the list is cleared under its own lock.
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
    }

    @After
    public void tearDown() {
        if (mUpdate != null) mUpdate.stop();
        UnityPlayer.currentActivity = null;
    }

    private static MainActivity2dVR open() {
        return Robolectric.buildActivity(MainActivity2dVR.class).setup().get();
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    private static List<String> messages() {
        synchronized (UnityPlayer.sentMessages) {
            // A copy taken under the lock lets assertions run while background threads keep adding
            // messages.
            return new ArrayList<>(UnityPlayer.sentMessages);
        }
    }

    @Test
    public void appStart() throws Exception {
        MyApplication app = app();
        // The default cache path is the app's external Documents folder with a trailing slash.
        String in = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/";
        File ini = new File(app.getFilesDir(), "setting.ini");
        // first run: the default path is written
        List<String> lines = Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8);
        assertEquals("[setting]", lines.get(0));
        assertEquals("cachepath=" + in, lines.get(1));
        assertEquals(in, app.getIN_SD_Path());
        assertTrue(Fresco.hasBeenInitialized());
        // a later run reads the saved path back (UTF-8) into both paths
        String saved = in + "缓存/";
        Files.write(ini.toPath(), ("[setting]\ncachepath=" + saved + "\n").getBytes(StandardCharsets.UTF_8));
        // Rerunning onCreate reads setting.ini again; the non-ASCII folder name checks that the
        // file is read as UTF-8 and that both the IN and OUT paths take it.
        app.onCreate(); // the same start again (HostApplication's device part runs twice: harmless)
        assertEquals(saved, app.getIN_SD_Path());
        assertEquals(saved, app.getOUT_SD_Path());

        MainActivity2dVR activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        ViewPagerAdapter pages = (ViewPagerAdapter) pager.getAdapter();
        // Four pages, where page 1 is a placeholder that shows base_fragment_text.
        assertEquals(4, pages.getCount());
        assertTrue(pages.getItem(0) instanceof MainActivityEXFragment);
        assertTrue(pages.getItem(2) instanceof LocalActivityFragment);
        assertTrue(pages.getItem(3) instanceof LocalSettingFragment);
        TextView soon = (TextView) activity.findViewById(R.id.base_fragment_text);
        assertEquals("敬请期待...", soon.getText().toString());
        assertEquals(4, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingActionButton_goto_camcontrol).getVisibility());
        // The update check must have ended before the absence of a download means anything.
        Host.waitFor("the update check", 5, () -> !activity.updateThread.isAlive());
        assertNull(activity.myDownload); // same version: no download
        assertFalse(Host.toasts().contains("java.lang.Exception: 测试消息"));
        // The settings page shows the path read from setting.ini.
        assertEquals(saved, ((TextView) activity.findViewById(R.id.local_setting_sd_path)).getText().toString());
    }

    @Test
    public void tabNavigation() throws Exception {
        MainActivity2dVR activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        BottomNavigationView nav = (BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
        ViewGroup items = (ViewGroup) nav.getChildAt(0);
        // In the order 3, 1, 2, each tap must move the pager to that page and leave exactly that
        // menu item checked.
        for (int tab : new int[]{3, 1, 2}) {
            items.getChildAt(tab).performClick();
            Host.waitFor("page " + tab, 5, () -> pager.getCurrentItem() == tab);
            for (int i = 0; i < 4; i++) assertEquals("tab " + i, i == tab, nav.getMenu().getItem(i).isChecked());
        }
        // Setting the page directly, with no tap, must still move the check mark back to item 0.
        pager.setCurrentItem(0); // a swipe back to the first page
        assertTrue(nav.getMenu().getItem(0).isChecked());
        assertFalse(nav.getMenu().getItem(2).isChecked());
    }

    @Test
    public void updateCheck() throws Exception {
        mUpdate.stop();
        // Version 2 is newer and starts a download whose bytes fail verification, which leads to a
        // toast, a finished screen, no file left and no installer started.
        mUpdate = UpdateStandIn.start(UpdateStandIn.PORT, 2, null); // a newer version, foreign APK bytes
        MainActivity2dVR activity = open();
        Host.waitForToast("升级包校验失败", 20);
        Host.waitFor("the screen to finish", 5, activity::isFinishing);
        assertFalse(new File(new FileUtils().getFilePath("playerUpdate2.apk")).exists());
        assertNull(shadowOf(activity).getNextStartedActivity()); // no installer
    }

    @Test
    public void unreadableVersionReplyIsRetriedUntilTheServerAnswers() throws Exception {
        mUpdate.stop();
        // Set to null so that tearDown does not stop the stopped server again.
        mUpdate = null; // nothing answers: the reply is empty
        MainActivity2dVR activity = open();
        Host.waitForToast("检测到网络连接失败，稍候重试", 10);
        // A failed check leaves the screen open, unlike a rejected package.
        assertFalse(activity.isFinishing());
        // the retry runs on a new thread, so a long outage does not deepen the first one's stack
        Host.waitFor("the first try's thread to end", 10, () -> !activity.updateThread.isAlive());
        // The server comes back with version 2, so the retry goes on to the rejected download and
        // then to finish.
        mUpdate = UpdateStandIn.start(UpdateStandIn.PORT, 2, null);
        // only a retry that reaches the server gets to the download, its rejection and the finish
        Host.waitFor("the retried update to end", 15, activity::isFinishing);
    }

    @Test
    public void featuredVrList() throws Exception {
        // a downloaded video as MainActivity2dVR.doDownloadComplete leaves it, and one whose .ini lacks [hello]
        String in = app().getIN_SD_Path();
        String sha = "0f1e2d3c4b5a69788796a5b4c3d2e1f001234567";
        Files.write(new File(in, sha + ".mp4").toPath(), new byte[1024]);
        IniFile ini = new IniFile(new File(in + sha + ".ini"));
        ini.set("hello", "VideoPath", in + sha + ".mp4");
        ini.set("hello", "FileSize", 1024);
        ini.set("hello", "VideoPrevImagePath", "file:///" + in + sha + ".jpg");
        ini.set("hello", "VideoLength", "125");
        ini.save();
        // other.ini has no [hello] section, so only the hash-named video is listed.
        Files.write(new File(in, "other.mp4").toPath(), new byte[16]);
        Files.write(new File(in, "other.ini").toPath(), "[world]\nVideoPath=x\n".getBytes(StandardCharsets.UTF_8));

        MainActivity2dVR activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listView_vrvideo);
        Host.waitFor("the row", 5, () -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(sha + ".mp4", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // VideoLength 125 s shows as 02:05.
        assertEquals("02:05", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        row.findViewById(R.id.imageButtonLive).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(GVRActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(in + sha + ".mp4", play.getStringExtra(PLAY_EXTRA));
    }

    @Test
    public void featuredRowRecycledForAnotherVideoShowsThatTitle() {
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("VideoTitle", i + ".mp4");
            item.put("ShowTitle", i);
            data.add(item);
        }
        VRVideoListviewAdspter adapter = new VRVideoListviewAdspter(open(), data, false);
        // Row 0's view is passed back as convertView for row 1, so the recycled row must be
        // rebound to the title "1.mp4" and made visible.
        TextView title = (TextView) adapter.getView(1, adapter.getView(0, null, null), null).findViewById(R.id.textView);
        assertEquals("1.mp4", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void vrPlayback() throws Exception {
        MainActivity2dVR main = open();
        String url = "rtmp://127.0.0.1/live/test";
        main.doPlay(url);
        // Builds GVRActivity from the intent that doPlay started.
        GVRActivity gvr = Robolectric.buildActivity(GVRActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent unityIntent = shadowOf(gvr).getNextStartedActivity();
        assertEquals(GoogleUnityActivity.class.getName(), unityIntent.getComponent().getClassName());
        // GVRActivity starts the Unity activity exactly once.
        assertNull(shadowOf(gvr).getNextStartedActivity()); // started once
        GoogleUnityActivity unity = Robolectric.buildActivity(GoogleUnityActivity.class, unityIntent).setup().get();
        Host.waitFor("RePlay", 5, () -> messages().contains("GameObject|RePlay|" + url));
        List<String> sent = messages();
        int classPath = sent.indexOf("GameObject|SetClassPath|com.Prirevia.Prirevia3DPlayer.GVRActivity");
        // SetClassPath must reach Unity before the RePlay that carries the URL.
        assertTrue(sent.toString(), classPath >= 0 && classPath < sent.indexOf("GameObject|RePlay|" + url));

        // returnD must finish the Unity activity and then clear UnityPlayer.currentActivity.
        gvr.returnD(unity); // Unity's exit call
        assertTrue(unity.isFinishing());
        Host.waitFor("the player to quit", 5, () -> UnityPlayer.currentActivity == null);
    }

    @Test
    public void unityTestScreen() throws Exception {
        Intent launchers = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        Intent launch = null;
        // The manifest's launcher activities must include UnityActivity, and the launch intent is
        // built from that entry.
        for (ResolveInfo info : app().getPackageManager().queryIntentActivities(launchers, 0)) {
            if (info.activityInfo.name.equals(UnityActivity.class.getName())) {
                launch = new Intent(launchers).setClassName(app(), info.activityInfo.name);
            }
        }
        assertNotNull("UnityActivity is a launcher", launch);
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class, launch).setup().get();
        // The Unity player's view must be placed inside UnityViewTest.
        assertEquals(activity.findViewById(R.id.UnityViewTest), activity.getUnityPlayer().getView().getParent());
        activity.findViewById(R.id.imageButton5).performClick();
        List<String> sent = messages();
        // The button sends exactly these two messages, in this order.
        assertEquals("[GameObject|SetClassPath|com.Prirevia.Prirevia3DPlayer.GVRActivity, "
                + "GameObject|RePlay|rtmp://live.hkstv.hk.lxdns.com/live/hks]", sent.toString());
    }

    @Test
    public void openVideoFile() throws Exception {
        MainActivity2dVR activity = open();
        ShadowActivity shadow = shadowOf(activity);
        Uri wide = Uri.parse("file:///sdcard/Movies/wide.mp4");
        Uri fits = Uri.parse("file:///sdcard/Movies/fits.mp4");
        // Key 18 is MediaMetadataRetriever's video width: 320 is accepted and 100000 is refused.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, fits), 18, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, wide), 18, "100000");

        activity.findViewById(R.id.toolbar_btnopen).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // receiveResult delivers the picker's result to the activity as onActivityResult.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(fits));
        Intent play = shadow.getNextStartedActivity();
        assertEquals(GVRActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file:///sdcard/Movies/fits.mp4", play.getStringExtra(PLAY_EXTRA));

        activity.findViewById(R.id.toolbar_btnopen).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(wide));
        assertTrue(ShadowToast.showedToast("不支持的视频分辨率！"));
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.toolbar_btnopen).performClick(); // a file with no width in its metadata
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Movies/bare.mp4")));
        // Both refused files show the same toast, and neither starts playback.
        assertEquals(2, Collections.frequency(Host.toasts(), "不支持的视频分辨率！"));
        assertNull(shadow.getNextStartedActivity());
    }
}

/*
 * Robolectric tests that drive the settings page of MainActivity2dVR and the screens its rows
 * start. setUp starts an UpdateStandIn, builds the main activity, clicks the bnm_settings view and
 * drains the main looper, so each test begins on the settings page. Row clicks are checked through
 * the Intents that the shadow activity records. open() then builds the started screen from that
 * same Intent, so its extras reach it, and the test reads its views. tearDown must stop the
 * UpdateStandIn that setUp started, so that the next test can start its own.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.ToolCommon.MemorySpaceCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.UpdateStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab (LocalSettingFragment) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Created again for each test in setUp and stopped in tearDown.
     */
    private UpdateStandIn mUpdate;
    private MainActivity2dVR mMain;
    private MyApplication mApp;

    @Before
    public void setUp() throws Exception {
        mUpdate = UpdateStandIn.start(UpdateStandIn.PORT, 1, null);
        mMain = Robolectric.buildActivity(MainActivity2dVR.class).setup().get();
        // The cast holds only while the manifest's application class is MyApplication; otherwise
        // setUp throws ClassCastException.
        mApp = (MyApplication) mMain.getApplication();
        mMain.findViewById(R.id.bnm_settings).performClick();
        // Runs what the click left queued on the main looper, so the page switch has taken effect
        // before any test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mUpdate.stop();
    }

    @Test
    public void settingsPage() throws Exception {
        // Index 3 is the fourth page of the pager, the one the settings click selects.
        assertEquals(3, ((ViewPager) mMain.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(mApp.getIN_SD_Path(), text(mMain, R.id.local_setting_sd_path));
        // rows, screens and titles are parallel arrays: rows[i] must start screens[i] with title
        // extra titles[i]. A null title means no such extra, because getStringExtra gives null for
        // an absent key. The three WebBrowserActivity rows differ only by that extra.
        int[] rows = {R.id.local_setting_about, R.id.local_setting_sd, R.id.local_setting_rumen,
                R.id.local_setting_jinjie, R.id.local_setting_changjianwenti, R.id.local_setting_camsetting};
        Class<?>[] screens = {AboutActivity.class, VideoPathSelectActivity.class, WebBrowserActivity.class,
                WebBrowserActivity.class, WebBrowserActivity.class, CamSettingActivity.class};
        String[] titles = {null, null, "入门：如何使用", "进阶：玩转VR直播", "常见问题", null};
        for (int i = 0; i < rows.length; i++) {
            mMain.findViewById(rows[i]).performClick();
            // Each call takes the oldest recorded start, so every iteration checks the Intent its
            // own click started; a row that starts nothing gives null and fails on getComponent.
            Intent intent = shadowOf(mMain).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("com.Prirevia.Prirevia3DPlayer_webtitle"));
        }

        File video = new File(mApp.getIN_SD_Path(), "a.mp4");
        File folder = new File(mApp.getIN_SD_Path(), "sub");
        Files.write(video.toPath(), new byte[]{1});
        // mkdirs returning true shows the folder is new. After the clear, the file must be gone
        // but the folder must remain.
        assertTrue(folder.mkdirs());
        mMain.findViewById(R.id.local_setting_clear).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("执行清除操作后,所有视频将被删除并且无法恢复!", shadowOf(ask).getMessage().toString());
        // Showing the confirmation alone must not delete anything.
        assertTrue(video.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitForToast("清除完成", 10);
        assertFalse(video.exists());
        assertTrue(folder.exists());
    }

    @Test
    public void clearEndsQuietlyAfterTheUserHasLeft() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        File video = new File(mApp.getIN_SD_Path(), "a.mp4");
        Files.write(video.toPath(), new byte[]{1});
        mMain.findViewById(R.id.local_setting_clear).performClick();
        Thread worker = null;
        // the deletion waits to post its message while the settings page goes away
        synchronized (Looper.getMainLooper().getQueue()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Polls for up to 10000 ms for a BLOCKED thread whose stack mentions
            // LocalSettingFragment, which is the deleting worker stuck on its post. If none
            // appears, worker stays null and join throws NullPointerException.
            for (long end = System.currentTimeMillis() + 10000; worker == null && System.currentTimeMillis() < end; ) {
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    if (t.getKey().getState() == Thread.State.BLOCKED
                            && Arrays.toString(t.getValue()).contains("LocalSettingFragment")) worker = t.getKey();
                }
            }
            // commitNow removes the fragment synchronously while the worker is still held, so its
            // message can only arrive after the page is gone.
            mMain.getSupportFragmentManager().beginTransaction().remove(mMain.localSettingFragment).commitNow();
        }
        worker.join(5000);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertFalse(video.exists());
        // Comparing against "[]" puts any collected exceptions in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void about() throws Exception {
        // The version is set before AboutActivity is built, so the label reads "V" + "2.3".
        shadowOf(mMain.getPackageManager()).getInternalMutablePackageInfo(mMain.getPackageName()).versionName = "2.3";
        AboutActivity about = open(R.id.local_setting_about, AboutActivity.class);
        assertEquals("V2.3", text(about, R.id.about_version_lable));
        ListView list = (ListView) about.findViewById(R.id.about_listview);

        tap(list, 0);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wechat_example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信号已成功复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());

        // The rows are tapped in the order 0, 2, 1, 3. Each getNextStartedActivity call consumes
        // one start, so the final null also proves no start is left over.
        tap(list, 2);
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:00000000000", call.getDataString());

        tap(list, 1);
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor.example", site.getDataString());

        tap(list, 3);
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void aboutRowRecycledForAnotherRowShowsAndDoesThatRow() {
        AboutActivity about = open(R.id.local_setting_about, AboutActivity.class);
        ListView list = (ListView) about.findViewById(R.id.about_listview);
        // The view built for row 3 is passed back as convertView for row 2. The adapter must
        // rebind both the text and imageView2's visibility, and the click must act on row 2.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(3, null, list), list);
        assertEquals("客服热线 : 000-00000000-000", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView2).getVisibility());
        list.performItemClick(row, 2, 2);
        assertEquals(Intent.ACTION_CALL, shadowOf(about).getNextStartedActivity().getAction());
    }

    @Test
    public void cachePath() throws Exception {
        String documents = mApp.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/";
        // ShadowStatFs uses 4096-byte blocks: 262144 × 4096 = 1 GiB in total and 131072 × 4096 =
        // 512 MiB available, which gives "剩余512.0MB/总量1.0GB".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
        File ini = new File(mApp.getLOCAL_INI_Path());
        Files.write(ini.toPath(), "[setting]\ncachepath=/elsewhere/\n".getBytes("UTF-8"));

        VideoPathSelectActivity select = open(R.id.local_setting_sd, VideoPathSelectActivity.class);
        assertEquals("手机存储：剩余512.0MB/总量1.0GB", text(select, R.id.video_path_a_text));
        assertEquals("SD卡：未检测到SD卡", text(select, R.id.video_path_b_text));
        assertFalse(select.findViewById(R.id.video_path_b).isClickable());
        assertEquals("/elsewhere/", mApp.getIN_SD_Path());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.video_path_a_img).getVisibility());

        select.findViewById(R.id.video_path_a).performClick();
        Host.waitForToast("设置成功", 5);
        assertTrue(select.isFinishing());
        // The chosen path is stored with its trailing "/", followed by a newline, and both IN and
        // OUT paths take it.
        assertTrue(new String(Files.readAllBytes(ini.toPath()), "UTF-8").contains("cachepath=" + documents + "\n"));
        assertEquals(documents, mApp.getIN_SD_Path());
        assertEquals(documents, mApp.getOUT_SD_Path());
    }

    @Test
    public void cachePathWithoutMountedStorage() throws Exception {
        // With storage unmounted, hasEnoughMemory returns false and the SD row still reports no
        // card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(MemorySpaceCheck.hasEnoughMemory("/sdcard/a.mp4"));
        VideoPathSelectActivity select = open(R.id.local_setting_sd, VideoPathSelectActivity.class);
        assertEquals("SD卡：未检测到SD卡", text(select, R.id.video_path_b_text));
    }

    @Test
    public void helpPage() throws Exception {
        WebBrowserActivity web = open(R.id.local_setting_jinjie, WebBrowserActivity.class);
        assertEquals("进阶：玩转VR直播", text(web, R.id.webbrowser_title));
        WebView view = (WebView) web.findViewById(R.id.webbrowser_webview);
        assertEquals("https://www.vrplayer.example/", shadowOf(view).getLastLoadedUrl());
    }

    /** Taps a settings row and builds the screen it starts. */
    private <T extends Activity> T open(int row, Class<T> type) {
        mMain.findViewById(row).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(ListView list, int position) {
        // Builds a fresh row view with no convertView, unattached to the list, and passes the
        // position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // absent.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

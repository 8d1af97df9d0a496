/*
 * Drives the local tab of MainActivity2dVR under Robolectric against two local HTTP servers
 * started in setUp: one answers the update check, and the other acts as camera CAM001, whose state
 * JSON lists its recordings. Each test writes videos into the cache folder or picks the camera
 * tab, taps through the UI, and then checks the cards, files, SQLite rows and toasts that follow.
 * The main looper is paused, so idle advances it by set amounts to get past the tap guards, and
 * waitBound polls until a list's load has ended before any card is read. Camera and download work
 * runs on background threads, so the tests poll for a toast or a file to see it end.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.CameraInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.DeleteRecord;
import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.EncrypSHA;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.SqliteHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import standin.CameraStandIn;
import standin.UpdateStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local tab of MainActivity2dVR (downloaded videos, the camera's recordings, the edit bar,
 * deleting, downloading), and the rules they rest on: the download resumed from the offset kept in SQLite, and the
 * click guard on the edit button. A tall screen so that every card of a list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class LocalTabTest {
    /**
     * Base URL of the camera server: recordings are served under record/, each with a .jpg preview
     * of the same name.
     */
    private static final String CAMERA = "http://127.0.0.1:8080/";
    private UpdateStandIn mUpdate;
    private CameraStandIn mCamera;
    private ActivityController<MainActivity2dVR> mController;
    private MainActivity2dVR mActivity;
    private String mDir;

    @Before
    public void setUp() throws Exception {
        // The update server reports version 1, which MainScreenTest shows starts no update
        // download.
        mUpdate = UpdateStandIn.start(UpdateStandIn.PORT, 1, null);
        mCamera = CameraStandIn.start("127.0.0.1", "CAM001");
        // These statics outlive a test in the same JVM, so download threads and edit mode left by
        // an earlier test are reset before the activity is built.
        MainActivity2dVR.DownLoadThreadList.clear();
        LocalActivityFragment.ISEDIT = false;
        mController = Robolectric.buildActivity(MainActivity2dVR.class).setup();
        mActivity = mController.get();
        // Read after setup because the application fills the cache path while starting; local
        // videos are written here and downloads land here.
        mDir = app().getIN_SD_Path();
    }

    @After
    public void tearDown() {
        mCamera.stop();
        mUpdate.stop();
    }

    @Test
    public void downloadedVideosList() throws Exception {
        // Only a's .ini has a [hello] section with VideoPath, so b (no .ini) and c ([other]) are
        // left out and the list holds one card. VideoLength 65 s shows as 01:05, and FileSize
        // 3355443 / 1048576 = 3.19999… shows as 3.2MB.
        video("a", "[hello]\nVideoPath=" + mDir + "a.mp4\nFileSize=3355443\nVideoLength=65\n");
        video("b", null);
        video("c", "[other]\nVideoPath=" + mDir + "c.mp4\n");
        openLocalTab();
        assertEquals(1, count(0));
        View card = card(0, 0);
        assertEquals("01:05", text(card, R.id.id));
        assertEquals("3.2MB", text(card, R.id.content));
        assertTrue(shown(card.findViewById(R.id.imgbtn_play)));
        card.findViewById(R.id.imgbtn_play).performClick();
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(GVRActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the video path under this extra key, the same key MainScreenTest
        // reads.
        assertEquals(mDir + "a.mp4", play.getStringExtra("你能收到不"));

        // A FileSize that is not a number makes the reload fail with a toast rather than yield a
        // partial list.
        video("d", "[hello]\nVideoPath=" + mDir + "d.mp4\nFileSize=abc\n");
        openLocalTab();
        assertTrue(Host.toasts().contains("加载数据失败"));
    }

    @Test
    public void listLoadsWithoutTheFolder() throws Exception {
        // With the cache folder deleted first, the load must recreate it rather than fail.
        assertTrue(new File(mDir).delete());
        openLocalTab();
        assertTrue(new File(mDir).isDirectory());
    }

    @Test
    public void cameraRecordingsList() throws Exception {
        openLocalTab();
        // No camera has been chosen yet, so the camera tab reports that it cannot connect.
        pickTab(1);
        Host.waitForToast("没有连接到摄像机", 5);

        useCamera();
        openLocalTab();
        List<String> names = recordings();
        // Cards follow the camera's order: each item's video URL and preview URL come from the
        // same position in Records.
        assertEquals(3, count(1));
        for (int i = 0; i < 3; i++) {
            VideoFile item = page(1).CamVideoList.get(i);
            assertEquals(CAMERA + "record/" + names.get(i), item.getVideoPath());
            assertEquals(CAMERA + "record/" + names.get(i).replace(".mp4", ".jpg"), item.getVideoPrevImagePath());
        }
        // The first recording lasts 30 s and the third 125 s; camera cards keep the play button
        // hidden.
        assertEquals("00:30", text(card(1, 0), R.id.id));
        assertEquals("02:05", text(card(1, 2), R.id.id));
        assertFalse(shown(card(1, 0).findViewById(R.id.imgbtn_play)));
    }

    @Test
    public void editMode() throws Exception {
        video("a", "[hello]\nVideoPath=" + mDir + "a.mp4\n");
        video("b", "[hello]\nVideoPath=" + mDir + "b.mp4\n");
        openLocalTab();
        edit();
        // Edit mode swaps the bottom navigation for the edit bar and its row of actions.
        assertTrue(shown(mActivity.local_edit_layout) && shown(mActivity.my_layout_bottom_local));
        assertFalse(shown(mActivity.findViewById(R.id.bottom_navigation)));

        select(0, 0);
        assertTrue(shown(card(0, 0).findViewById(R.id.local_item_checked)));
        assertFalse(shown(card(0, 0).findViewById(R.id.imgbtn_play)));
        // The exit button's label counts the selection: 1 after one tap, 2 after select-all, and 0
        // after a second select-all tap, which also flips that button's label back.
        assertEquals("选择(1)", mActivity.btnexitedit.getText().toString());
        mActivity.btnallselected.performClick();
        assertEquals("全不选", mActivity.btnallselected.getText().toString());
        assertEquals("选择(2)", mActivity.btnexitedit.getText().toString());
        mActivity.btnallselected.performClick();
        assertEquals("全选", mActivity.btnallselected.getText().toString());
        assertEquals("选择(0)", mActivity.btnexitedit.getText().toString());

        mActivity.btnexitedit.performClick();
        assertFalse(shown(mActivity.local_edit_layout));
        assertTrue(shown(mActivity.findViewById(R.id.bottom_navigation)));
    }

    @Test
    public void reboundCardShowsOnlyItsRowsMarks() throws Exception {
        video("a", "[hello]\nVideoPath=" + mDir + "a.mp4\n");
        video("b", "[hello]\nVideoPath=" + mDir + "b.mp4\n");
        openLocalTab();
        edit();
        select(0, 0);
        MyLocalFileItemRecyclerViewAdapter adapter = page(0).myLocalFileItemRecyclerViewAdapter;
        // Leaving edit mode through the adapter and rebinding must drop the check mark the card
        // showed while it was selected.
        adapter.setEdit(false);
        adapter.notifyDataSetChanged();
        idle(100);
        assertFalse(shown(card(0, 0).findViewById(R.id.local_item_checked)));

        MyLocalFileItemRecyclerViewAdapter.ViewHolder holder = (MyLocalFileItemRecyclerViewAdapter.ViewHolder)
                page(0).recyclerView.findViewHolderForAdapterPosition(0);
        // One holder is bound to two rows in turn: row 0 with upload state 2 shows the state text,
        // and binding row 1 into the same holder must hide it again.
        page(0).LocalVideoList.get(0).setUploadState(2);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(shown(holder.downstate_text));
        adapter.onBindViewHolder(holder, 1);
        assertFalse(shown(holder.downstate_text));
    }

    @Test
    public void deleteLocalVideos() throws Exception {
        video("a", "[hello]\nVideoPath=" + mDir + "a.mp4\n");
        video("b", "[hello]\nVideoPath=" + mDir + "b.mp4\n");
        openLocalTab();
        edit();
        select(0, 0);
        // The order of a and b in the list is not fixed, so the deleted base name is read from row
        // 0, and the kept one is the other name.
        final String gone = page(0).LocalVideoList.get(0).getVideoPath().replace(".mp4", "");
        String kept = gone.endsWith("a") ? mDir + "b" : mDir + "a";
        mActivity.btnlocaldelete.performClick();
        // Polled without running the looper, as whileWorking explains; the .mp4 disappearing shows
        // the worker has acted.
        whileWorking(() -> !new File(gone + ".mp4").exists());
        waitBound(0);
        // All three files of the selected video go, and all three of the other video stay.
        for (String ext : new String[]{".mp4", ".ini", ".jpg"}) {
            assertFalse(new File(gone + ext).exists());
            assertTrue(new File(kept + ext).exists());
        }
        assertEquals(1, count(0));
    }

    /** The screen is left before the delete worker has finished. */
    @Test
    public void leavingBeforeTheDeleteEnds() throws Exception {
        // There are no asserts: the test passes if tearing the activity down while the delete
        // worker may still be running throws nothing.
        video("a", "[hello]\nVideoPath=" + mDir + "a.mp4\n");
        openLocalTab();
        edit();
        select(0, 0);
        mActivity.btnlocaldelete.performClick();
        whileWorking(() -> !new File(mDir + "a.mp4").exists());
        Thread.sleep(200);
        // Runs the full teardown, and the looper is then idled so that anything queued by the
        // worker runs against the destroyed screen.
        mController.pause().stop().destroy();
        idle(500);
    }

    @Test
    public void deleteCameraRecordings() throws Exception {
        useCamera();
        openLocalTab();
        pickTab(1);
        waitBound(1);
        List<String> names = recordings();
        edit();
        select(1, 0);
        mActivity.btncamdelete.performClick();
        // The camera's own state is the check here: Records drops to two once the first recording
        // is deleted, and the toast confirms the reply.
        whileWorking(() -> recordings().size() == 2);
        Host.waitForToast("操作成功", 10);
        assertEquals(names.subList(1, 3), recordings());

        waitBound(1);
        edit();
        mActivity.btnallselected.performClick();
        // Both remaining cards are selected, but one is deleted on the camera first, so the batch
        // reports failure even though the camera ends up empty.
        removeOnCamera(names.get(1));
        mActivity.btncamdelete.performClick();
        whileWorking(() -> recordings().isEmpty());
        Host.waitForToast("操作失败", 10);
    }

    @Test
    public void downloadRecordings() throws Exception {
        useCamera();
        openLocalTab();
        pickTab(1);
        waitBound(1);
        List<String> names = recordings();
        // The recording is gone from the camera but still shown as a card, so its download stops
        // at the length probe.
        removeOnCamera(names.get(1));
        edit();
        select(1, 1);
        mActivity.btncamdownload.performClick();
        Host.waitForToast("分析视频文件长度失败,无法进行下载", 10);

        waitBound(1);
        edit();
        select(1, 0);
        mActivity.btncamdownload.performClick();
        Host.waitForToast("有新的视频文件下载完成.", 30);
        byte[] video = get(CAMERA + "record/" + names.get(0));
        // Download files are named by EncrypSHA.getSha of the URL with its byte length appended,
        // so the same recording at the same size maps to the same .mp4, .jpg and .ini.
        String base = mDir + EncrypSHA.getSha(CAMERA + "record/" + names.get(0) + video.length);
        assertArrayEquals(video, Files.readAllBytes(new File(base + ".mp4").toPath()));
        assertArrayEquals(get(CAMERA + "record/" + names.get(0).replace(".mp4", ".jpg")),
                Files.readAllBytes(new File(base + ".jpg").toPath()));
        IniFile ini = new IniFile(new File(base + ".ini"));
        assertEquals(base + ".mp4", ini.get("hello", "VideoPath"));
        assertEquals("" + video.length, ini.get("hello", "FileSize"));
        // The .ini keeps the path, the byte size and the 30 s length the camera list gave for this
        // recording.
        assertEquals("30", ini.get("hello", "VideoLength"));

        // the same recording again, e.g. after its local copy was deleted
        Host.waitFor("the download thread to end", 5, MainActivity2dVR.DownLoadThreadList::isEmpty);
        waitBound(1);
        edit();
        select(1, 0);
        mActivity.btncamdownload.performClick();
        // A second completion adds a second identical toast, so counting them tells it apart from
        // the first.
        Host.waitFor("the second download", 30, () -> Collections.frequency(Host.toasts(), "有新的视频文件下载完成.") == 2);

        pickTab(0);
        waitBound(0);
        // Both downloads wrote the same hash-named files, so the local tab still shows a single
        // card.
        assertEquals(1, count(0));
        assertEquals("00:30", text(card(0, 0), R.id.id));
    }

    @Test
    public void failedLengthProbeDownloadsNothing() throws Exception {
        openLocalTab();
        // SingleThread runs on the test thread here and is given a zero where the paced test
        // passes 1, and the failure toast is already present when it returns.
        mActivity.SingleThread("record/a.mp4", mDir, "unprobed", 0, "30", "record/a.jpg");
        assertTrue(Host.toasts().contains("分析视频文件长度失败,无法进行下载"));
        assertFalse(Host.toasts().contains("有新的视频文件下载完成."));
    }

    @Test
    public void failedDownloadPassIsRetriedAfterAPause() throws Exception {
        useCamera();
        openLocalTab();
        pickTab(1);
        waitBound(1);
        List<Long> passes = Collections.synchronizedList(new ArrayList<Long>());
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { // the first ranged request fails, the next one is served
            boolean ranged = ex.getRequestHeaders().containsKey("Range");
            if (ranged) passes.add(System.currentTimeMillis());
            // Each reply is a 1-byte body of value 7, and passes records the time of each ranged
            // request, so only the first ranged request gets 503.
            ex.sendResponseHeaders(ranged && passes.size() == 1 ? 503 : 200, 1);
            ex.getResponseBody().write(7);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
        // SingleThread waits through its retry, so it runs on its own thread while the test thread
        // watches for the toast.
        new Thread(() -> mActivity.SingleThread(url, mDir, "paced", 1, "1", url.replace(".mp4", ".jpg"))).start();
        Host.waitForToast("有新的视频文件下载完成.", 10);
        server.stop(0);
        // The retried pass must start at least 1000 ms after the failed one.
        assertTrue(passes.get(1) - passes.get(0) >= 1000);
    }

    /** An earlier run stopped at a saved offset: the next load of the camera list resumes it with a Range request. */
    @Test
    public void downloadResumesFromTheOffsetSavedInSqlite() throws Exception {
        resumes(0);
    }

    /** The same when an earlier recording has no saved offset. */
    @Test
    public void resumeLooksPastRecordingsWithoutAnOffset() throws Exception {
        resumes(1);
    }

    /**
     * Builds a half-finished download of recording number record: a full-length .mp4 whose first
     * 500000 bytes are 0x55, and a SQLite row holding that offset. Reopening the tab must resume
     * it, so the 0x55 prefix stays (a restart from 0 would overwrite it), the rest equals the
     * camera's bytes from the offset on, and the row is gone once the download is done.
     */
    private void resumes(int record) throws Exception {
        useCamera();
        openLocalTab();
        pickTab(1);
        waitBound(1);
        String url = CAMERA + "record/" + recordings().get(record);
        byte[] video = get(url);
        String hash = EncrypSHA.getSha(url + video.length);
        File file = new File(mDir + hash + ".mp4");
        int offset = 500000;
        byte[] earlier = new byte[offset];
        Arrays.fill(earlier, (byte) 0x55);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The file is first set to the full length and then filled at its start, which mirrors
            // a download stopped at the offset.
            out.setLength(video.length);
            out.write(earlier);
        }
        SqliteHelper db = new SqliteHelper(app());
        db.addDownload(hash, url, video.length, "30", url.replace(".mp4", ".jpg"));
        db.updateDownload(hash, offset);

        openLocalTab();
        Host.waitForToast("有新的视频文件下载完成.", 30);
        byte[] done = Files.readAllBytes(file.toPath());
        assertArrayEquals(earlier, Arrays.copyOfRange(done, 0, offset));
        assertArrayEquals(Arrays.copyOfRange(video, offset, video.length), Arrays.copyOfRange(done, offset, done.length));
        assertNull(db.queryDownloadInfo(hash));
    }

    /**
     * The edit button refuses a second tap within 800 ms, and is held (window 99999) from a tab pick until that
     * tab's list has loaded: here a camera that does not answer keeps the load retrying for about 5 s. Each exit
     * reloads the local list, whose end frees the button, so that load is waited for first.
     */
    @Test
    public void editButtonGuardedWhileListLoads() throws Exception {
        openLocalTab();
        edit();
        mActivity.btnexitedit.performClick();
        // Tapped right after the exit tap, inside the 800 ms window, so it is refused and edit
        // mode stays off.
        mActivity.local_activity_fragment.getToolbar_btnedit().performClick();
        assertFalse(shown(mActivity.local_edit_layout));
        waitBound(0);
        edit();
        mActivity.btnexitedit.performClick();
        waitBound(0);

        CameraInfo gone = new CameraInfo("http://127.0.0.2:8080/");
        gone.setIP("127.0.0.2");
        gone.setVRBoxID("CAM002");
        app().setCURCAMERAINFO(gone);
        pickTab(1);
        idle(1000);
        // This tap comes 1000 ms after the pick, past the 800 ms window but still during the load,
        // so the hold refuses it.
        mActivity.local_activity_fragment.getToolbar_btnedit().performClick();
        assertFalse(shown(mActivity.local_edit_layout));
        waitBound(1);
        // Once the load has ended, the hold is released and the tap opens edit mode.
        mActivity.local_activity_fragment.getToolbar_btnedit().performClick();
        assertTrue(shown(mActivity.local_edit_layout));
    }

    /** A rotation while a tab's list loads: the old page lets go of its load, the new screen's tabs work. */
    @Test
    public void recreatedScreenKeepsItsTabs() throws Exception {
        // An unreachable camera keeps tab 1's load running while the screen is recreated.
        CameraInfo gone = new CameraInfo("http://127.0.0.2:8080/");
        gone.setIP("127.0.0.2");
        app().setCURCAMERAINFO(gone);
        openLocalTab();
        pickTab(1);
        idle(300);
        final LocalFileItemFragment old = page(1);
        mActivity = mController.recreate().get();
        // The cast to ReentrantLock gives access to isLocked: the old page must release its load
        // lock within 15 s.
        Host.waitFor("old load", 15, () -> !((ReentrantLock) old.reBindLocker).isLocked());
        // Waiting 900 ms puts the tap past the 800 ms guard on the new screen.
        idle(900);
        mActivity.findViewById(R.id.toolbar_btnedit).performClick();
        assertTrue(shown(mActivity.local_edit_layout));
        mActivity.btnallselected.performClick();
        mActivity.btnexitedit.performClick();
        assertFalse(shown(mActivity.local_edit_layout));
    }

    private MyApplication app() {
        return (MyApplication) mActivity.getApplication();
    }

    /** The bottom tab "本地": page 2, its current list reloaded. */
    private void openLocalTab() throws Exception {
        mActivity.findViewById(R.id.bnm_local).performClick();
        TabLayout tabs = mActivity.findViewById(R.id.local_activity_tablayout);
        // Waits on whichever tab is currently selected, because only that tab's list is reloaded.
        waitBound(tabs.getSelectedTabPosition());
    }

    /** Taps tab 0 "本地视频" or 1 "摄像机", after the 200 ms that the tab guard asks. */
    private void pickTab(int tab) {
        idle(300);
        TabLayout tabs = mActivity.findViewById(R.id.local_activity_tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
    }

    /** Taps the edit button, 900 ms after any earlier tap, so that the 800 ms guard lets it through. */
    private void edit() {
        idle(900);
        mActivity.local_activity_fragment.getToolbar_btnedit().performClick();
        assertTrue(shown(mActivity.local_edit_layout));
        idle(100);
    }

    private void useCamera() throws Exception {
        // CAM001 appears in GetIPPORTLISTCopy only after the activity has heard from the camera,
        // and it is then made the current camera that the camera tab loads from.
        Host.waitFor("camera heard", 10, () -> mActivity.GetIPPORTLISTCopy().containsKey("CAM001"));
        app().setCURCAMERAINFO(mActivity.GetIPPORTLISTCopy().get("CAM001"));
    }

    private LocalFileItemFragment page(int tab) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the live page for a tab, also after a recreate.
        return (LocalFileItemFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.local_activity_viewpager + ":" + tab);
    }

    /** Waits until the loading dialog is gone and the list's load has ended (spinner stopped, lock free). */
    private void waitBound(final int tab) throws Exception {
        Host.waitFor("list " + tab, 15, () -> (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())
                && !page(tab).swipeLayout.isRefreshing() && !((ReentrantLock) page(tab).reBindLocker).isLocked());
        // The extra 200 ms lets the adapter bind its cards after the load ends.
        idle(200);
    }

    private int count(int tab) {
        RecyclerView.Adapter adapter = page(tab).recyclerView.getAdapter();
        // A list that has not loaded yet may have no adapter, and that counts as zero cards.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private View card(int tab, int position) {
        // This yields null for a position that is not laid out, and the tall-screen qualifier
        // keeps every card of these lists on screen.
        return page(tab).recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a card (in edit mode: selects it) and lets the screen redraw. */
    private void select(int tab, int position) {
        card(tab, position).performClick();
        idle(100);
    }

    /**
     * Waits for the delete worker's effect without running the main looper: the worker reads the selection on its
     * own thread at once, and the list reload that leaving edit mode starts empties the list on the UI thread.
     */
    private static void whileWorking(Callable<Boolean> done) throws Exception {
        // Ten-second deadline, checked every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("delete timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static void idle(int ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that fall due; the
        // tests pass the tap guards' time windows this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A video in the cache folder: .mp4 and .jpg, and the .ini when given. */
    private void video(String name, String ini) throws Exception {
        // The content is irrelevant, so both files hold 10 zero bytes.
        Files.write(new File(mDir + name + ".mp4").toPath(), new byte[10]);
        Files.write(new File(mDir + name + ".jpg").toPath(), new byte[10]);
        if (ini != null) Files.write(new File(mDir + name + ".ini").toPath(), ini.getBytes(StandardCharsets.UTF_8));
    }

    private List<String> recordings() {
        List<String> names = new ArrayList<>();
        // The camera's state JSON lists the file names in its Records array, in the order the list
        // shows them.
        for (JsonElement name : new Gson().fromJson(mCamera.state(), JsonObject.class).getAsJsonArray("Records")) {
            names.add(name.getAsString());
        }
        return names;
    }

    /** Another phone deletes a recording on the camera. */
    private static void removeOnCamera(String name) {
        DeleteRecord other = new DeleteRecord(CAMERA);
        other.addData(name);
        other.doCodeKey();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}

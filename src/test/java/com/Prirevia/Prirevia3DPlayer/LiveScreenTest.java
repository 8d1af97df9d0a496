/*
 * Drives the second main screen, MainActivityEXNew, through its bottom bar under Robolectric,
 * against the portal that PortalStandIn.start(80) brings up before each test and tearDown stops
 * after. Each test taps a tab with tab(), then waits with Host.waitFor while the main looper runs.
 * It waits on the live list's row count and its updateRVLocker, or on the toasts shown. row()
 * scrolls a position into view before its text is read, and assertPlayed checks the next started
 * activity and its url extra. PhoneVideos answers the local-video tab's MediaStore query, and
 * video() gives each path its metadata.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.LiveNavigationEntity;
import com.Prirevia.Prirevia3DPlayer.Entity.LiveNavigationMessage;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.EncrypSHA;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

import standin.PortalStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second main screen (MainActivityEXNew) with the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {
    /**
     * Set to null by a test that stops the portal itself, so tearDown does not stop it a second
     * time.
     */
    private PortalStandIn mPortal;
    private MainActivityEXNew mMain;

    @Before
    public void setUp() throws Exception {
        mPortal = PortalStandIn.start(80);
        // setup() takes the activity through create, start, resume and visible, so the bottom bar
        // and pager exist before any tab() call.
        mMain = Robolectric.buildActivity(MainActivityEXNew.class).setup().get();
    }

    @After
    public void tearDown() {
        if (mPortal != null) mPortal.stop();
    }

    @Test
    public void liveNavigationList() throws Exception {
        // The first page gives 10 live rows, and the footer sits at position 10. Scrolling to the
        // end loads a second page, and a refresh leaves only the first page's 10 rows.
        tab(R.id.bnm_zhibodaohang);
        waitRows(10);
        assertEquals("VR直播间1", rowText(0, R.id.titletext));
        assertEquals("正在加载更多...", rowText(10, R.id.tips));
        scrollToEnd();
        waitRows(20);
        refresh();
        waitRows(10);
        assertEquals("VR直播间1", rowText(0, R.id.titletext));

        // With the portal down, a refresh must show the failure toast and leave no live rows, only
        // the footer.
        mPortal.stop();
        mPortal = null;
        refresh();
        Host.waitForToast("获取数据失败", 10);
        assertEquals(0, rows());
    }

    @Test
    public void liveTextWithQuoteAndNewlineIsShown() throws Exception {
        tab(R.id.bnm_zhibodaohang);
        waitRows(10);
        // The content text must keep its embedded quote marks and line break exactly as they are.
        assertEquals("主播1的\"全景\"\n直播", rowText(0, R.id.contenttext));
    }

    @Test
    public void liveNavigationAsksThePageAfterItsRowsAndStopsAtTheEnd() throws Exception {
        // Pages hold 10 entries: the count goes 10, then 20, then 25, so the third page gives only
        // 5.
        tab(R.id.bnm_zhibodaohang);
        waitRows(10);
        scrollToEnd();
        waitRows(20);
        scrollToEnd();
        waitRows(25);
        // 25 rows ask for page 4 (empty), not page 3 again
        scrollToEnd();
        // The fourth scroll finds nothing more, so the footer switches to its end text and the
        // count stays at 25.
        Host.waitFor("end of the list", 10, () -> "没有更多数据了".equals(rowText(25, R.id.tips)));
        assertEquals(25, rows());
        // IDs 1 to 25 in order show that no page was fetched twice or skipped.
        List<LiveNavigationEntity> shown = ReflectionHelpers.getField(live().adapter, "mValues");
        for (int i = 0; i < 25; i++) assertEquals(i + 1, shown.get(i).getID());
    }

    @Test
    public void playAndLikeLiveEntry() throws Exception {
        tab(R.id.bnm_zhibodaohang);
        waitRows(10);
        // The play button starts GVRActivity with entry 1's rtmp address. The portal's online
        // count for that entry then becomes 1, which is read by fetching page 1 directly.
        row(0).findViewById(R.id.imagebutton_play).performClick();
        assertPlayed("rtmp://www.videoportal.example/live/1");
        Host.waitFor("online count on the portal", 10, () -> portalEntry(1).getUserLive().getOnLineNumber() == 1);

        // A second tap within five seconds hits the guard. Only one like reaches the portal, so
        // its count is the string "1" and the row shows the same.
        row(0).findViewById(R.id.dianzan_conlayout).performClick();
        assertEquals("点赞成功", lastToast());
        row(0).findViewById(R.id.dianzan_conlayout).performClick();
        assertEquals("5秒之内只能点击一次", lastToast());
        Host.waitFor("like count on the portal", 10, () -> "1".equals(portalEntry(1).getUserLive().getLikeNumber()));
        assertEquals("1", rowText(0, R.id.dianzantext));
    }

    @Test
    public void likeGuardHoldsEachEntryForFiveSeconds() throws Exception {
        // The guard is per entry: liking row 1 right after row 0 still succeeds.
        tab(R.id.bnm_zhibodaohang);
        waitRows(10);
        row(0).findViewById(R.id.dianzan_conlayout).performClick();
        row(1).findViewById(R.id.dianzan_conlayout).performClick();
        assertEquals("点赞成功", lastToast());
        assertEquals("1", rowText(1, R.id.dianzantext));
        // Advances the main looper's clock by 5000 ms, after which row 0 accepts a second like and
        // its count reaches 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        row(0).findViewById(R.id.dianzan_conlayout).performClick();
        assertEquals("点赞成功", lastToast());
        assertEquals("2", rowText(0, R.id.dianzantext));
    }

    @Test
    public void playStreamUrl() throws Exception {
        tab(R.id.bnm_bofangchuanliu);
        // The tab opens a dialog, and the address typed into it goes to GVRActivity once the
        // positive button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.openurl_strtr)).setText("rtsp://127.0.0.1/live/typed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertPlayed("rtsp://127.0.0.1/live/typed");
    }

    @Test
    public void scanQrCode() throws Exception {
        tab(R.id.bnm_saomachuanliu);
        // The tab starts MipcaActivityCapture for a result, and the test builds that activity from
        // the same intent.
        ShadowActivity.IntentForResult scan = shadowOf(mMain).getNextStartedActivityForResult();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
        // the camera permission is asked for, then granted
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(capture.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer a permission request itself. So the grant is recorded in the
        // shadow application and the callback is then called by hand with request code 1.
        capture.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame has width*height luma bytes plus half as many chroma bytes; a 640x480
        // preview gives 460800 bytes. A flat grey frame holds no code, so the screen stays open.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());

        String text = "rtmp://www.videoportal.example/live/qr";
        // Draws the 300x300 QR matrix into the top-left of the luma plane: 0 for set modules and
        // 255 elsewhere. The x and y bounds keep qr.get inside the matrix, and the chroma half
        // keeps its 128.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < 300 && y < 300 && qr.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded code finishes the screen with RESULT_OK and the text in its "result" extra.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(text, result.getStringExtra("result"));

        // Handing that result back to MainActivityEXNew makes it play the scanned address.
        shadowOf(mMain).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertPlayed(text);
    }

    @Test
    public void scanScreenClosesWithoutResultWhenCameraIsRefused() {
        tab(R.id.bnm_saomachuanliu);
        Intent scan = shadowOf(mMain).getNextStartedActivityForResult().intent;
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        // A refused camera closes the screen with RESULT_CANCELED and no camera opened.
        capture.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(capture.isFinishing());
        assertNull(ReflectionHelpers.getField(capture, "mCamera"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    @Test
    public void phoneVideos() throws Exception {
        // Six paths are listed, and five get metadata; broken.mp4 gets none. The durations checked
        // below show that only pano.mp4 (ratio 1.9) and wide.MP4 (2.1, upper-case mime) become
        // rows. flat.mp4 (1.78), toowide.mp4 (2.11), the mkv and broken.mp4 are left out.
        String dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        PhoneVideos.paths = new String[]{dir + "pano.mp4", dir + "flat.mp4", dir + "wide.MP4", dir + "toowide.mp4",
                dir + "pano.mkv", dir + "broken.mp4"};
        Robolectric.setupContentProvider(PhoneVideos.class, MediaStore.AUTHORITY);
        video(dir + "pano.mp4", "video/mp4", 3800, 2000, "125400");   // 1.9
        video(dir + "flat.mp4", "video/mp4", 1920, 1080, "60000");    // 1.78
        video(dir + "wide.MP4", "VIDEO/MP4", 2100, 1000, "3725000");  // 2.1, no frame for a cover
        video(dir + "toowide.mp4", "video/mp4", 2110, 1000, "60000"); // 2.11
        video(dir + "pano.mkv", "video/x-matroska", 3840, 1920, "60000");
        // Only pano.mp4 gets a frame at time 0, which becomes its cover.
        ShadowMediaMetadataRetriever.addFrame(dir + "pano.mp4", 0, Bitmap.createBitmap(960, 480, Bitmap.Config.ARGB_8888));

        tab(R.id.bnm_bendi);
        LocalVideoFragment fragment = (LocalVideoFragment) mMain.adapter.getItem(4);
        final RecyclerView list = fragment.getView().findViewById(R.id.datalist_localvideo);
        // Two rows and a stopped refresh spinner mark the end of the scan.
        Host.waitFor("phone video rows", 10, () -> list.getAdapter().getItemCount() == 2
                && !((SwipeRefreshLayout) fragment.getView()).isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // 125400 ms is 125 s, shown as 02:05. 3725000 ms is 3725 s, which is 1 h 2 min 5 s and is
        // shown with hours as 01:02:05.
        assertEquals("02:05", ((TextView) first.findViewById(R.id.localvideo_durationtext)).getText().toString());
        assertEquals("01:02:05", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.localvideo_durationtext)).getText().toString());
        // The cover is cached under PrireviaCache, named by the SHA of the path plus .png. Its
        // first four bytes must be the PNG signature.
        File cover = new File(Environment.getExternalStorageDirectory(), "PrireviaCache/" + EncrypSHA.getSha(dir + "pano.mp4") + ".png");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(cover)) {
            in.read(head);
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        first.performClick();
        assertPlayed("file://" + dir + "pano.mp4");
    }

    @Test
    public void phoneVideosRowsChangeOnlyOnTheUiThread() throws Exception {
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/pano.mp4";
        PhoneVideos.paths = new String[]{path};
        Robolectric.setupContentProvider(PhoneVideos.class, MediaStore.AUTHORITY);
        video(path, "video/mp4", 3800, 2000, "125400");
        tab(R.id.bnm_bendi);
        LocalVideoFragment fragment = (LocalVideoFragment) mMain.adapter.getItem(4);
        RecyclerView list = fragment.getView().findViewById(R.id.datalist_localvideo);
        Host.waitFor("one row", 10, () -> list.getAdapter().getItemCount() == 1 && !fragment.updateRVLocker.isLocked());

        // Zero permits: the next query blocks until release() is called.
        Semaphore gate = new Semaphore(0);
        PhoneVideos.gate = gate;
        fragment.reBindData();
        // hasQueuedThreads turns true once the scan's thread is blocked inside query.
        Host.waitFor("scan asking MediaStore", 10, gate::hasQueuedThreads);
        int shown = list.getAdapter().getItemCount();
        gate.release();
        while (fragment.updateRVLocker.isLocked()) Thread.sleep(10);
        assertEquals(shown, list.getAdapter().getItemCount());
        // Running the looper delivers the posted update, and the single row appears again.
        Host.waitFor("row shown again", 10, () -> list.getAdapter().getItemCount() == 1);
    }

    /** The device's MediaStore: one row per video path, in the DATA column. */
    public static class PhoneVideos extends ContentProvider {
        /**
         * Must be set before the provider is first queried; each path becomes one row in list
         * order.
         */
        static String[] paths;
        /** When set, the next query waits for its permit. */
        static Semaphore gate;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The gate is read and cleared before blocking, so only one query waits and later ones
            // pass straight through.
            Semaphore wait = gate;
            gate = null;
            if (wait != null) wait.acquireUninterruptibly();
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers the mime type, width, height and duration for a path. The retriever's metadata is
     * text, so the numbers are passed as strings.
     */
    private static void video(String path, String mime, int width, int height, String durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }

    /** Taps the bottom bar's item with this menu id. */
    private void tab(int id) {
        // The bottom bar's first child holds one item view per menu entry. The item whose id
        // matches is clicked, and the looper is then idled so the switch to its page completes.
        ViewGroup items = (ViewGroup) ((BottomNavigationView) mMain.findViewById(R.id.bottom_navigation)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) items.getChildAt(i);
            if (item.getItemData().getItemId() == id) item.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LiveNavigationFragment live() {
        // Position 1 of the pager's adapter is the live list; position 4, used above, is the local
        // videos page.
        return (LiveNavigationFragment) mMain.adapter.getItem(1);
    }

    /** Live entries shown (the adapter's rows less the footer). */
    private int rows() {
        return live().adapter.getItemCount() - 1;
    }

    private void waitRows(final int n) throws Exception {
        // and the load has let go of its lock, else the next scroll's load is dropped
        Host.waitFor(n + " live rows", 10, () -> rows() == n && !live().updateRVLocker.isLocked());
        // Runs what the finished load posted before any row is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's view, scrolled into sight. */
    private View row(int position) {
        RecyclerView list = live().datalist_zhibodaohang;
        // scrollToPosition only takes effect at the next layout, so 50 ms of looper time runs it.
        // Without that, a row off screen would have no view holder and the lookup would return
        // null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** From the top, the user scrolls to the end of the list, which settles there. */
    private void scrollToEnd() throws Exception {
        final RecyclerView list = live().datalist_zhibodaohang;
        // Scrolls back to the top first, so the smooth scroll always starts from the first row.
        row(0);
        // The footer's position, taken before the scroll loads any more rows.
        final int last = list.getAdapter().getItemCount() - 1;
        list.smoothScrollToPosition(last);
        // Done once the scroll has stopped and the footer is the last visible item.
        Host.waitFor("scroll to the end", 10, () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == last);
    }

    /** The swipe gesture ends in the app's refresh listener. */
    private void refresh() {
        SwipeRefreshLayout swipe = live().swipe_container_zhibodaohang;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private String lastToast() {
        List<String> toasts = Host.toasts();
        // Throws if no toast has been shown yet.
        return toasts.get(toasts.size() - 1);
    }

    private void assertPlayed(String url) {
        Intent play = shadowOf(mMain).getNextStartedActivity();
        // The url travels in the extra named "你能收到不", and the started activity must be
        // GVRActivity.
        assertEquals(GVRActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("你能收到不"));
    }

    /** The entry as the portal now serves it (first page). */
    private static LiveNavigationEntity portalEntry(int id) throws Exception {
        // The "\A" delimiter reads the whole response. The body is a JSON string that holds JSON,
        // so it is decoded twice: first to a String, then to LiveNavigationMessage.
        Scanner in = new Scanner(new URL(PortalStandIn.SITE + "/api/appapi/GetUserInfo?pageIndex=1&pageCount=10").openStream(), "UTF-8");
        String body = new Gson().fromJson(in.useDelimiter("\\A").next(), String.class);
        in.close();
        LiveNavigationMessage page = new Gson().fromJson(body, LiveNavigationMessage.class);
        // Only page 1 with 10 entries is fetched, so an id outside it gives null.
        for (LiveNavigationEntity entry : page.getMessage().getData()) if (entry.getID() == id) return entry;
        return null;
    }
}

/*
 * Runs the camera list (CamSelectActivity) and the camera control screen (CamControlActivity)
 * under Robolectric against CameraStandIn cameras, one per loopback address, and an UpdateStandIn.
 * Screens are reached as a user would, from the main screen to the control screen to the list,
 * with each Intent taken from Robolectric and built by hand. Every controller goes through track
 * so that tearDown can pause and stop it, and every camera goes through camera so that it is
 * stopped too. Assertions read the camera's JSON state and the views, waiting on toasts or
 * conditions because the screens poll and reply asynchronously.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.BaseEntity;
import com.Prirevia.Prirevia3DPlayer.Entity.BindDevice;
import com.Prirevia.Prirevia3DPlayer.Entity.CameraInfo;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.CameraStandIn;
import standin.UpdateStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera list (find, bind, rename, Wi-Fi, hotspot) and the camera control screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Every controller built through track, in build order, so that tearDown can stop them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<CameraStandIn> cameras = new ArrayList<>();
    private UpdateStandIn update;
    /**
     * control and select are set by openCamSelect and reused by cameraControl to drive the back
     * navigation.
     */
    private ActivityController<CamControlActivity> control;
    private ActivityController<CamSelectActivity> select;

    @Before
    public void setUp() throws Exception {
        // Cameras heard by earlier tests stay in the process-wide UDP map.
        Map<?, ?> heard = ReflectionHelpers.getStaticField(BaseActivity.class, "mUdpList");
        synchronized (heard) {
            heard.clear();
        }
        update = UpdateStandIn.start(UpdateStandIn.PORT, 1, null);
    }

    @After
    public void tearDown() {
        // Stopping the screens ends their polling threads (RebindRunnable, the battery loop).
        for (ActivityController<?> c : opened) {
            try {
                // Each call has its own catch, so a screen that is already stopped or that fails
                // does not keep the rest, or the cameras, from being stopped.
                c.pause();
            } catch (Throwable ignored) {
            }
            try {
                c.stop();
            } catch (Throwable ignored) {
            }
        }
        for (CameraStandIn camera : cameras) camera.stop();
        update.stop();
    }

    @Test
    public void findAndBindCamera() throws Exception {
        CamSelectActivity screen = openCamSelect();
        final ListView list = (ListView) screen.findViewById(R.id.listView_camselect);
        // No camera yet: a swipe finds none.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                screen.findViewById(R.id.swipe_container_camselect), "mListener")).onRefresh();
        Host.waitForToast("没有检测到连入的摄像机,请稍候...", 10);

        camera("127.0.0.1", "CAMA");
        CameraStandIn camB = camera("127.0.0.2", "CAMB");
        // Binds CAMB to another device id first, so this phone's later tap on CAMB is refused.
        BindDevice otherPhone = new BindDevice("http://127.0.0.2:8080/");
        otherPhone.setBind();
        otherPhone.setBindDeviceId("another-phone");
        // doCodeKey runs on the test thread, so CAMB is already bound elsewhere before its row
        // appears.
        otherPhone.doCodeKey();
        // RebindRunnable refreshes the list every 2 s.
        Host.waitFor("both camera rows", 10, () -> row(list, "CAMA") != null && row(list, "CAMB") != null);
        assertEquals("FirstsightVR_CAMA", text(row(list, "CAMA"), R.id.camselect_name));
        assertEquals("127.0.0.2", text(row(list, "CAMB"), R.id.camselect_ip));

        tap(list, "CAMA");
        Host.waitForToast("绑定成功", 10);
        assertEquals("CAMA", app().getCURCAMERAINFO().getVRBoxID());
        // The camera now holds this app's bind id.
        assertEquals(BaseEntity.Static_BindDeviceId, state(cameras.get(0)).get("BindDeviceId").getAsString());
        // Only the current camera's row shows the check mark; the others stay INVISIBLE, not GONE.
        Host.waitFor("check mark on the current camera", 10, () -> checked(list, "CAMA") == View.VISIBLE
                && checked(list, "CAMB") == View.INVISIBLE);

        tap(list, "CAMB");
        Host.waitForToast("当前相机已经绑定，绑定失败", 10);
        // The refused bind leaves both the current camera and CAMB's owner unchanged.
        assertEquals("CAMA", app().getCURCAMERAINFO().getVRBoxID());
        assertEquals("another-phone", state(camB).get("BindDeviceId").getAsString());
    }

    @Test
    public void renameAndSetWifi() throws Exception {
        CameraStandIn cam = camera("127.0.0.1", "CAMA");
        CamSelectActivity screen = openCamSelect();
        final ListView list = (ListView) screen.findViewById(R.id.listView_camselect);
        Host.waitFor("camera row", 10, () -> row(list, "CAMA") != null);
        View row = row(list, "CAMA");
        // A long press opens the edit dialog for the name, Wi-Fi and hotspot.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editwifi_name)).setText("客厅相机");
        ((EditText) dialog.findViewById(R.id.editwifi_wifiname)).setText("HomeNet");
        ((EditText) dialog.findViewById(R.id.editwifi_wifipass)).setText("secret88");
        // Hotspot name without a password: SetDefaultWifi is not sent.
        ((EditText) dialog.findViewById(R.id.editwifi_hotname)).setText("VRBoxHot");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitForToast("操作完成", 10);

        IniFile ini = new IniFile(new File(app().getLOCAL_INI_Path()));
        // The new name is stored in the local ini file under camNames, keyed by box ID.
        assertEquals("客厅相机", ini.get("camNames", "CAMA").toString());
        JsonObject state = state(cam);
        assertEquals("HomeNet", state.getAsJsonObject("Wifi").get("SSID").getAsString());
        assertEquals("secret88", state.getAsJsonObject("Wifi").get("PassWord").getAsString());
        // An empty DefaultWifi object shows that no hotspot request reached the camera.
        assertEquals(0, state.getAsJsonObject("DefaultWifi").size());
        // Neither failure toast appears, so the Wi-Fi request succeeded and the unsent hotspot
        // request raised no error.
        assertFalse(Host.toasts().contains("更新wifi信息失败"));
        assertFalse(Host.toasts().contains("更新热点信息失败"));
        // The list picks up the new name on a later refresh, so the test waits for it.
        Host.waitFor("row shows the new name", 10,
                () -> row(list, "CAMA") != null && "客厅相机".equals(text(row(list, "CAMA"), R.id.camselect_name)));
    }

    @Test
    public void hotspotSwitch() throws Exception {
        CamSelectActivity screen = openCamSelect();
        Switch hotspot = (Switch) screen.findViewById(R.id.switch_cam_select);
        // This platform has no setWifiApEnabled: the hotspot is refused and the switch goes back off.
        hotspot.performClick();
        Host.waitForToast("开启热点失败.请手动开启热点.", 10);
        assertFalse(hotspot.isChecked());
        assertFalse(Host.toasts().contains("开启热点成功,等待设备接入."));
    }

    @Test
    public void cameraControl() throws Exception {
        final CameraStandIn cam = camera("127.0.0.1", "CAMA");
        CamSelectActivity screen = openCamSelect();
        final ListView list = (ListView) screen.findViewById(R.id.listView_camselect);
        Host.waitFor("camera row", 10, () -> row(list, "CAMA") != null);
        tap(list, "CAMA");
        Host.waitForToast("绑定成功", 10);
        // Back to the control screen, which reads the camera's state on resume.
        screen.findViewById(R.id.toolbar_btnback).performClick();
        // The back button finishes the list screen; the test then plays Android's part by hand.
        assertTrue(screen.isFinishing());
        // select is paused before control restarts and resumes, and is only then stopped and
        // destroyed, the order Android uses when a finishing screen uncovers the one below.
        select.pause();
        control.restart().resume();
        select.stop().destroy();
        final CamControlActivity c = control.get();
        // White marks an unselected mode button and the edit bar colour marks the selected one,
        // both applied as SRC_ATOP tints.
        final int white = c.getResources().getColor(R.color.white);
        final int chosen = c.getResources().getColor(R.color.editbar_background);
        final ImageButton luxiang = (ImageButton) c.findViewById(R.id.luxiang);
        final ImageButton zhibo = (ImageButton) c.findViewById(R.id.zhibo);
        final TextView battery = (TextView) c.findViewById(R.id.camcontrol_dianliang_text);
        // The label is read from the window's decor view, and the record button is tinted as
        // selected because the idle camera is in record mode.
        Host.waitFor("name label and 录像 highlighted", 10, () -> "FirstsightVR_CAMA".equals(
                text(c.getWindow().getDecorView(), R.id.camcontrol_open_camselect)) && tinted(luxiang, chosen));
        // The battery loop reports the camera's charge, which it gives as 100.
        Host.waitFor("电量 100%", 10, () -> "电量 100%".equals(battery.getText().toString()));
        // An empty electricity value makes the label show 未知 instead of a percentage.
        cam.setElectricity("");
        Host.waitFor("电量 未知", 10, () -> "电量 未知".equals(battery.getText().toString()));

        // Start: the camera is idle in record mode, so Record with operation 0; then stop with operation 1.
        final View recordIcon = c.findViewById(R.id.record);
        c.findViewById(R.id.imageButton_play).performClick();
        Host.waitFor("recording with its indicator", 15, () -> state(cam).get("WorkState").getAsInt() == 1
                && state(cam).get("WorkKind").getAsInt() == 1 && recordIcon.getVisibility() == View.VISIBLE);
        assertTrue(Host.toasts().contains("操作成功"));
        c.findViewById(R.id.imageButton_play).performClick();
        Host.waitFor("recording stopped", 15, () -> state(cam).get("WorkState").getAsInt() == 2
                && recordIcon.getVisibility() == View.INVISIBLE && !loading());
        JsonArray records = state(cam).getAsJsonArray("Records");
        // Four entries remain on the camera after this recording, and the newest is the last in
        // the array.
        assertEquals(4, records.size());

        // Last recording: the newest one plays.
        c.findViewById(R.id.openlastvideo).performClick();
        Host.waitFor("player started", 10, () -> shadowOf(c).peekNextStartedActivity() != null);
        Intent play = shadowOf(c).getNextStartedActivity();
        assertEquals(GVRActivity.class.getName(), play.getComponent().getClassName());
        // The player is started with the camera's record URL under the extra key 你能收到不.
        assertEquals("http://127.0.0.1:8080/record/" + records.get(records.size() - 1).getAsString(),
                play.getStringExtra("你能收到不"));

        // 直播: SetWorkKind 0; the idle live camera pulling RTSP shows the uvc indicator.
        final View uvcIcon = c.findViewById(R.id.uvc);
        zhibo.performClick();
        Host.waitFor("live mode", 10, () -> state(cam).get("WorkKind").getAsInt() == 0
                && uvcIcon.getVisibility() == View.VISIBLE && tinted(zhibo, chosen) && tinted(luxiang, white) && !loading());

        c.findViewById(R.id.xiaoguotiaojie).performClick();
        // The effects button opens the main control panel; its manual item only shows the
        // not-ready toast.
        assertEquals(View.VISIBLE, c.findViewById(R.id.camsetting_main_control).getVisibility());
        c.findViewById(R.id.camsetting_main_control_openshoudong).performClick();
        Host.waitForToast("正在测试中，敬请期待！", 5);

        // Filter panel: it reloads CameraState (filter 0 selected), then a tap sets filter 2.
        c.findViewById(R.id.camsetting_main_control_openlvjing).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.camsetting_filter_control).getVisibility());
        final ImageView yuantu = (ImageView) c.findViewById(R.id.lvjing_yuantu_btn);
        final ImageView fugu = (ImageView) c.findViewById(R.id.lvjing_fugu_btn);
        // Each filter button shows its drawable ending in s when selected: with filter 0, yuantu
        // shows jingdians, and after fugu is tapped it shows lanseyaojis while yuantu goes back to
        // jingdian.
        Host.waitFor("filter panel loaded", 10, () -> image(yuantu) == R.drawable.jingdians && !loading());
        fugu.performClick();
        Host.waitFor("filter 2 selected", 10, () -> state(cam).get("Filter").getAsInt() == 2
                && image(fugu) == R.drawable.lanseyaojis && image(yuantu) == R.drawable.jingdian);

        // Beauty panel: the slider sends SetSkinWhitening.
        c.findViewById(R.id.camsetting_filter_control_close).performClick();
        c.findViewById(R.id.xiaoguotiaojie).performClick();
        // The filter panel is closed and the effects panel reopened before the beauty panel can be
        // chosen.
        c.findViewById(R.id.camsetting_main_control_openmeiyan).performClick();
        final SeekBar whitening = (SeekBar) c.findViewById(R.id.seekBar_meibai);
        // 50 is the whitening level shown once the panel has loaded.
        Host.waitFor("beauty panel loaded", 10, () -> whitening.getProgress() == 50 && !loading());
        whitening.setProgress(35);
        Host.waitFor("whitening 35", 10, () -> "35".equals(state(cam).get("BeautySkinWhitening").getAsString()));
    }

    @Test
    public void controlScreenWithoutCameraPausesAndEnds() throws Exception {
        control = track(Robolectric.buildActivity(CamControlActivity.class).setup());
        // A device's player throws when paused before it plays.
        shadowOf(control.get().mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        control.pause();
        shadowOf(control.get().mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        control.stop().destroy();
        // Once the screen is gone, its red line stops turning.
        View redLine = control.get().findViewById(R.id.redlineimageView);
        // Two readings a second apart, each taken after the main looper's queued work has run,
        // must give the same rotation.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        float turned = redLine.getRotation();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(turned, redLine.getRotation(), 0f);
    }

    /** Main screen → floating button → CamControlActivity → its camera label → CamSelectActivity. */
    private CamSelectActivity openCamSelect() {
        // Each screen is paused before the next one is built and stopped after it, the order
        // Android follows when one screen opens another.
        ActivityController<MainActivity2dVR> main = track(Robolectric.buildActivity(MainActivity2dVR.class).setup());
        main.get().findViewById(R.id.floatingActionButton_goto_camcontrol).performClick();
        main.pause();
        control = track(Robolectric.buildActivity(CamControlActivity.class, started(main.get(), CamControlActivity.class)).setup());
        main.stop();
        control.get().findViewById(R.id.camcontrol_open_camselect).performClick();
        control.pause();
        select = track(Robolectric.buildActivity(CamSelectActivity.class, started(control.get(), CamSelectActivity.class)).setup());
        control.stop();
        return select.get();
    }

    /**
     * Returns its argument so that a build can be tracked inline.
     */
    private <T extends ActivityController<?>> T track(T controller) {
        opened.add(controller);
        return controller;
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Asserts that the Intent targets the expected screen, so a wrong navigation fails here
        // instead of later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private CameraStandIn camera(String ip, String boxId) throws Exception {
        // Each camera is recorded as it starts, so tearDown stops it even if the test fails later.
        CameraStandIn camera = CameraStandIn.start(ip, boxId);
        cameras.add(camera);
        return camera;
    }

    private static MyApplication app() {
        return (MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static JsonObject state(CameraStandIn camera) {
        // Reads the camera's full state as JSON on every call, so each wait sees fresh values.
        return JsonParser.parseString(camera.state()).getAsJsonObject();
    }

    /** The list row carrying this camera (rows carry their CameraInfo as a tag). */
    private static View row(ListView list, String boxId) {
        // Only laid-out children are searched, so a row that is off screen or not yet drawn gives
        // null and the waits keep polling.
        for (int i = 0; i < list.getChildCount(); i++) {
            CameraInfo info = (CameraInfo) list.getChildAt(i).getTag(R.id.tag_camselectlistview_item);
            if (info != null && boxId.equals(info.getVRBoxID())) return list.getChildAt(i);
        }
        return null;
    }

    private static void tap(ListView list, String boxId) {
        View row = row(list, boxId);
        // The position comes from the row view, so the click reaches the adapter entry that row
        // shows.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static int checked(ListView list, String boxId) {
        View row = row(list, boxId);
        // -1 stands apart from VISIBLE and INVISIBLE when the row is absent.
        return row == null ? -1 : row.findViewById(R.id.camselect_checked).getVisibility();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean tinted(ImageButton button, int color) {
        // Builds the expected filter and compares it with the button's own filter by equals.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP).equals(button.getColorFilter());
    }

    private static int image(ImageView view) {
        // The resource id the shown drawable was created from, as the shadow recorded it.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Whether the screen's loading dialog is up (the camera requests show it until they end). */
    private static boolean loading() {
        // False when no dialog has been shown yet.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }
}

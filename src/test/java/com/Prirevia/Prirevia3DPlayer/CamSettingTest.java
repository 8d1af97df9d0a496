package com.Prirevia.Prirevia3DPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.CameraInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.Record;
import com.Prirevia.Prirevia3DPlayer.UiCommon.SpinnerHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.CameraStandIn;
import standin.UpdateStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera settings screen (CamSettingActivity) against the camera stand-in, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class CamSettingTest {
    /**
     * Used both as the camera's ID and to find its row in the camera list; the screen shows it
     * after the default name prefix and again in brackets.
     */
    private static final String BOX = "CAM022";
    private CameraStandIn mCamera;
    private UpdateStandIn mUpdate;

    @Before
    public void setUp() throws Exception {
        mCamera = CameraStandIn.start("127.0.0.1", BOX);
        mUpdate = UpdateStandIn.start(UpdateStandIn.PORT, 1, null);
    }

    @After
    public void tearDown() {
        // mCamera is null when the unreachable-camera test has already stopped it, which avoids
        // stopping it twice.
        if (mCamera != null) mCamera.stop();
        mUpdate.stop();
    }

    @Test
    public void cameraSettings() throws Exception {
        ActivityController<CamSettingActivity> controller = openFromSettingsTab();
        CamSettingActivity screen = controller.get();
        assertEquals("未连接", text(screen, R.id.camselect_textview));
        bindCamera(controller);
        assertEquals("FirstsightVR_" + BOX + "(" + BOX + ")", text(screen, R.id.camselect_textview));
        // the camera streams pull RTSP 2048/4096, records 2048/15360/10 min and previews 1024/1024
        assertEquals(2, spinner(screen, R.id.sp_zhibo_chuanshuxieyi).getSelectedItemPosition());
        assertEquals("rtmp://127.0.0.1/live/" + BOX, text(screen, R.id.txt_zhibo_dizhi));
        assertSelected(screen, R.id.sp_zhibo_fenbianlvyumalv, "2K");
        assertSelected(screen, R.id.sp_zhibo_malv, "4M");
        assertSelected(screen, R.id.sp_lubo_fenbianlvyumalv, "2K");
        assertSelected(screen, R.id.sp_lubo_malv, "15M");
        assertSelected(screen, R.id.sp_lubo_shipinfenduanshijian, "10min");
        assertSelected(screen, R.id.sp_yulan_fenbianlvyumalv, "1K");
        assertSelected(screen, R.id.sp_yulan_malv, "1M");

        final Spinner protocol = spinner(screen, R.id.sp_zhibo_chuanshuxieyi);
        protocol.setSelection(1);
        Host.waitForToast("正在测试中，敬请期待！", 30);
        Host.waitFor("back to RTSP", 5, new Callable<Boolean>() {
            public Boolean call() {
                return protocol.getSelectedItemPosition() == 2;
            }
        });

        // Switching to push RTMP rebinds the resolution list, and its five entries are the sign
        // that the rebind ran.
        protocol.setSelection(0);
        Host.waitFor("push RTMP lists", 5, new Callable<Boolean>() {
            public Boolean call() {
                return spinner(screen, R.id.sp_zhibo_fenbianlvyumalv).getCount() == 5;
            }
        });
        screen.findViewById(R.id.camsetting_dizhi_layout).performClick();
        // The address row opens a dialog whose positive button stores the edited push address.
        AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) address.findViewById(R.id.camsetting_dizhi)).setText("rtmp://127.0.0.1/live/new");
        address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's click posted before the spinners are changed.
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 3 of the push resolution list is the 3840 by 1920 one asserted below, entry 2 of
        // the segment list is 20 minutes, and entry 2 of the preview list has width 2048.
        spinner(screen, R.id.sp_zhibo_fenbianlvyumalv).setSelection(3);
        spinner(screen, R.id.sp_lubo_shipinfenduanshijian).setSelection(2);
        spinner(screen, R.id.sp_yulan_fenbianlvyumalv).setSelection(2);
        // Submit sends the stream, record and preview settings as three requests, then shows the
        // completion toast.
        screen.findViewById(R.id.toolbar_btnsubmit).performClick();
        Host.waitForToast("操作完成", 30);
        JsonObject state = new JsonParser().parse(mCamera.state()).getAsJsonObject();
        assertEquals("PushRtmp", state.get("ActiveStream").getAsString());
        JsonObject push = state.getAsJsonObject("PushRtmp");
        assertEquals("3840 1920 4096 rtmp://127.0.0.1/live/new", push.get("Width").getAsString() + " "
                + push.get("Height").getAsString() + " " + push.get("Rate").getAsString() + " " + push.get("RtmpUrl").getAsString());
        assertEquals(20, state.getAsJsonObject("Record").get("RecordSubsection").getAsInt());
        assertEquals("2048", state.getAsJsonObject("PrevPullRtsp").get("Width").getAsString());
        List<String> shown = Host.toasts();
        // Only the completion toast follows the not-ready toast, so none of the three requests
        // reported a failure.
        assertEquals("[操作完成]", shown.subList(shown.indexOf("正在测试中，敬请期待！") + 1, shown.size()).toString());
        // reopened, the screen shows the push RTMP the camera now streams
        controller.pause();
        controller.resume();
        waitLoaded();
        // The protocol spinner now sits on position 0, and the resolution on 4K, the entry matched
        // by width 3840.
        assertEquals(0, protocol.getSelectedItemPosition());
        assertSelected(screen, R.id.sp_zhibo_fenbianlvyumalv, "4K");

        // Formatting the card asks for confirmation; on success the camera's record list is
        // emptied.
        screen.findViewById(R.id.layout_lubo_geshihuatf).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitForToast("格式化成功", 30);
        assertEquals(0, new JsonParser().parse(mCamera.state()).getAsJsonObject().getAsJsonArray("Records").size());
        // a recording camera refuses to format
        Record record = new Record("http://127.0.0.1:8080/");
        // Operation 0 starts recording, so the camera is busy when the next format request arrives
        // and answers with state code 2.
        record.setOperation(0);
        record.doCodeKey();
        screen.findViewById(R.id.layout_lubo_geshihuatf).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitForToast("返回状态码:2", 15);
    }

    @Test
    public void unreachableCameraShowsEachFailureAndStateCode() throws Exception {
        ActivityController<CamSettingActivity> controller = openFromSettingsTab();
        bindCamera(controller);
        // The camera stops after binding, so every request goes to an address that no longer
        // answers.
        mCamera.stop();
        mCamera = null;
        CamSettingActivity screen = controller.get();
        // Counting from here keeps toasts from earlier steps and tests out of the comparison.
        final int before = Host.toasts().size();
        screen.findViewById(R.id.toolbar_btnsubmit).performClick();
        Host.waitForToast("操作完成", 30);
        // stream, record and preview requests each report the failure and the unchanged state code 0
        assertEquals("[无法连接设备, 返回状态码:0, 无法连接设备, 返回状态码:0, 无法连接设备, 返回状态码:0, 操作完成]",
                Host.toasts().subList(before, Host.toasts().size()).toString());

        screen.findViewById(R.id.layout_lubo_geshihuatf).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("format failure shown", 15, new Callable<Boolean>() {
            public Boolean call() {
                // The submit added seven toasts, three failure and state-code pairs plus
                // completion, so one more from the format makes before + 8, and that last one sits
                // at index before + 7.
                return Host.toasts().size() == before + 8;
            }
        });
        assertEquals("无法连接设备", Host.toasts().get(before + 7));
    }

    @Test
    public void spinnerSelectsTheReplyValueAndKeepsItsSelectionWithoutMatch() {
        Context context = RuntimeEnvironment.getApplication();
        Spinner spinner = new Spinner(context);
        SpinnerHelper.Spinner_Bind(context, spinner, SpinnerHelper.PushRtmpInfo_Resolution());
        // Matches by width: 3840 picks 4K with its height 1920, while 3000 matches no entry and
        // keeps 4K selected.
        SpinnerHelper.Spinner_SetSelectedWidth(spinner, "3840");
        assertEquals("4K 1920", spinner.getSelectedItem() + " " + SpinnerHelper.Spinner_GetSelected(spinner).getHeight());
        SpinnerHelper.Spinner_SetSelectedWidth(spinner, "3000");
        assertEquals("4K", spinner.getSelectedItem().toString());

        SpinnerHelper.Spinner_Bind(context, spinner, SpinnerHelper.PullRtspInfo_Rate());
        SpinnerHelper.Spinner_SetSelectedValue(spinner, "5120");
        assertEquals(5120, SpinnerHelper.Spinner_GetSelectedValue(spinner));
        // "1024.0" matches no entry, so the earlier 5120 stays selected.
        SpinnerHelper.Spinner_SetSelectedValue(spinner, "1024.0");
        assertEquals(5120, SpinnerHelper.Spinner_GetSelectedValue(spinner));

        SpinnerHelper.Spinner_Bind(context, spinner, SpinnerHelper.RecordInfo_RecordSubsection());
        // The int overload picks the entry whose value is 20, shown as 20min.
        SpinnerHelper.Spinner_SetSelectedValue(spinner, 20);
        assertEquals("20min", spinner.getSelectedItem().toString());
    }

    /** Main screen → settings tab → camera settings row; waits until the first load is done. */
    private ActivityController<CamSettingActivity> openFromSettingsTab() throws Exception {
        // setup takes the main screen through create, start and resume before its tabs are
        // clicked.
        MainActivity2dVR main = Robolectric.buildActivity(MainActivity2dVR.class).setup().get();
        main.findViewById(R.id.bnm_settings).performClick();
        // Runs the work the tab click posted before the settings row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.local_setting_camsetting).performClick();
        // Robolectric records started activities instead of launching them, so the recorded Intent
        // is used to build the settings screen by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CamSettingActivity> controller = Robolectric.buildActivity(CamSettingActivity.class, intent).setup();
        waitLoaded();
        return controller;
    }

    /** The user's way: the screen's camera row → CamSelectActivity → tap this camera → back. */
    private void bindCamera(ActivityController<CamSettingActivity> controller) throws Exception {
        // Pausing here and resuming after the pick mirrors a return from the camera list, which
        // makes the screen reload for the new camera.
        controller.pause();
        controller.get().findViewById(R.id.layout_opencamselect).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<CamSelectActivity> select = Robolectric.buildActivity(CamSelectActivity.class, intent).setup();
        final ListView list = (ListView) select.get().findViewById(R.id.listView_camselect);
        Host.waitFor("camera listed", 10, new Callable<Boolean>() {
            public Boolean call() {
                return row(list) >= 0;
            }
        });
        int row = row(list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Host.waitForToast("绑定成功", 30);
        // The list screen is closed before the settings screen resumes, as when the user goes
        // back.
        select.pause().stop().destroy();
        controller.resume();
        waitLoaded();
    }

    /**
     * Returns -1 while the adapter is unset or holds no item with BOX as its ID, so waitFor keeps
     * polling.
     */
    private static int row(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (BOX.equals(((CameraInfo) list.getAdapter().getItem(i)).getVRBoxID())) return i;
        }
        return -1;
    }

    private static void waitLoaded() throws Exception {
        Host.waitFor("loading hidden", 20, new Callable<Boolean>() {
            public Boolean call() {
                // Treats the most recent dialog as the loading dialog, so it must be called after
                // that dialog has been shown.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private static void assertSelected(CamSettingActivity screen, int id, String text) {
        assertEquals(text, spinner(screen, id).getSelectedItem().toString());
    }

    private static Spinner spinner(CamSettingActivity screen, int id) {
        return (Spinner) screen.findViewById(id);
    }

    private static String text(CamSettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

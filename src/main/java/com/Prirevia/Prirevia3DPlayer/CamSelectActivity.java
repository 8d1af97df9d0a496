/*
 * Lists the cameras that BaseActivity has detected and lets the user bind one as the current
 * camera, edit its name and network settings, and switch the phone between hotspot and Wi-Fi.
 * reBindData takes the camera map from GetIPPORTLISTCopy and marks the entry whose VRBoxID matches
 * the application's current camera. It then posts a new CamSelectedListviewAdspter on the UI
 * thread. It is called every two seconds by a RebindRunnable thread between onResume and onStop,
 * by swipe-to-refresh and around a bind attempt; rebindLocker makes overlapping calls skip rather
 * than run together. Camera requests run on one-shot single-thread executors and report back
 * through ShowMsg, ShowErr and the loading indicator.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;

import com.Prirevia.Prirevia3DPlayer.Entity.BindDevice;
import com.Prirevia.Prirevia3DPlayer.Entity.CameraInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.SetDefaultWifi;
import com.Prirevia.Prirevia3DPlayer.Entity.SetWifi;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class CamSelectActivity extends BaseActivity {
    ListView listView_camselect;
    Thread refreshDataThread;
    ImageButton toolbar_btnback;
    /**
     * Set by a long press; the click that follows the same press sees it, clears it and returns
     * without binding.
     */
    private boolean isLongclick = false;
    SwipeRefreshLayout swipe_container_camselect;
    /**
     * Guards reBindData, which can run on the polling thread, bind and refresh executors and the
     * UI thread; tryLock makes a second caller give up instead of waiting.
     */
    private ReentrantLock rebindLocker = new ReentrantLock();
    Switch switch_cam_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_select);
        listView_camselect = (ListView) findViewById(R.id.listView_camselect);
        switch_cam_select = (Switch) findViewById(R.id.switch_cam_select);
        listView_camselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isLongclick) {
                    isLongclick = false;
                    return;
                }
                ShowLoading();
                // The row's CameraInfo comes from a tag that the list adapter set on the view, not
                // from the position.
                final CameraInfo udpBroadcastEntity = (CameraInfo) view.getTag(R.id.tag_camselectlistview_item);
                ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Binding goes to the camera's HTTP URL; a stateCode of 1 counts as
                            // success, and only then does the pressed camera become the
                            // application's current camera.
                            BindDevice bindDevice = new BindDevice(udpBroadcastEntity.GetHttpURL());
                            bindDevice.setBind();
                            bindDevice = (BindDevice) bindDevice.doCodeKey();
                            if (bindDevice != null && bindDevice.getStateCode() == 1) {
                                ((MyApplication) getApplication()).setCURCAMERAINFO(udpBroadcastEntity);
                                ShowMsg("绑定成功");
                            } else {
                                ShowMsg("当前相机已经绑定，绑定失败");
                            }
                            // Rebinding after the result moves the checked mark to the newly bound
                            // camera.
                            reBindData();
                        } catch (Exception ex) {
                            ShowErr(ex);
                        } finally {
                            HideLoading();
                        }
                    }
                });
                // shutdown lets the submitted task finish and then ends the executor's thread, so
                // each click gets its own short-lived thread.
                singleThreadPool.shutdown();
                // This rebind runs on the UI thread before the bind has finished, so it still
                // marks the previous current camera.
                reBindData();
            }
        });
        listView_camselect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                isLongclick = true;
                CameraInfo udpBroadcastEntity = (CameraInfo) view.getTag(R.id.tag_camselectlistview_item);
                ((MyApplication) getApplication()).setCURCAMERAINFO(udpBroadcastEntity);
                LayoutInflater inflater = getLayoutInflater();
                final View layoutDialog = inflater.inflate(R.layout.dialog_editwif, (ViewGroup) findViewById(R.id.dialog_editwifi));
                new android.app.AlertDialog.Builder(mContext)
                        .setTitle("修改摄像机需要连接的wifi")
                        .setView(layoutDialog)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ShowLoading();
                                final String editwifi_name = ((EditText) layoutDialog.findViewById(R.id.editwifi_name)).getText().toString();
                                final String editwifi_wifiname = ((EditText) layoutDialog.findViewById(R.id.editwifi_wifiname)).getText().toString();
                                final String editwifi_wifipass = ((EditText) layoutDialog.findViewById(R.id.editwifi_wifipass)).getText().toString();
                                final String editwifi_hotname = ((EditText) layoutDialog.findViewById(R.id.editwifi_hotname)).getText().toString();
                                final String editwifi_hotpass = ((EditText) layoutDialog.findViewById(R.id.editwifi_hotpass)).getText().toString();
                                ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                                singleThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // An empty name leaves the INI file untouched;
                                            // otherwise the name is stored in section camNames
                                            // under the camera's VRBoxID.
                                            if (!editwifi_name.isEmpty()) {
                                                File file = new File(((MyApplication) getApplication()).getLOCAL_INI_Path());
                                                IniFile ini = new IniFile(file);
                                                ini.set("camNames", ((MyApplication) getApplication()).getCURCAMERAINFO().getVRBoxID(), editwifi_name);
                                                ini.save();
                                            }
                                            // Each Wi-Fi pair is sent only when both the SSID and
                                            // the password are filled, so filling only one of them
                                            // skips that request without a message. A request
                                            // counts as failed when its error object is not OK or
                                            // its stateCode is above 1.
                                            if (!editwifi_wifiname.isEmpty() && !editwifi_wifipass.isEmpty()) {
                                                SetWifi setWifi = new SetWifi(((MyApplication) getApplication()).getCURCAMERAINFO().GetHttpURL());
                                                setWifi.setSSID(editwifi_wifiname);
                                                setWifi.setPassWord(editwifi_wifipass);
                                                setWifi = (SetWifi) setWifi.doCodeKey();
                                                if (!setWifi.getmError().getIsOK() || setWifi.getStateCode() > 1) {
                                                    ShowMsg("更新wifi信息失败");
                                                }
                                            }
                                            if (!editwifi_hotname.isEmpty() && !editwifi_hotpass.isEmpty()) {
                                                SetDefaultWifi setDefaultWifi = new SetDefaultWifi(((MyApplication) getApplication()).getCURCAMERAINFO().GetHttpURL());
                                                setDefaultWifi.setSSID(editwifi_hotname);
                                                setDefaultWifi.setPassWord(editwifi_hotpass);
                                                SetDefaultWifi setDefaultWifiResult = (SetDefaultWifi) setDefaultWifi.doCodeKey();
                                                if (!setDefaultWifiResult.getmError().getIsOK() || setDefaultWifiResult.getStateCode() > 1) {
                                                    ShowMsg("更新热点信息失败");
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ShowErr(ex);
                                        } finally {
                                            // Runs after success and failure alike, so the
                                            // completion message follows even an error message.
                                            HideLoading();
                                            ShowMsg("操作完成");
                                        }
                                    }
                                });
                                singleThreadPool.shutdown();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning false leaves the press unconsumed, so the item click still fires
                // afterwards and is stopped by isLongclick.
                return false;
            }
        });
        swipe_container_camselect = (SwipeRefreshLayout) findViewById(R.id.swipe_container_camselect);
        swipe_container_camselect.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on a worker thread; when no camera is known or rebindLocker is
                            // held, reBindData shows a message and returns.
                            reBindData();
                        } catch (Exception ex) {
                            ShowErr(ex);
                        } finally {
                            // The spinner is stopped on the UI thread in every case, including
                            // when reBindData throws.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipe_container_camselect.setRefreshing(false);
                                }
                            });
                        }
                    }
                });
                singleThreadPool.shutdown();
            }
        });
// Configure the refreshing colors
        swipe_container_camselect.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        switch_cam_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch on opens a hotspot with fixed SSID and password strings.
                    // On failure the switch is unchecked, which calls this listener again with
                    // isChecked false and so runs the close-hotspot branch.
                    boolean r = OpenWifiAP("TECHEVRBox", "www.maker.example");
                    if (r)
                        ShowMsg("开启热点成功,等待设备接入.", 3000);
                    else {
                        switch_cam_select.setChecked(false);
                        ShowMsg("开启热点失败.请手动开启热点.", 3000);
                    }
                } else {
                    // Turning the switch off closes the hotspot first; Wi-Fi is tried only if
                    // closing succeeded.
                    boolean r = CloseWifiAP();
                    if (r) {
                        if (OpenWifi())
                            ShowMsg("开启wifi成功,等待设备接入.", 3000);
                        else
                            ShowMsg("开启wifi失败.请手动连接wifi.", 3000);
                    } else {
                        switch_cam_select.setChecked(false);
                    }
                }
            }
        });
        toolbar_btnback = (ImageButton) findViewById(R.id.toolbar_btnback);
        toolbar_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CamSelectActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
        singleThreadPool.shutdown();
        // Only one polling thread is started; onStop sets the field to null so that the next
        // resume starts a fresh one.
        if (refreshDataThread == null) {
            refreshDataThread = new Thread(new RebindRunnable(this));
            refreshDataThread.start();
        }
        LayoutInflater inflater = getLayoutInflater();
        final View layoutDialog = inflater.inflate(R.layout.dialog_camselect_helpinfo, (ViewGroup) findViewById(R.id.dialog_camselect_helpinfo));
        // The help dialog is shown on every resume, and its OK button only dismisses it.
        new android.app.AlertDialog.Builder(mContext)
                .setTitle("输入地址")
                .setView(layoutDialog)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        ShowMsg("查找相机中，请稍候");
    }

    @Override
    protected void reBindData() {
        super.reBindData();
        // The map values become the rows; a null or empty map and a busy lock both lead to the
        // same waiting message.
        Map<String, CameraInfo> tmp = GetIPPORTLISTCopy();
        // Only take the lock when there is data, so it is always released below
        if (tmp == null || tmp.size() <= 0 || !rebindLocker.tryLock()) {
            ShowMsg("没有检测到连入的摄像机,请稍候...");
            return;
        }
        try {
            final List<CameraInfo> cameraList = new ArrayList<>();
            boolean r = false;
            for (CameraInfo item : tmp.values()) {
                cameraList.add(item);
                r = true;
            }
            if (!r) return;
            // Checked state is reassigned only when a current camera exists; with none, each
            // CameraInfo keeps whatever isChecked it already had. Example: with current VRBoxID A
            // and cameras A and B, A gets 1 and B gets 0.
            if (((MyApplication) getApplication()).getCURCAMERAINFO() != null) {
                for (CameraInfo udpitem : cameraList) {
                    if (udpitem.getVRBoxID().equals(((MyApplication) getApplication()).getCURCAMERAINFO().getVRBoxID())) {
                        udpitem.setIsChecked(1);
                    } else {
                        udpitem.setIsChecked(0);
                    }
                }
            }
            // reBindData is often called from a worker thread, so the adapter swap is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView_camselect.setAdapter(new CamSelectedListviewAdspter(mContext, cameraList, false));
                }
            });
        } catch (Exception ex) {
            // The exception is shown, and finally still releases the lock.
            ShowErr(ex);
            return;
        } finally {
            rebindLocker.unlock();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupting ends RebindRunnable's loop, whether it is sleeping or between sleeps.
        if (refreshDataThread != null) {
            refreshDataThread.interrupt();
            refreshDataThread = null;
        }
    }
}

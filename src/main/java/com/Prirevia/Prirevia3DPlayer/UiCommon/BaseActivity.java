/*
 * Common base for the app's screens. onCreate stores the activity as mContext and starts, once per
 * process, a daemon thread that receives UDP JSON announcements on port 8989 into a static map
 * keyed by VRBoxID. GetIPPORTLISTCopy later drops entries older than 5 s and turns the rest into
 * CameraInfo named from the local ini. The message and loading-dialog helpers post to the UI
 * thread, so any thread may call them. Other helpers open GVRActivity for playback, rate-limit
 * clicks per key, and switch Wi-Fi or the hotspot through WifiManager.
 */
package com.Prirevia.Prirevia3DPlayer.UiCommon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Prirevia.Prirevia3DPlayer.Entity.CameraInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.UdpBroadcastEntity;
import com.Prirevia.Prirevia3DPlayer.GVRActivity;
import com.Prirevia.Prirevia3DPlayer.MyApplication;
import com.Prirevia.Prirevia3DPlayer.R;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.google.gson.Gson;
import com.google.unity.GoogleUnityActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Base of every screen: messages, the loading dialog, playback, the click guard, Wi-Fi and the
 * cameras heard on UDP.
 */
public class BaseActivity extends AppCompatActivity {
    /** Port the cameras send their UdpBroadcastEntity JSON to. */
    public static final int UDP_BROADCAST_PORT = 8989;
    /** Newest announcement per VRBoxID, filled by the one listener of the process. */
    private static final Map<String, UdpBroadcastEntity> mUdpList = new HashMap<>();
    /**
     * The field is static, so every activity shares one listener. Once it is set, startUdpListener
     * returns at once, even if that thread has since ended.
     */
    private static Thread mUdpThread;

    protected Context mContext;
    protected boolean isMainActivity;
    /**
     * The dialog is created on the first ShowLoading and reused, so repeated calls update one
     * dialog instead of stacking several.
     */
    private ProgressDialog mLoading;
    /** Per key: time of the last accepted click, and the window set by SetDoubleClickTime. */
    private final Map<Object, Long> mLastClick = new HashMap<>();
    /**
     * Both click maps belong to this activity instance, so click guards do not carry over between
     * screens.
     */
    private final Map<Object, Long> mClickWindow = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Every screen calls this, but only the first call in the process starts the thread.
        startUdpListener();
    }

    public void ShowMsg(final String msg) {
        // runOnUiThread lets network and download threads show messages; on the UI thread itself
        // it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.ToastMgr.builder.display(msg, Toast.LENGTH_LONG);
            }
        });
    }

    /** Keeps the message on screen for ms milliseconds. */
    public void ShowMsg(final String msg, final int ms) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = getLayoutInflater().inflate(R.layout.toast_view, null);
                ((TextView) v.findViewById(R.id.toast_textview)).setText(msg);
                MyToast toast = new MyToast(BaseActivity.this);
                toast.setView(v);
                toast.show(msg, ms);
            }
        });
    }

    public void ShowErr(Exception ex) {
        Log.e("BaseActivity", ex.toString(), ex);
        // The text is the exception's class plus its message, for example "java.io.IOException:
        // HTTP 404".
        ShowMsg(ex.toString());
    }

    public void ShowLoading() {
        ShowLoading("加载中,请稍候...");
    }

    public void ShowLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog cannot be shown for an activity that is finishing, so the request is
                // dropped.
                if (isFinishing()) return;
                if (mLoading == null) mLoading = new ProgressDialog(BaseActivity.this);
                mLoading.setMessage(msg);
                // When the dialog is already showing, only its text changes, so ShowLoading can
                // also relabel it.
                if (!mLoading.isShowing()) mLoading.show();
            }
        });
    }

    public void ShowLoadingUpdateText(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This does nothing before the first ShowLoading has created the dialog.
                if (mLoading != null) mLoading.setMessage(msg);
            }
        });
    }

    public void HideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This does nothing when no dialog exists or it is already hidden.
                if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
            }
        });
    }

    public void doPlay(String url) {
        Intent intent = new Intent(this, GVRActivity.class);
        // The URL travels under this extra key, so the receiving screen has to read the same key.
        intent.putExtra("你能收到不", url);
        startActivity(intent);
    }

    /** File path of a file: Uri, or the MediaStore _data column of a content: Uri. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            // This throws if the provider has no _data column. An empty or null cursor leaves path
            // null.
            if (cursor.moveToFirst()) path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            cursor.close();
        }
        return path;
    }

    /** Body of a GET, "" on failure. */
    public String getJsonData(String url) {
        try {
            // With the "\\A" delimiter, next() returns the whole stream as one token; an empty
            // body has no token, hence hasNext.
            Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return body;
        } catch (Exception e) {
            // Network errors and HTTP error statuses, on which openStream throws, both give "".
            // Callers cannot tell them from an empty body.
            return "";
        }
    }

    /**
     * True, and the click recorded, when the key's last accepted click is older than both ms and
     * the window SetDoubleClickTime gave the key. A window of 99999 so holds the key until it is
     * set back to 0 or reset.
     */
    public boolean CheckDoubleClick(View v, long ms) {
        return checkClick(v, ms);
    }

    public boolean CheckDoubleClick(String key, long ms) {
        return checkClick(key, ms);
    }

    private synchronized boolean checkClick(Object key, long ms) {
        long now = SystemClock.elapsedRealtime();
        Long last = mLastClick.get(key);
        Long window = mClickWindow.get(key);
        // The first click on a key is always accepted. With ms 1000 and no window, clicks at t=0
        // and t=1200 pass and a click at t=400 is rejected. A rejected click does not update last,
        // so the gap is always measured from the last accepted click.
        if (last != null && now - last < Math.max(ms, window == null ? 0 : window)) return false;
        mLastClick.put(key, now);
        return true;
    }

    public synchronized void SetDoubleClickTime(View v, long ms) {
        // Because checkClick takes the maximum, a window larger than ms lengthens the block, and a
        // smaller one has no effect.
        mClickWindow.put(v, ms);
    }

    /** Forgets the key: its next click is accepted. */
    public synchronized void ResetDoubleClickTime(View v) {
        mClickWindow.remove(v);
        mLastClick.remove(v);
    }

    /**
     * This does nothing here; subclasses may override it to refresh their views.
     */
    protected void reBindData() {
    }

    private static synchronized void startUdpListener() {
        if (mUdpThread != null) return;
        mUdpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The port is bound once per process. If binding fails, the outer catch logs
                    // it and the thread ends, and no cameras are collected after that.
                    DatagramSocket socket = new DatagramSocket(UDP_BROADCAST_PORT);
                    // A datagram longer than 4096 bytes is truncated, and its cut JSON fails to
                    // parse and is logged below.
                    byte[] buf = new byte[4096];
                    Gson gson = new Gson();
                    while (true) {
                        // A new packet on each pass restores the full buffer length, because
                        // receive shrinks the length to the last datagram's size.
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        try {
                            UdpBroadcastEntity item = gson.fromJson(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), UdpBroadcastEntity.class);
                            // An announcement without a VRBoxID cannot be keyed, so it is dropped.
                            if (item == null || item.getVRBoxID() == null) continue;
                            item.InitCreatTime();
                            // The lock is shared with GetIPPORTLISTCopy. A newer announcement from
                            // the same VRBoxID replaces the older one.
                            synchronized (mUdpList) {
                                mUdpList.put(item.getVRBoxID(), item);
                            }
                        } catch (Exception e) {
                            Log.e("BaseActivity", "UDP: " + e);
                        }
                    }
                } catch (Exception e) {
                    Log.e("BaseActivity", "UDP listener stopped: " + e);
                }
            }
        });
        // As a daemon, this thread, which blocks in receive forever, does not keep the process
        // alive.
        mUdpThread.setDaemon(true);
        mUdpThread.start();
    }

    /** Cameras heard in the last 5 s, keyed by VRBoxID, named from the ini's [camNames]. */
    public Map<String, CameraInfo> GetIPPORTLISTCopy() {
        // The ini is read again on each call, so names saved to it show up on the next call.
        IniFile ini = new IniFile(new File(((MyApplication) getApplication()).getLOCAL_INI_Path()));
        Map<String, CameraInfo> copy = new HashMap<>();
        synchronized (mUdpList) {
            Iterator<UdpBroadcastEntity> it = mUdpList.values().iterator();
            while (it.hasNext()) {
                UdpBroadcastEntity item = it.next();
                // Pruning happens here, not in the listener. A camera last heard 6 s ago is
                // removed from the shared map and left out of the copy, and it returns with its
                // next announcement.
                if (item.getAgeSeconds() > 5) {
                    it.remove();
                    continue;
                }
                CameraInfo info = new CameraInfo(item.getHttpUrl());
                info.setIP(item.getIP());
                info.setVRBoxID(item.getVRBoxID());
                // A camera with no entry in [camNames] gets an empty name.
                info.setName(ini.get("camNames", item.getVRBoxID(), "").toString());
                copy.put(item.getVRBoxID(), info);
            }
        }
        // The returned CameraInfo objects are newly built, so callers can change them without
        // touching the shared map.
        return copy;
    }

    /** Turns Wi-Fi off and the hotspot on; false where the platform has or allows no hotspot call. */
    public boolean OpenWifiAP(String ssid, String pass) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = pass;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return setWifiApEnabled(config, true);
    }

    public boolean CloseWifiAP() {
        return setWifiApEnabled(null, false);
    }

    private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // setWifiApEnabled is not public API and is reached by reflection. A missing method or
            // a refused invoke ends in the catch and returns false.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Wi-Fi is switched off only when enabling the hotspot. CloseWifiAP leaves Wi-Fi off,
            // and OpenWifi turns it back on.
            if (enabled) wifiManager.setWifiEnabled(false);
            return (Boolean) method.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean OpenWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.setWifiEnabled(true);
    }

    public static int convertDpToPixel(int dp) {
        // This uses the system display density: 16 dp at density 2.0 gives 32 px, and 3 dp at 1.5
        // gives 4.5, which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Unity's exit callback: quits the Unity player of the given GoogleUnityActivity. */
    public void returnD(final Context context) {
        // The cast inside throws ClassCastException when context is not a GoogleUnityActivity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GoogleUnityActivity) context).getUnityPlayer().quit();
            }
        });
    }
}

/*
 * Sets up the process once when the app starts. It loads Fresco for image views and the ToastMgr
 * singleton, then works out the local, internal-storage and external-SD paths the rest of the app
 * reads through the getters. A setting.ini in the app's files directory is created on the first
 * run with the internal path as its cachepath. On later runs that saved cachepath replaces both
 * storage paths. CURCAMERAINFO is app-wide state that is read and written through its getter and
 * setter only.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Prirevia.Prirevia3DPlayer.Entity.CameraInfo;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.MemorySpaceCheck;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.SqliteHelper;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // Must run before any display or hide call, since those use the view and toast that init
        // creates.
        MyApplication.ToastMgr.builder.init(getApplicationContext());
        LOCAL_Path = getApplicationContext().getFilesDir().getPath();
        LOCAL_INI_Path = LOCAL_Path + "/setting.ini";
        IN_SD_Path = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/";
        OUT_SD_Path = getExtSDCardPath();
        // Falls back to the internal path, so OUT_SD_Path is never empty after this line.
        if (OUT_SD_Path.isEmpty()) OUT_SD_Path = IN_SD_Path;
        File inifile = new File(LOCAL_INI_Path);
        if (inifile.exists()) {
            // An existing ini wins over both detected paths, so a cache path saved earlier points
            // both IN_SD_Path and OUT_SD_Path to the same place.
            IN_SD_Path = new IniFile(inifile).get("setting", "cachepath").toString();
            OUT_SD_Path = IN_SD_Path;
        } else {
            IniFile tmpIni = new IniFile(inifile);
            tmpIni.set("setting", "cachepath", IN_SD_Path);
            tmpIni.save();
        }
        SqliteHelper mSqliteHelper = new SqliteHelper(getApplicationContext());
        mSqliteHelper.updateDownload("test", 2048);
        mSqliteHelper.queryDownloadInfo("test");
        //判断手机剩余内存
        MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getAvailableSize(Environment.getExternalStorageDirectory().getPath()));
        MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getTotalSize(Environment.getExternalStorageDirectory().getPath()));
        MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getSDAvailableSize());
        MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getSystemAvailableSize());
        MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getSDTotalSize());
        MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getSysTotalSize());
    }

    /**
     * Reads the output of the mount command, keeps lines containing extSdCard and takes the second
     * space-separated field as the mount point. For example, "dev /storage/extSdCard vfat rw"
     * gives /storage/extSdCard, kept only if it is a directory. Returns the first match, or an
     * empty string when nothing matches or any exception occurs.
     */
    public String getExtSDCardPath() {
        List<String> lResult = new ArrayList<String>();
        Process proc = null;
        try {
            Runtime rt = Runtime.getRuntime();
            proc = rt.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("extSdCard")) {
                    String[] arr = line.split(" ");
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory()) {
                        lResult.add(path);
                    }
                }
            }
            isr.close();
        } catch (Exception e) {
        } finally {
            // Also closes the process's streams.
            if (proc != null) proc.destroy();
        }
        String sdPath = "";
        if (lResult.size() > 0)
            sdPath = lResult.get(0);
        return sdPath;
    }

    public String getLOCAL_Path() {
        return LOCAL_Path;
    }

    public void setLOCAL_Path(String LOCAL_Path) {
        this.LOCAL_Path = LOCAL_Path;
    }

    public String getLOCAL_INI_Path() {
        return LOCAL_INI_Path;
    }

    public void setLOCAL_INI_Path(String LOCAL_INI_Path) {
        this.LOCAL_INI_Path = LOCAL_INI_Path;
    }

    public String getIN_SD_Path() {
        return IN_SD_Path;
    }

    public void setIN_SD_Path(String IN_SD_Path) {
        this.IN_SD_Path = IN_SD_Path;
    }

    public String getOUT_SD_Path() {
        return OUT_SD_Path;
    }

    public void setOUT_SD_Path(String OUT_SD_Path) {
        this.OUT_SD_Path = OUT_SD_Path;
    }


    public CameraInfo getCURCAMERAINFO() {
        return CURCAMERAINFO;
    }

    public void setCURCAMERAINFO(CameraInfo CURCAMERAINFO) {
        this.CURCAMERAINFO = CURCAMERAINFO;
    }

    /**
     * A single-value enum used as a process-wide singleton that reuses one custom-view Toast, so a
     * new message replaces the text of the last one.
     */
    public enum ToastMgr {
        builder;

        private View view;

        private Toast toast;

        private TextView tv;

        public void init(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
            tv = (TextView) view.findViewById(R.id.toast_textview);
            toast = new Toast(context);
            toast.setView(view);
        }

        public void display(CharSequence content, int duration) {
            // Empty text is ignored, so the toast is not shown with a blank label.
            if (content.length() != 0) {
                tv.setText(content);
                toast.setDuration(duration);
                toast.show();
            }
        }

        public void hide() {
            toast.cancel();
        }

    }

    private String LOCAL_Path;
    private String LOCAL_INI_Path;
    private String IN_SD_Path;
    private String OUT_SD_Path;
    private CameraInfo CURCAMERAINFO;
}

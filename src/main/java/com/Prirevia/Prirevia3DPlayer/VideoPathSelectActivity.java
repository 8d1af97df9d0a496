/*
 * Lets the user choose where videos are cached: the app's external Documents directory or an
 * external SD card found by scanning the output of the mount command. Choosing a row writes that
 * path, with a trailing slash, to the cachepath key of the setting section in the INI file at
 * MyApplication's LOCAL_INI_Path, sets it as both the IN and OUT path on MyApplication, and closes
 * the screen. On open, onCreate fills in the storage sizes, then loads the stored cachepath into
 * the application, or writes the current IN path if the file does not exist yet, and finally ticks
 * the row whose path matches.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.MemorySpaceCheck;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VideoPathSelectActivity extends BaseActivity{

    ImageButton toolbar_btnback;
    LinearLayout video_path_a;
    LinearLayout video_path_b;
    TextView video_path_a_text;
    TextView video_path_b_text;
    /**
     * The two image buttons serve as check marks; the block at the end of onCreate always leaves
     * exactly one visible.
     */
    ImageButton video_path_a_img;
    ImageButton video_path_b_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_path_select);

        toolbar_btnback=(ImageButton)findViewById(R.id.toolbar_btnback);
        toolbar_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        video_path_a=(LinearLayout)findViewById(R.id.video_path_a);
        video_path_b=(LinearLayout)findViewById(R.id.video_path_b);
        video_path_a_text=(TextView)findViewById(R.id.video_path_a_text);
        video_path_b_text=(TextView)findViewById(R.id.video_path_b_text);
        video_path_a_img=(ImageButton)findViewById(R.id.video_path_a_img);
        video_path_b_img=(ImageButton)findViewById(R.id.video_path_b_img);

        String Memori_available= MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getAvailableSize(Environment.getExternalStorageDirectory().getPath()));
        String Memori_totle= MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getTotalSize(Environment.getExternalStorageDirectory().getPath()));

        video_path_a_text.setText(String.format("手机存储：剩余%s/总量%s", Memori_available, Memori_totle));

        video_path_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                video_path_a_img.setVisibility(View.VISIBLE);
                video_path_b_img.setVisibility(View.INVISIBLE);
                IniFile tempini=new IniFile();//记录本地配置信息
                // The same directory string plus "/" goes to the INI file and both application
                // paths, and it is the exact string compared at the end of onCreate, so this row
                // is ticked on the next open.
                tempini.set("setting", "cachepath", getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath()+"/");
                tempini.save(new File(((MyApplication)getApplication()).getLOCAL_INI_Path()));

                ((MyApplication)getApplication()).setIN_SD_Path(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath()+"/");
                ((MyApplication)getApplication()).setOUT_SD_Path(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath()+"/");

                ShowMsg("设置成功");
                finish();
            }
        });

        String SD_available= MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getSDAvailableSize());
        String SD_totle= MemorySpaceCheck.getFormatSize(MemorySpaceCheck.getSDTotalSize());

        // Card presence is decided once when the screen opens; the row gets a listener only if the
        // mount scan found a path.
        String sdpath=getExtSDCardPath();
        if(!sdpath.isEmpty())
        {
            video_path_b_text.setText(String.format("SD卡：剩余%s/总量%s", SD_available, SD_totle));
            video_path_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The mount table is read again on click rather than reusing sdpath. A card
                    // removed since the screen opened leaves the setting as it is.
                    String cardPath = getExtSDCardPath();
                    if (cardPath.isEmpty()) return;
                    video_path_a_img.setVisibility(View.INVISIBLE);
                    video_path_b_img.setVisibility(View.VISIBLE);
                    IniFile tempini=new IniFile();//记录本地配置信息
                    tempini.set("setting", "cachepath", cardPath + "/");
                    tempini.save(new File(((MyApplication)getApplication()).getLOCAL_INI_Path()));

                    ((MyApplication)getApplication()).setIN_SD_Path(cardPath + "/");
                    ((MyApplication)getApplication()).setOUT_SD_Path(cardPath + "/");

                    ShowMsg("设置成功");
                    finish();
                }
            });
        }else{
            video_path_b_text.setText("SD卡：未检测到SD卡");
            video_path_b_text.setTextColor(ContextCompat.getColor(this, R.color.tab_unchecked));
            // No listener is attached in this branch and the SD check mark is hidden here, though
            // the final check may show it again when the stored path is not the Documents one.
            video_path_b.setClickable(false);
            video_path_b_img.setVisibility(View.INVISIBLE);
        }

        // A stored file wins over the current application paths: its cachepath becomes both IN and
        // OUT path. Without a file, the current IN path is written so the next open finds one.
        File inifile=new File(((MyApplication)getApplication()).getLOCAL_INI_Path());
        if(inifile.exists())//配置文件存在则读取缓存路径，否则写入当前路径
        {
            IniFile ini=new IniFile(inifile);
            ((MyApplication)getApplication()).setIN_SD_Path(ini.get("setting", "cachepath").toString());
            ((MyApplication)getApplication()).setOUT_SD_Path(((MyApplication)getApplication()).getIN_SD_Path());
        }else{
            IniFile ini=new IniFile(inifile);
            ini.set("setting", "cachepath", ((MyApplication)getApplication()).getIN_SD_Path());
            ini.save();
        }

        // The match is exact string equality, trailing slash included; any other stored path, even
        // one on a card that is no longer mounted, ticks the SD row.
        if(((MyApplication)getApplication()).getIN_SD_Path().equals(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/"))
        {
            video_path_a_img.setVisibility(View.VISIBLE);
            video_path_b_img.setVisibility(View.INVISIBLE);
        }else{
            video_path_b_img.setVisibility(View.VISIBLE);
            video_path_a_img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the mount command and keeps each line containing extSdCard whose second space-separated
     * field is an existing directory; a line whose second field is /storage/extSdCard yields that
     * path. Splitting on a single space means repeated spaces shift the fields. Any exception ends
     * the scan, keeping matches found so far, and the first match or an empty string is returned.
     */
    public String getExtSDCardPath()
    {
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
                if (line.contains("extSdCard"))
                {
                    String [] arr = line.split(" ");
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory())
                    {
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
        String sdPath="";
        if (lResult.size()>0) {sdPath=lResult.get(0);}
        return sdPath;
    }
}

/*
 * Feeds a ListView of video rows, each row backed by one map from data read by key: VideoTitle,
 * ShowTitle, VideoDuration, FileLivePath and ImagePath, plus FileSize, HashCode, FilePath and
 * LocalPath in getViewOld. getView inflates listview_vrvideo only when no recycled row is offered,
 * keeps that row's views in a Zujian stored as the row's tag, and binds the item's fields on every
 * call. Playback works through view tags: each bind writes the item's live path onto the play
 * button, and the listener attached at inflation reads it back at click time to start GVRActivity.
 * getViewOld binds the same layout but also shows download state from the configEx preferences and
 * hands playback to a Unity activity.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.unity.GoogleUnityActivity;
import com.google.vr.cardboard.ThreadUtils;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

public class VRVideoListviewAdspter  extends BaseAdapter {

    /**
     * getViewOld casts this to MainActivity2dVR, so that method needs the adapter built with that
     * activity; getView only needs a Context that can start activities.
     */
    private Context context;

    /**
     * The caller's list is held by reference, so row count and contents follow it and changes to
     * it need notifyDataSetChanged.
     */
    private List<Map<String, Object>>  data;

    private LayoutInflater layoutInflater;

    private boolean mEditMode = false;//默认为非编辑模式

    /**
     * Private preferences file configEx; getViewOld looks up a row's LocalPath in it to get an int
     * download state, defaulting to 0.
     */
    private SharedPreferences mSharedPreferences;

    public VRVideoListviewAdspter(Context context, List<Map<String, Object>>  data,boolean mode){
        this.context= context;
        this.data=data;
        this.layoutInflater=LayoutInflater.from(context);
        this.mEditMode=mode;
        this.mSharedPreferences = context.getSharedPreferences("configEx", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed ahead of
        // a row.
        return position;
    }

    /**
     * Views found once on inflation are reused. Title, its visibility, duration, live path and
     * cover are rebound on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VRVideoListviewAdspter.Zujian zujian=null;
        if(convertView==null){
            zujian=new VRVideoListviewAdspter.Zujian();
            //获得组件，实例化组件
            convertView=layoutInflater.inflate(R.layout.listview_vrvideo,null);
            zujian.imageButton=(ImageButton)convertView.findViewById(R.id.imageButton);
            zujian.imageButtonLive=(ImageButton)convertView.findViewById(R.id.imageButtonLive);
            zujian.imageView=(SimpleDraweeView)convertView.findViewById(R.id.my_image_view);
            zujian.progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
            zujian.textView=(TextView)convertView.findViewById(R.id.textView);
            zujian.textView1=(TextView)convertView.findViewById(R.id.textView1);
            zujian.itemlayout=(LinearLayout)convertView.findViewById(R.id.itemlayout);
            // Hidden once at inflation and never shown again by getView, so rows bound here show
            // no download control.
            zujian.imageButton.setVisibility(View.INVISIBLE);
            zujian.progressBar.setVisibility(View.INVISIBLE);

            // Only below Lollipop does the live button get a transparent background; newer
            // versions keep the layout's own.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            {
                zujian.imageButtonLive.setBackgroundColor(Color.parseColor("#00000000"));//无按下效果色，透明
            }

            //封面高度设为屏幕宽度的一半
            ViewGroup.LayoutParams params = zujian.imageView.getLayoutParams();
            // Written into the view's own LayoutParams before the row is first measured, so it
            // applies without setLayoutParams; on a 1080-pixel-wide screen the cover is 540 pixels
            // tall, and integer division makes 1081 give 540 as well.
            params.height=context.getResources().getDisplayMetrics().widthPixels/2;

            zujian.imageButtonLive.setOnClickListener(null);
            // Attached once per inflated row, not per bind; reading the path from the tag at click
            // time makes a recycled row play the item it currently shows, not the one it was
            // created for. An empty path makes the click do nothing.
            zujian.imageButtonLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    final String fileLivePath=(String)view.getTag(R.id.tag_listview_button_filelivepath);
                    if(!fileLivePath.isEmpty()) {
                        // The start is posted through ThreadUtils.runOnUiThread, and the path
                        // travels as a string extra under the key given to putExtra.
                        ThreadUtils.runOnUiThread(new Runnable() { // 更新界面
                            public void run() {
                                Intent mainIntent = new Intent(context, GVRActivity.class);
                                // 启动时不显示切换动画
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // 设置参数
                                mainIntent.putExtra("你能收到不", fileLivePath);
                                context.startActivity(mainIntent);
                                Toast.makeText(context, "开始播放视频", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

                convertView.setTag(zujian);
        }else{
            zujian=(VRVideoListviewAdspter.Zujian)convertView.getTag();
        }

        // A null or empty title leaves the text the row already shows.
        String VideoTitle=(String)data.get(position).get("VideoTitle");
        if(VideoTitle!=null && !VideoTitle.equals(""))
        {
            zujian.textView.setText(VideoTitle);
        }
        // ShowTitle must be an Integer in every map, since a missing value fails on unboxing; 0
        // makes the title INVISIBLE, keeping its space, and any other value shows it. Setting both
        // cases on each bind stops a reused row from keeping an earlier item's visibility.
        zujian.textView.setVisibility(((Integer)data.get(position).get("ShowTitle"))==0 ? View.INVISIBLE : View.VISIBLE);

        String VideoDuration = (String)data.get(position).get("VideoDuration");
        // As with the title, a null or empty duration keeps whatever text the reused row already
        // had.
        if(VideoDuration!=null&&!VideoDuration.equals(""))
        {
            zujian.textView1.setText(VideoDuration);
        }
        // Rewriting this tag on every bind keeps the listener set at inflation pointed at this
        // position's path.
        zujian.imageButtonLive.setTag(R.id.tag_listview_button_filelivepath,(String)data.get(position).get("FileLivePath"));

        // The cover is loaded from the ImagePath string on each bind, replacing the reused row's
        // image.
        zujian.imageView.setImageURI((String)data.get(position).get("ImagePath"));

        return convertView;
    }

    /**
     * Binds the same layout with download controls. Per-item tags, title, title visibility,
     * duration and the progress maximum are set only when a row is inflated, so a reused row keeps
     * those from the item it was first built for; download state, cover and both click listeners
     * are set on every call.
     */
    public View getViewOld(int position, View convertView, ViewGroup parent) {
        VRVideoListviewAdspter.Zujian zujian=null;
        if(convertView==null){
            zujian=new VRVideoListviewAdspter.Zujian();
            //获得组件，实例化组件
            convertView=layoutInflater.inflate(R.layout.listview_vrvideo,null);
            zujian.imageButton=(ImageButton)convertView.findViewById(R.id.imageButton);
            zujian.imageButtonLive=(ImageButton)convertView.findViewById(R.id.imageButtonLive);
            zujian.imageView=(SimpleDraweeView)convertView.findViewById(R.id.my_image_view);
            zujian.progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
            zujian.textView=(TextView)convertView.findViewById(R.id.textView);
            zujian.textView1=(TextView)convertView.findViewById(R.id.textView1);
            zujian.itemlayout=(LinearLayout)convertView.findViewById(R.id.itemlayout);
            zujian.imageButton.setVisibility(View.VISIBLE);
            zujian.progressBar.setVisibility(View.INVISIBLE);
            // FileSize, which must be an Integer, is the bar's maximum, so a stored download state
            // is measured against it.
            zujian.progressBar.setMax((Integer)data.get(position).get("FileSize"));
            zujian.progressBar.setTag(R.id.tag_listview_button_hashcode,(String)data.get(position).get("HashCode"));
            //下载按钮上记录该条目的信息
            zujian.imageButton.setTag(R.id.tag_listview_button_position,position);
            zujian.imageButton.setTag(R.id.tag_listview_button_hashcode,(String)data.get(position).get("HashCode"));
            zujian.imageButton.setTag(R.id.tag_listview_button_filepath,(String)data.get(position).get("FilePath"));
            zujian.imageButton.setTag(R.id.tag_listview_button_imagepath,(String)data.get(position).get("ImagePath"));
            zujian.imageButton.setTag(R.id.tag_listview_button_filesize,(int)(Integer)data.get(position).get("FileSize"));
            zujian.imageButton.setTag(R.id.tag_listview_button_videotitle,(String)data.get(position).get("VideoTitle"));
            zujian.imageButton.setTag(R.id.tag_listview_button_localpath,(String)data.get(position).get("LocalPath"));
            // The button and the bar point at each other through tags, so the click handler
            // reaches this row's bar from the clicked view alone.
            zujian.imageButton.setTag(R.id.tag_listview_button_probar, zujian.progressBar);
            zujian.progressBar.setTag(R.id.tag_listview_button_button, zujian.imageButton);

            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            {
                zujian.imageButtonLive.setBackgroundColor(Color.parseColor("#00000000"));//无按下效果色，透明
            }
            zujian.imageButtonLive.setTag(R.id.tag_listview_button_filelivepath,(String)data.get(position).get("FileLivePath"));

            String VideoTitle=(String)data.get(position).get("VideoTitle");
            if(VideoTitle!=null && !VideoTitle.equals(""))
            {
                zujian.textView.setText(VideoTitle);
            }

            // A 0 hides the title; nothing in this method makes it visible again.
            if(((Integer)data.get(position).get("ShowTitle"))==0)
                zujian.textView.setVisibility(View.INVISIBLE);

            String VideoDuration = (String)data.get(position).get("VideoDuration");
            if(VideoDuration!=null&&!VideoDuration.equals(""))
            {
                zujian.textView1.setText(VideoDuration);
            }

            //封面高度设为屏幕宽度的一半
            ViewGroup.LayoutParams params = zujian.imageView.getLayoutParams();
            params.height=context.getResources().getDisplayMetrics().widthPixels/2;
            zujian.imageView.setLayoutParams(params);

            convertView.setTag(zujian);
        }else{
            zujian=(VRVideoListviewAdspter.Zujian)convertView.getTag();
        }

        int fileLocalState=0;
        String fileLocalPath=(String)data.get(position).get("LocalPath");
        try {
            // The state is an int stored under the item's LocalPath; any exception from the read,
            // such as a non-int value under that key, leaves 0.
            fileLocalState=mSharedPreferences.getInt(fileLocalPath, 0); //验证下载状态
        }catch (Exception e){ }
        // A positive state is shown as progress on the bar: with FileSize 1000 and a stored 250
        // the bar is a quarter full; 0 or a negative value shows the button instead.
        if(fileLocalState>0)
        {
            zujian.imageButton.setVisibility(View.INVISIBLE);
            zujian.progressBar.setVisibility(View.VISIBLE);
            zujian.progressBar.setProgress(fileLocalState);
        }
        else
        {
            zujian.imageButton.setVisibility(View.VISIBLE);
            zujian.progressBar.setVisibility(View.INVISIBLE);
        }

        zujian.imageView.setImageURI((String)data.get(position).get("ImagePath"));

        zujian.imageButton.setVisibility(View.INVISIBLE);
        zujian.progressBar.setVisibility(View.INVISIBLE);

            //给按钮绑定监听器
            zujian.imageButton.setOnClickListener(null);
            zujian.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // All inputs come from the clicked button's tags, so the handler needs no
                    // reference to the position or holder.
                    final String filePath=(String)view.getTag(R.id.tag_listview_button_filepath);
                    final String fileLocalPath=(String)view.getTag(R.id.tag_listview_button_localpath);
                    final String hashCode=(String)view.getTag(R.id.tag_listview_button_hashcode);
                    final ProgressBar progressBar=(ProgressBar)view.getTag(R.id.tag_listview_button_probar);
                    int fileLocalState=0;
                    try {
                        fileLocalState=mSharedPreferences.getInt(fileLocalPath, 0); //验证下载状态
                    }catch (Exception e){ }
                    // The state is read again at click time; 0, which also covers a missing key,
                    // or any positive value queues a download through
                    // MainActivity2dVR.AddDownLoadThread and swaps the button for the bar, while
                    // only a negative value shows the toast. A missing key gives 0 and starts a
                    // download; a stored -1 shows the toast.
                    if(fileLocalState>=0)
                    {
                        ((MainActivity2dVR)context).AddDownLoadThread(filePath,fileLocalPath,hashCode);
                        progressBar.setVisibility(View.VISIBLE);
                        view.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        ((MainActivity2dVR)context).runOnUiThread(new Runnable() { // 更新界面
                            public void run() {
                                Toast.makeText(context, "开始播放视频", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

        zujian.imageButtonLive.setOnClickListener(null);
        // Rebound on every call, but it reads the live path tag that this method sets only at
        // inflation.
        zujian.imageButtonLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                final String fileLivePath=(String)view.getTag(R.id.tag_listview_button_filelivepath);
                if(!fileLivePath.isEmpty()) {
                    ((MainActivity2dVR)context).runOnUiThread(new Runnable() { // 更新界面
                        public void run() {
                            Toast.makeText(context, "开始播放视频", Toast.LENGTH_SHORT).show();
                            Intent mainIntent = new Intent(context, GoogleUnityActivity.class);
                            // This extra carries a fixed string, not the path; the path reaches
                            // the Unity side only through the RePlay message below.
                            mainIntent.putExtra("你能收到不", "我收到了");
                            context.startActivity(mainIntent);

                            // Polls UnityPlayer.currentActivity every 10 ms until it is set, then
                            // waits 500 ms more before messaging; an interrupt is printed and
                            // polling continues, and if currentActivity is never set the thread
                            // keeps looping.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (UnityPlayer.currentActivity == null)
                                    {
                                        Log.e("我擦你大爷", "居然是空的");
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Both messages go to the object named GameObject, the
                                    // activity class name first and the live path second.
                                    UnityPlayer.UnitySendMessage("GameObject", "SetClassPath","com.Prirevia.Prirevia3DPlayer.MainActivity2dVR");
                                    UnityPlayer.UnitySendMessage("GameObject", "RePlay", fileLivePath);
                                }
                            });
                            t.start();    //开一个线程   检测Unity是否加载好了   好了之后再SendMessage
                        }
                    });
                }
            }
        });

        return convertView;
    }


    /**
     * Holds a row's views so findViewById runs once per inflated row; an instance lives as the row
     * view's tag.
     */
    public final class Zujian{
        public SimpleDraweeView imageView;
        public TextView textView;
        public TextView textView1;
        public LinearLayout itemlayout;
        public ImageButton imageButton;
        public ImageButton imageButtonLive;
        public ProgressBar progressBar;
        public ImageButton imageButtonDownload;
    }

}

/*
 * Hands playback over to Unity. It reads a string extra, launches GoogleUnityActivity without
 * animation, and waits on a background thread until UnityPlayer.currentActivity is set. It then
 * sends two messages to the Unity object named GameObject: SetClassPath with this class's name and
 * RePlay with the extra. returnD finishes the current Unity activity at once, then 1.5 seconds
 * later, on this activity's UI thread, calls quit on the player of the context it was given.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

public class GVRActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gvr);
        final String msg=getIntent().getStringExtra("你能收到不");
        Log.e("我能收到不？",msg);
        final Intent intent =new Intent(this, GoogleUnityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 10 ms because the Unity activity starts some time after
                // startActivity returns; a further 500 ms wait follows before the messages are
                // sent.
                while (UnityPlayer.currentActivity == null){
                    Log.e("我擦你大爷","居然是空的");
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
                UnityPlayer.UnitySendMessage("GameObject","SetClassPath","com.Prirevia.Prirevia3DPlayer.GVRActivity");
                    UnityPlayer.UnitySendMessage("GameObject","RePlay",msg);
            }
        });
        t.start();
    }
    public void returnD(final Context context) {
        Log.e("你大爷的","我在执行退出！！！！！");
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                        Log.e("你大爷的","我在执行退出！！！！！");
                    } catch (InterruptedException e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((GoogleUnityActivity) context).getUnityPlayer().quit();
                        }
                    });
                }
            });
            t.start();
        }catch (Exception ex){
            Log.e("你大爷的",ex.toString());
        }
        UnityPlayer.currentActivity.finish();
    }
}

/*
 * Trial screen that places the Unity player's view inside a layout container and adds a button
 * that sends two messages to Unity: a class path, then a stream address to replay.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

// 这个是用于封装unityview的试验界面
public class UnityActivity extends GoogleUnityActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity);
        LinearLayout mParent = (LinearLayout) findViewById(R.id.UnityViewTest);

        // mUnityPlayer is inherited from GoogleUnityActivity, and its view may already sit in
        // another parent.
        View mView = mUnityPlayer.getView();

        //判断该View是否有父控件
        if (mView.getParent() != null) {
            //有父类去除该View
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        // A View can have only one parent; without the removal above, addView throws
        // IllegalStateException.
        mParent.addView(mView);

        ImageButton BtnPre=(ImageButton)findViewById(R.id.imageButton5);
        BtnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both messages target the Unity object named "GameObject": SetClassPath receives
                // the activity class name and RePlay receives the stream address.
                UnityPlayer.UnitySendMessage("GameObject","SetClassPath","com.Prirevia.Prirevia3DPlayer.GVRActivity");
                UnityPlayer.UnitySendMessage("GameObject", "RePlay", "rtmp://live.hkstv.hk.lxdns.com/live/hks");
            }
        });
    }
}

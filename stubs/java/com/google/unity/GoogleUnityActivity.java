// Stand-in for Unity's com.google.unity.GoogleUnityActivity (the Unity activity of the GVR Unity plugin, not available here).
// On create it makes the stand-in UnityPlayer, shows its view and sets UnityPlayer.currentActivity.
package com.google.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class GoogleUnityActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer.getView());
        UnityPlayer.currentActivity = this;
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }
}

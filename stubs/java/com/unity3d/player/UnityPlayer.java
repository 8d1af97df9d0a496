// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the Unity runtime is not available here).
// It keeps every UnitySendMessage call in a list that tests and the start can read, logs it and shows it in its view.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent, as "object|method|arg", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();
    private static TextView mText;

    private final Context mContext;

    public UnityPlayer(Context context) {
        super(context);
        mContext = context;
        mText = new TextView(context);
        mText.setText("Unity");
        addView(mText);
    }

    public static void UnitySendMessage(String obj, String method, String arg) {
        final String msg = obj + "|" + method + "|" + arg;
        synchronized (sentMessages) {
            sentMessages.add(msg);
        }
        Log.i("UnityPlayer", "UnitySendMessage " + msg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mText != null) {
                    mText.setText(mText.getText() + "\n" + msg);
                }
            }
        });
    }

    public View getView() {
        return this;
    }

    /** Ends the Unity activity. */
    public void quit() {
        Activity activity = mContext instanceof Activity ? (Activity) mContext : currentActivity;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        currentActivity = null;
        if (mText != null && mText.getParent() == this) {
            mText = null;
        }
    }
}

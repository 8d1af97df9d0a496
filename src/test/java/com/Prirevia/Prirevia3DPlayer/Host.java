package com.Prirevia.Prirevia3DPlayer;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: run the main looper while the app's worker threads answer, and read the toasts shown. */
public class Host {
    /** Runs the main looper (clock included) until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits until a toast with this text has been shown. */
    public static void waitForToast(final String text, int seconds) throws Exception {
        waitFor("toast " + text + ", shown: " + toasts(), seconds, new Callable<Boolean>() {
            public Boolean call() {
                return toasts().contains(text);
            }
        });
    }

    private static final List<String> sShown = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records each text the app's shared toast (MyApplication.ToastMgr, one view for every message) is given, from
     * the Application's start on; called by HostApplication.
     */
    static void recordToasts() {
        sShown.clear();
        TextView view = ReflectionHelpers.getField(MyApplication.ToastMgr.builder, "tv");
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                sShown.add(s.toString());
            }
        });
    }

    /**
     * The texts shown by the app's shared toast in order, then those of the other toasts: plain Toast.makeText ones
     * and BaseActivity.ShowMsg(text, ms)'s MyToast, which shows its one toast again and again.
     */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>(sShown);
        View shared = ReflectionHelpers.getField(MyApplication.ToastMgr.builder, "view");
        Set<Toast> seen = Collections.newSetFromMap(new IdentityHashMap<Toast, Boolean>());
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (!seen.add(toast) || toast.getView() == shared) continue;
            if (toast.getView() == null) texts.add((String) ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            else texts.add(((TextView) toast.getView().findViewById(R.id.toast_textview)).getText().toString());
        }
        return texts;
    }
}

/*
 * Starts three local servers, builds the activity class named by the "activity" property through
 * reflection, and optionally taps one view. It then pumps the main looper for a wall-clock period
 * and reports the screen as printed texts, toasts and a PNG. The finally block stops the servers
 * whether the run succeeds or throws.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.CameraStandIn;
import standin.PortalStandIn;
import standin.UpdateStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README): Robolectric creates MyApplication and the launcher activity
 * (-Dactivity=MainActivityEXNew names another declared one), with the camera, portal and update stand-ins on this
 * machine; the main looper runs for -Dseconds (8), then the screen's texts and toasts are printed and the window is
 * saved as target/<activity>.png; -Dclick=<view id name> taps that view first. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CameraStandIn camera = CameraStandIn.start("127.0.0.1", "CAM001");
        PortalStandIn portal = PortalStandIn.start(80);
        UpdateStandIn update = UpdateStandIn.start(UpdateStandIn.PORT, 1, null);
        try {
            String name = System.getProperty("activity", "MainActivity2dVR");
            // The name is resolved in this class's package. An unknown name throws
            // ClassNotFoundException, and a class that is not an Activity throws
            // ClassCastException from asSubclass.
            Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name)
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            String click = System.getProperty("click");
            if (click != null) {
                // getIdentifier returns 0 for a name that is not an id resource.
                activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName()))
                        .performClick();
            }
            // With the default of 8, the loop runs for 8000 ms. Idling every 50 ms runs posts from
            // other threads and delayed posts as they fall due.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 8);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + name + ": texts on screen");
            printTexts(root);
            System.out.println("== toasts");
            for (String text : Host.toasts()) System.out.println("  " + text);
            // The decor view is measured and laid out at exactly 1080×1920 before drawing, so it
            // has a size. NATIVE graphics mode makes the Canvas render real pixels into the
            // bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== window saved as " + png.getAbsolutePath());
        } finally {
            camera.stop();
            portal.stop();
            update.stop();
        }
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view skips its whole subtree, so hidden descendants are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

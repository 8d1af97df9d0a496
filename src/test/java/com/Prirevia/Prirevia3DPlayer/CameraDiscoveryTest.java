/*
 * Checks BaseActivity's list of cameras heard over UDP, read through GetIPPORTLISTCopy from a live
 * CamSelectActivity. Two cameras announce themselves, a name saved in the local ini file replaces
 * the default one, and a camera that stops announcing is dropped after an age limit while the
 * other stays.
 */
package com.Prirevia.Prirevia3DPlayer;

import com.Prirevia.Prirevia3DPlayer.Entity.CameraInfo;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.IniFile;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import standin.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** BaseActivity's camera discovery (UDP announcements → GetIPPORTLISTCopy), which the camera list shows. */
@RunWith(RobolectricTestRunner.class)
public class CameraDiscoveryTest {
    private CameraStandIn camA;
    private CameraStandIn camB;
    private ActivityController<CamSelectActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The map is static and shared across tests, so it is emptied under its own lock before
        // the cameras start.
        Map<?, ?> heard = ReflectionHelpers.getStaticField(BaseActivity.class, "mUdpList");
        synchronized (heard) {
            heard.clear();
        }
        camA = CameraStandIn.start("127.0.0.1", "DISC1");
        camB = CameraStandIn.start("127.0.0.2", "DISC2");
    }

    @After
    public void tearDown() {
        screen.pause().stop();
        camA.stop();
        // camB is null when the test has already stopped it.
        if (camB != null) camB.stop();
    }

    @Test
    public void silentCameraDropsOutAfterTheAgeLimitAndTheIniNameIsUsed() throws Exception {
        screen = Robolectric.buildActivity(CamSelectActivity.class).setup();
        final BaseActivity activity = screen.get();
        IniFile ini = new IniFile(new File(((MyApplication) activity.getApplication()).getLOCAL_INI_Path()));
        // Only DISC1 gets an ini name; DISC2, without one, shows the default prefix plus its ID.
        ini.set("camNames", "DISC1", "前门");
        ini.save();
        Host.waitFor("both cameras heard", 10, () -> activity.GetIPPORTLISTCopy().keySet().size() == 2);
        Map<String, CameraInfo> heard = activity.GetIPPORTLISTCopy();
        assertEquals("前门", heard.get("DISC1").getNameText());
        assertEquals("FirstsightVR_DISC2", heard.get("DISC2").getNameText());
        assertEquals("http://127.0.0.2:8080/", heard.get("DISC2").GetHttpURL());

        camB.stop();
        camB = null;
        // Right after the stop the entry is still there: it is not removed on stop but ages out
        // later.
        assertTrue(activity.GetIPPORTLISTCopy().containsKey("DISC2"));
        Host.waitFor("silent camera dropped, the other kept", 20, () -> {
            Map<String, CameraInfo> now = activity.GetIPPORTLISTCopy();
            return !now.containsKey("DISC2") && now.containsKey("DISC1");
        });
    }
}

/*
 * Checks BaseEntity.doCodeKey against local HTTP servers: a CameraStandIn for normal replies, a
 * bare HttpServer that answers with no body, and addresses where nothing listens at first or at
 * all. The tests assert which object doCodeKey returns, a fresh parsed one on success or the
 * request itself carrying its error, and how long the retries take. Every server started is kept
 * in a field so tearDown stops it even when an assertion fails.
 */
package com.Prirevia.Prirevia3DPlayer;

import com.Prirevia.Prirevia3DPlayer.Entity.CameraElectricity;
import com.Prirevia.Prirevia3DPlayer.Entity.DeleteVideoFile;
import com.Prirevia.Prirevia3DPlayer.Entity.FormatTF;
import com.Prirevia.Prirevia3DPlayer.Entity.OperationState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import standin.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** BaseEntity.doCodeKey, the camera request every camera screen rests on: reply parsing and the retry path. */
@RunWith(RobolectricTestRunner.class)
public class BaseEntityTest {
    /**
     * Cameras started by a test, including the one a background thread starts; tearDown stops all
     * of them.
     */
    private final List<CameraStandIn> cameras = new ArrayList<>();
    private HttpServer emptyServer;

    @After
    public void tearDown() {
        for (CameraStandIn camera : cameras) camera.stop();
        if (emptyServer != null) emptyServer.stop(0);
    }

    @Test
    public void replyIsParsedIntoANewObjectAndAnEmptyReplyComesBackWithItsError() throws Exception {
        cameras.add(CameraStandIn.start("127.0.0.1", "ENT1"));
        OperationState request = new OperationState("http://127.0.0.1:8080/");
        OperationState reply = request.doCodeKey();
        assertNotSame(request, reply);
        assertEquals(1, reply.getStateCode());
        assertEquals(1, reply.getWorkKind());
        assertEquals(2, reply.getWorkState());
        assertEquals(2, reply.getWorkType());
        assertEquals("空闲", reply.getMessage());
        // The request object itself is left untouched and keeps state code 0.
        assertEquals(0, request.getStateCode());

        // A device that answers with nothing: the request comes back with its error.
        emptyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        emptyServer.createContext("/", ex -> {
            // A length of -1 tells HttpServer to send no body, so the client receives an empty
            // reply.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        emptyServer.start();
        CameraElectricity empty = new CameraElectricity("http://127.0.0.1:18089/");
        assertSame(empty, empty.doCodeKey());
        assertFalse(empty.getmError().getIsOK());
        assertEquals(0, empty.getStateCode());
    }

    @Test
    public void deleteVideoFileSendsItsFileName() {
        DeleteVideoFile delete = new DeleteVideoFile("http://127.0.0.1:8080/");
        delete.setFileName("VID_1.mp4");
        assertTrue(delete.toJsonStr(), delete.toJsonStr().contains("\"FileName\":\"VID_1.mp4\""));
        assertTrue(new FormatTF("http://127.0.0.1:8080/").toJsonStr().contains("\"FormatKind\":1"));
    }

    @Test
    public void unreachableCameraIsRetriedThenTheRequestComesBackWithItsError() throws Exception {
        // A camera that comes up while the request is being retried is reached.
        Thread lateCamera = new Thread(() -> {
            try {
                // The 1.5 s delay lets the first tries fail, so the camera is reached by a retry.
                Thread.sleep(1500);
                cameras.add(CameraStandIn.start("127.0.0.4", "LATE"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        lateCamera.start();
        CameraElectricity late = new CameraElectricity("http://127.0.0.4:8080/").doCodeKey();
        // Joining makes the thread's add to cameras finished and visible before tearDown walks the
        // list.
        lateCamera.join();
        assertEquals(1, late.getStateCode());
        assertEquals("100", late.getElectricity());

        // No camera at all: five tries a second apart, then the request itself comes back with the error.
        OperationState request = new OperationState("http://127.0.0.3:8080/");
        long start = System.currentTimeMillis();
        OperationState back = request.doCodeKey();
        long took = System.currentTimeMillis() - start;
        assertSame(request, back);
        assertFalse(back.getmError().getIsOK());
        assertEquals("无法连接设备", back.getmError().getErrorMessage());
        // The lower bound shows the retry waits were taken, the upper one that the request does
        // not hang.
        assertTrue("took " + took + " ms", took >= 4500 && took < 15000);
    }
}

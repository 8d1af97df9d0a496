// Stand-in for the VR camera device (it can't be had here). HTTP on <ip>:8080 answers the JSON POSTs that
// Entity.BaseEntity.doCodeKey sends to /<CodeKey>/ (queries go to /QueryCameraInfo/ with "Key"), from the
// camera's own state; it serves its recordings and their preview images by GET (Content-Length, Range -> 206)
// and announces itself every second by UDP to 127.0.0.1:8989 (BaseActivity.UDP_BROADCAST_PORT).
// Read from CamControlActivity: WorkState 0/1 shows the "working" indicators and makes the start button send
// Operation 1, any other state makes it send Operation 0; so Operation 0 starts, 1 stops, and this camera reports
// WorkState 1 while working and 2 while idle. WorkType follows the live protocol: 0 push RTMP, 1 pull RTMP,
// 2 pull RTSP (the phone pulls the stream). StateCode 1 is success, 2 a refusal with ReturnMessage.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraStandIn {
    public static final int HTTP_PORT = 8080;
    public static final int UDP_PORT = 8989;
    private static final List<String> STREAMS = Arrays.asList("PushRtmp", "PullRtmp", "PullRtsp");

    private final String mIp;
    private final String mVrBoxId;
    private HttpServer mServer;
    private ExecutorService mPool;
    private Thread mAnnouncer;

    private String mBoundId;
    private int mWorkKind = 1;
    private int mWorkState = 2;
    private long mWorkStart;
    private int mFilter = 0;
    private String mWhitening = "50";
    private String mElectricity = "100";
    private String mActiveStream = "PullRtsp";
    private final Map<String, JsonObject> mSettings = new LinkedHashMap<>();
    private final Map<String, byte[][]> mRecords = new LinkedHashMap<>();
    private final Map<String, JsonObject> mRecordInfo = new LinkedHashMap<>();
    private final JsonObject mWifi = new JsonObject();
    private final JsonObject mDefaultWifi = new JsonObject();

    private CameraStandIn(String ip, String vrBoxId) {
        mIp = ip;
        mVrBoxId = vrBoxId;
        mSettings.put("PushRtmp", setting("2048", "1024", "4096"));
        mSettings.get("PushRtmp").addProperty("RtmpUrl", "rtmp://" + ip + "/live/" + vrBoxId);
        mSettings.put("PullRtmp", setting("2048", "1024", "4096"));
        mSettings.put("PullRtsp", setting("2048", "1024", "4096"));
        mSettings.get("PullRtsp").addProperty("Flip", 0);
        mSettings.put("Record", setting("2048", "1024", "15360"));
        mSettings.get("Record").addProperty("RecordSubsection", 10);
        mSettings.get("Record").addProperty("State", 0);
        mSettings.put("PrevPullRtsp", setting("1024", "512", "1024"));
        mSettings.get("PrevPullRtsp").addProperty("State", 0);
        long now = System.currentTimeMillis();
        addRecording(now - 3 * 86400000L, 30);
        addRecording(now - 86400000L, 65);
        addRecording(now - 3600000L, 125);
    }

    /** Starts a camera on ip:8080 with this box id and its announcements. */
    public static CameraStandIn start(String ip, String vrBoxId) throws IOException {
        final CameraStandIn cam = new CameraStandIn(ip, vrBoxId);
        cam.mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-" + ip);
            t.setDaemon(true);
            return t;
        });
        cam.mServer = HttpServer.create(new InetSocketAddress(ip, HTTP_PORT), 0);
        cam.mServer.createContext("/", cam::handle);
        cam.mServer.setExecutor(cam.mPool);
        cam.mServer.start();
        cam.mAnnouncer = new Thread(cam::announce, "camera-udp-" + ip);
        cam.mAnnouncer.setDaemon(true);
        cam.mAnnouncer.start();
        return cam;
    }

    public void stop() {
        mAnnouncer.interrupt();
        mServer.stop(0);
        mPool.shutdownNow();
    }

    /** Empty or a percentage; what CameraElectricity reports (it drops 1 every 30 s of work). */
    public synchronized void setElectricity(String electricity) {
        mElectricity = electricity;
    }

    /** The whole state as JSON, for tests. */
    public synchronized String state() {
        JsonObject s = new JsonObject();
        s.addProperty("BindDeviceId", mBoundId);
        s.addProperty("WorkKind", mWorkKind);
        s.addProperty("WorkState", mWorkState);
        s.addProperty("Filter", mFilter);
        s.addProperty("BeautySkinWhitening", mWhitening);
        s.addProperty("Electricity", mElectricity);
        s.addProperty("ActiveStream", mActiveStream);
        for (Map.Entry<String, JsonObject> e : mSettings.entrySet()) s.add(e.getKey(), e.getValue());
        s.add("Wifi", mWifi);
        s.add("DefaultWifi", mDefaultWifi);
        JsonArray names = new JsonArray();
        for (String name : mRecords.keySet()) names.add(name);
        s.add("Records", names);
        return s.toString();
    }

    private static JsonObject setting(String width, String height, String rate) {
        JsonObject o = new JsonObject();
        o.addProperty("Width", width);
        o.addProperty("Height", height);
        o.addProperty("Rate", rate);
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/record/")) {
                serveFile(ex, path.substring("/record/".length()));
                return;
            }
            JsonObject req = new Gson().fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            JsonObject reply = new JsonObject();
            try {
                synchronized (this) {
                    answer(path.replace("/", ""), req == null ? new JsonObject() : req, reply);
                }
                reply.addProperty("StateCode", 1);
                reply.addProperty("ReturnMessage", "操作成功");
            } catch (IllegalStateException refused) {
                reply = new JsonObject();
                reply.addProperty("StateCode", 2);
                reply.addProperty("ReturnMessage", refused.getMessage());
            } catch (RuntimeException bad) {
                reply = new JsonObject();
                reply.addProperty("StateCode", 3);
                reply.addProperty("ReturnMessage", "请求错误: " + bad);
            }
            if (!String.valueOf(req).contains("CameraElectricity")) System.out.println("camera " + mIp + " " + path + " " + req + " -> " + reply);
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private void answer(String code, JsonObject req, JsonObject r) {
        switch (code) {
            case "QueryCameraInfo":
                query(req.get("Key").getAsString(), r);
                break;
            case "BindDevice": {
                String id = req.get("BindDeviceId").getAsString();
                if (mBoundId != null && !mBoundId.equals(id)) throw new IllegalStateException("设备已被其他终端绑定");
                mBoundId = req.get("BindKind").getAsInt() == 1 ? id : null;
                break;
            }
            case "Live":
            case "Record": {
                int kind = code.equals("Live") ? 0 : 1;
                if (req.get("Operation").getAsInt() == 0) {
                    if (mWorkState == 1) throw new IllegalStateException("设备正在工作");
                    mWorkKind = kind;
                    mWorkState = 1;
                    mWorkStart = System.currentTimeMillis();
                } else {
                    if (mWorkState != 1 || mWorkKind != kind) throw new IllegalStateException(kind == 0 ? "没有在直播" : "没有在录像");
                    mWorkState = 2;
                    if (kind == 1) addRecording(mWorkStart, (int) Math.max(1, (System.currentTimeMillis() - mWorkStart) / 1000));
                }
                break;
            }
            case "SetWorkKind": {
                int kind = req.get("WorkKind").getAsInt();
                if (kind != 0 && kind != 1) throw new IllegalStateException("无效的工作模式");
                if (mWorkState == 1 && kind != mWorkKind) throw new IllegalStateException("设备正在工作");
                mWorkKind = kind;
                break;
            }
            case "SetFilter": {
                int filter = req.get("FilterValue").getAsInt();
                if (filter < 0 || filter > 3) throw new IllegalStateException("无效的滤镜");
                mFilter = filter;
                break;
            }
            case "SetSkinWhitening": {
                int value = Integer.parseInt(req.get("SkinWhiteningValue").getAsString());
                if (value < 0 || value > 100) throw new IllegalStateException("无效的美白值");
                mWhitening = "" + value;
                break;
            }
            case "DeleteRecord": {
                String missing = "";
                for (JsonElement name : req.getAsJsonArray("DataList")) {
                    if (mRecords.remove(name.getAsString()) == null) missing += " " + name.getAsString();
                    mRecordInfo.remove(name.getAsString());
                }
                if (!missing.isEmpty()) throw new IllegalStateException("文件不存在:" + missing);
                break;
            }
            case "FormatTF":
                if (mWorkState == 1 && mWorkKind == 1) throw new IllegalStateException("正在录像,无法格式化");
                mRecords.clear();
                mRecordInfo.clear();
                break;
            case "SetWifi":
            case "SetDefaultWifi": {
                String ssid = req.get("SSID").getAsString();
                String pass = req.get("PassWord").getAsString();
                if (ssid.isEmpty() || pass.isEmpty()) throw new IllegalStateException("SSID和密码不能为空");
                JsonObject wifi = code.equals("SetWifi") ? mWifi : mDefaultWifi;
                wifi.addProperty("SSID", ssid);
                wifi.addProperty("PassWord", pass);
                break;
            }
            default: {
                // SetPushRtmpInfo, SetPullRtmpInfo, SetPullRtspInfo, SetRecordInfo, SetPrevPullRtspInfo
                String name = code.startsWith("Set") && code.endsWith("Info") ? code.substring(3, code.length() - 4) : "";
                JsonObject s = mSettings.get(name);
                if (s == null) throw new IllegalStateException("未知的命令 " + code);
                if (req.has("RecordSubsection")) req.addProperty("RecordSubsection", req.get("RecordSubsection").getAsInt());
                boolean activate = STREAMS.contains(name) && req.remove("State").getAsInt() == 0;
                req.remove("BindDeviceId");
                for (Map.Entry<String, JsonElement> e : req.entrySet()) s.add(e.getKey(), e.getValue());
                if (activate) mActiveStream = name;
            }
        }
    }

    private void query(String key, JsonObject r) {
        switch (key) {
            case "OperationState":
                r.addProperty("WorkKind", mWorkKind);
                r.addProperty("WorkState", mWorkState);
                r.addProperty("WorkType", STREAMS.indexOf(mActiveStream));
                r.addProperty("Message", mWorkState != 1 ? "空闲" : mWorkKind == 1 ? "录像中" : "直播中");
                break;
            case "RecordList": {
                JsonArray data = new JsonArray();
                for (JsonObject info : mRecordInfo.values()) data.add(info);
                r.add("Data", data);
                break;
            }
            case "CameraElectricity":
                r.addProperty("Electricity", mElectricity);
                break;
            case "CameraState":
                r.addProperty("BeautySkinWhitening", mWhitening);
                r.addProperty("Filter", mFilter);
                break;
            default: {
                // GetPushRtmpInfo, GetPullRtmpInfo, GetPullRtspInfo, GetRecordInfo, GetPrevPullRtspInfo
                JsonObject s = key.startsWith("Get") && key.endsWith("Info") ? mSettings.get(key.substring(3, key.length() - 4)) : null;
                if (s == null) throw new IllegalStateException("未知的查询 " + key);
                for (Map.Entry<String, JsonElement> e : s.entrySet()) r.add(e.getKey(), e.getValue());
                String name = key.substring(3, key.length() - 4);
                if (STREAMS.contains(name)) r.addProperty("State", name.equals(mActiveStream) ? 0 : 1);
            }
        }
    }

    /** A recording of the given length: generated bytes (about 40 KB a second) and a preview JPEG. */
    private void addRecording(long startTime, int seconds) {
        String base = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(startTime));
        String name = base + ".mp4";
        for (int i = 1; mRecords.containsKey(name); i++) {
            name = base + "_" + i + ".mp4";
        }
        Random random = new Random(name.hashCode());
        byte[] video = new byte[Math.min(seconds * 40000, 8 << 20)];
        random.nextBytes(video);
        byte[] image;
        try {
            BufferedImage img = new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(random.nextInt(0xffffff)));
            g.fillRect(0, 0, 256, 128);
            g.setColor(new Color(random.nextInt(0xffffff)));
            g.fillOval(64, 16, 128, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            image = out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mRecords.put(name, new byte[][]{video, image});
        JsonObject info = new JsonObject();
        info.addProperty("VideoName", name);
        info.addProperty("VideoPath", "/record/" + name);
        info.addProperty("VideoPrevImagePath", "/record/" + name.replace(".mp4", ".jpg"));
        info.addProperty("FileSize", video.length);
        info.addProperty("VideoSize", Math.round(video.length / 10485.76) / 100f);
        info.addProperty("VideoLength", seconds);
        info.addProperty("VideoStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime)));
        mRecordInfo.put(name, info);
    }

    private void serveFile(HttpExchange ex, String file) throws IOException {
        boolean isImage = file.endsWith(".jpg");
        byte[][] rec;
        synchronized (this) {
            rec = mRecords.get(isImage ? file.substring(0, file.length() - 4) + ".mp4" : file);
        }
        if (rec == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = rec[isImage ? 1 : 0];
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", -1);
            from = Integer.parseInt(p[0].trim());
            if (!p[1].trim().isEmpty()) to = Math.min(Integer.parseInt(p[1].trim()), to);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            status = 206;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", isImage ? "image/jpeg" : "video/mp4");
        ex.sendResponseHeaders(status, to - from + 1);
        OutputStream os = ex.getResponseBody();
        os.write(data, from, to - from + 1);
        os.close();
    }

    private void announce() {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(mIp))) {
            for (int tick = 1; !Thread.currentThread().isInterrupted(); tick++) {
                JsonObject msg = new JsonObject();
                synchronized (this) {
                    if (mWorkState == 1 && tick % 30 == 0 && mElectricity.matches("\\d+") && !mElectricity.equals("0")) {
                        mElectricity = "" + (Integer.parseInt(mElectricity) - 1);
                    }
                    msg.addProperty("IP", mIp);
                    msg.addProperty("Port", "" + HTTP_PORT);
                    msg.addProperty("VRBoxID", mVrBoxId);
                    msg.addProperty("IsBind", mBoundId != null);
                }
                byte[] buf = msg.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName("127.0.0.1"), UDP_PORT));
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (IOException e) {
            System.err.println("camera " + mIp + " UDP: " + e);
        }
    }

    /** Runs one camera: java standin.CameraStandIn [ip [vrBoxId]] (defaults 127.0.0.1 VR0001). */
    public static void main(String[] args) throws Exception {
        String ip = args.length > 0 ? args[0] : "127.0.0.1";
        String id = args.length > 1 ? args[1] : "VR0001";
        start(ip, id);
        System.out.println("camera stand-in " + id + " on http://" + ip + ":" + HTTP_PORT + "/, announcing to 127.0.0.1:" + UDP_PORT);
        Thread.currentThread().join();
    }
}

// Stand-in for the live-video portal web server (www.videoportal.example and api.vendor.example, which can't be
// reached here; a hosts file given to the JVM points both names at 127.0.0.1). It keeps 25 live entries and answers
// GET /api/appapi/GetUserInfo?pageIndex=&pageCount= (pages from 1; the body is a JSON string holding
// {"State":"succeed","Message":{"Data":[LiveNavigationEntity...]}}, as LiveNavigationFragment.getDatas unwraps it),
// /api/appapi/UpdateOnLineNumber?value=&userId= and /api/appapi/AddUserLiveLikeNumber?userId=, which change the
// counts it serves, and the entries' images under /images/.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Builds its 25 entries once when constructed and keeps them for the life of the server, so the
 * counts changed by the two update paths show up in later page requests. The handlers run on
 * daemon threads and touch the shared list only inside synchronized(this); image requests are
 * answered outside that lock. GetUserInfo returns list indices (pageIndex-1)*pageCount up to
 * pageIndex*pageCount-1, clipped to the list, so pageIndex 3 with pageCount 10 gives indices 20 to
 * 24, five entries. A missing or non-numeric page or value parameter throws during parsing and is
 * answered with 400, and any other unknown path gets 404.
 */
public class PortalStandIn {
    public static final String SITE = "http://www.videoportal.example";
    public static final int ENTRIES = 25;

    // Plain escaping only (no \u003d for '=').
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<JsonObject> mEntries = new ArrayList<>();
    private HttpServer mServer;

    private PortalStandIn() {
        for (int id = 1; id <= ENTRIES; id++) {
            JsonObject live = new JsonObject();
            live.addProperty("OnLineNumber", 0);
            live.addProperty("Title", "VR直播间" + id);
            live.addProperty("LiveAddress", "rtmp://www.videoportal.example/live/" + id);
            live.addProperty("Description", id == 1 ? "主播1的\"全景\"\n直播" : "主播" + id + "的全景直播");
            live.addProperty("LiveBgUrl", SITE + "/images/bg/" + id + ".png");
            live.addProperty("PreViewUrl", SITE + "/images/preview/" + id + ".png");
            live.addProperty("LikeNumber", "0");
            live.addProperty("AirTime", String.format("2024-05-%02d 20:00", id));
            JsonObject entry = new JsonObject();
            entry.addProperty("ID", id);
            entry.addProperty("HeadPortraitUrl", SITE + "/images/head/" + id + ".png");
            entry.addProperty("NickName", "主播" + id);
            entry.add("UserLive", live);
            mEntries.add(entry);
        }
    }

    /** Starts the portal on 127.0.0.1:port (the app calls port 80). */
    public static PortalStandIn start(int port) throws IOException {
        PortalStandIn portal = new PortalStandIn();
        portal.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        portal.mServer.createContext("/", portal::handle);
        portal.mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        }));
        portal.mServer.start();
        return portal;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            if (path.startsWith("/images/")) {
                send(ex, "image/png", image(path));
                return;
            }
            JsonObject reply = new JsonObject();
            synchronized (this) {
                switch (path) {
                    case "/api/appapi/GetUserInfo": {
                        int pageIndex = Integer.parseInt(q.get("pageIndex"));
                        int pageCount = Integer.parseInt(q.get("pageCount"));
                        JsonArray data = new JsonArray();
                        for (int i = (pageIndex - 1) * pageCount; i >= 0 && i < pageIndex * pageCount && i < mEntries.size(); i++) {
                            data.add(mEntries.get(i));
                        }
                        JsonObject message = new JsonObject();
                        message.add("Data", data);
                        reply.addProperty("State", "succeed");
                        reply.add("Message", message);
                        System.out.println("portal " + path + "?" + query + " -> " + data.size() + " entries");
                        // The body is a JSON string that holds the JSON object.
                        send(ex, "application/json; charset=utf-8", mGson.toJson(mGson.toJson(reply)).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    case "/api/appapi/UpdateOnLineNumber":
                    case "/api/appapi/AddUserLiveLikeNumber": {
                        JsonObject live = find(q.get("userId"));
                        if (live == null) {
                            reply.addProperty("State", "failed");
                            reply.addProperty("Message", "用户不存在");
                        } else if (path.endsWith("UpdateOnLineNumber")) {
                            live.addProperty("OnLineNumber", live.get("OnLineNumber").getAsInt() + Integer.parseInt(q.get("value")));
                            reply.addProperty("State", "succeed");
                            reply.add("Message", live.get("OnLineNumber"));
                        } else {
                            live.addProperty("LikeNumber", "" + (Integer.parseInt(live.get("LikeNumber").getAsString()) + 1));
                            reply.addProperty("State", "succeed");
                            reply.add("Message", live.get("LikeNumber"));
                        }
                        break;
                    }
                    default:
                        ex.sendResponseHeaders(404, -1);
                        return;
                }
            }
            System.out.println("portal " + path + "?" + query + " -> " + reply);
            send(ex, "application/json; charset=utf-8", mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject find(String userId) {
        for (JsonObject entry : mEntries) {
            if (entry.get("ID").getAsString().equals(userId)) return entry.getAsJsonObject("UserLive");
        }
        return null;
    }

    /** A small PNG, its colour taken from the path (/images/<kind>/<id>.png). */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(128, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 128, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /** Runs the portal: java standin.PortalStandIn [port] (default 80). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("portal stand-in on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }
}

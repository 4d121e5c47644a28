/*
 * Small working replacement of the skins server behind api.example, skins.example, config.example
 * and docs.app.example, for this machine: a catalogue of 130 generated skins (classic and slim,
 * some in the old 64x32 format), pages of 50, the favorites by id, one skin by id, the view,
 * download and favorite counters, the remote config, the age report, the privacy fragment and the
 * skin images, served on 127.0.0.1. The https handler in this package sends the app's requests
 * here.
 */
package com.tormedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class SkinServer {
    public static final int SKINS = 130;
    public static final int PAGE = 50;

    /** The remote config's values, as the server sends them. */
    public final Map<String, String> config = new LinkedHashMap<>();
    /** Every request as "path?query body", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final int[] views = new int[SKINS + 1];
    private final int[] downloads = new int[SKINS + 1];
    private final int[] favorites = new int[SKINS + 1];
    private HttpServer http;
    private int port;

    public SkinServer() {
        config.put("id", "2");
        config.put("adCount", "0");
        config.put("adShowAt", "3");
        config.put("natChangeAt", "3");
        config.put("maxVideos", "3");
        config.put("vidInFavs", "false");
        for (int id = 1; id <= SKINS; id++) {
            views[id] = 100 + (id * 37) % 900;
            downloads[id] = 20 + (id * 53) % 300;
            favorites[id] = 5 + (id * 71) % 200;
        }
    }

    /** Starts on the port (0 for any free one) and points the https handler at it. */
    public synchronized SkinServer start(int wantedPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort();
        System.setProperty("stubserver.port", String.valueOf(port));
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public int port() {
        return port;
    }

    public synchronized int views(int id) {
        return views[id];
    }

    public synchronized int downloads(int id) {
        return downloads[id];
    }

    public synchronized int favorites(int id) {
        return favorites[id];
    }

    /** Slim arms for even ids, the old 64x32 format for every seventh, a video lock on every fourth. */
    public static boolean slim(int id) {
        return id % 2 == 0;
    }

    public static boolean oldFormat(int id) {
        return id % 7 == 0;
    }

    public static boolean locked(int id) {
        return id % 4 == 1;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + "?" + query + " " + body);
        Map<String, String> q = params(query);
        Map<String, String> form = params(body);
        try {
            if (path.startsWith("/img/") || path.startsWith("/preview/")) {
                int id = Integer.parseInt(path.replaceAll("\\D", ""));
                if (id < 1 || id > SKINS) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "image/png", png(path.startsWith("/img/") ? texture(id) : preview(id)));
                }
            } else if (path.equals("/privacy_mob.html")) {
                send(ex, 200, "text/html", "<h2>Privacy policy</h2><p>This is the server's privacy policy for the skins app.</p>".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/set_data") && q.containsKey("age")) {
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/set_data")) {
                StringBuilder json = new StringBuilder("{");
                for (Map.Entry<String, String> e : config.entrySet()) {
                    if (json.length() > 1) json.append(',');
                    json.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
                }
                send(ex, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api_girls")) {
                send(ex, 200, "application/json", api(q, form).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String api(Map<String, String> q, Map<String, String> form) {
        List<Integer> ids = new ArrayList<>();
        if (q.containsKey("incr_view") || q.containsKey("incr_downloads") || q.containsKey("incr_favorite")) {
            int id = Integer.parseInt(q.get("id"));
            int[] counter = q.containsKey("incr_view") ? views : q.containsKey("incr_downloads") ? downloads : favorites;
            counter[id]++;
            return "{\"success\":1}";
        } else if (q.containsKey("skin_id")) {
            ids.add(Integer.parseInt(q.get("skin_id")));
        } else if (q.containsKey("favorite")) {
            for (String id : form.getOrDefault("ids", "").split(",")) {
                if (!id.isEmpty()) ids.add(Integer.parseInt(id.trim()));
            }
        } else {
            int page = Integer.parseInt(q.getOrDefault("page", "1"));
            List<Integer> all = new ArrayList<>();
            for (int id = SKINS; id >= 1; id--) all.add(id);
            if (q.containsKey("random")) {
                Collections.shuffle(all, new Random(page * 7919L + System.nanoTime() % 1000));
            } else {
                int sort = Integer.parseInt(q.getOrDefault("sort", "0"));
                int[] key = sort == 1 ? views : sort == 2 ? favorites : null;
                if (key != null) all.sort(Comparator.comparingInt((Integer id) -> -key[id]));
            }
            ids = all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
        }
        StringBuilder json = new StringBuilder("{\"SKIN_DATA\":[");
        for (int id : ids) {
            if (id < 1 || id > SKINS) continue;
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"id\":\"").append(id)
                    .append("\",\"videoAd\":").append(locked(id) ? 1 : 0)
                    .append(",\"model\":\"").append(slim(id) ? "Alex" : "Steve")
                    .append("\",\"views\":\"").append(views[id])
                    .append("\",\"uploads\":\"").append(downloads[id])
                    .append("\",\"favorite\":\"").append(favorites[id])
                    .append("\",\"modelPath\":\"http://127.0.0.1:").append(port).append("/img/").append(id).append(".png")
                    .append("\",\"imgPreview\":\"http://127.0.0.1:").append(port).append("/preview/").append(id).append(".png\"}");
        }
        return json.append("]}").toString();
    }

    /** The skin texture: skin, hair, shirt and trousers in colours taken from the id. */
    public static BufferedImage texture(int id) {
        boolean old = oldFormat(id);
        BufferedImage img = new BufferedImage(64, old ? 32 : 64, BufferedImage.TYPE_INT_ARGB);
        Random r = new Random(id);
        int skin = 0xFF000000 | (200 + r.nextInt(55)) << 16 | (150 + r.nextInt(60)) << 8 | (110 + r.nextInt(60));
        int hair = 0xFF000000 | r.nextInt(0x1000000);
        int shirt = 0xFF000000 | r.nextInt(0x1000000);
        int trousers = 0xFF000000 | r.nextInt(0x1000000);
        int arm = slim(id) ? 3 : 4;
        fill(img, 0, 0, 32, 16, skin);
        fill(img, 8, 0, 16, 8, hair);
        fill(img, 0, 8, 32, 10, hair);
        fill(img, 16, 16, 40, 32, shirt);
        fill(img, 40, 16, 40 + 2 * arm + 8, 32, shirt);
        fill(img, 0, 16, 16, 32, trousers);
        if (!old) {
            fill(img, 16, 48, 32, 64, trousers);
            fill(img, 32, 48, 32 + 2 * arm + 8, 64, shirt);
        }
        return img;
    }

    /** The front view shown in the lists: head, body, arms and legs, 4 pixels a texel. */
    public static BufferedImage preview(int id) {
        BufferedImage t = texture(id);
        int arm = slim(id) ? 3 : 4;
        BufferedImage img = new BufferedImage(64, 128, BufferedImage.TYPE_INT_ARGB);
        copy(t, img, 8, 8, 8, 8, 4, 0);
        copy(t, img, 20, 20, 8, 12, 4, 8);
        copy(t, img, 44, 20, arm, 12, 4 - arm, 8);
        copy(t, img, 44, 20, arm, 12, 12, 8);
        copy(t, img, 4, 20, 4, 12, 4, 20);
        copy(t, img, 4, 20, 4, 12, 8, 20);
        return img;
    }

    private static void copy(BufferedImage from, BufferedImage to, int u, int v, int w, int h, int x, int y) {
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                fill(to, (x + i) * 4, (y + j) * 4, (x + i) * 4 + 4, (y + j) * 4 + 4, from.getRGB(u + i, v + j));
            }
        }
    }

    private static void fill(BufferedImage img, int x0, int y0, int x1, int y1, int argb) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) img.setRGB(x, y, argb);
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

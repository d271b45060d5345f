// Stand-in server for the app's SOAP service and file hosts: the face-recognition cloud at https://aip.baidubce.com.
package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The face API the app calls: OAuth token (client credentials of a registered API client, table face_clients),
 * face search in groups, user add and face delete. Faces are kept in table face_set (GROUP_ID, USER_ID, USER_INFO,
 * FACE_TOKEN, IMAGE = the base64 sent). Replies are the service's JSON: error_code 0 and result, else error_code
 * and error_msg.
 */
final class FaceCloud {
    private final Store store;
    private final Gson gson = new Gson();

    FaceCloud(Store store) {
        this.store = store;
    }

    /** Answers one request: path, and the query string and form body merged into params. */
    String handle(String path, Map<String, String> params) {
        synchronized (store) {
            if ("/oauth/2.0/token".equals(path)) return gson.toJson(token(params));
            if (!store.faceTokens.contains(params.get("access_token"))) {
                return gson.toJson(error(110, "Access token invalid or no longer valid"));
            }
            switch (path) {
                case "/rest/2.0/face/v3/search":
                    return gson.toJson(search(params));
                case "/rest/2.0/face/v3/faceset/user/add":
                    return gson.toJson(addUser(params));
                case "/rest/2.0/face/v3/faceset/face/delete":
                    return gson.toJson(deleteFace(params));
                default:
                    return gson.toJson(error(3, "Unsupported openapi method"));
            }
        }
    }

    private Map<String, Object> token(Map<String, String> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        Map<String, Object> client = store.find("face_clients", "CLIENT_ID", p.get("client_id"));
        if (!"client_credentials".equals(p.get("grant_type")) || client == null
                || !str(client.get("CLIENT_SECRET")).equals(p.get("client_secret"))) {
            r.put("error", "invalid_client");
            r.put("error_description", "unknown client id");
            return r;
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        store.faceTokens.add(token);
        r.put("access_token", token);
        // handle only checks that a token is in store.faceTokens and never checks its age, so
        // expires_in has no effect here.
        r.put("expires_in", 2592000);
        r.put("scope", "brain_all_scope vis-faceverify_faceverify");
        return r;
    }

    /** The best-matching face of user_id (or of anyone) in group_id_list; 222207 when the groups hold none. */
    private Map<String, Object> search(Map<String, String> p) {
        BufferedImage probe = image(p.get("image"));
        if (probe == null) return error(222203, "image check fail");
        List<String> groups = List.of(String.valueOf(p.get("group_id_list")).split(","));
        Map<String, Object> best = null;
        double bestScore = -1;
        for (Map<String, Object> f : store.table("face_set")) {
            if (!groups.contains(str(f.get("GROUP_ID")))) continue;
            if (p.get("user_id") != null && !p.get("user_id").equals(str(f.get("USER_ID")))) continue;
            // Matches on raw pixel colours at sample points, not on facial features as the real
            // face service does, so any image that decodes gets a score against every stored
            // picture in the chosen groups, whether or not it shows a face.
            double score = similarity(probe, image(str(f.get("IMAGE"))));
            if (score > bestScore) {
                best = f;
                bestScore = score;
            }
        }
        if (best == null) return error(222207, "match user is not found");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("group_id", best.get("GROUP_ID"));
        user.put("user_id", best.get("USER_ID"));
        user.put("user_info", best.get("USER_INFO"));
        user.put("score", Math.round(bestScore * 100) / 100.0);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("face_token", faceToken(p.get("image")));
        result.put("user_list", List.of(user));
        return ok(result);
    }

    private Map<String, Object> addUser(Map<String, String> p) {
        // Any image that decodes is accepted, with no check that it contains a face, whereas the
        // real service rejects pictures in which it finds none.
        if (image(p.get("image")) == null) return error(222203, "image check fail");
        if (empty(p.get("group_id")) || empty(p.get("user_id"))) return error(222001, "param[user_id] format error");
        Map<String, Object> face = new LinkedHashMap<>();
        face.put("GROUP_ID", p.get("group_id"));
        face.put("USER_ID", p.get("user_id"));
        face.put("USER_INFO", p.get("user_info"));
        face.put("FACE_TOKEN", faceToken(p.get("image")));
        face.put("IMAGE", p.get("image"));
        face = store.insert("face_set", face);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("face_token", face.get("FACE_TOKEN"));
        // The face location is always all zeros here, whereas the real service reports where it
        // found the face in the picture.
        result.put("location", Map.of("left", 0, "top", 0, "width", 0, "height", 0, "rotation", 0));
        return ok(result);
    }

    private Map<String, Object> deleteFace(Map<String, String> p) {
        for (Map<String, Object> f : new ArrayList<>(store.table("face_set"))) {
            if (str(f.get("USER_ID")).equals(p.get("user_id")) && str(f.get("GROUP_ID")).equals(p.get("group_id"))
                    && str(f.get("FACE_TOKEN")).equals(p.get("face_token"))) {
                store.table("face_set").remove(f);
                return ok(null);
            }
        }
        return error(223106, "face is not exist");
    }

    /** 0..100 from the mean per-channel difference of 32x32 samples: 0 levels -> 100, 50 levels or more -> 0. */
    private static double similarity(BufferedImage a, BufferedImage b) {
        if (b == null) return 0;
        int n = 32;
        double diff = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int p = a.getRGB(x * a.getWidth() / n, y * a.getHeight() / n);
                int q = b.getRGB(x * b.getWidth() / n, y * b.getHeight() / n);
                for (int shift = 0; shift <= 16; shift += 8) {
                    diff += Math.abs(((p >> shift) & 0xFF) - ((q >> shift) & 0xFF));
                }
            }
        }
        return Math.max(0, 100 - 2 * diff / (n * n * 3));
    }

    private static BufferedImage image(String base64) {
        if (empty(base64)) return null;
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static String faceToken(String image) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(image).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error_code", 0);
        r.put("error_msg", "SUCCESS");
        r.put("log_id", System.nanoTime() % 10_000_000_000L);
        r.put("timestamp", System.currentTimeMillis() / 1000);
        r.put("cached", 0);
        r.put("result", result);
        return r;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> r = ok(null);
        r.put("error_code", code);
        r.put("error_msg", msg);
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** name=value&... (URL-encoded) into the map. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> params(String query, String body) {
        Map<String, String> m = new HashMap<>();
        parseForm(query, m);
        parseForm(body, m);
        return m;
    }
}

// Stand-in server for the app's SOAP service and file hosts: in-memory tables, sessions, files, generic actions.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/** Records seeded from /stubserver/seed.json. Callers synchronize on the store. */
final class Store {
    /** Request fields that never filter rows nor go into saved rows. */
    static final Set<String> META = Set.of("sessionId", "sqlKey", "sqlType", "page", "currentPage",
            "pageRecordCount", "PAGENO", "PAGERECORDNUM", "ENDTAG");

    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** sqlKey -> generic action spec: action, table, id, param, listName, sessionFilter. */
    final Map<String, Map<String, String>> keys = new HashMap<>();
    /** Uploaded files by path (the upload's pfilePath). */
    final Map<String, byte[]> files = new HashMap<>();
    /** sessionId -> user ID. */
    final Map<String, String> sessions = new HashMap<>();
    /** Access tokens the face cloud gave out. */
    final Set<String> faceTokens = new HashSet<>();
    private final AtomicLong ids = new AtomicLong(100000);

    static Store load() {
        Store s = new Store();
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("class-path resource /stubserver/seed.json missing");
            Map<String, Object> seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
            Map<String, List<Map<String, Object>>> t = cast(seed.get("tables"));
            t.forEach((name, rows) -> {
                List<Map<String, Object>> copy = new ArrayList<>();
                for (Map<String, Object> r : rows) copy.add(dated(strings(r)));
                s.tables.put(name, copy);
            });
            Map<String, Map<String, String>> k = cast(seed.get("keys"));
            if (k != null) s.keys.putAll(k);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    private static final Pattern DAY = Pattern.compile("\\{today([+-]\\d+)?}");
    private static final Pattern MONTH = Pattern.compile("\\{month([+-]\\d+)?(?:\\|(\\w+))?}");

    /**
     * A seeded value may name a day relative to the start: "{today-3} 09:00:00" -> "yyyy-MM-dd 09:00:00" three days ago;
     * or a month: "{month-1}" -> "yyyy-MM" of the month before, "{month-1|MM}" -> its "MM" alone.
     */
    private static Map<String, Object> dated(Map<String, Object> row) {
        row.replaceAll((k, v) -> v instanceof String s ? DAY.matcher(s).replaceAll(m -> LocalDate.now()
                .plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))).toString()) : v);
        row.replaceAll((k, v) -> v instanceof String s ? MONTH.matcher(s).replaceAll(m -> java.time.YearMonth.now()
                .plusMonths(m.group(1) == null ? 0 : Long.parseLong(m.group(1)))
                .format(java.time.format.DateTimeFormatter.ofPattern(m.group(2) == null ? "yyyy-MM" : m.group(2)))) : v);
        return row;
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A JSON scalar as the client would compare it: 3.0 -> "3"; null stays null. */
    static String str(Object o) {
        if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return String.valueOf(d.longValue());
        return o == null ? null : String.valueOf(o);
    }

    /** Copy of a row with scalar values turned into strings (the client casts most fields to String). */
    static Map<String, Object> strings(Map<String, Object> in) {
        Map<String, Object> out = new LinkedHashMap<>();
        in.forEach((k, v) -> out.put(k, v instanceof Map || v instanceof List ? v : str(v)));
        return out;
    }

    Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> r : table(table)) {
            if (value != null && str(value).equals(str(r.get(field)))) return r;
        }
        return null;
    }

    Map<String, Object> user(String sessionId) {
        String uid = sessionId == null ? null : sessions.get(sessionId);
        return uid == null ? null : find("users", "ID", uid);
    }

    String newSession(Map<String, Object> user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, str(user.get("ID")));
        return id;
    }

    Map<String, Object> insert(String table, Map<String, Object> fields) {
        Map<String, Object> row = strings(fields);
        row.put("ID", newId());
        row.putIfAbsent("CREATE_TIME", now());
        table(table).add(row);
        return row;
    }

    /** Rows whose fields equal every non-empty scalar request field they have (META excluded). */
    List<Map<String, Object>> filter(String table, Map<String, Object> req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            if (matches(r, req)) out.add(r);
        }
        return out;
    }

    static boolean matches(Map<String, Object> row, Map<String, Object> req) {
        for (Map.Entry<String, Object> e : req.entrySet()) {
            Object v = e.getValue();
            if (META.contains(e.getKey()) || v == null || v instanceof Map || v instanceof List) continue;
            String s = str(v);
            if (!s.isEmpty() && row.containsKey(e.getKey()) && !s.equals(str(row.get(e.getKey())))) return false;
        }
        return true;
    }

    /** Paging from {page:{currentPage,pageRecordCount}}, top-level fields, or PAGENO/PAGERECORDNUM. */
    static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, Object> req, List<Map<String, Object>> out) {
        Map<String, Object> p = req.get("page") instanceof Map ? cast(req.get("page")) : Map.of();
        long cur = num(p.get("currentPage"), num(req.get("currentPage"), num(req.get("PAGENO"), 1)));
        long size = num(p.get("pageRecordCount"), num(req.get("pageRecordCount"), num(req.get("PAGERECORDNUM"), 0)));
        int total = rows.size();
        if (size <= 0) size = Math.max(10, total);
        cur = Math.max(1, cur);
        long from = Math.min(total, (cur - 1) * size);
        out.addAll(rows.subList((int) from, (int) Math.min(total, from + size)));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("currentPage", String.valueOf(cur));
        page.put("pageRecordCount", String.valueOf(size));
        page.put("pageCount", String.valueOf((total + size - 1) / size));
        page.put("allRecordCount", String.valueOf(total));
        return page;
    }

    private static long num(Object o, long dflt) {
        try {
            return o == null || str(o).isEmpty() ? dflt : Long.parseLong(str(o));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}

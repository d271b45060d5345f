// Stand-in server for the app's SOAP service: reports and sign-in/out (ReportInfoActivity), the public-activity area
// check, and the face records of the face registration screens.
package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports and sign-ins live in table up_info (a sign-in stays open, STATUS "0", until its sign-out); the study
 * sessions' codes in sign_codes, the public-activity areas in active_plans; the office's face records in face_info.
 */
final class Reports {
    private final Store store;

    Reports(Store store) {
        this.store = store;
    }

    /** The reply for a key handled here, or null when the key is not one of these. */
    Map<String, Object> run(String key, Map<String, Object> req, Map<String, Object> user) {
        if (req.get("sqlKey") == null && "nosql".equals(req.get("sqlType"))) return nosql(req, user);
        switch (key) {
            case "SF_CLIENT_PKS.SAVE_UP_INFO": return saveUpInfo(req, user);
            case "SF_CLIENT_QUPINFO_SQL": return openSignIn(req, user);
            case "SF_CLIENT_PKS.VALID_SIGNUP_CODE": return validSignCode(req, user);
            case "SF_CLIENT_PKS.SIGN_DOWN": return signDown(req, user);
            case "SF_LHL_FACE_INFO.SF_USER_INFO_QUERY": return faceInfo(req, user);
            case "SF_CLIENT_PKS.QUERY_JZ_LIST": return faceList(req, user);
            default: return null;
        }
    }

    /**
     * A report or a sign-in: {infoType "label,index", content, phone, flagType, Latitude, Longitude, Altitude, ILOCDESC,
     * durationString ("1" = a sign-in, open until SIGN_DOWN)} -> data.OCODE "000" and OUPID (the record's ID, under
     * which its attachments are uploaded); OCODE "001" with ORES for an empty report or a second open sign-in.
     */
    Map<String, Object> saveUpInfo(Map<String, Object> req, Map<String, Object> user) {
        String infoType = nonEmpty(str(req.get("infoType")), "");
        String kind = infoType.replaceFirst("^.*,", "");
        boolean signIn = "1".equals(str(req.get("durationString")));
        if (nonEmpty(str(req.get("content")), "").isBlank()) return ocode("001", "上报内容不能为空", null);
        if (signIn && openSignIn(user, kind) != null) return ocode("001", "您已签到，请先签退！", null);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("USER_ID", user.get("ID"));
        row.put("COMP_ID", user.get("COMP_ID"));
        row.put("INFOTYPE", infoType);
        row.put("INFOTYPE_NAME", infoType.replaceFirst(",[^,]*$", ""));
        row.put("PINFOTYPE", kind);
        row.put("CONTENT", req.get("content"));
        for (String k : new String[] {"phone", "flagType", "Latitude", "Longitude", "Altitude", "ILOCDESC", "durationString"}) {
            row.put(k.toUpperCase(), req.get(k));
        }
        row.put("BEGINTIME", Store.now());
        row.put("STATUS", signIn ? "0" : "1");
        row.put("UAID", store.newId());
        row = store.insert("up_info", row);
        return ocode("000", "", row.get("ID"));
    }

    /** {pinfoType, USER_ID}: the user's open sign-in of that kind (ID, UAID, CONTENT, BEGINTIME, MSG, STATUS), else empty data. */
    private Map<String, Object> openSignIn(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> u = store.find("users", "ID", req.get("USER_ID"));
        Map<String, Object> row = openSignIn(u == null ? user : u, str(req.get("pinfoType")));
        Map<String, Object> d = new LinkedHashMap<>();
        if (row != null) {
            for (String k : new String[] {"ID", "UAID", "CONTENT", "BEGINTIME"}) d.put(k, row.get(k));
            d.put("MSG", "已签到，活动结束后请签退");
            d.put("STATUS", "1");
        }
        return Service.reply("00", "查询成功", d);
    }

    Map<String, Object> openSignIn(Map<String, Object> user, String kind) {
        for (Map<String, Object> r : store.table("up_info")) {
            if (str(user.get("ID")).equals(r.get("USER_ID")) && str(kind).equals(r.get("PINFOTYPE")) && "0".equals(r.get("STATUS"))) {
                return r;
            }
        }
        return null;
    }

    /** {SIGNUPDOWN 0 sign-in / 1 sign-out, SIGNCODE}: the code of today's study session of the user's office (table sign_codes). */
    private Map<String, Object> validSignCode(Map<String, Object> req, Map<String, Object> user) {
        String field = "1".equals(str(req.get("SIGNUPDOWN"))) ? "SIGNDOWN_CODE" : "SIGNUP_CODE";
        String today = Store.now().substring(0, 10);
        for (Map<String, Object> c : store.table("sign_codes")) {
            if (str(user.get("COMP_ID")).equals(c.get("COMP_ID")) && today.equals(c.get("DAY"))
                    && c.get(field) != null && c.get(field).equals(str(req.get("SIGNCODE")))) {
                return ocode("000", "", null);
            }
        }
        return ocode("001", "签到码无效", null);
    }

    /** {UID, UAID, content}: closes the user's open sign-in UID (ENDTIME, the sign-out content). */
    private Map<String, Object> signDown(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> row = store.find("up_info", "ID", req.get("UID"));
        if (row == null || !str(user.get("ID")).equals(row.get("USER_ID")) || !"0".equals(row.get("STATUS"))
                || !str(row.get("UAID")).equals(str(req.get("UAID")))) {
            return ocode("001", "没有找到签到记录，请先签到", null);
        }
        row.put("SIGNDOWN_CONTENT", str(req.get("content")));
        row.put("ENDTIME", Store.now());
        row.put("STATUS", "1");
        return ocode("000", "", row.get("ID"));
    }

    /**
     * Keyless requests {sqlType "nosql", interfaceConfig {interfaceName, methodName}}: "regionjudg" {LATITUDE,
     * LONGITTUDE} answers data.isinregion "1" inside today's public-activity area of the user (table active_plans:
     * LATITUDE, LONGITUDE, RADIUS in metres), "0" outside, "2" without a plan today.
     */
    private Map<String, Object> nosql(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> config = req.get("interfaceConfig") instanceof Map ? Store.cast(req.get("interfaceConfig")) : Map.of();
        if (!"regionjudg".equals(config.get("methodName"))) return Service.reply("99", "unknown interface " + config, null);
        String today = Store.now().substring(0, 10), in = "2";
        for (Map<String, Object> plan : store.table("active_plans")) {
            if (!str(user.get("ID")).equals(plan.get("USER_ID")) || !today.equals(plan.get("DAY"))) continue;
            double metres = distance(num(req.get("LATITUDE")), num(req.get("LONGITTUDE")),
                    num(plan.get("LATITUDE")), num(plan.get("LONGITUDE")));
            in = metres <= num(plan.get("RADIUS")) ? "1" : "1".equals(in) ? in : "0";
        }
        return Service.reply("00", "查询成功", Map.of("isinregion", in));
    }

    private static double num(Object o) {
        return o == null ? Double.NaN : Double.parseDouble(String.valueOf(o));
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> ocode(String ocode, String ores, Object oupid) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("OCODE", ocode);
        d.put("ORES", ores);
        if (oupid != null) d.put("OUPID", oupid);
        return Service.reply("00", "000".equals(ocode) ? "操作成功" : ores, d);
    }

    // ---- face records (table face_info, saved by SF_LHL_FACE_INFO.SF_USER_INFO_ADD, a generic key) ----

    /** {IUSER_ID}: the person's latest face record as QTOKEN (the face cloud's face_token) and QFILE_PATH. */
    private Map<String, Object> faceInfo(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> last = null;
        for (Map<String, Object> f : store.table("face_info")) {
            if (str(req.get("IUSER_ID")) != null && str(req.get("IUSER_ID")).equals(f.get("IUSER_ID"))) last = f;
        }
        if (last == null) return Service.reply("01", "没有找到人脸信息", Map.of());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("QTOKEN", last.get("ITOKEN"));
        d.put("QFILE_PATH", last.get("IFILE_PATH"));
        d.put("QCREATE_TIME", last.get("CREATE_TIME"));
        return Service.reply("00", "查询成功", d);
    }

    /**
     * {QCOMPID, QEMPNAME, QPAGENO, QPAGERECORDCOUNT}: the supervised persons of the office whose name holds QEMPNAME,
     * paged, each with FILECOUNT (a number: its face records), USER_ID (person file), USER_INFO (name), GROUP_ID
     * (office), DEPARTMENTNAME and TERMINALCODE (phone).
     */
    private Map<String, Object> faceList(Map<String, Object> req, Map<String, Object> user) {
        String comp = nonEmpty(str(req.get("QCOMPID")), str(user.get("COMP_ID")));
        String name = nonEmpty(str(req.get("QEMPNAME")), "");
        Map<String, Object> office = store.find("companies", "COMP_ID", comp);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : store.table("employee_files")) {
            if (!comp.equals(p.get("COMP_ID")) || !str(p.get("EMPLOYEEFILENAME")).contains(name)) continue;
            int faces = 0;
            for (Map<String, Object> f : store.table("face_info")) {
                if (str(p.get("EMPLOYEEFILEID")).equals(f.get("IUSER_ID"))) faces++;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("FILECOUNT", faces);
            row.put("DEPARTMENTNAME", office == null ? "" : office.get("NAME"));
            row.put("USER_ID", p.get("EMPLOYEEFILEID"));
            row.put("USER_INFO", p.get("EMPLOYEEFILENAME"));
            row.put("GROUP_ID", comp);
            row.put("TERMINALCODE", p.get("PHONE"));
            rows.add(row);
        }
        Map<String, Object> paging = new HashMap<>();
        paging.put("PAGENO", req.get("QPAGENO"));
        paging.put("PAGERECORDNUM", req.get("QPAGERECORDCOUNT"));
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> r = Service.reply("00", "查询成功", out);
        r.put("page", Store.page(rows, paging, out));
        return r;
    }

    private static String nonEmpty(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }
}

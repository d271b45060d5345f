// Stand-in server for the app's SOAP service and file hosts: the operations and the keys the app sends.
package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Turns one SOAP operation with its reqxml JSON into the reply JSON. */
final class Service {
    private interface Key {
        Map<String, Object> run(Map<String, Object> req, Map<String, Object> user);
    }

    private final Store store;
    private final Approvals approvals;
    private final Leaves leaves;
    private final CareKeys care;
    private final Reports reports;
    private final Reviews reviews;
    private final Education education;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Upload chunks received so far, by pfilePath. */
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
    /** Keys that need their own code; all others go through Store.keys (seed.json "keys"). */
    private final Map<String, Key> special = Map.of(
            "SF_CLIENT_PKS.JUDGE_FACE", this::judgeFace,
            "LOGIN_PKS.MODIFY_VALID", this::modifyPassword,
            "proc_update_imsi_and_loginlog", this::updateDevice,
            "MESSAGE_INFO_PKS.SF_MESSAGE_LIST_PAGE_CLIENT", this::messageList,
            "MESSAGE_INFO_PKS.UPDATE_MESSAGE_STATED", this::messageRead,
            "SF_WORKER_CLIENT_PKS.SAVE_CORRECT_WORK_INFO", this::saveWorkInfo,
            "SQL_SF_CORRECT_WORK_INFOV2", this::workInfoList);
    /** The execution-place change screens' keys with code of their own (a map of their own: Map.of takes at most ten pairs). */
    private final Map<String, Key> address = Map.of(
            "SF_CLIENT_PKS.SAVE_CHANGEADDR_BI_INFO", this::saveChangeAddress,
            "SF_CLIENT_PKS.QUERY_APPLAY_FILELIST", this::applyFiles);
    /** The assessment screens' keys with code of their own (a second map: Map.of takes at most ten pairs). */
    private final Map<String, Key> assess = Map.of(
            "SF_CLIENT_PKS.SIGN_READ", signRead("reward_punish", "1"),
            "SF_2021_PKS.LBTZ_SIGN_READ", signRead("type_adjust", "已确认"),
            "SF_CLIENT_PKS.GET_QUARTER_ASSESS_LIST", this::quarterAssess,
            "SF_CLIENT_PKS.SAVE_PERSON_RC_IDENTITYTION", this::saveSummary,
            "fishingExpedition_single_sqlV3.0", this::surveyInfo,
            "SF_2021_PKS.QUERY_FISHING_EXPEINFOV2", this::surveyInfo);

    /** The staff supervision keys (adminui/, gjf/, visit_report/). */
    private final Staff staff;

    Service(Store store) {
        this.store = store;
        this.approvals = new Approvals(store);
        this.leaves = new Leaves(store);
        this.care = new CareKeys(store);
        this.reports = new Reports(store);
        this.reviews = new Reviews(store);
        this.staff = new Staff(store);
        this.education = new Education(store, reports);
    }

    String handle(String op, String reqxml) {
        Map<String, Object> req = parse(reqxml);
        Map<String, Object> reply;
        synchronized (store) {
            reply = dispatch(op, req);
        }
        System.err.println("[stub] " + op + " " + (req.get("sqlKey") == null ? "-" : req.get("sqlKey"))
                + " -> " + reply.get("code"));
        return gson.toJson(reply);
    }

    private Map<String, Object> parse(String reqxml) {
        // The client's empty request reads {"sessionId":"..",} (trailing comma).
        String json = reqxml == null || reqxml.isBlank() ? "{}" : reqxml.replaceFirst(",\\s*}\\s*$", "}");
        Map<String, Object> m = gson.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        return m == null ? new HashMap<>() : m;
    }

    private Map<String, Object> dispatch(String op, Map<String, Object> req) {
        if ("login".equals(op)) return login(req);
        Map<String, Object> user = store.user(str(req.get("sessionId")));
        if (user == null) return reply("-1", "会话已过期，请重新登录", null);
        if ("UploadFile".equals(op)) return upload(req, user);
        String key = String.valueOf(req.get("sqlKey"));
        Map<String, Object> staffReply = staff.run(op, key, req, user);
        if (staffReply != null) return staffReply;
        if (special.containsKey(key)) return special.get(key).run(req, user);
        Map<String, Object> approval = approvals.run(key, req, user);
        if (approval != null) return approval;
        if (address.containsKey(key)) return address.get(key).run(req, user);
        Map<String, Object> leave = leaves.run(key, req, user);
        if (leave != null) return leave;
        if (assess.containsKey(key)) return assess.get(key).run(req, user);
        Map<String, Object> cared = care.run(key, req, user);
        if (cared != null) return cared;
        Map<String, Object> edu = education.run(op, key, req, user);
        if (edu != null) return edu;
        Map<String, Object> report = reports.run(key, req, user);
        if (report != null) return report;
        Map<String, Object> review = reviews.run(key, req, user);
        if (review != null) return review;
        Map<String, String> spec = store.keys.get(key);
        if (spec == null) {
            System.err.println("[stub] unknown key " + key);
            return reply("99", "unknown key " + key, null);
        }
        return generic(op, spec, req, user);
    }

    static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    // ---- login and device binding ----

    private Map<String, Object> login(Map<String, Object> req) {
        Map<String, Object> user = store.find("users", "PHONE", req.get("terinalCode"));
        if (user == null) return reply("01", "您输入的手机号码不存在", Map.of());
        if (!String.valueOf(user.get("PASSWORD")).equals(str(req.get("Qpassword")))) {
            return reply("02", "您输入的密码错误", Map.of());
        }
        String device = nonEmpty(str(req.get("deviceId")), nonEmpty(str(req.get("imsis")), ""));
        String registered = nonEmpty(str(user.get("DEVICE_ID")), "");
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("USER_ID", user.get("ID"));
        log.put("DEVICE_ID", device);
        log = store.insert("loginlog", log);
        String code = "00", qcode = "00";
        // An empty device id is not checked.
        if (!device.isEmpty() && !device.equals(registered)) {
            if (registered.isEmpty()) user.put("DEVICE_ID", device);
            else if ("07".equals(user.get("ON_NEW_DEVICE"))) {
                code = "07";
                log.put("PENDING_DEVICE", device);
            } else qcode = "03";
        }
        log.put("RESULT", "03".equals(qcode) ? "03" : code);
        String session = "03".equals(qcode) ? "" : store.newSession(user);
        String msg = "07".equals(code) ? "登录设备与登记设备不同" : "03".equals(qcode) ? "当前登录设备与初始登录设备不一致" : "登录成功";
        return reply(code, msg, loginData(user, log, session, qcode, req));
    }

    private Map<String, Object> loginData(Map<String, Object> user, Map<String, Object> log, String session,
                                          String qcode, Map<String, Object> req) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("QempId", user.get("ID"));
        d.put("QcompId", user.get("COMP_ID"));
        d.put("Qname", user.get("NAME"));
        d.put("QroleType", user.get("ROLE_CODE"));
        d.put("QlocType", field(user, "LOC_TYPE", "1"));
        d.put("Qwidth", field(user, "WIDTH", "720"));
        d.put("Qheight", field(user, "HEIGHT", "1280"));
        d.put("Qziplevel", field(user, "ZIPLEVEL", "2"));
        boolean update = "1".equals(user.get("UPDATE_DUE"));
        d.put("Qupdate", update ? 1 : 0);
        if (update) {
            Map<String, Object> v = version(str(req.get("versionName")), str(req.get("versionType")));
            d.put("Qflag", field(user, "UPDATE_FLAG", "0"));
            d.put("Qfilepath", v.get("FILE_PATH"));
            d.put("Qverson_code", v.get("versioncode"));
            d.put("Qverson_desc", v.get("versiondesc"));
        }
        d.put("logintime", log.get("CREATE_TIME"));
        d.put("Qvalid", "0");
        d.put("PROJECTID", log.get("ID"));
        d.put("EMPLOYEEFILE_ID", field(user, "EMPLOYEEFILE_ID", ""));
        d.put("sessionId", session);
        d.put("QCode", qcode);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ROLE_CODE", user.get("ROLE_CODE"));
        info.put("USER_ID", user.get("ID"));
        info.put("NAME", user.get("NAME"));
        d.put("USERINFO", List.of(info));
        return d;
    }

    private Map<String, Object> version(String name, String type) {
        Map<String, Object> q = new HashMap<>();
        q.put("versionname", name);
        q.put("versiontype", type);
        List<Map<String, Object>> rows = store.filter("versions", q);
        return rows.isEmpty() ? Map.of() : rows.get(0);
    }

    /** {empId, imsis, loginlogId, results}: results "0" registers the device of a "07" login. */
    private Map<String, Object> updateDevice(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> log = store.find("loginlog", "ID", req.get("loginlogId"));
        String uid = nonEmpty(str(req.get("empId")), str(user.get("ID")));
        if (log == null) {
            for (Map<String, Object> l : store.table("loginlog")) {
                if (uid.equals(l.get("USER_ID")) && l.get("PENDING_DEVICE") != null) log = l;
            }
        }
        if (log != null) uid = str(log.get("USER_ID"));
        Map<String, Object> target = store.find("users", "ID", uid);
        String device = nonEmpty(str(req.get("imsis")), log == null ? "" : str(log.get("PENDING_DEVICE")));
        String results = str(req.get("results"));
        if (log != null) {
            log.put("RESULTS", results);
            log.remove("PENDING_DEVICE");
        }
        if (!"0".equals(results)) return reply("00", "已取消", Map.of());
        if (target == null || device.isEmpty()) return reply("01", "没有待确认的设备", Map.of());
        target.put("DEVICE_ID", device);
        return reply("00", "设备已更新", Map.of());
    }

    // ---- other keys with their own code ----

    private Map<String, Object> judgeFace(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> u = store.find("users", "ID", req.get("QUSERID"));
        if (u == null) u = user;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("QCODE", field(u, "FACE_STATE", "1"));
        d.put("QMESSAGE", field(u, "FACE_MSG", ""));
        return reply("00", "查询成功", d);
    }

    private Map<String, Object> modifyPassword(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> d = new LinkedHashMap<>();
        if (!String.valueOf(user.get("PASSWORD")).equals(str(req.get("OLDPWD"))) || str(req.get("NEWPWD")) == null) {
            d.put("OCODE", "1");
            d.put("ORES", "原密码不正确");
            return reply("00", "修改失败", d);
        }
        user.put("PASSWORD", str(req.get("NEWPWD")));
        d.put("OCODE", "0");
        d.put("ORES", "");
        return reply("00", "修改成功", d);
    }

    /** Notices of the user's office whose title holds INFOTITLE, dated BEGINDATE..ENDDATE (yyyyMMdd); paged. */
    private Map<String, Object> messageList(Map<String, Object> req, Map<String, Object> user) {
        String title = nonEmpty(str(req.get("INFOTITLE")), "");
        String from = nonEmpty(str(req.get("BEGINDATE")), "00000000"), to = nonEmpty(str(req.get("ENDDATE")), "99999999");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : store.table("messages")) {
            String day = str(m.get("CREATE_TIME")).replace("-", "").substring(0, 8);
            if (str(user.get("COMP_ID")).equals(str(m.get("COMP_ID"))) && str(m.get("MESSAGE_ITEM")).contains(title)
                    && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) rows.add(m);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> page = Store.page(rows, req, out);
        Map<String, Object> r = reply("00", "查询成功", Map.of("LIST", out));
        r.put("page", page);
        return r;
    }

    /** {ID = the notice}: the session user has read it (one row per user and notice in message_reads). */
    private Map<String, Object> messageRead(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> m = store.find("messages", "ID", req.get("ID"));
        if (m == null) return reply("01", "没有找到记录", Map.of());
        Map<String, Object> read = new LinkedHashMap<>();
        read.put("MESSAGE_ID", m.get("ID"));
        read.put("EMP_ID", user.get("ID"));
        if (store.filter("message_reads", read).isEmpty()) store.insert("message_reads", read);
        return reply("00", "已读", Map.of());
    }

    /**
     * An assistance record (VoluteerApplyInfo): {adminID, volname, employeeFileId, employeeFileName, volstyle,
     * applytime, voltheme, voladdress, volcontent} -> data.OCODE "00" with data.OUPID (the record's ID, under which
     * its attachments are uploaded), or OCODE "02" when the person file is unknown.
     */
    private Map<String, Object> saveWorkInfo(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> d = new LinkedHashMap<>();
        Map<String, Object> person = store.find("employee_files", "EMPLOYEEFILEID", req.get("employeeFileId"));
        if (person == null) {
            d.put("OCODE", "02");
            d.put("ORES", "人员档案不存在");
            return reply("00", "人员档案不存在", d);
        }
        Object typeName = req.get("volstyle");
        for (Map<String, Object> a : store.table("attr_values")) {
            if ("PAR_SF_CORRECTWORKTYPE".equals(a.get("attrCode")) && str(req.get("volstyle")).equals(a.get("VALUE"))) {
                typeName = a.get("TEXT");
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ADMIN_ID", nonEmpty(str(req.get("adminID")), str(user.get("ID"))));
        row.put("COMP_ID", user.get("COMP_ID"));
        row.put("WORKER_NAME", req.get("volname"));
        row.put("WORKTYPE", req.get("volstyle"));
        row.put("WORKTYPENAME", typeName);
        row.put("WORK_TIME", req.get("applytime"));
        row.put("NAME", req.get("voltheme"));
        row.put("ADDRESS", req.get("voladdress"));
        row.put("EMPLOYEEFILE_ID", person.get("EMPLOYEEFILEID"));
        row.put("EMPLOYEE_NAME", person.get("EMPLOYEEFILENAME"));
        row.put("CONTENT", req.get("volcontent"));
        row = store.insert("work_info", row);
        d.put("OCODE", "00");
        d.put("ORES", "");
        d.put("OUPID", row.get("ID"));
        return reply("00", "保存成功", d);
    }

    /** Assistance records of the user's office, newest first, whose type, name, person or content holds keyword; paged. */
    private Map<String, Object> workInfoList(Map<String, Object> req, Map<String, Object> user) {
        String keyword = nonEmpty(str(req.get("keyword")), "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> w : store.table("work_info")) {
            String text = w.get("WORKTYPENAME") + " " + w.get("NAME") + " " + w.get("EMPLOYEE_NAME") + " " + w.get("CONTENT");
            if (str(user.get("COMP_ID")).equals(str(w.get("COMP_ID"))) && text.contains(keyword)) rows.add(0, w);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> page = Store.page(rows, req, out);
        Map<String, Object> r = reply("00", "查询成功", out);
        r.put("page", page);
        return r;
    }

    // ---- execution-place change (ChangeAddressBussiness, ChangeAddressFollow and their records) ----

    /**
     * An execution-place change application: {phone, oldAddress, newAddress, changeReason ("01"-"03" work, study,
     * business; "04" living with relatives), relName, relRelation, relAddress, relPolity, relJob, orgnizationName,
     * orgAddress, orgTel} -> a row in change_address with the fields the record lists and details read, and "type"
     * ("1" living with relatives, "2" the others) that GET_CHANGEADDR_LIST_INFO_PAGE filters on; answers data.OCODE
     * "00" with FNID (the row's ID, under which its attachments are uploaded), or OCODE "02" when no person file has
     * that phone.
     */
    private Map<String, Object> saveChangeAddress(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> d = new LinkedHashMap<>();
        Map<String, Object> person = store.find("employee_files", "PHONE", req.get("phone"));
        if (person == null) {
            d.put("OCODE", "02");
            d.put("ORES", "人员档案不存在");
            return reply("00", "人员档案不存在", d);
        }
        String reason = nonEmpty(str(req.get("changeReason")), "");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("EMP_ID", user.get("ID"));
        row.put("EMPLOYEEFILE_ID", person.get("EMPLOYEEFILEID"));
        row.put("type", "04".equals(reason) ? "1" : "2");
        row.put("APPLICAT", person.get("EMPLOYEEFILENAME"));
        row.put("APPLICAT_TIME", Store.now().replaceAll("\\D", "")); // yyyyMMddHHmmss
        row.put("OLD_HOMEADDR", req.get("oldAddress"));
        row.put("NEW_HOMEADDR", req.get("newAddress"));
        row.put("MOVE_REASON", reason);
        row.put("MOVE_COMPANY_NAME", req.get("orgnizationName"));
        row.put("COMPANY_ADDR", req.get("orgAddress"));
        row.put("COMPANY_TEL", req.get("orgTel"));
        row.put("NAME", req.get("relName"));
        row.put("RELATION", req.get("relRelation"));
        row.put("ADDRESS", req.get("relAddress"));
        row.put("POLITICS", req.get("relPolity"));
        row.put("ENTERPARISE", req.get("relJob"));
        row.put("JUSTICE_VIEW", "");
        row.put("CITY_CORR_LEADER_VIEW", "");
        row = store.insert("change_address", row);
        d.put("OCODE", "00");
        d.put("ORES", "");
        d.put("FNID", row.get("ID"));
        return reply("00", "申请成功", d);
    }

    /**
     * {QID}: the files uploaded for application QID (attachments whose OBJID is QID) as ATTACHMENT_PATH (the stored
     * path the file hosts serve), ATTACHMENT_PATH_OLD (the file's own name) and DESC_INFO; then the rows with that
     * QID of the table seed.json's "keys" names for this key, if it names one (seeded files of seeded applications).
     */
    private Map<String, Object> applyFiles(Map<String, Object> req, Map<String, Object> user) {
        String qid = nonEmpty(str(req.get("QID")), "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : store.table("attachments")) {
            if (!qid.equals(str(a.get("OBJID")))) continue;
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("QID", qid);
            f.put("ATTACHMENT_PATH", a.get("ANNXBYTE"));
            f.put("ATTACHMENT_PATH_OLD", a.get("FILE_NAME"));
            f.put("DESC_INFO", nonEmpty(str(a.get("DescInfo")), ""));
            rows.add(f);
        }
        Map<String, String> spec = store.keys.get(str(req.get("sqlKey")));
        if (spec != null) {
            for (Map<String, Object> f : store.table(spec.get("table"))) {
                if (qid.equals(str(f.get("QID")))) rows.add(f);
            }
        }
        return reply("00", "查询成功", rows);
    }

    // ---- assessments, rewards and punishments, category adjustment, personal summary ----

    /** {QID}: the user confirms their record QID by signing: it is marked signed and gets the SIGN_ID its signature is uploaded under. */
    private Key signRead(String table, String signed) {
        return (req, user) -> {
            Map<String, Object> row = store.find(table, "ID", req.get("QID"));
            if (row == null || !str(user.get("ID")).equals(str(row.get("USER_ID")))) return reply("01", "没有找到记录", Map.of());
            row.put("SIGNSTATUS", signed);
            row.put("SIGN_ID", store.newId());
            row.put("SIGN_TIME", Store.now());
            return reply("00", "确认成功", Map.of("SIGN_ID", row.get("SIGN_ID")));
        };
    }

    private static final String[][] SELF_CHECK = {{"item_10", "ITEM10"}, {"item_24", "ITEM24"}, {"item_18", "ITEM18"},
            {"item_36", "ITEM36"}, {"item_12", "ITEM12"}, {"otherScore", "OTHER_SCORE"}, {"direction", "DIRECTION"},
            {"sumScore", "ASSESS_SCORE"}, {"phone", "PHONE"}};

    /**
     * The user's quarterly assessments of {year, quarter} ("" = any), paged, as LIST. A request with the self-check
     * scores (item_10 ...) saves them as the user's assessment of that quarter instead (OCODE "00"; "02" without a
     * personnel file).
     */
    private Map<String, Object> quarterAssess(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("USER_ID", user.get("ID"));
        q.put("QYEAR", req.get("year"));
        q.put("QUARTER", req.get("quarter"));
        if (req.containsKey("item_10")) {
            if (str(field(user, "EMPLOYEEFILE_ID", "")).isEmpty()) return reply("00", "人员档案不存在", Map.of("OCODE", "02"));
            List<Map<String, Object>> old = store.filter("quarter_assess", q);
            Map<String, Object> row = old.isEmpty() ? store.insert("quarter_assess", q) : old.get(0);
            for (String[] f : SELF_CHECK) row.put(f[1], str(req.get(f[0])));
            row.put("EMPLOYEE_NAME", user.get("NAME"));
            row.put("APPLICAT_TIME", Store.now().substring(0, 10));
            return reply("00", "保存成功", Map.of("OCODE", "00"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> page = Store.page(store.filter("quarter_assess", q), req, rows);
        Map<String, Object> r = reply("00", "查询成功", Map.of("LIST", rows));
        r.put("page", page);
        return r;
    }

    /** {USER_ID, COM_ID, IDENTITIYTION}: the user's end-of-supervision summary, submitted (STATUS "01"); OID = its ID. */
    private Map<String, Object> saveSummary(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> row = store.find("person_summary", "USER_ID", user.get("ID"));
        if (row == null) row = store.insert("person_summary", new LinkedHashMap<>(Map.of("USER_ID", user.get("ID"))));
        row.put("COM_ID", str(req.get("COM_ID")));
        row.put("IDENTIFICATION", str(req.get("IDENTITIYTION")));
        row.put("STATUS", "01");
        row.put("UPDATE_TIME", Store.now());
        return reply("00", "提交成功", Map.of("OID", row.get("ID")));
    }

    /** {employeeFileId}: that person's survey assessment as LIST[0], with the files uploaded under its FEID as FILELIST. */
    private Map<String, Object> surveyInfo(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> row = store.find("survey_assess", "EMPLOYEEFILEID", req.get("employeeFileId"));
        if (row == null) return reply("01", "没有找到记录", Map.of());
        List<Map<String, Object>> files = new ArrayList<>();
        for (Map<String, Object> a : store.table("attachments")) {
            if (str(row.get("FEID")).equals(str(a.get("OBJID")))) files.add(a);
        }
        return reply("00", "查询成功", Map.of("LIST", List.of(row), "FILELIST", files));
    }

    /** spec "file": "FIELD<KEY": each row shows as FIELD the latest file uploaded under its KEY (attachments OBJID). */
    private void withFile(Map<String, String> spec, List<Map<String, Object>> rows) {
        if (!spec.containsKey("file")) return;
        String[] f = spec.get("file").split("<");
        for (Map<String, Object> row : rows) {
            for (Map<String, Object> a : store.table("attachments")) {
                if (row.get(f[1]) != null && str(row.get(f[1])).equals(str(a.get("OBJID")))) row.put(f[0], a.get("ANNXBYTE"));
            }
        }
    }

    // ---- generic keys ----

    private Map<String, Object> generic(String op, Map<String, String> spec, Map<String, Object> req,
                                        Map<String, Object> user) {
        String table = spec.get("table");
        String idField = spec.getOrDefault("id", "ID");
        String param = spec.getOrDefault("param", idField);
        // sessionFilter "ROW_FIELD" or "ROW_FIELD=USER_FIELD": rows of the session user only.
        String[] sf = spec.containsKey("sessionFilter") ? spec.get("sessionFilter").split("=") : null;
        Map<String, Object> fields = new LinkedHashMap<>(req);
        Store.META.forEach(fields::remove);
        if (sf != null) fields.put(sf[0], user.get(sf[sf.length - 1]));
        switch (spec.getOrDefault("action", "list")) {
            case "list": {
                List<Map<String, Object>> rows = new ArrayList<>();
                List<Map<String, Object>> found = store.filter(table, fields);
                if (spec.containsKey("search")) found.removeIf(row -> !holds(spec.get("search"), row, req));
                Map<String, Object> page = Store.page(found, req, rows);
                withFile(spec, rows);
                Map<String, Object> r = reply("00", "查询成功",
                        "loadDataList".equals(op) ? rows : Map.of(spec.getOrDefault("listName", "LIST"), rows));
                r.put("page", page);
                return r;
            }
            case "get": {
                Map<String, Object> row = req.get(param) != null ? store.find(table, idField, req.get(param))
                        : store.filter(table, fields).stream().findFirst().orElse(null);
                if (row != null) withFile(spec, List.of(row));
                return row == null ? reply("01", "没有找到记录", empty(op)) : reply("00", "查询成功", one(op, row));
            }
            case "save":
                return reply("00", "保存成功", one(op, store.insert(table, fields)));
            case "update": {
                Map<String, Object> row = store.find(table, idField, req.get(param));
                if (row == null) return reply("01", "没有找到记录", empty(op));
                fields.remove(param);
                fields.remove(idField);
                row.putAll(Store.strings(fields));
                row.put("UPDATE_TIME", Store.now());
                return reply("00", "修改成功", one(op, row));
            }
            case "delete": {
                Map<String, Object> row = store.find(table, idField, req.get(param));
                if (row == null) return reply("01", "没有找到记录", empty(op));
                store.table(table).remove(row);
                return reply("00", "删除成功", empty(op));
            }
            default:
                return reply("99", "bad action in key spec " + spec, null);
        }
    }

    /** spec "search": "FIELD~COL+COL": the row's columns, joined, hold the text the screen sent as FIELD (none sent: any row). */
    private static boolean holds(String search, Map<String, Object> row, Map<String, Object> req) {
        String[] s = search.split("~");
        StringBuilder shown = new StringBuilder();
        for (String col : s[1].split("\\+")) shown.append(nonEmpty(str(row.get(col)), ""));
        return shown.toString().contains(nonEmpty(str(req.get(s[0])), ""));
    }

    private static Object one(String op, Map<String, Object> row) {
        return "loadDataList".equals(op) ? List.of(row) : row;
    }

    private static Object empty(String op) {
        return "loadDataList".equals(op) ? List.of() : Map.of();
    }

    // ---- UploadFile ----

    /** Chunks arrive in order; "03" until the last, then MD5 check ("04" = start again) and "00". */
    private Map<String, Object> upload(Map<String, Object> req, Map<String, Object> user) {
        String path = str(req.get("pfilePath"));
        long start = Long.parseLong(nonEmpty(str(req.get("start")), "0"));
        ByteArrayOutputStream buf = start == 0 ? new ByteArrayOutputStream() : uploads.get(path);
        if (path == null || buf == null || buf.size() != start) {
            uploads.remove(path);
            return Map.of("code", "04");
        }
        uploads.put(path, buf);
        buf.writeBytes(Base64.getMimeDecoder().decode(nonEmpty(str(req.get("VEDIO")), "")));
        if (!"1".equals(str(req.get("islast")))) return Map.of("code", "03");
        uploads.remove(path);
        byte[] all = buf.toByteArray();
        String md5 = str(req.get("MD5Str"));
        if (md5 != null && !md5.equalsIgnoreCase(md5(all))) return Map.of("code", "04");
        store.files.put(path, all);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("OBJID", req.get("TASKID"));
        row.put("ANNXBYTE", path);
        row.put("FILE_NAME", req.get("FileName"));
        // UPLOADURL carries the file's description (the queue's XML column), FILEPATH the name it had on the device
        for (String k : new String[] {"OPTTYPE", "sqlKey", "sqlType", "DescInfo", "CUSNAME", "TASKTYPE", "UPLOADURL", "FILEPATH"}) {
            if (req.get(k) != null) row.put(k, req.get(k));
        }
        row.put("EMP_ID", user.get("ID"));
        store.insert("attachments", row);
        return Map.of("code", "00");
    }

    private static String md5(byte[] b) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nonEmpty(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    private static Object field(Map<String, Object> row, String k, String dflt) {
        Object v = row.get(k);
        return v == null ? dflt : v;
    }
}

// Stand-in server for the app's SOAP service: the staff supervision keys (adminui/, gjf/, visit_report/) that need more
// than a generic action: date ranges, names looked up from code lists and person files, one record built from several.
package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: supervise_feedback (supervision reports), employee_locations (position fixes of supervised persons),
 * up_info (their reports, pictures in attachments by OBJID), work_records (work records and home
 * visits), sms_sent, flws (legal documents; those uploaded under SF_LEGAL_WRITING_INSERT are in
 * attachments); a person's file also reads persons, users, resumes, family_members, leaves, city_applies, sf_apply
 * and xz_apply.
 */
final class Staff {
    private final Store store;

    Staff(Store store) {
        this.store = store;
    }

    /** The reply for a key handled here, or null when the key is not one of these. */
    Map<String, Object> run(String op, String key, Map<String, Object> req, Map<String, Object> user) {
        switch (key) {
            case "SF_WORKER_CLIENT_PKS.SAVE_SUPERVISE_FEED_BACK_NEW": return feedBack(req, user);
            case "SF_WORKER_CLIENT_PKS.GET_EMPLOYEE_LOCATION": return locations(op, req, user);
            case "SQL_SF_UPINFO_LIST_CLIENTV2": return reports(op, req, user);
            case "sql_sf_images_list_client": return reportImages(op, req);
            case "sql_sf_upload_client": return assess(req, user);
            case "SF_PROJECT_CLIENT.SF_SAVE_WORK_INFO_CLIENT":
            case "SF_PROJECT_CLIENT.SF_SAVE_WORK_INFO_CLIENT_V1": return saveWork(req, user);
            case "SQL_SF_WORK_LIST_CLIENTV2": return works(op, req, user);
            case "SEND_MESSAGE_PKS.SFCLIENT_GET_SMS_LIST": return sms(op, req, user);
            case "SF_GJF_QEMF": return persons(op, req, user);
            case "SF_PRINT_PKS.GET_BASIC_INFO_V1": return personFile(req, user);
            case "SF_PRINT_PKS.FLWS_DELETE": return deleteDoc(req);
            default: return null;
        }
    }

    /**
     * A supervision report (CommandApplyInfo) {adminId, usernameStr, feedTime yyyyMMdd, employeeFileId,
     * employeeFileName, comTitle, comContent, RECEIVEPERSON, JGTYPE, JGPHONE}, with title and type as their code-list
     * texts: data.OCODE "00" and OUPID (its attachments' TASKID), or "02" with ORES for an unknown person.
     */
    private Map<String, Object> feedBack(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> person = store.find("employee_files", "EMPLOYEEFILEID", req.get("employeeFileId"));
        Map<String, Object> d = new LinkedHashMap<>();
        if (person == null) {
            d.put("OCODE", "02");
            d.put("ORES", "人员档案不存在，请与管理员取得联系！");
            return Service.reply("00", "人员档案不存在", d);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("COMP_ID", user.get("COMP_ID"));
        row.put("ADMIN_ID", req.get("adminId"));
        row.put("WORKINFONAME", req.get("usernameStr"));
        row.put("EMPLOYEEFILEID", person.get("EMPLOYEEFILEID"));
        row.put("EMPLOYEEFILENAME", person.get("EMPLOYEEFILENAME"));
        row.put("FEED_BACK_TIME_NEW", day(str(req.get("feedTime"))));
        row.put("TITLE", text("PAR_SF_SFBTITLE", req.get("comTitle")));
        row.put("CONTENT", req.get("comContent"));
        row.put("RECEIVE_PERSON", req.get("RECEIVEPERSON"));
        row.put("JGTYPE", text("PAR_SF_SFJGTYPE", req.get("JGTYPE")));
        row.put("JGPHONE", req.get("JGPHONE"));
        row = store.insert("supervise_feedback", row);
        d.put("OCODE", "00");
        d.put("ORES", "");
        d.put("OUPID", row.get("ID"));
        return Service.reply("00", "保存成功", d);
    }

    /** Fixes of the office's persons (of phone / name when given) from starttime to endtime (yyyyMMddHHmm), oldest first. */
    private Map<String, Object> locations(String op, Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : office("employee_locations", user)) {
            if (given(req, "phone", r, "PHONE") && given(req, "name", r, "EMPLOYEENAME")
                    && within(r.get("LOCATIONTIME"), req.get("starttime"), req.get("endtime"))) rows.add(r);
        }
        rows.sort(Comparator.comparing(r -> str(r.get("LOCATIONTIME"))));
        return rows(op, rows, req);
    }

    /**
     * The office's reports (table up_info, as SF_CLIENT_PKS.SAVE_UP_INFO stores them) from startTime to endTime
     * (yyyyMMddHHmm), of the person file EMPID when given, newest first, under the names the list and its detail read;
     * a report no one has assessed yet is "未处理".
     */
    private Map<String, Object> reports(String op, Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : office("up_info", user)) {
            Map<String, Object> person = store.find("users", "ID", r.get("USER_ID"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("INFOID", r.get("ID"));
            row.put("TITLE", r.get("INFOTYPE_NAME"));
            row.put("CONTENT", r.get("CONTENT"));
            row.put("CREATETIME", r.get("BEGINTIME"));
            row.put("STATE", r.get("STATE") == null ? "未处理" : r.get("STATE"));
            row.put("UPLOADNAME", person == null ? "" : person.get("NAME"));
            row.put("LOC_DESC", r.get("ILOCDESC"));
            row.put("ENDTAG", r.get("ID"));
            if ((person == null ? given(req, "EMPID", Map.of(), "") : given(req, "EMPID", person, "EMPLOYEEFILE_ID"))
                    && within(r.get("BEGINTIME"), req.get("startTime"), req.get("endTime"))) rows.add(row);
        }
        return rows(op, newest(rows, "CREATETIME"), req);
    }

    /** The pictures uploaded for report upInfoId, as full addresses (attachPath). */
    private Map<String, Object> reportImages(String op, Map<String, Object> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : store.table("attachments")) {
            if (str(req.get("upInfoId")).equals(str(a.get("OBJID")))) {
                rows.add(Map.of("ID", a.get("ID"), "attachPath", "http://files.example/" + a.get("ANNXBYTE")));
            }
        }
        return rows(op, rows, req);
    }

    /** {UPINFOID, QASSESS, QRATE}: the report is assessed ("已处理"). */
    private Map<String, Object> assess(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> r = store.find("up_info", "ID", req.get("UPINFOID"));
        if (r == null) return Service.reply("02", "没有找到该上报信息", Map.of());
        r.put("STATE", "已处理");
        r.put("ASSESS", str(req.get("QASSESS")));
        r.put("RATE", str(req.get("QRATE")));
        r.put("ASSESSOR", user.get("NAME"));
        return Service.reply("00", "评价成功", Map.of());
    }

    /**
     * A work record (WorkRecordActivity) or home visit (VisitReportActivity, _V1 with the person and the position):
     * in_time yyyyMMdd, in_type (SF_CORRECT_WORK_TYPE), in_num, in_host, in_record, in_addr, in_cotent, in_group
     * ("01" 司法局, "03" 司法所), in_employeeId [, in_employeeFileid, ILONGITUDE, ILATITUDE, ILOCDESC] -> data.PROJECTID.
     */
    private Map<String, Object> saveWork(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("COMP_ID", user.get("COMP_ID"));
        row.put("EMPLOYEE_ID", req.get("in_employeeId"));
        row.put("WORKTIME", day(str(req.get("in_time"))));
        row.put("WORKTYPE", req.get("in_type"));
        row.put("WORKTYPENAME", text("SF_CORRECT_WORK_TYPE", req.get("in_type")));
        row.put("NUM", req.get("in_num"));
        row.put("HOSTPERSON", req.get("in_host"));
        row.put("RECORDER", req.get("in_record"));
        row.put("ADDR", req.get("in_addr"));
        row.put("CONTENT", req.get("in_cotent"));
        row.put("GROUP_CODE", req.get("in_group"));
        row.put("GROUPNAME", "03".equals(str(req.get("in_group"))) ? "司法所" : "司法局");
        if (req.containsKey("in_employeeFileid")) {
            Map<String, Object> p = store.find("persons", "ID", req.get("in_employeeFileid"));
            if (p == null) return Service.reply("02", "人员档案不存在", Map.of());
            row.put("EMPLOYEEFILEID", p.get("ID"));
            row.put("EMPLOYEEFILENAME", p.get("EMPLOYEE_NAME"));
            row.put("LONGITUDE", req.get("ILONGITUDE"));
            row.put("LATITUDE", req.get("ILATITUDE"));
            row.put("LOCDESC", req.get("ILOCDESC"));
        }
        row = store.insert("work_records", row);
        return Service.reply("00", "保存成功", Map.of("PROJECTID", row.get("ID")));
    }

    /** The office's work records dated startTime..endTime (yyyyMMdd), newest first. */
    private Map<String, Object> works(String op, Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : office("work_records", user)) {
            if (within(r.get("WORKTIME"), req.get("startTime"), req.get("endTime"))) {
                r.put("ENDTAG", r.get("ID"));
                rows.add(r);
            }
        }
        return rows(op, newest(rows, "WORKTIME"), req);
    }

    /** Text messages the office sent from startDate to endDate (yyyy-MM-dd), to the phone receiveGroup when given. */
    private Map<String, Object> sms(String op, Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : office("sms_sent", user)) {
            if (given(req, "receiveGroup", r, "RECEIVEPHONE") && within(r.get("SEND_TIME"), req.get("startDate"), req.get("endDate"))) {
                rows.add(r);
            }
        }
        return rows(op, newest(rows, "SEND_TIME"), req);
    }

    /** Persons (table persons, as the person picker lists them) whose full name or ID-card number is qtext. */
    private Map<String, Object> persons(String op, Map<String, Object> req, Map<String, Object> user) {
        String q = str(req.get("qtext"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : store.table("persons")) {
            if (q != null && (q.equals(p.get("EMPLOYEE_NAME")) || q.equals(p.get("CARD_NO")))) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("ID", p.get("ID"));
                r.put("EFNAME", p.get("EMPLOYEE_NAME"));
                r.put("TELCODE", p.get("TERMINAL_CODE"));
                r.put("COMNAME", p.get("DEPTNAME"));
                r.put("CNO", p.get("CARD_NO"));
                r.put("CORRSTATE", p.get("CORR_TYPE"));
                rows.add(r);
            }
        }
        return rows(op, rows, req);
    }

    /**
     * One person's file (EmpFileDetailActivity) by qemployeefileid: the base fields from persons; resume, family and
     * legal documents; the person's outings (leaves) and cross-city applications (city_applies, under the names
     * this screen reads) by the person's user; judicial and administrative applications (sf_apply, xz_apply).
     */
    private Map<String, Object> personFile(Map<String, Object> req, Map<String, Object> user) {
        Object id = req.get("qemployeefileid");
        Map<String, Object> p = store.find("persons", "ID", id);
        Map<String, Object> login = store.find("users", "EMPLOYEEFILE_ID", id);
        Map<String, Object> d = new LinkedHashMap<>();
        List<Map<String, Object>> base = new ArrayList<>();
        if (p != null) {
            Map<String, Object> b = new LinkedHashMap<>();
            String[][] names = {{"employeeName", "EMPLOYEE_NAME"}, {"sex", "SEX"}, {"alias", "ALIAS"}, {"birthdate", "BIRTHDATE"},
                    {"cardNo", "CARD_NO"}, {"COMNAME", "DEPTNAME"}, {"nativeAddress", "NATIVE_ADDRESS"}, {"fixedAddress", "FIXED_ADDRESS"},
                    {"crime", "CRIME"}, {"termOriginally", "TERM_ORIGINALLY"}, {"TERMSTARTDATE", "TERMSTARTDATE"},
                    {"TERMENDDATE", "TERMENDDATE"}, {"executeType1", "CORR_TYPE"}, {"STARTDATECH", "STARTDATE"},
                    {"ENDDATECH", "ENDDATE"}, {"terminalCode", "TERMINAL_CODE"}, {"JZQX", "CORR_DATE"}};
            for (String[] n : names) b.put(n[0], p.get(n[1]));
            b.put("COM_ID", user.get("COMP_ID"));
            b.put("employeefileid", p.get("ID"));
            base.add(b);
        }
        d.put("LISTBASIC", base);
        d.put("LISTRESUME", of("resumes", "EMPLOYEEFILEID", id));
        d.put("LISTREL", of("family_members", "EMPLOYEEFILEID", id));
        List<Map<String, Object>> docs = new ArrayList<>(of("flws", "EMPLOYEEFILEID", id));
        for (Map<String, Object> a : uploadedDocs(id)) {
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("ID", a.get("ID"));
            doc.put("ATTACHMENT_TYPE", a.get("CUSNAME"));
            doc.put("ATTACHMENT_TYPE_NAME", text("PAR_SF_FLWS_TYPE", a.get("CUSNAME")));
            doc.put("DESC_INFO", a.get("UPLOADURL"));
            doc.put("ATTACHMENT_PATH", a.get("ANNXBYTE"));
            doc.put("LEGAL_WRITING_NAME", a.get("FILEPATH") == null ? a.get("FILE_NAME") : str(a.get("FILEPATH")).replaceFirst(".*/", ""));
            doc.put("ATTACHMENT_DATE", str(a.get("CREATE_TIME")).substring(0, 10));
            docs.add(doc);
        }
        d.put("FLWS_LIST", docs);
        Object userId = login == null ? null : login.get("ID");
        d.put("WC_LIST", of("leaves", "USER_ID", userId));
        List<Map<String, Object>> ksx = new ArrayList<>();
        String[][] ksxNames = {{"ID", "ID"}, {"ROUTE", "ROUTE"}, {"STARTTIME", "START_TIME"}, {"ENDTIME", "END_TIME"},
                {"REGULAR_TIME", "REGULAR_TIME"}, {"FREQUENCY", "FREQUENCY"}, {"DESTINATION", "DESTINATION"}, {"TEL", "TEL"},
                {"APPLYREASON", "APPLY_REASON"}, {"REMARK", "REMARK"}, {"BASIS", "BASIS"}, {"EMPLOYEENAME", "EMPLOYEE_NAME"},
                {"STATUSNAME", "CHECKRES"}, {"TOWNCORRLEADERNAME", "TOWN_NAME"}, {"TOWNCORRLEADERVIEW", "TOWN_CORR_LEADER_VIEW"},
                {"CITYCORRLEADERNAME", "CITY_NAME"}, {"CITYCORRLEADERVIEW", "CITY_CORR_LEADER_VIEW"}};
        for (Map<String, Object> a : of("city_applies", "USER_ID", userId)) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (String[] n : ksxNames) r.put(n[0], a.get(n[1]));
            r.put("ROWNUMINDEX", (double) (ksx.size() + 1)); // a number: the screen reads it as Double
            ksx.add(r);
        }
        d.put("KSX_LIST", ksx);
        d.put("SF_LIST", of("sf_apply", "EMPLOYEEFILEID", id));
        d.put("XZ_LIST", of("xz_apply", "EMPLOYEEFILEID", id));
        return Service.reply("00", "查询成功", d);
    }

    /** {QID}: a legal document removed (seeded or uploaded); the client counts "01" as done. */
    private Map<String, Object> deleteDoc(Map<String, Object> req) {
        for (String t : new String[] {"flws", "attachments"}) {
            Map<String, Object> r = store.find(t, "ID", req.get("QID"));
            if (r != null) {
                store.table(t).remove(r);
                if (r.get("ANNXBYTE") != null) store.files.remove(str(r.get("ANNXBYTE")));
                return Service.reply("01", "删除成功", Map.of());
            }
        }
        return Service.reply("02", "没有找到该法律文书", Map.of());
    }

    /** Files uploaded as legal documents of a person (MediaParent key 0: SF_LEGAL_WRITING_INSERT, TASKID = person). */
    private List<Map<String, Object>> uploadedDocs(Object employeeFileId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : store.table("attachments")) {
            if ("SF_LEGAL_WRITING_INSERT".equals(a.get("sqlKey")) && str(employeeFileId).equals(str(a.get("OBJID")))) rows.add(a);
        }
        return rows;
    }

    // ---- helpers ----

    private Map<String, Object> rows(String op, List<Map<String, Object>> rows, Map<String, Object> req) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> page = Store.page(rows, req, out);
        Map<String, Object> r = Service.reply("00", "查询成功", "loadDataList".equals(op) ? out : Map.of("LIST", out));
        r.put("page", page);
        return r;
    }

    /** Newest first by the time field; rows of one time keep the order they were stored in, newest first. */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String field) {
        java.util.Collections.reverse(rows);
        rows.sort(Comparator.comparing((Map<String, Object> r) -> str(r.get(field))).reversed());
        return rows;
    }

    private List<Map<String, Object>> office(String table, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : store.table(table)) {
            if (str(user.get("COMP_ID")).equals(str(r.get("COMP_ID")))) rows.add(r);
        }
        return rows;
    }

    /** The table's rows whose field equals value (none for a null value). */
    private List<Map<String, Object>> of(String table, String field, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : store.table(table)) {
            if (value != null && str(value).equals(str(r.get(field)))) rows.add(r);
        }
        return rows;
    }

    /** The request field is empty, or the row's field equals it. */
    private static boolean given(Map<String, Object> req, String param, Map<String, Object> row, String field) {
        String v = str(req.get(param));
        return v == null || v.isEmpty() || v.equals(str(row.get(field)));
    }

    /** The row's date-time digits lie between from and to, compared on as many digits as each bound has. */
    private static boolean within(Object time, Object from, Object to) {
        String t = digits(time), f = digits(from), e = digits(to);
        return (f.isEmpty() || t.substring(0, Math.min(t.length(), f.length())).compareTo(f) >= 0)
                && (e.isEmpty() || t.substring(0, Math.min(t.length(), e.length())).compareTo(e) <= 0);
    }

    private static String digits(Object o) {
        return o == null ? "" : str(o).replaceAll("\\D", "");
    }

    /** yyyyMMdd -> yyyy-MM-dd */
    private static String day(String yyyyMMdd) {
        return yyyyMMdd == null || yyyyMMdd.length() < 8 ? yyyyMMdd
                : yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6, 8);
    }

    /** The code list's text for a value, else the value. */
    private String text(String attrCode, Object value) {
        for (Map<String, Object> a : store.table("attr_values")) {
            if (attrCode.equals(a.get("attrCode")) && str(value) != null && str(value).equals(a.get("VALUE"))) return str(a.get("TEXT"));
        }
        return str(value);
    }
}

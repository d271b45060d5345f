// Stand-in server for the app's SOAP service: the keys of psychology (evaluations, health education, the staff's
// consultation and case-correction records), public-interest activities and check-in registration that need more
// than a generic action.
package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluations: papers in xl_papers (per office), their questions in xl_questions (QUESTION_TYPE 1 single, 2 multiple
 * choice) and options in xl_options; a submitted paper is a row of xl_answers and leaves the user's list.
 * Health-education check-ins go to health_education, staff records to psy_records. Public activities: bases in
 * public_bases, applications in service_apply (the table the staff approve), assessment periods in public_periods and
 * their entries in public_upinfo (photos in public_upinfo_files). Registration: family_members, resumes.
 */
final class CareKeys {
    private final Store store;

    CareKeys(Store store) {
        this.store = store;
    }

    /** The reply for a key handled here, or null when the key is not one of these. */
    Map<String, Object> run(String key, Map<String, Object> req, Map<String, Object> user) {
        switch (key) {
            case "SF_LHC_EXAM_CLIENT_PKS.QUERY_XLCP_LIST": return papers(req, user);
            case "SF_LHC_EXAM_CLIENT_PKS.QUERY_XL_PAPER_LIST": return questions(req);
            case "SF_LHC_EXAM_CLIENT_PKS.ADD_XL_PAPER": return submitPaper(req);
            case "SF_CLIENT_PSYCHOLOGICAL_PKS.SAVE_HEALTH_EDUCATION": return healthEducation(req);
            case "SF_CLIENT_PSYCHOLOGICAL_PKS.SUBMIT_PSYCHOLOGICAL": return psyRecord(req);
            case "SF_CLIENT_PSYCHOLOGICAL_PKS.QUERY_PERSONNEL_LIST": return personnel(req);
            case "SF_CLIENT_PUBLIC_PKS.QUERY_BASEINFO_LIST": return bases(req, user);
            case "SF_CLIENT_PUBLIC_PKS.SAVE_PUBLIC_APPLY": return apply(req, user);
            case "SF_CLIENT_PUBLIC_PKS.QUERY_PUBLIC_APPLIED_LIST": return applied(req);
            case "SF_CLIENT_PUBLIC_PKS.QUERY_FINISH_LIST": return periods(req);
            case "SF_CLIENT_PUBLIC_PKS.QUERY_UPINFOLIST_BYKHQ": return entries(req);
            case "SF_CLIENT_PUBLIC_PKS.QUERY_UPINFO": return entry(req);
            case "SF_LHC_EXAM_CLIENT_PKS.FAMILY_ADD": return family(req);
            case "SF_LHC_EXAM_CLIENT_PKS.RESUME_ADD": return resume(req);
            default: return null;
        }
    }

    // ---- psychological evaluation ----

    /** {QUSER_ID}: the office's psychological hotline (TEL) and the papers the user has not submitted yet (LIST). */
    private Map<String, Object> papers(Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : store.table("xl_papers")) {
            Map<String, Object> done = new LinkedHashMap<>();
            done.put("USER_ID", str(req.get("QUSER_ID")));
            done.put("PAPER_ID", p.get("ID"));
            if (str(user.get("COMP_ID")).equals(p.get("COMP_ID")) && store.filter("xl_answers", done).isEmpty()) {
                list.add(new LinkedHashMap<>(p));
            }
        }
        Map<String, Object> office = store.find("psy_hotline", "COMP_ID", user.get("COMP_ID"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("TEL", office == null ? "" : office.get("TEL"));
        d.put("LIST", list);
        return Service.reply("00", "查询成功", d);
    }

    /** {QUSER_ID, QID}: the paper's questions (LIST1, each with the sitting's SJ_START_TIME) and options (LIST2). */
    private Map<String, Object> questions(Map<String, Object> req) {
        String start = Store.now();
        List<Map<String, Object>> list1 = new ArrayList<>(), list2 = new ArrayList<>();
        for (Map<String, Object> q : store.table("xl_questions")) {
            if (!str(req.get("QID")).equals(q.get("PAPER_ID"))) continue;
            Map<String, Object> row = new LinkedHashMap<>(q);
            row.put("SJ_START_TIME", start);
            list1.add(row);
            for (Map<String, Object> o : store.table("xl_options")) {
                if (q.get("TM_ID").equals(o.get("TM_ID"))) list2.add(o);
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("LIST1", list1);
        d.put("LIST2", list2);
        return Service.reply("00", "查询成功", d);
    }

    /**
     * {QUSER_ID, QID, QSTART_TIME, DATAS: [{para1 question, para2 type, para3 value, or values "1,3" for multiple
     * choice}]}: every question of the paper answered with its own option values -> a row of xl_answers with the
     * summed SCORE, OUT_CODE "01"; anything else OUT_CODE "02".
     */
    private Map<String, Object> submitPaper(Map<String, Object> req) {
        Map<String, String> answers = new LinkedHashMap<>();
        if (req.get("DATAS") instanceof List<?> datas) {
            for (Object o : datas) {
                if (o instanceof Map<?, ?> m) answers.put(str(m.get("para1")), str(m.get("para3")));
            }
        }
        int score = 0;
        boolean valid = false;
        for (Map<String, Object> q : store.table("xl_questions")) {
            if (!str(req.get("QID")).equals(q.get("PAPER_ID"))) continue;
            valid = true;
            Set<String> options = new HashSet<>();
            for (Map<String, Object> o : store.table("xl_options")) {
                if (q.get("TM_ID").equals(o.get("TM_ID"))) options.add(str(o.get("OPTION_VALUE")));
            }
            String answer = answers.get(str(q.get("TM_ID")));
            List<String> chosen = answer == null || answer.isEmpty() ? List.of() : Arrays.asList(answer.split(","));
            if (chosen.isEmpty() || !options.containsAll(chosen) || ("1".equals(q.get("QUESTION_TYPE")) && chosen.size() != 1)) {
                valid = false;
                break;
            }
            for (String c : chosen) score += Integer.parseInt(c);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        if (!valid) {
            d.put("OUT_CODE", "02");
            return Service.reply("00", "答案不完整", d);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("USER_ID", str(req.get("QUSER_ID")));
        row.put("PAPER_ID", str(req.get("QID")));
        row.put("START_TIME", str(req.get("QSTART_TIME")));
        row.put("ANSWERS", answers.toString());
        row.put("SCORE", String.valueOf(score));
        store.insert("xl_answers", row);
        d.put("OUT_CODE", "01");
        return Service.reply("00", "提交成功", d);
    }

    // ---- health education, staff records, person picker ----

    /** {QUSER_ID, QCOM_ID, QCONTENT, ILATITUDE, ILONGITUDE, ILOCDESC}: a check-in; QCODE = its ID (its photos' TASKID). */
    private Map<String, Object> healthEducation(Map<String, Object> req) {
        Map<String, Object> row = store.insert("health_education", fields(req));
        return Service.reply("00", "签到成功", Map.of("QCODE", row.get("ID")));
    }

    /**
     * {QUSER_ID, QCOM_ID, QEMPLOYEEFILEID = a persons row, QTYPE 1 consultation / 2 case correction, QCONTENT,
     * QMEASURES, QZX_DATE yyyyMMddHHmmss, QRESULT, QADDR}: a record; QCODE = its ID (its photos' TASKID).
     */
    private Map<String, Object> psyRecord(Map<String, Object> req) {
        Map<String, Object> person = store.find("persons", "ID", req.get("QEMPLOYEEFILEID"));
        if (person == null) return Service.reply("01", "矫正对象不存在", Map.of());
        if (str(req.get("QZX_DATE")) == null || !str(req.get("QZX_DATE")).matches("\\d{14}")) {
            return Service.reply("01", "日期格式不正确", Map.of());
        }
        Map<String, Object> row = fields(req);
        row.put("EMPLOYEE_NAME", person.get("EMPLOYEE_NAME"));
        row = store.insert("psy_records", row);
        return Service.reply("00", "提交成功", Map.of("QCODE", row.get("ID")));
    }

    /** {QEMPNAME, QCOMPID, QPAGENO, QPAGERECORDCOUNT}: persons whose name holds QEMPNAME, paged; TOTALCOUNT = how many. */
    private Map<String, Object> personnel(Map<String, Object> req) {
        String name = text(req.get("QEMPNAME"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : store.table("persons")) {
            if (!str(p.get("EMPLOYEE_NAME")).contains(name)) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("EMPLOYEEFILEID", p.get("ID"));
            r.put("EMPLOYEE_NAME", p.get("EMPLOYEE_NAME"));
            r.put("TERMINALCODE", p.get("TERMINAL_CODE"));
            r.put("CARD_NO", p.get("CARD_NO"));
            rows.add(r);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("TOTALCOUNT", String.valueOf(rows.size()));
        d.put("LIST", page(rows, req));
        return Service.reply("00", "查询成功", d);
    }

    // ---- public-interest activities ----

    /** {QUSER_ID, QSEARCH, QPAGENO, QPAGERECORDCOUNT} (loadDataList): the office's bases whose name holds QSEARCH. */
    private Map<String, Object> bases(Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : store.table("public_bases")) {
            if (str(user.get("COMP_ID")).equals(b.get("COMP_ID")) && str(b.get("BASE_NAME")).contains(text(req.get("QSEARCH")))) {
                rows.add(b);
            }
        }
        return Service.reply("00", "查询成功", page(rows, req));
    }

    /**
     * {QUSER_ID, QCOM_ID, QBASE_ID, QSTART_TIME, QEND_TIME}: an application awaiting approval, in service_apply with the
     * fields the staff's approval screens read; QCODE = its ID.
     */
    private Map<String, Object> apply(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> base = store.find("public_bases", "ID", req.get("QBASE_ID"));
        if (base == null) return Service.reply("01", "公益活动基地不存在", Map.of());
        String start = text(req.get("QSTART_TIME")), end = text(req.get("QEND_TIME"));
        if (start.isEmpty() || end.compareTo(start) <= 0) return Service.reply("01", "活动时间不正确", Map.of());
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("USER_ID", str(req.get("QUSER_ID")));
        row.put("ICOMID", nonEmpty(str(req.get("QCOM_ID")), str(user.get("COMP_ID"))));
        row.put("QSTATE", "0");
        row.put("SPSTATE", "待审批");
        row.put("SP_STATE", "1");
        row.put("EMPLOYEE_NAME", user.get("NAME"));
        row.put("TERMINAL_CODE", user.get("PHONE"));
        row.put("BASE_ID", base.get("ID"));
        row.put("BASE_NAME", base.get("BASE_NAME"));
        row.put("HEADER_MAN", base.get("CONTACT_MAN"));
        row.put("HEADER_TEL", base.get("CONTACT_TEL"));
        row.put("STARTDATE", start);
        row.put("ENDDATE", end);
        row.put("OPERDATE", Store.now());
        row = store.insert("service_apply", row);
        return Service.reply("00", "申请成功", Map.of("QCODE", row.get("ID")));
    }

    /** {QUSER_ID, QSEARCH, QPAGENO, QPAGERECORDCOUNT}: the user's applications whose base name holds QSEARCH, newest first. */
    private Map<String, Object> applied(Map<String, Object> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : store.table("service_apply")) {
            if (!str(req.get("QUSER_ID")).equals(a.get("USER_ID")) || !str(a.get("BASE_NAME")).contains(text(req.get("QSEARCH")))) {
                continue;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("ID", a.get("ID"));
            r.put("BASE_NAME", a.get("BASE_NAME"));
            r.put("QSTART_TIME", a.get("STARTDATE"));
            r.put("QEND_TIME", a.get("ENDDATE"));
            r.put("SP_STATE", a.get("SP_STATE"));
            rows.add(0, r);
        }
        return Service.reply("00", "查询成功", Map.of("LIST", page(rows, req)));
    }

    /**
     * {QUSER_ID, QYEAR} (loadDataList): the user's assessment periods starting in QYEAR (all when empty), with the
     * planned (QPLAN_COUNT) and recorded (QCOUNT) numbers of activities, as numbers.
     */
    private Map<String, Object> periods(Map<String, Object> req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : store.table("public_periods")) {
            if (!str(req.get("QUSER_ID")).equals(p.get("USER_ID")) || !str(p.get("START_DATE")).startsWith(text(req.get("QYEAR")))) {
                continue;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("ID", p.get("ID"));
            r.put("KHQ", p.get("KHQ"));
            r.put("QPLAN_COUNT", Double.valueOf(str(p.get("PLAN_COUNT"))));
            r.put("QCOUNT", (double) store.filter("public_upinfo", Map.of("KHQ_ID", p.get("ID"))).size());
            rows.add(r);
        }
        return Service.reply("00", "查询成功", rows);
    }

    /** {QUSER_ID, QID = a period, QYEAR, QMONTH "03"} (loadDataList): its entries dated in that year/month (all when empty). */
    private Map<String, Object> entries(Map<String, Object> req) {
        String year = text(req.get("QYEAR")), month = text(req.get("QMONTH"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : store.table("public_upinfo")) {
            String date = str(e.get("QDATE"));
            if (!str(req.get("QID")).equals(e.get("KHQ_ID")) || !str(req.get("QUSER_ID")).equals(e.get("USER_ID"))
                    || !date.startsWith(year) || (!month.isEmpty() && !date.substring(5, 7).equals(month))) {
                continue;
            }
            Map<String, Object> r = new LinkedHashMap<>(e);
            r.put("DURATION", Double.valueOf(str(e.get("DURATION"))));
            rows.add(r);
        }
        return Service.reply("00", "查询成功", rows);
    }

    /** {QID = an entry}: LIST [the entry], FILE_LIST [{QPATH}] its photos on app.example. */
    private Map<String, Object> entry(Map<String, Object> req) {
        Map<String, Object> e = store.find("public_upinfo", "ID", req.get("QID"));
        if (e == null) return Service.reply("01", "没有找到记录", Map.of());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("LIST", List.of(e));
        d.put("FILE_LIST", store.filter("public_upinfo_files", Map.of("QID", e.get("ID"))));
        return Service.reply("00", "查询成功", d);
    }

    // ---- check-in registration ----

    /** {IEMPFILEID, ICOM_ID, INAME, IPOLITICS, IRELATION, IBIRDAY, IENTERPRISE, IPOSITION, IADDRESS, ITEL}: OUT_CODE "01". */
    private Map<String, Object> family(Map<String, Object> req) {
        if (store.find("persons", "ID", req.get("IEMPFILEID")) == null) return Service.reply("00", "人员档案不存在", Map.of("OUT_CODE", "02"));
        Map<String, Object> row = new LinkedHashMap<>();
        String[][] names = {{"EMPLOYEEFILEID", "IEMPFILEID"}, {"COM_ID", "ICOM_ID"}, {"RELATION", "IRELATION"}, {"NAME", "INAME"},
                {"BIRDAY", "IBIRDAY"}, {"POLITICS", "IPOLITICS"}, {"ENTERPARISE", "IENTERPRISE"}, {"POSITION", "IPOSITION"},
                {"ADDRESS", "IADDRESS"}, {"TEL", "ITEL"}};
        for (String[] n : names) row.put(n[0], str(req.get(n[1])));
        store.insert("family_members", row);
        return Service.reply("00", "添加成功", Map.of("OUT_CODE", "01"));
    }

    /** {IEMPFILEID, ISTART_DATE, IEND_DATE yyyyMMdd, IENTERPRISE, IPOSITION}: OUT_CODE "01"; an end before the start "02". */
    private Map<String, Object> resume(Map<String, Object> req) {
        String start = text(req.get("ISTART_DATE")), end = text(req.get("IEND_DATE"));
        if (store.find("persons", "ID", req.get("IEMPFILEID")) == null || end.compareTo(start) < 0) {
            return Service.reply("00", "简历不正确", Map.of("OUT_CODE", "02"));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("EMPLOYEEFILEID", str(req.get("IEMPFILEID")));
        row.put("START_DATE", start);
        row.put("END_DATE", end);
        row.put("ENTERPRISE", str(req.get("IENTERPRISE")));
        row.put("POSITION", str(req.get("IPOSITION")));
        store.insert("resumes", row);
        return Service.reply("00", "添加成功", Map.of("OUT_CODE", "01"));
    }

    // ---- helpers ----

    /** The request's own fields (session and key left out). */
    private static Map<String, Object> fields(Map<String, Object> req) {
        Map<String, Object> f = new LinkedHashMap<>(req);
        Store.META.forEach(f::remove);
        return f;
    }

    /** One page of rows by QPAGENO / QPAGERECORDCOUNT. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> req) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("currentPage", req.get("QPAGENO"));
        p.put("pageRecordCount", req.get("QPAGERECORDCOUNT"));
        List<Map<String, Object>> out = new ArrayList<>();
        Store.page(rows, Map.of("page", p), out);
        return out;
    }

    private static String text(Object o) {
        return o == null ? "" : str(o).trim();
    }

    private static String nonEmpty(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }
}

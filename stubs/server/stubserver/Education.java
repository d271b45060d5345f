// Stand-in server for the app's SOAP service: the education screens (study notices and training courses, group study
// by QR code, study records, shared materials, online courses and exams).
package stubserver;

import static stubserver.Service.reply;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Study notices (COURSE_TYPE "1") and training courses ("2") live in edu_courses, the user's signing or enrolment in
 * edu_signs; a group-study session (sign_codes, with the COURSE_ID of its notice) is signed in and out in up_info, the
 * records Reports keeps (earlier sessions attended: study_records). Shared materials: share_infos (read marks in share_reads). Online
 * courses: courses to choose from, my_courses chosen. Exams: exam_papers, exam_questions (with the stored ANSWER and
 * SCORE), exam_options, the user's exam_results and exam_answers. Replies carry numbers where the app casts to Double.
 */
final class Education {
    private final Store store;
    private final Reports reports;

    Education(Store store, Reports reports) {
        this.store = store;
        this.reports = reports;
    }

    /** The reply for a key handled here, or null when the key is not one of these. */
    Map<String, Object> run(String op, String key, Map<String, Object> req, Map<String, Object> user) {
        switch (key) {
            case "SF_EDU.SF_EDU_COURSE_PAGE_CLIENTV1": return eduCourses("1", req, user);
            case "SF_EDU.SF_EDU_COURSE_PAGE_CLIENTV2": return eduCourses("2", req, user);
            case "SF_EDU.BMKG_CLIENTV1": return eduSign("1", req, user);
            case "SF_EDU.BMKG_CLIENTV2": return eduSign("2", req, user);
            case "SF_CLIENT_QUPINFO_SQL": return "loadDataList".equals(op) ? openSignIns(req, user) : null;
            case "SF_CLIENT_PKS.SAVE_UP_INFOV1": return studySignIn(req, user);
            case "SF_EDU.SF_EDU_SIGN_PAGE_CLIENT": return studyRecords(req, user);
            case "BASIC_SHARE_INFO_PKS.SF_SHARE_LIST_INFO_PAGE_CLIENT": return shareList(req, user);
            case "BASIC_SHARE_INFO_PKS.UPDATE_SHARE_STATED": return shareRead(req, user);
            case "SF_LHC_EXAM_CLIENT_PKS.QUERY_COURSE_LIST": return myCourses(req, user);
            case "SF_LHC_EXAM_CLIENT_PKS.QUERY_XZ_COURSE_LIST": return courseChoices(op, req, user);
            case "SF_LHC_EXAM_CLIENT_PKS.ADD_COURSE": return addCourse(req, user);
            case "SF_LHC_EXAM_CLIENT_PKS.QUERY_EXAM_HOME": return examHome(op, req, user);
            case "SF_LHC_EXAM_CLIENT_PKS.QUERY_PAPER_LIST": return paperQuestions(req, user, false);
            case "SF_CLIENT_PKS.QUERY_PAPER_LIST": return paperQuestions(req, user, true);
            case "SF_LHC_EXAM_CLIENT_PKS.ADD_PAPER": return scorePaper(req, user);
            default: return null;
        }
    }

    private static String nonEmpty(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    /** Rows of the user's office in table, its titleField holding title; all when title is empty. */
    private List<Map<String, Object>> officeRows(String table, String titleField, Object title, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : store.table(table)) {
            if (str(user.get("COMP_ID")).equals(str(r.get("COMP_ID")))
                    && str(r.get(titleField)).contains(nonEmpty(str(title), ""))) rows.add(r);
        }
        return rows;
    }

    /** One page of rows as data.LIST (loadData) or as data (loadDataList), with its page. */
    private static Map<String, Object> eduPage(String op, List<Map<String, Object>> rows, Map<String, Object> req) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> page = Store.page(rows, req, out);
        Map<String, Object> r = reply("00", "查询成功", "loadDataList".equals(op) ? out : Map.of("LIST", out));
        r.put("page", page);
        return r;
    }

    /** yyyyMMdd of a "yyyy-MM-dd..." value, "" if none. */
    private static String eduDay(Object v) {
        String s = nonEmpty(str(v), "").replace("-", "");
        return s.length() >= 8 ? s.substring(0, 8) : "";
    }

    private Map<String, Object> eduSignOf(Map<String, Object> course, Map<String, Object> user) {
        for (Map<String, Object> s : store.table("edu_signs")) {
            if (str(course.get("SUBJECT_ID")).equals(str(s.get("COURSEID"))) && str(user.get("ID")).equals(str(s.get("USER_ID")))) return s;
        }
        return null;
    }

    /**
     * Study notices (type "1": {INFOTITLE, QYEAR, QMONTH}) or training courses (type "2": {INFOTITLE, QYEAR}) of the
     * user's office starting in that year (and month), paged, as LIST with the user's state: SIGNSTATUS (a number,
     * 1 signed) and SIGNSTATUSNAME, STATUS ("1" enrolled) and BMSTATUSNAME.
     */
    private Map<String, Object> eduCourses(String type, Map<String, Object> req, Map<String, Object> user) {
        String month = nonEmpty(str(req.get("QYEAR")), "") + ("1".equals(type) ? nonEmpty(str(req.get("QMONTH")), "") : "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : officeRows("edu_courses", "SHARE_ITEM", req.get("INFOTITLE"), user)) {
            if (!type.equals(c.get("COURSE_TYPE")) || !eduDay(c.get("EFF_DATE")).startsWith(month)) continue;
            Map<String, Object> sign = eduSignOf(c, user);
            Map<String, Object> row = new LinkedHashMap<>(c);
            boolean done = sign != null;
            row.put("SIGNSTATUS", done && "1".equals(type) ? 1.0 : 0.0);
            row.put("SIGNSTATUSNAME", done && "1".equals(type) ? "已签收" : "未签收");
            row.put("STATUS", done && "2".equals(type) ? "1" : "0");
            row.put("BMSTATUSNAME", done && "2".equals(type) ? "已报名" : "未报名");
            rows.add(row);
        }
        return eduPage("loadData", rows, req);
    }

    /**
     * The user signs study notice (type "1") or enrols in training course (type "2", with the employment text QJYQK)
     * COURSEID (the course's SUBJECT_ID): a row in edu_signs, data.SIGN_ID is the ID its signature is uploaded under.
     * Code "01" for an unknown course or one already signed / enrolled.
     */
    private Map<String, Object> eduSign(String type, Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> course = null;
        for (Map<String, Object> c : officeRows("edu_courses", "SHARE_ITEM", "", user)) {
            if (type.equals(c.get("COURSE_TYPE")) && str(c.get("SUBJECT_ID")).equals(str(req.get("COURSEID")))) course = c;
        }
        if (course == null) return reply("01", "没有找到课程", Map.of());
        if (eduSignOf(course, user) != null) return reply("01", "1".equals(type) ? "已签收" : "已报名", Map.of());
        Map<String, Object> sign = new LinkedHashMap<>();
        sign.put("COURSEID", course.get("SUBJECT_ID"));
        sign.put("USER_ID", user.get("ID"));
        sign.put("QJYQK", nonEmpty(str(req.get("QJYQK")), ""));
        sign.put("SIGN_ID", store.newId());
        store.insert("edu_signs", sign);
        return reply("00", "1".equals(type) ? "签收成功" : "报名成功", Map.of("SIGN_ID", sign.get("SIGN_ID")));
    }

    /** The user's open sign-in of pinfoType as a list (SignActivity asks with loadDataList; Reports answers loadData). */
    private Map<String, Object> openSignIns(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> open = reports.openSignIn(user, str(req.get("pinfoType")));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (open != null) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"ID", "UAID", "CONTENT", "BEGINTIME"}) row.put(k, open.get(k));
            rows.add(row);
        }
        return reply("00", "查询成功", rows);
    }

    /**
     * Group-study sign-in (SignActivity) {infoType "学习教育,2", content, ISIGNCODE, Latitude, Longitude, ...}: a sign-in
     * of up_info as Reports saves one (SF_CLIENT_PKS.SAVE_UP_INFO), for today's session of the user's office whose
     * sign-in code (sign_codes SIGNUP_CODE) is ISIGNCODE, noted with that session's COURSE_ID; OCODE "001" with ORES for
     * another code. Validating the code and signing out are Reports' (VALID_SIGNUP_CODE, SIGN_DOWN).
     */
    private Map<String, Object> studySignIn(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> session = null;
        for (Map<String, Object> c : store.table("sign_codes")) {
            if (str(user.get("COMP_ID")).equals(str(c.get("COMP_ID"))) && Store.now().startsWith(str(c.get("DAY")))
                    && str(c.get("SIGNUP_CODE")).equals(str(req.get("ISIGNCODE")))) session = c;
        }
        if (session == null) return reply("00", "签到码无效", Map.of("OCODE", "001", "ORES", "签到码无效"));
        Map<String, Object> r = reports.saveUpInfo(req, user);
        Map<String, Object> d = Store.cast(r.get("data"));
        Map<String, Object> row = store.find("up_info", "ID", d.get("OUPID"));
        if (row != null) {
            row.put("COURSE_ID", session.get("COURSE_ID"));
            row.put("SIGNCODE", str(req.get("ISIGNCODE")));
        }
        return r;
    }

    /**
     * The user's group studies (earlier ones in study_records, then up_info sign-ins of a session's course) signed in
     * BEGINDATE..ENDDATE, course title holding INFOTITLE: the course's fields and DURA (minutes from sign-in to
     * sign-out), paged.
     */
    private Map<String, Object> studyRecords(Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> attended = new ArrayList<>(store.table("study_records"));
        attended.addAll(store.table("up_info"));
        for (Map<String, Object> u : attended) {
            Map<String, Object> course = store.find("edu_courses", "ID", u.get("COURSE_ID"));
            String d = eduDay(u.get("BEGINTIME"));
            if (course == null || !str(user.get("ID")).equals(str(u.get("USER_ID"))) || d.compareTo(nonEmpty(str(req.get("BEGINDATE")), "")) < 0
                    || d.compareTo(nonEmpty(str(req.get("ENDDATE")), "99999999")) > 0
                    || !str(course.get("SHARE_ITEM")).contains(nonEmpty(str(req.get("INFOTITLE")), ""))) continue;
            Map<String, Object> row = new LinkedHashMap<>(course);
            row.put("ID", u.get("ID"));
            String end = nonEmpty(str(u.get("ENDTIME")), "");
            row.put("DURA", end.isEmpty() ? "未签退" : java.time.Duration.between(
                    java.time.LocalDateTime.parse(str(u.get("BEGINTIME")).replace(' ', 'T')),
                    java.time.LocalDateTime.parse(end.replace(' ', 'T'))).toMinutes() + "分钟");
            rows.add(row);
        }
        return eduPage("loadData", rows, req);
    }

    /** Shared study materials of the user's office, title holding INFOTITLE, published BEGINDATE..ENDDATE, newest first, paged. */
    private Map<String, Object> shareList(Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : officeRows("share_infos", "SHARE_ITEM", req.get("INFOTITLE"), user)) {
            String d = eduDay(m.get("CREATE_TIME"));
            if (d.compareTo(nonEmpty(str(req.get("BEGINDATE")), "")) >= 0 && d.compareTo(nonEmpty(str(req.get("ENDDATE")), "99999999")) <= 0) rows.add(m);
        }
        rows.sort((a, b) -> str(b.get("CREATE_TIME")).compareTo(str(a.get("CREATE_TIME"))));
        return eduPage("loadData", rows, req);
    }

    /** {ID = the material}: the user has read it (one row per user and material in share_reads). */
    private Map<String, Object> shareRead(Map<String, Object> req, Map<String, Object> user) {
        if (store.find("share_infos", "ID", req.get("ID")) == null) return reply("01", "没有找到记录", Map.of());
        Map<String, Object> read = new LinkedHashMap<>();
        read.put("SHARE_ID", req.get("ID"));
        read.put("EMP_ID", user.get("ID"));
        if (store.filter("share_reads", read).isEmpty()) store.insert("share_reads", read);
        return reply("00", "已读", Map.of());
    }

    /** The user's chosen online courses, name holding QNAME, newest first, paged. */
    private Map<String, Object> myCourses(Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : store.table("my_courses")) {
            if (str(user.get("ID")).equals(str(c.get("USER_ID"))) && str(c.get("SUBJECT_NAME")).contains(nonEmpty(str(req.get("QNAME")), ""))) rows.add(0, c);
        }
        return eduPage("loadData", rows, req);
    }

    /** Online courses of the user's office to choose from, name holding QNAME, paged; STATUS, REF_LEN (minutes) and ROWNUMINDEX are numbers. */
    private Map<String, Object> courseChoices(String op, Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : officeRows("courses", "SUBJECT_NAME", req.get("QNAME"), user)) {
            Map<String, Object> row = new LinkedHashMap<>(c);
            row.put("STATUS", Double.valueOf(str(c.get("STATUS"))));
            row.put("REF_LEN", Double.valueOf(str(c.get("REF_LEN"))));
            row.put("ROWNUMINDEX", (double) rows.size() + 1);
            rows.add(row);
        }
        return eduPage(op, rows, req);
    }

    /** {QUSER_ID, QID, QNAME}: the user chooses course QID; data.OUT_CODE "01", or "02" when chosen in the last seven days. */
    private Map<String, Object> addCourse(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> course = store.find("courses", "ID", req.get("QID"));
        if (course == null) return reply("00", "没有找到课程", Map.of("OUT_CODE", "03"));
        String weekAgo = java.time.LocalDate.now().minusDays(7).toString();
        for (Map<String, Object> c : store.table("my_courses")) {
            if (str(user.get("ID")).equals(str(c.get("USER_ID"))) && str(course.get("ID")).equals(str(c.get("COURSE_ID")))
                    && str(c.get("CREATE_DATE")).compareTo(weekAgo) > 0) return reply("00", "七天内重复选择", Map.of("OUT_CODE", "02"));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("USER_ID", user.get("ID"));
        row.put("COURSE_ID", course.get("ID"));
        row.put("SUBJECT_NAME", course.get("SUBJECT_NAME"));
        row.put("PROJECT_TITLE", course.get("PROJECT_TITLE"));
        row.put("SHARE_CONTENT", course.get("REMARK"));
        row.put("REF_LEN", course.get("REF_LEN") + "分钟");
        row.put("EDU_STATUS", "未学习");
        row.put("CREATE_DATE", Store.now());
        store.insert("my_courses", row);
        return reply("00", "选课成功", Map.of("OUT_CODE", "01"));
    }

    private Map<String, Object> examResult(Object paper, Map<String, Object> user) {
        for (Map<String, Object> r : store.table("exam_results")) {
            if (str(paper).equals(str(r.get("SJ_ID"))) && str(user.get("ID")).equals(str(r.get("USER_ID")))) return r;
        }
        return null;
    }

    /** The office's exam papers, course name holding QNAME: QTYPE 0 those the user has not taken, 1 those taken with the result (TOTAL_FRACTION a number). */
    private Map<String, Object> examHome(String op, Map<String, Object> req, Map<String, Object> user) {
        boolean taken = "1".equals(str(req.get("QTYPE")));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : officeRows("exam_papers", "COURSE_NAME", req.get("QNAME"), user)) {
            Map<String, Object> result = examResult(p.get("SJ_ID"), user);
            if (taken != (result != null)) continue;
            Map<String, Object> row = new LinkedHashMap<>(p);
            if (taken) {
                row.putAll(result);
                row.put("TOTAL_FRACTION", Double.valueOf(str(result.get("TOTAL_FRACTION"))));
            }
            rows.add(row);
        }
        return eduPage(op, rows, req);
    }

    private List<Map<String, Object>> examQuestions(Object paper) {
        List<Map<String, Object>> qs = new ArrayList<>();
        for (Map<String, Object> q : store.table("exam_questions")) {
            if (str(paper).equals(str(q.get("SJ_ID")))) qs.add(q);
        }
        qs.sort((a, b) -> str(a.get("QUESTION_TYPE")).compareTo(str(b.get("QUESTION_TYPE")))); // grouped by type, as the answer card counts
        return qs;
    }

    /**
     * The questions of paper QID (TM_ID, QUESTION_NAME, QUESTION_TYPE, TYPE_NAME), grouped by type. To answer: the first
     * row also holds SJ_START_TIME (now) and TIMES (minutes, a number). To review: each row also holds ANSWER (the right
     * one), OPTION_VALUE (the user's) and IS_TRUE ("1"/"0").
     */
    private Map<String, Object> paperQuestions(Map<String, Object> req, Map<String, Object> user, boolean review) {
        Map<String, Object> paper = store.find("exam_papers", "SJ_ID", req.get("QID"));
        if (paper == null || review && examResult(paper.get("SJ_ID"), user) == null) return reply("01", "没有找到试卷", List.of());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : examQuestions(paper.get("SJ_ID"))) {
            Map<String, Object> row = new LinkedHashMap<>(q);
            row.remove("ANSWER");
            row.remove("SCORE");
            if (review) {
                row.put("ANSWER", q.get("ANSWER"));
                Map<String, Object> a = new LinkedHashMap<>(Map.of("SJ_ID", paper.get("SJ_ID"), "USER_ID", user.get("ID"), "TM_ID", q.get("TM_ID")));
                List<Map<String, Object>> given = store.filter("exam_answers", a);
                row.put("OPTION_VALUE", given.isEmpty() ? "" : given.get(0).get("OPTION_VALUE"));
                row.put("IS_TRUE", given.isEmpty() ? "0" : given.get(0).get("IS_TRUE"));
            } else if (rows.isEmpty()) {
                row.put("SJ_START_TIME", Store.now());
                row.put("TIMES", Double.valueOf(str(paper.get("TIMES"))));
            }
            rows.add(row);
        }
        return reply("00", "查询成功", rows);
    }

    /** "A,C" and "C,A" are the same choice. */
    private static java.util.Set<String> answerSet(Object v) {
        return new java.util.TreeSet<>(List.of(nonEmpty(str(v), "").split(",")));
    }

    /**
     * {QUSER_ID, QID, QSTART_TIME, DATAS [{para1 question, para2 type, para3 answer}]}: scores each answer against the
     * paper's stored ANSWER (SCORE points when right) and keeps the result (replacing a failed one) and the answers;
     * data.OUT_CODE "01", or "02" for an unknown or already passed paper or when a question is unanswered.
     */
    private Map<String, Object> scorePaper(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> paper = store.find("exam_papers", "SJ_ID", req.get("QID"));
        Map<String, Object> old = paper == null ? null : examResult(paper.get("SJ_ID"), user);
        Map<String, Object> given = new HashMap<>();
        if (req.get("DATAS") instanceof List) {
            for (Object o : (List<?>) req.get("DATAS")) {
                if (o instanceof Map) given.put(str(((Map<?, ?>) o).get("para1")), ((Map<?, ?>) o).get("para3"));
            }
        }
        List<Map<String, Object>> qs = paper == null ? List.of() : examQuestions(paper.get("SJ_ID"));
        boolean complete = !qs.isEmpty() && qs.stream().allMatch(q -> !nonEmpty(str(given.get(str(q.get("TM_ID")))), "").isEmpty());
        if (paper == null || old != null && "1".equals(old.get("PASS")) || !complete) {
            return reply("00", "提交失败", Map.of("OUT_CODE", "02"));
        }
        if (old != null) store.table("exam_results").remove(old);
        store.table("exam_answers").removeIf(a -> str(paper.get("SJ_ID")).equals(str(a.get("SJ_ID"))) && str(user.get("ID")).equals(str(a.get("USER_ID"))));
        double total = 0;
        for (Map<String, Object> q : qs) {
            boolean right = answerSet(q.get("ANSWER")).equals(answerSet(given.get(str(q.get("TM_ID")))));
            if (right) total += Double.parseDouble(nonEmpty(str(q.get("SCORE")), "0"));
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("SJ_ID", paper.get("SJ_ID"));
            a.put("USER_ID", user.get("ID"));
            a.put("TM_ID", q.get("TM_ID"));
            a.put("OPTION_VALUE", given.get(str(q.get("TM_ID"))));
            a.put("IS_TRUE", right ? "1" : "0");
            store.insert("exam_answers", a);
        }
        boolean pass = total >= Double.parseDouble(nonEmpty(str(paper.get("PASS_SCORE")), "60"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("SJ_ID", paper.get("SJ_ID"));
        result.put("USER_ID", user.get("ID"));
        result.put("TOTAL_FRACTION", total);
        result.put("PASS", pass ? "1" : "0");
        result.put("PASS_DESC", pass ? "合格" : "不合格");
        result.put("START_TIME", req.get("QSTART_TIME"));
        result.put("TEST_DATE", Store.now());
        store.insert("exam_results", result);
        return reply("00", "提交成功", Map.of("OUT_CODE", "01"));
    }
}

// Stand-in server for the app's SOAP service: the staff's decisions on what supervised persons applied for (outings,
// regular cross-city activities, category adjustments) and on survey assessments; education registration by staff.
package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The staff lists show the rows of the staff user's office (COMP_ID), QSTATE 0 those waiting for a decision and 1 the
 * decided ones, newest first, paged by QPAGENO / QPAGERECORDCOUNT. Outings (leaves, TYPE "1") and cross-city activities
 * (city_applies) are decided at once: the opinion and leader's name of the deciding level, CHECKRES 审核通过 or (ISTATUS
 * "04") 审核不通过, and SIGNSTATUS "0" (未签收): the person then signs the decision. Category adjustments (type_adjust) and
 * survey assessments (survey_assess) go by ISTATUS as their screens colour it: "02" agreed by the justice office, on to
 * the city bureau (QTYPE "1", 审核中); "03" / "04" 审核通过 (an adjustment then changes the person's CUR_LEVEL); "05"
 * 审核不通过. Every decision answers "01", the code these screens take as success.
 */
final class Reviews {
    private final Store store;

    Reviews(Store store) {
        this.store = store;
    }

    /** The reply for a key handled here, or null when the key is not one of these. */
    Map<String, Object> run(String key, Map<String, Object> req, Map<String, Object> user) {
        switch (key) {
            case "SF_CLIENT_PKS.QUERY_APPROVAL_LIST":
                return Service.reply("00", "查询成功", office("city_applies", "EMPLOYEE_NAME", r -> true, req, user, "ROWNUMINDEX"));
            case "SF_CLIENT_PKS.QUERY_GO_OUT_LIST":
                return Service.reply("00", "查询成功", office("leaves", "EMPLOYEE_NAME", r -> "1".equals(r.get("TYPE")), req, user, "DAYS"));
            case "SF_CLIENT_PKS.GO_OUT_APPROVAL_V1":
                return decideApplication("city_applies", req, user, new String[][]{{"START_TIME", "ISTART_TIME"},
                        {"END_TIME", "IEND_TIME"}, {"REGULAR_TIME", "IREGULAR_TIME"}, {"FREQUENCY", "IFREQUENCY"}, {"BASIS", "IBASIS"}});
            case "SF_CLIENT_PKS.GO_OUT_CHECK":
                return decideApplication("leaves", req, user, new String[0][]);
            case "SF_2021_PKS.LBTZ_LIST":
                String month = str(req.get("QYEAR")) + "-" + (str(req.get("QMONTH")).length() == 1 ? "0" : "") + str(req.get("QMONTH"));
                return Service.reply("00", "查询成功", Map.of("LIST", office("type_adjust", "EMPLOYEENAME",
                        r -> r.get("STATUS") != null && month.equals(r.get("APPLY_MONTH")), req, user, null)));
            case "SF_2021_PKS.LBTZ_SINGLE": return adjustment(req);
            case "SF_2021_PKS.LBTZ_SAVE":
                return decide("type_adjust", req, user, new String[][]{{"JUDICIAL_VIEW", "IJUDICIAL_VIEW"},
                        {"CORR_WORKER_VIEW", "ICITY_CORR_LEADER_VIEW"}}); // the city opinion under the name the detail shows
            case "SF_2021_PKS.DCPG_LIST":
                return Service.reply("00", "查询成功", Map.of("LIST", office("survey_assess", "EMPLOYEENAME",
                        r -> r.get("STATUS") != null, req, user, null)));
            case "SF_2021_PKS.DCPG_SAVE":
                return decide("survey_assess", req, user, new String[][]{{"JUDICIAL_VIEW", "IJUDICIAL_VIEW"},
                        {"CITY_CORR_LEADER_VIEW", "ICITY_CORR_LEADER_VIEW"}, {"SFJ_CORR_LEADER_VIEW", "ISFJ_CORR_LEADER_VIEW"}});
            case "SF_CLIENT_PKS.SAVE_UP_INFO_EDUCATION_REG": return educationReg(req, user);
            default: return null;
        }
    }

    /**
     * {QSTATE, QSEARCH, QPAGENO, QPAGERECORDCOUNT}: the office's rows of table that pass kind, waiting (QSTATE 0) or
     * decided (1), whose name holds QSEARCH, newest first, paged; number = a field sent as a JSON number (the row's
     * place in the whole list for ROWNUMINDEX, the field's value otherwise).
     */
    private List<Map<String, Object>> office(String table, String nameField, Predicate<Map<String, Object>> kind,
                                             Map<String, Object> req, Map<String, Object> user, String number) {
        String search = str(req.get("QSEARCH")) == null ? "" : str(req.get("QSEARCH"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : store.table(table)) {
            if (str(user.get("COMP_ID")).equals(str(r.get("COMP_ID"))) && kind.test(r) && str(r.get(nameField)).contains(search)
                    && "1".equals(str(req.get("QSTATE"))) == decided(r)) {
                Map<String, Object> out = new LinkedHashMap<>(r);
                if ("ROWNUMINDEX".equals(number)) out.put(number, 0.0);
                else if (number != null) out.put(number, numberOf(r.get(number)));
                rows.add(0, out);
            }
        }
        for (int i = 0; i < rows.size() && "ROWNUMINDEX".equals(number); i++) rows.get(i).put(number, (double) i + 1);
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("currentPage", req.get("QPAGENO"));
        paging.put("pageRecordCount", req.get("QPAGERECORDCOUNT"));
        List<Map<String, Object>> page = new ArrayList<>();
        Store.page(rows, Map.of("page", paging), page);
        return page;
    }

    /** An application waits while CHECKRES is 待审核; an adjustment or survey while its STATUS is "01" or "02". */
    private static boolean decided(Map<String, Object> r) {
        if (r.containsKey("CHECKRES")) return !"待审核".equals(r.get("CHECKRES"));
        return !"01".equals(r.get("STATUS")) && !"02".equals(r.get("STATUS"));
    }

    /**
     * {IAPPLYID, ITYPE ("2" justice office, "1" city bureau), ISTATUS ("02"/"03" agreed, "04" refused), ILEADERVIEW,
     * ILEADERNAME, IREMARK (city bureau), the edited fields}: decides an application of the office still waiting.
     */
    private Map<String, Object> decideApplication(String table, Map<String, Object> req, Map<String, Object> user, String[][] edits) {
        Map<String, Object> row = store.find(table, "ID", req.get("IAPPLYID"));
        String status = str(req.get("ISTATUS"));
        if (row == null || !str(user.get("COMP_ID")).equals(str(row.get("COMP_ID"))) || decided(row)) {
            return Service.reply("02", "没有待审批的申请", Map.of());
        }
        if (!List.of("02", "03", "04").contains(String.valueOf(status))) return Service.reply("02", "审批状态不正确", Map.of());
        boolean town = "2".equals(str(req.get("ITYPE")));
        row.put(town ? "TOWN_CORR_LEADER_VIEW" : "CITY_CORR_LEADER_VIEW", str(req.get("ILEADERVIEW")));
        row.put(town ? "TOWN_NAME" : "CITY_NAME", str(req.get("ILEADERNAME")));
        if (!town) row.put("REMARK", str(req.get("IREMARK")));
        row.put("REASON", str(req.get("ILEADERVIEW"))); // the opinion the person's outing detail shows
        for (String[] e : edits) {
            if (str(req.get(e[1])) != null && !str(req.get(e[1])).isEmpty()) row.put(e[0], str(req.get(e[1])));
        }
        row.put("STATUS", status);
        row.put("CHECKRES", "04".equals(status) ? "审核不通过" : "审核通过");
        row.put("SIGNSTATUS", "0");
        row.put("SIGNSTATUSNAME", "未签收");
        row.put("CHECK_USER_ID", user.get("ID"));
        row.put("CHECK_TIME", Store.now());
        return Service.reply("01", "审批成功", Map.of());
    }

    /** {IAPPLYID, ISTATUS, the opinion of the deciding level}: a category adjustment's or survey's decision. */
    private Map<String, Object> decide(String table, Map<String, Object> req, Map<String, Object> user, String[][] views) {
        Map<String, Object> row = store.find(table, "ID", req.get("IAPPLYID"));
        String status = String.valueOf(str(req.get("ISTATUS")));
        if (row == null || !str(user.get("COMP_ID")).equals(str(row.get("COMP_ID"))) || decided(row)) {
            return Service.reply("02", "没有待审批的记录", Map.of());
        }
        if (!List.of("02", "03", "04", "05").contains(status)) return Service.reply("02", "审批状态不正确", Map.of());
        for (String[] v : views) {
            if (req.get(v[1]) != null) row.put(v[0], str(req.get(v[1])));
        }
        row.put("STATUS", status);
        row.put("ISTATUS", status);
        row.put("STATUSNAME", "02".equals(status) ? "审核中" : "05".equals(status) ? "审核不通过" : "审核通过");
        if ("02".equals(status)) row.put("QTYPE", "1");
        if (("03".equals(status) || "04".equals(status)) && row.get("TARGET_LEVEL_NAME") != null) {
            row.put("CUR_LEVEL", row.get("TARGET_LEVEL_NAME"));
        }
        row.put("CHECK_USER_ID", user.get("ID"));
        row.put("CHECK_TIME", Store.now());
        return Service.reply("01", "操作成功", Map.of());
    }

    /**
     * {QID}: the adjustment as LIST[0] (GYHD_NUM a JSON number), its assessment items as KH_LIST (KHSTATUS "1" passed,
     * "0" for RES 不合格) and the files uploaded for it as FILE_LIST (ATTACHMENT_PATH = the stored path).
     */
    private Map<String, Object> adjustment(Map<String, Object> req) {
        Map<String, Object> row = store.find("type_adjust", "ID", req.get("QID"));
        if (row == null) return Service.reply("01", "没有找到记录", Map.of());
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.put("GYHD_NUM", numberOf(row.get("GYHD_NUM")));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> i : store.table("adjust_items")) {
            if (!str(row.get("ID")).equals(str(i.get("QID")))) continue;
            Map<String, Object> item = new LinkedHashMap<>(i);
            item.putIfAbsent("KHSTATUS", "不合格".equals(i.get("RES")) ? "0" : "1");
            items.add(item);
        }
        List<Map<String, Object>> files = new ArrayList<>();
        for (Map<String, Object> a : store.table("attachments")) {
            if (!str(row.get("ID")).equals(str(a.get("OBJID")))) continue;
            Map<String, Object> f = new LinkedHashMap<>(a);
            f.put("ATTACHMENT_PATH", a.get("ANNXBYTE"));
            files.add(f);
        }
        return Service.reply("00", "查询成功", Map.of("LIST", List.of(out), "KH_LIST", items, "FILE_LIST", files));
    }

    /**
     * Education service registration (EducationRegActivity): {IPERSONID = a persons row, IINFOTYPE ("学习教育,2"),
     * ICONTENT, IFLAGTYPE, ILATITUDE, ILONGITUDE, IALTITUDE, ILOCDESC, IDURATIONSTR ("null" but for 公益活动)} -> a row in
     * education_reg; data.OCODE "000" with OUPID, the ID its photos are uploaded under, or OCODE "01" for an unknown person.
     */
    private Map<String, Object> educationReg(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> person = store.find("persons", "ID", req.get("IPERSONID"));
        if (person == null) return Service.reply("00", "矫正人员不存在", Map.of("OCODE", "01", "ORES", "矫正人员不存在"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("STAFF_ID", user.get("ID"));
        row.put("COMP_ID", user.get("COMP_ID"));
        row.put("PERSON_ID", person.get("ID"));
        row.put("EMPLOYEE_NAME", person.get("EMPLOYEE_NAME"));
        row.put("INFOTYPE", String.valueOf(str(req.get("IINFOTYPE"))).split(",")[0]);
        String[][] copy = {{"CONTENT", "ICONTENT"}, {"FLAGTYPE", "IFLAGTYPE"}, {"LATITUDE", "ILATITUDE"},
                {"LONGITUDE", "ILONGITUDE"}, {"ALTITUDE", "IALTITUDE"}, {"LOCDESC", "ILOCDESC"}};
        for (String[] c : copy) row.put(c[0], str(req.get(c[1])));
        row.put("DURATION", "null".equals(str(req.get("IDURATIONSTR"))) ? "" : str(req.get("IDURATIONSTR")));
        row = store.insert("education_reg", row);
        return Service.reply("00", "上报成功", Map.of("OCODE", "000", "ORES", "", "OUPID", row.get("ID")));
    }

    private static Double numberOf(Object v) {
        try {
            return Double.valueOf(str(v));
        } catch (RuntimeException e) {
            return 0.0;
        }
    }
}

// Stand-in server for the app's SOAP service: the approval keys of sp/ (judicial and administrative applications and
// decisions, community-service approvals) that need more than a generic action.
package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Applications live in tables sf_apply (judicial) and xz_apply (administrative), one row per application with the
 * person's details copied in at saving, as the detail screens read them; status names come from table sp_status
 * (KIND SF / XZ); community-service requests live in service_apply.
 */
final class Approvals {
    private final Store store;

    Approvals(Store store) {
        this.store = store;
    }

    /** The reply for a key handled here, or null when the key is not one of these. */
    Map<String, Object> run(String key, Map<String, Object> req, Map<String, Object> user) {
        switch (key) {
            case "SF_2021_PKS.SFBP_SAVE": return apply("sf_apply", "SF", "PAR_JUSTICE_RP_TYPE", req, user);
            case "SF_2021_PKS.XZBP_SAVE": return apply("xz_apply", "XZ", "PAR_ADMIN_RP_TYPE", req, user);
            case "SF_2021_PKS.SFBP_SINGLE": return single("sf_apply", req.get("QID"), true);
            case "SF_2021_PKS.XZBP_SINGLE": return single("xz_apply", req.get("QID"), true);
            case "SF_2021_PKS.SFSP_SAVE": return decide("sf_apply", "SF", req, user);
            case "SF_2021_PKS.XZSP_SAVE": return decide("xz_apply", "XZ", req, user);
            case "SF_2021_PKS.SERVICE_APPLY_LIST": return serviceList(req);
            case "SF_2021_PKS.SF_GET_COMMUNITY_SERVICEPLAN": return single("service_apply", req.get("QID"), false);
            case "SF_SQJZDX_PKS.GYHD_CLIENT_SP": return serviceDecide(req, user);
            default: return null;
        }
    }

    /**
     * {ICOM_ID, IUSER_ID, IEMPFILEID = a persons row, ICLASSES = the type VALUE, IACCORDING, IACCORDING2, ITOWNCORRLEADERVIEW}:
     * a new application awaiting the city bureau's decision (QTYPE "1"); answers "00" with its OID.
     */
    private Map<String, Object> apply(String table, String kind, String typeCode, Map<String, Object> req,
                                      Map<String, Object> user) {
        Map<String, Object> p = store.find("persons", "ID", req.get("IEMPFILEID"));
        if (p == null) return Service.reply("02", "没有找到矫正人员", Map.of());
        Map<String, Object> type = null;
        for (Map<String, Object> t : store.table("attr_values")) {
            if (typeCode.equals(t.get("attrCode")) && str(req.get("ICLASSES")).equals(t.get("VALUE"))) type = t;
        }
        if (type == null) return Service.reply("02", "奖惩类别不正确", Map.of());
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ICOMID", str(req.get("ICOM_ID")));
        row.put("APPLY_USER_ID", user.get("ID"));
        row.put("EMPLOYEEFILEID", p.get("ID"));
        // the same person fields under the names the judicial and the administrative screens read
        String[][] copy = {{"EMPLOYEENAME", "EMPLOYEE_NAME"}, {"ALIAS", "ALIAS"}, {"SEXNAME", "SEX"}, {"SEX", "SEX"},
                {"DEPTNAME", "DEPTNAME"}, {"BIRTHDATE", "BIRTHDATE"}, {"NATIVEPLACE", "NATIVE_ADDRESS"},
                {"FIXEDADDRESS", "FIXED_ADDRESS"}, {"INDATE", "IN_DATE"}, {"CRIMENAME", "CRIME"}, {"CRIME", "CRIME"},
                {"TERMORIGINALLY", "TERM_ORIGINALLY"}, {"TERMSTARTDATE", "TERMSTARTDATE"}, {"TERMENDDATE", "TERMENDDATE"},
                {"EXECUTETYPENAME", "CORR_TYPE"}, {"EXECUTETYPE", "CORR_TYPE"}, {"STARTDATE", "STARTDATE"}, {"ENDDATE", "ENDDATE"}};
        for (String[] c : copy) row.put(c[0], p.get(c[1]));
        row.put("ICLASS", type.get("VALUE"));
        row.put("CLASSES", type.get("TEXT"));
        row.put("CLASSESNAME", type.get("TEXT"));
        row.put("ACCORDING", str(req.get("IACCORDING")));
        row.put("CRIME_FACT", str(req.get("IACCORDING2")));
        row.put("ACCORDING2", str(req.get("IACCORDING2")));
        row.put("JUDICIAL_VIEW", str(req.get("ITOWNCORRLEADERVIEW")));
        row.put("APPLICATTIME", Store.now());
        row.put("QSTATE", "0");
        row.put("QTYPE", "1");
        setStatus(row, kind, "01");
        row = store.insert(table, row);
        return Service.reply("00", "提交成功", Map.of("OID", row.get("ID")));
    }

    /** {QID}: LIST = [the row]; with attachments, ATTACHMENTLIST = the files uploaded for it (OBJID = QID). */
    private Map<String, Object> single(String table, Object qid, boolean attachments) {
        Map<String, Object> row = store.find(table, "ID", qid);
        if (row == null) return Service.reply("01", "没有找到记录", Map.of());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("LIST", List.of(row));
        if (attachments) {
            List<Map<String, Object>> files = new ArrayList<>();
            for (Map<String, Object> a : store.table("attachments")) {
                if (str(row.get("ID")).equals(str(a.get("OBJID")))) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("ATTACHMENT_PATH", a.get("ANNXBYTE"));
                    f.put("DESC_INFO", a.get("DescInfo"));
                    files.add(f);
                }
            }
            d.put("ATTACHMENTLIST", files);
        }
        return Service.reply("00", "查询成功", d);
    }

    /**
     * {IAPPLYID, ISTATUS, ICITY_CORR_LEADER_VIEW (city bureau) or ISFJ_CORR_LEADER_VIEW (director), IISSMS}: the
     * decision closes the application (QSTATE "1"); answers "01" as the client expects.
     */
    private Map<String, Object> decide(String table, String kind, Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> row = store.find(table, "ID", req.get("IAPPLYID"));
        if (row == null) return Service.reply("02", "没有找到申请", Map.of());
        String status = str(req.get("ISTATUS"));
        if (status == null || store.find("sp_status", "KEY", kind + status) == null) {
            return Service.reply("02", "审批状态不正确", Map.of());
        }
        for (String view : new String[]{"CITY_CORR_LEADER_VIEW", "SFJ_CORR_LEADER_VIEW"}) {
            if (req.get("I" + view) != null) row.put(view, str(req.get("I" + view)));
        }
        setStatus(row, kind, status);
        row.put("ISSMS", str(req.get("IISSMS")));
        row.put("APPROVE_USER_ID", user.get("ID"));
        row.put("APPROVE_TIME", Store.now());
        row.put("QSTATE", "1");
        return Service.reply("01", "审批成功", Map.of());
    }

    private void setStatus(Map<String, Object> row, String kind, String status) {
        Map<String, Object> s = store.find("sp_status", "KEY", kind + status);
        row.put("STATUS", status);
        row.put("STATUSNAME", s.get("NAME"));
        row.put("PUNISHSTATUS", s.get("NAME"));
    }

    /** {ICOMID, QSTATE 0 pending / 1 decided, QSEARCH = part of the name}: rows with ROWNUMINDEX as a JSON number. */
    private Map<String, Object> serviceList(Map<String, Object> req) {
        String search = str(req.get("QSEARCH")) == null ? "" : str(req.get("QSEARCH"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : store.table("service_apply")) {
            if (str(req.get("ICOMID")).equals(r.get("ICOMID")) && str(req.get("QSTATE")).equals(r.get("QSTATE"))
                    && str(r.get("EMPLOYEE_NAME")).contains(search)) {
                Map<String, Object> out = new LinkedHashMap<>(r);
                out.put("ROWNUMINDEX", (double) rows.size() + 1);
                rows.add(out);
            }
        }
        return Service.reply("00", "查询成功", rows);
    }

    /** {QID, IUSER_ID, ISP_STATE 2 agree / 3 reject, ISP_CONTENT, IIS_SMS}: decides the request; answers "01". */
    private Map<String, Object> serviceDecide(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> row = store.find("service_apply", "ID", req.get("QID"));
        String state = str(req.get("ISP_STATE"));
        if (row == null || !("2".equals(state) || "3".equals(state))) return Service.reply("02", "审批失败", Map.of());
        row.put("SP_STATE", state);
        row.put("SPSTATE", "2".equals(state) ? "审批通过" : "审批不通过");
        row.put("SP_CONTENT", str(req.get("ISP_CONTENT")));
        row.put("SPUSERNAME", user.get("NAME"));
        row.put("IS_SMS", str(req.get("IIS_SMS")));
        row.put("QSTATE", "1");
        return Service.reply("01", "审批成功", Map.of());
    }
}

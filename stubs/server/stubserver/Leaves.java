// Stand-in server for the app's SOAP service: the supervised person's outings, regular cross-city activities and
// special leave (applications, their lists, signing the decision).
package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Outings (TYPE "1") and special leave (TYPE "2") live in table leaves, cross-city activities in city_applies; one row
 * per application, under the names the list and detail screens read. A new application waits for the justice office
 * (QTYPE "2", STATUS "01", CHECKRES "待审核", no opinion yet) and has nothing to sign (SIGNSTATUS ""); once decided
 * it carries the opinions and SIGNSTATUS "0" (未签收) until the person signs it (GO_OUT_SIGN_READ: "1", 已签收).
 */
final class Leaves {
    private final Store store;

    Leaves(Store store) {
        this.store = store;
    }

    /** The reply for a key handled here, or null when the key is not one of these. */
    Map<String, Object> run(String key, Map<String, Object> req, Map<String, Object> user) {
        switch (key) {
            case "SF_CLIENT_PKS.SAVE_LEAVE_INFO": return saveOuting(req, user);
            case "SF_CLIENT_PKS.SAVE_SPECIALLEAVE_INFO": return saveSpecial(req, user);
            case "SF_CLIENT_PKS.GET_LEAVE_LIST_INFO_PAGE": return leaveList(req, user);
            case "SF_CLIENT_PKS.GO_OUT_APPLAY": return saveCityApply(req, user);
            case "SF_CLIENT_PKS.GO_OUT_SIGN_READ": return signRead(req, user);
            default: return null;
        }
    }

    /**
     * An outing (CommonLeaveActivity): {sactivityScope, sfamilyAddress, stargetAddress, svistorName, srelationship,
     * sprofession, sworkDepartment, spolityStatus, sleaveReason, startday, endday (yyyyMMdd), sduration, sapplytime,
     * susername, gooutType (PAR_SF_LEAVETYPE)} -> OCODE "00" with OUTID, the ID its attachments are uploaded under.
     */
    private Map<String, Object> saveOuting(Map<String, Object> req, Map<String, Object> user) {
        if (noFile(user)) return refused();
        String[][] copy = {{"ACTIVE_SCOPE", "sactivityScope"}, {"ADDRESS", "sfamilyAddress"}, {"DESTINATION", "stargetAddress"},
                {"NAME", "svistorName"}, {"RELATION", "srelationship"}, {"POSITION", "sprofession"},
                {"ENTERPARISE", "sworkDepartment"}, {"POLITICS", "spolityStatus"}, {"APPLY_REASON", "sleaveReason"},
                {"START_TIME", "startday"}, {"END_TIME", "endday"}, {"DAYS", "sduration"}, {"APPLICAT_TIME", "sapplytime"},
                {"APPLICAT", "susername"}, {"GOOUTTYPE", "gooutType"}, {"PHONE", "phone"}};
        Map<String, Object> row = pending(user, "1", copy, req);
        row.put("GOOUTTYPENAME", text("PAR_SF_LEAVETYPE", req.get("gooutType")));
        row.put("OUT_TYPE", row.get("GOOUTTYPENAME"));
        return saved("OUTID", store.insert("leaves", row));
    }

    /**
     * Special leave (SpecialLeaveActivity): {suserName, sstartTime (the day applied), sleaveReason, soutTime,
     * soutOrganization, sorganizationAddress, sorganizationTel, s_endtime, gooutType (PAR_SF_GOOUTTYPE), phone}.
     */
    private Map<String, Object> saveSpecial(Map<String, Object> req, Map<String, Object> user) {
        if (noFile(user)) return refused();
        String[][] copy = {{"APPLICAT", "suserName"}, {"CREATE_TIME", "sstartTime"}, {"APPLICAT_TIME", "sstartTime"},
                {"APPLY_REASON", "sleaveReason"}, {"START_TIME", "soutTime"}, {"END_TIME", "s_endtime"},
                {"COMPANY_NAME", "soutOrganization"}, {"ADDRESS", "sorganizationAddress"}, {"TEL", "sorganizationTel"},
                {"GOOUTTYPE", "gooutType"}, {"PHONE", "phone"}};
        Map<String, Object> row = pending(user, "2", copy, req);
        row.put("GOOUTTYPENAME", text("PAR_SF_GOOUTTYPE", req.get("gooutType")));
        return saved("OUTID", store.insert("leaves", row));
    }

    /**
     * The session user's leaves of {type} ("1" outings, "2" special leave), newest first, paged, as LIST. DAYS goes out
     * as a JSON number: the detail screen shows the text before its ".".
     */
    private Map<String, Object> leaveList(Map<String, Object> req, Map<String, Object> user) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> r : store.table("leaves")) {
            if (str(user.get("ID")).equals(str(r.get("USER_ID"))) && str(r.get("TYPE")).equals(str(req.get("type")))) mine.add(0, r);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> page = Store.page(mine, req, rows);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(r);
            if (str(r.get("DAYS")) != null && str(r.get("DAYS")).matches("-?\\d+(\\.\\d+)?")) copy.put("DAYS", Double.valueOf(str(r.get("DAYS"))));
            out.add(copy);
        }
        Map<String, Object> reply = Service.reply("00", "查询成功", Map.of("LIST", out));
        reply.put("page", page);
        return reply;
    }

    /**
     * A regular cross-city/county activity (CitiesAndCountiesActiveApplyActivity): {IORGADDR, IORGTEL, ILEAVEREASON
     * (the type's text), ISTARTDAY, IENDDAY, IREGULAR_TIME, IFREQUENCY, IROUTE, IBASIS} -> OCODE "00" with FNID.
     */
    private Map<String, Object> saveCityApply(Map<String, Object> req, Map<String, Object> user) {
        if (noFile(user)) return refused();
        String[][] copy = {{"DESTINATION", "IORGADDR"}, {"TEL", "IORGTEL"}, {"APPLY_REASON", "ILEAVEREASON"},
                {"START_TIME", "ISTARTDAY"}, {"END_TIME", "IENDDAY"}, {"REGULAR_TIME", "IREGULAR_TIME"},
                {"FREQUENCY", "IFREQUENCY"}, {"ROUTE", "IROUTE"}, {"BASIS", "IBASIS"}};
        Map<String, Object> row = pending(user, null, copy, req);
        row.put("TOWN_NAME", "");
        row.put("CITY_NAME", "");
        return saved("FNID", store.insert("city_applies", row));
    }

    /** {QID}: the person signs the decision on their outing or cross-city application QID; SIGN_ID = its signature's upload ID. */
    private Map<String, Object> signRead(Map<String, Object> req, Map<String, Object> user) {
        Map<String, Object> row = store.find("leaves", "ID", req.get("QID"));
        if (row == null) row = store.find("city_applies", "ID", req.get("QID"));
        if (row == null || !str(user.get("ID")).equals(str(row.get("USER_ID"))) || !"0".equals(row.get("SIGNSTATUS"))) {
            return Service.reply("01", "没有待签收的记录", Map.of());
        }
        row.put("SIGNSTATUS", "1");
        row.put("SIGNSTATUSNAME", "已签收");
        row.put("SIGN_ID", store.newId());
        row.put("SIGN_TIME", Store.now());
        return Service.reply("00", "签收成功", Map.of("SIGN_ID", row.get("SIGN_ID")));
    }

    /** A new application of the session user awaiting the justice office, with the request fields copied in. */
    private static Map<String, Object> pending(Map<String, Object> user, String type, String[][] copy, Map<String, Object> req) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("USER_ID", user.get("ID"));
        row.put("COMP_ID", user.get("COMP_ID"));
        row.put("EMPLOYEE_NAME", user.get("NAME"));
        if (type != null) row.put("TYPE", type);
        for (String[] c : copy) row.put(c[0], str(req.get(c[1])) == null ? "" : str(req.get(c[1])));
        for (String f : new String[] {"REASON", "TOWN_CORR_LEADER_VIEW", "CITY_CORR_LEADER_VIEW", "REMARK", "SIGNSTATUS", "SIGNSTATUSNAME"}) {
            row.put(f, "");
        }
        row.put("QTYPE", "2");
        row.put("STATUS", "01");
        row.put("CHECKRES", "待审核");
        return row;
    }

    private String text(String attrCode, Object value) {
        for (Map<String, Object> a : store.table("attr_values")) {
            if (attrCode.equals(a.get("attrCode")) && str(value) != null && str(value).equals(a.get("VALUE"))) return str(a.get("TEXT"));
        }
        return "";
    }

    private static boolean noFile(Map<String, Object> user) {
        return str(user.get("EMPLOYEEFILE_ID")) == null || str(user.get("EMPLOYEEFILE_ID")).isEmpty();
    }

    private static Map<String, Object> refused() {
        return Service.reply("00", "人员档案不存在", Map.of("OCODE", "02", "ORES", "你的人员档案不存在，不能申请"));
    }

    private static Map<String, Object> saved(String idName, Map<String, Object> row) {
        return Service.reply("00", "申请成功", Map.of("OCODE", "00", "ORES", "", idName, row.get("ID")));
    }
}

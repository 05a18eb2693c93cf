/*
 * The learning endpoints of the backend stand-in (see Backend): each user's courses (on-demand, live, papers and
 * banks, face-to-face), classes, purchases, study record and the courses a study card opens.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Learning {

    /** The my-course source filter's values (authorityType) as a row's 来源 reads them. */
    private static final Map<String, String> SOURCES = new HashMap<String, String>();

    static {
        SOURCES.put("buy", "购买");
        SOURCES.put("courseCard", "课程卡");
        SOURCES.put("free", "免费");
        SOURCES.put("signUp", "报名");
    }

    static void register(final Backend b) {
        final Store store = b.store;
        // MyCourseActivity's four tabs: one table "myCourses", rows of a user by "kind"
        b.route("www", "/ajax/myCourse/getClickCourseList", req -> myCourses(store, req, "demand"));
        b.route("live", "/ajax/live/getLiveCourseList", req -> myCourses(store, req, "live"));
        b.route("www", "/exam/studentCenter.do", req -> "getExamAndQuestionBankRecordList".equals(req.param("action"))
                ? myCourses(store, req, "paper") : null);
        b.route("www", "/ajax/myCourse/getFaceTeachList", req -> myCourses(store, req, "face"));
        // MyClassActivity's tabs (courseType) and PurchaseCourseActivity's (isCompleted)
        b.route("www", "/ajax/account/course/optionalClassList", req -> page(filtered(store, req, "myClasses", "courseType"), req));
        b.route("www", "/ajax/account/course/optionalCourseList", req -> page(filtered(store, req, "myPurchases", "isCompleted"), req));
        b.route("www", "/ajax/wap/exampaper/buyExamPaperList", req -> page(mine(store, req, "myPapers"), req));
        b.route("mobile", "/studyHistory.do", req -> page(mine(store, req, "studyRecords"), req));
        // OpenCourseActivity: the schools whose study cards opened courses for the user, one row each
        b.route("mobile", "/studyCenter.do", req -> {
            if (!"showCustomCourse".equals(req.param("action"))) {
                return null;
            }
            List<JsonObject> rows = mine(store, req, "cardCourses");
            if (rows != null) {
                List<JsonObject> orgs = new ArrayList<JsonObject>();
                for (JsonObject o : rows) {
                    if (orgs.stream().noneMatch(g -> g.get("orgId").equals(o.get("orgId")))) {
                        JsonObject g = new JsonObject();
                        g.add("orgId", o.get("orgId"));
                        g.add("customCourseName", o.get("customCourseName"));
                        orgs.add(g);
                    }
                }
                rows = orgs;
            }
            return page(rows, req);
        });
        // CustomizedCoursesActivity: the courses a school's study card opened
        b.route("www", "/studyCenter.do", req -> "showCustomCourseList".equals(req.param("action"))
                ? page(filtered(store, req, "cardCourses", "orgId"), req) : null);
    }

    /** The rows of the logged-in user in a table, or null when logged out. */
    static List<JsonObject> mine(Store store, Backend.Request req, String table) {
        if (req.user == null) {
            return null;
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonElement e : store.table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("accountId").getAsInt() == req.user.get("id").getAsInt()) {
                    rows.add(o);
                }
            }
        }
        return rows;
    }

    /** {success,totalCount,result{list}}: the page start/limit of the rows, or the log-in message. */
    static Backend.Response page(List<JsonObject> rows, Backend.Request req) {
        JsonObject r = new JsonObject();
        r.addProperty("success", rows != null);
        if (rows == null) {
            r.addProperty("message", "请先登录");
            return Backend.Response.json(r);
        }
        int start = req.intParam("start", 0);
        int limit = req.intParam("limit", rows.size());
        JsonArray list = new JsonArray();
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            list.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        r.addProperty("totalCount", rows.size());
        r.add("result", result);
        return Backend.Response.json(r);
    }

    /** The user's rows of a table that match each named request parameter (absent, empty or "all" matches any). */
    static List<JsonObject> filtered(Store store, Backend.Request req, String table, String... fields) {
        List<JsonObject> rows = mine(store, req, table);
        if (rows != null) {
            rows.removeIf(o -> {
                for (String f : fields) {
                    String v = req.param(f);
                    if (v != null && !v.isEmpty() && !"all".equals(v) && !v.equals(o.get(f).getAsString())) {
                        return true;
                    }
                }
                return false;
            });
        }
        return rows;
    }

    /** The my-course lists: search word, source, type, progress, expiry and price filters, sort, page. */
    private static Backend.Response myCourses(Store store, Backend.Request req, String kind) {
        req.params.put("kind", kind);
        List<JsonObject> rows = filtered(store, req, "myCourses", "kind", "authorityType", "courseType", "isCompleted",
                "isExpired", "isFree");
        if (rows != null) {
            String word = req.param("searchWord");
            rows.removeIf(o -> word != null && !(o.has("courseTitle") ? o.get("courseTitle") : o.get("title")).getAsString()
                    .contains(word) && !o.get("orgCompanyName").getAsString().contains(word));
            final String order = req.param("orderBy");
            if (order != null && !rows.isEmpty() && rows.get(0).has(order)) {
                // lastStudy, lastAuthority: the latest first; toBegin: the soonest first
                Comparator<JsonObject> by = Comparator.comparingLong(o -> o.get(order).getAsLong());
                rows.sort("toBegin".equals(order) ? by : by.reversed());
            }
            for (int i = 0; i < rows.size(); i++) {
                JsonObject o = rows.get(i).deepCopy();
                rows.set(i, o);
                if (o.has("authorityType")) {
                    o.addProperty("from", SOURCES.get(o.get("authorityType").getAsString()));
                }
                // an evaluable course (1-3) reads its evaluations from the courses area: 1 none, 2 evaluated, 3 followed up
                if (o.has("evaluationStatus") && o.get("evaluationStatus").getAsInt() > 0) {
                    o.addProperty("evaluationStatus", 1 + Math.min(2, Courses.evaluations(store,
                            o.get("courseId").getAsInt(), o.get("accountId").getAsInt()).size()));
                }
                // a live course's state from the live area: colour 1 on air, else the label the row shows
                JsonObject live = "live".equals(kind) ? store.find("liveCourses", "id", o.get("courseId").getAsInt()) : null;
                if (live != null) {
                    JsonObject item = Live.listItem(live, Live.currentClassTime(live));
                    o.add("status", item.get("showTime"));
                    o.add("colour", item.get("colour"));
                }
            }
        }
        return page(rows, req);
    }
}

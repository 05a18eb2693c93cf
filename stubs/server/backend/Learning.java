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
import java.util.List;

public class Learning {

    static void register(final Backend b) {
        final Store store = b.store;
        // MyCourseActivity's four tabs: one table "myCourses", rows of a user by "kind"
        b.route("www", "/ajax/myCourse/getClickCourseList", req -> myCourses(store, req, "demand"));
        b.route("live", "/ajax/live/getLiveCourseList", req -> myCourses(store, req, "live"));
        b.route("www", "/exam/studentCenter.do", req -> myCourses(store, req, "paper"));
        b.route("www", "/ajax/myCourse/getFaceTeachList", req -> myCourses(store, req, "face"));
    }

    /** The rows of the logged-in user in a table, with the given field value ("kind"), or null when logged out. */
    static List<JsonObject> mine(Store store, Backend.Request req, String table, String field, String value) {
        if (req.user == null) {
            return null;
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonElement e : store.table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("accountId").getAsInt() == req.user.get("id").getAsInt()
                        && (field == null || value.equals(o.get(field).getAsString()))) {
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

    private static boolean matches(Backend.Request req, String param, JsonObject row, String field) {
        String v = req.param(param);
        return v == null || "all".equals(v) || v.equals(row.get(field).getAsString());
    }

    /** The my-course lists: search word, source, type, progress, expiry and price filters, sort, page. */
    private static Backend.Response myCourses(Store store, Backend.Request req, String kind) {
        List<JsonObject> rows = mine(store, req, "myCourses", "kind", kind);
        if (rows != null) {
            String word = req.param("searchWord");
            List<JsonObject> kept = new ArrayList<JsonObject>();
            for (JsonObject o : rows) {
                String title = o.has("courseTitle") ? o.get("courseTitle").getAsString() : o.get("title").getAsString();
                if ((word == null || title.contains(word) || o.get("orgCompanyName").getAsString().contains(word))
                        && matches(req, "authorityType", o, "authorityType") && matches(req, "courseType", o, "courseType")
                        && matches(req, "isCompleted", o, "isCompleted") && matches(req, "isExpired", o, "isExpired")
                        && matches(req, "isFree", o, "isFree")) {
                    kept.add(o);
                }
            }
            final String order = req.param("orderBy");
            if (order != null && !kept.isEmpty() && kept.get(0).has(order)) {
                // lastStudy, lastAuthority: the latest first; toBegin: the soonest first
                Comparator<JsonObject> by = Comparator.comparingLong(o -> o.get(order).getAsLong());
                kept.sort("toBegin".equals(order) ? by : by.reversed());
            }
            rows = kept;
        }
        return page(rows, req);
    }
}

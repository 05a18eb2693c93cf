/*
 * The courses endpoints of the backend stand-in (see Backend): hot words, categories, search and lists, course
 * detail, free enrolment, share statistics, questions and replies.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Registers handlers on the Backend's routes, keyed by host label and path prefix. Each handler
 * reads and changes the shared Store tables in place and answers with a Gson object wrapped by
 * Backend.Response.json. On the shared mobile paths /orgWebSchool.do and /course.do, a handler
 * checks the action parameter and returns null for other actions, so the handler routed there
 * earlier answers instead. Static helpers build the common shapes (ok, fail, list) and join
 * tables: enrolled checks courseEnrolments and then Pay.paid, and inCategory walks parentId links
 * up to "0". Several lists are built newest first by inserting at index 0, then paged by start and
 * limit.
 */
public class Courses {

    static void register(final Backend b) {
        final Store store = b.store;
        // SearchHistoryActivity: hot words
        b.route("www", "/org/app/course/getKeyWords", req -> {
            JsonObject r = ok();
            r.add("keywordList", list(store.table("hotKeywords")));
            return Backend.Response.json(r);
        });
        // SearchCourseFragment / SearchClassesFragment: top categories, then the most studied courses or classes
        b.route("mobile", "/orgWebSchool.do", req -> {
            String action = req.param("action");
            boolean course = "guessLikeOfCourse".equals(action);
            if (!course && !"getPackageOfLike".equals(action)) {
                return null;
            }
            JsonArray cats = new JsonArray();
            for (JsonObject c : children(store, "0", course)) {
                JsonObject o = new JsonObject();
                o.addProperty("categoryId", c.get("id").getAsString());
                o.addProperty("categoryName", c.get("categoryName").getAsString());
                cats.add(o);
            }
            JsonArray guess = new JsonArray();
            for (JsonObject c : courses(store, "", "", course ? "course" : "allpackage", "play", false)) {
                JsonObject o = new JsonObject();
                o.addProperty(course ? "serviceId" : "id", c.get("id").getAsString());
                o.addProperty("title", c.get("courseTitle").getAsString());
                o.addProperty("photoUrl", "");
                guess.add(o);
            }
            JsonArray totals = new JsonArray();
            totals.add(list(cats));
            totals.add(list(guess));
            JsonObject r = new JsonObject();
            r.add("result", list(totals));
            return Backend.Response.json(r);
        });
        // SearchCourseFragment: sub-categories of a category
        b.route("www", "/org/app/course/getChildCategory", req -> {
            JsonArray dtos = new JsonArray();
            for (JsonObject c : children(store, req.param("categoryId"), true)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.get("id").getAsString());
                o.addProperty("categoryName", c.get("categoryName").getAsString());
                o.addProperty("hasChild", !children(store, c.get("id").getAsString(), true).isEmpty());
                dtos.add(o);
            }
            JsonObject r = ok();
            r.add("dtos", list(dtos));
            return Backend.Response.json(r);
        });
        // CourseCategoryListActivity: one level of the category tree (top level for an empty categoryId)
        b.route("www", "/org/app/course/getCategory", req -> {
            String parent = req.params.getOrDefault("categoryId", "");
            boolean course = !"false".equals(req.param("isCourse"));
            JsonArray rows = new JsonArray();
            for (JsonObject c : children(store, parent.isEmpty() ? "0" : parent, course)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.get("id").getAsString());
                o.addProperty("categoryName", c.get("categoryName").getAsString());
                o.addProperty("isOnLine", true);
                o.addProperty("hasChild", !children(store, c.get("id").getAsString(), course).isEmpty());
                rows.add(o);
            }
            JsonObject r = ok();
            r.add("category", list(rows));
            return Backend.Response.json(r);
        });
        // SearchResultActivity, RecommendCourseActivity: search by keyword and category, sorted, paged
        b.route("www", "/org/app/course/list", req -> {
            List<JsonObject> found = courses(store, req.params.getOrDefault("search", ""),
                    req.params.getOrDefault("categoryId", ""), req.params.getOrDefault("serviceType", "course"),
                    req.params.getOrDefault("sort", ""), "3".equals(req.param("chargeType")));
            if ("time".equals(req.param("sort")) && "asc".equals(req.param("dir"))) {
                java.util.Collections.reverse(found);
            }
            int start = req.intParam("start", 0);
            int limit = req.intParam("limit", 10);
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(found.size(), start + limit); i++) {
                JsonObject c = found.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("serviceId", c.get("id").getAsString());
                o.addProperty("title", c.get("courseTitle").getAsString());
                o.addProperty("coursePhotoUrl", "");
                o.addProperty("courseType", c.get("courseType").getAsString());
                o.addProperty("price", c.get("currentPrice").getAsDouble());
                o.addProperty("contentCount", c.getAsJsonArray("contents").size());
                page.add(o);
            }
            JsonObject dtos = list(page);
            dtos.addProperty("totalCount", found.size());
            JsonObject r = ok();
            r.add("asServiceCategoryDTOs", dtos);
            return Backend.Response.json(r);
        });
        // CourseDetailActivity (AppContext.getCourseInfo): the course with its contents, teachers, children
        b.route("mobile", "/course.do", req -> {
            if (!"getCourseDetail".equals(req.param("action"))) {
                return null;
            }
            JsonObject c = store.find("courses", "id", req.param("courseId"));
            if (c == null) {
                JsonObject r = new JsonObject();
                r.addProperty("success", false);
                r.addProperty("message", "课程不存在");
                return Backend.Response.json(r);
            }
            return Backend.Response.json(detail(store, c, req.user));
        });
        // CourseDetailActivity.signUp: free enrolment, answered as JSONP
        b.route("www", "/ajax/course/study/enrollForFreeCourse", req -> {
            JsonObject c = store.find("courses", "id", req.param("id"));
            JsonObject r = new JsonObject();
            if (req.user == null) {
                r.addProperty("success", false);
                r.addProperty("message", "请先登录");
            } else if (c == null || c.get("price").getAsDouble() != 0) {
                r.addProperty("success", false);
                r.addProperty("message", "此课程不能免费报名");
            } else {
                if (!enrolled(store, req.user, c)) {
                    JsonObject e = new JsonObject();
                    e.addProperty("accountId", req.user.get("id").getAsInt());
                    e.addProperty("courseId", c.get("id").getAsInt());
                    store.table("courseEnrolments").add(e);
                }
                r.addProperty("success", true);
                r.addProperty("message", "报名成功");
            }
            return Backend.Response.json(req.param("jsonp") + "(" + r + ")");
        });
        // CustomShareActivity: click and success counts of a share activity
        b.route("www", "/ajax/share/course/statistics", req -> {
            JsonObject s = new JsonObject();
            for (String k : req.params.keySet()) {
                s.addProperty(k, req.param(k));
            }
            if (req.user != null) {
                s.addProperty("accountId", req.user.get("id").getAsInt());
            }
            store.table("shareStatistics").add(s);
            return Backend.Response.json(ok());
        });
        // CourseUtils.changeCollect, CollectActivity: add and remove favourites (course 1, paper 4, live course 5)
        b.route("www", "/changeFavorite.do", req -> Backend.Response.json(changeFavorite(store, req)));
        // CollectActivity: clear all
        b.route("mobile", "/changeFavorite.do", req -> Backend.Response.json(changeFavorite(store, req)));
        // CollectActivity: the user's favourites, newest first, paged
        b.route("www", "/myFavorite.do", req -> {
            if (req.user == null) {
                return Backend.Response.json(fail("请先登录"));
            }
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonElement e : store.table("favorites")) {
                if (e.getAsJsonObject().get("accountId").getAsInt() == req.user.get("id").getAsInt()) {
                    mine.add(0, e.getAsJsonObject());
                }
            }
            int start = req.intParam("start", 0);
            int limit = req.intParam("limit", 12);
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(mine.size(), start + limit); i++) {
                JsonObject f = mine.get(i);
                JsonObject o = new JsonObject();
                o.add("id", f.get("id"));
                o.add("itemId", f.get("itemId"));
                int type = f.get("itemType").getAsInt();
                JsonObject c = type == 1 ? store.find("courses", "id", f.get("itemId").getAsInt()) : null;
                // a course-like item by its own type: face-to-face 7, package 8, presale 9
                String courseType = c == null ? "" : c.get("courseType").getAsString();
                o.addProperty("itemType", "faceteach".equals(courseType) ? 7 : "package".equals(courseType) ? 8
                        : "presell_package".equals(courseType) ? 9 : type);
                // papers and live courses are in the exams and live areas' tables
                JsonObject other = type == 4 ? store.find("examPapers", "id", f.get("itemId").getAsInt())
                        : type == 5 ? store.find("liveCourses", "id", f.get("itemId").getAsInt()) : null;
                o.addProperty("itemTitle", c != null ? c.get("courseTitle").getAsString()
                        : other != null ? other.get(type == 4 ? "name" : "title").getAsString() : "");
                o.addProperty("price", c != null ? c.get("currentPrice").getAsDouble()
                        : other != null ? other.get(type == 4 ? "price" : "coursePrice").getAsDouble() : 0);
                // lessons of a course, courses of a package, questions of a paper
                o.addProperty("courseContentsCount", c != null ? (c.has("children") ? c.getAsJsonArray("children")
                        : c.getAsJsonArray("contents")).size() : type == 4 ? Exams.questions(store, "paperId",
                        f.get("itemId").getAsInt()).size() : 0);
                o.addProperty("photo", "");
                page.add(o);
            }
            JsonObject r = ok();
            r.addProperty("totalCount", mine.size());
            r.add("result", list(page));
            return Backend.Response.json(r);
        });
        // ReleaseEvaluateActivity: the items a course is rated on, one to five stars each
        b.route("www", "/ajax/evaluation/itemList", req -> {
            JsonObject r = ok();
            r.add("result", list(store.table("evaluationItems")));
            return Backend.Response.json(r);
        });
        // ReleaseEvaluateActivity: the first evaluation (with item scores), then one follow-up
        b.route("www", "/ajax/evaluation/saveEvaluation", req -> {
            JsonObject c = store.find("courses", "id", req.param("courseId"));
            if (req.user == null || c == null) {
                return Backend.Response.json(fail(req.user == null ? "请先登录" : "课程不存在"));
            }
            if (!enrolled(store, req.user, c)) {
                return Backend.Response.json(fail("学习后才能评价"));
            }
            List<JsonObject> mine = evaluations(store, c.get("id").getAsInt(), req.user.get("id").getAsInt());
            if (mine.size() >= 2) {
                return Backend.Response.json(fail("已经追评过了"));
            }
            JsonObject scores = new JsonObject();
            if (mine.isEmpty()) {
                if (req.param("itemJson") == null) {
                    return Backend.Response.json(fail("请为课程打分"));
                }
                for (JsonElement e : com.google.gson.JsonParser.parseString(req.param("itemJson")).getAsJsonObject()
                        .getAsJsonArray("itemJson")) {
                    for (String k : e.getAsJsonObject().keySet()) {
                        scores.addProperty(k, e.getAsJsonObject().get(k).getAsInt());
                    }
                }
            }
            JsonObject ev = new JsonObject();
            ev.addProperty("id", store.nextId("courseEvaluations"));
            ev.add("courseId", c.get("id"));
            ev.add("accountId", req.user.get("id"));
            ev.addProperty("content", req.params.getOrDefault("content", ""));
            ev.add("scores", scores);
            ev.addProperty("tickingTime", now());
            store.table("courseEvaluations").add(ev);
            return Backend.Response.json(ok());
        });
        // CourseDetailStudentCommentFragment: a course's evaluations, newest first, with their follow-ups
        b.route("www", "/ajax/evaluation/getCourseEvaluationList", req -> {
            List<JsonObject> firsts = new ArrayList<JsonObject>();
            int good = 0, common = 0, bad = 0;
            for (JsonElement e : store.table("courseEvaluations")) {
                JsonObject ev = e.getAsJsonObject();
                if (ev.get("courseId").getAsString().equals(req.param("courseId")) && ev.getAsJsonObject("scores").size() > 0) {
                    firsts.add(0, ev);
                    int score = score(ev);
                    if (score >= 4) {
                        good++;
                    } else if (score == 3) {
                        common++;
                    } else {
                        bad++;
                    }
                }
            }
            int start = req.intParam("start", 0);
            int limit = req.intParam("limit", 10);
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(firsts.size(), start + limit); i++) {
                JsonObject ev = firsts.get(i);
                List<JsonObject> both = evaluations(store, ev.get("courseId").getAsInt(), ev.get("accountId").getAsInt());
                JsonObject o = evaluation(store, ev, true);
                if (both.size() > 1) {
                    o.add("secondDTO", evaluation(store, both.get(1), false));
                }
                page.add(o);
            }
            JsonObject r = ok();
            r.addProperty("totalCount", firsts.size());
            r.addProperty("allEvaluationCnt", firsts.size());
            r.addProperty("goodEvaluationCnt", good);
            r.addProperty("commonEvaluationCnt", common);
            r.addProperty("badEvaluationCnt", bad);
            r.addProperty("goodRate", firsts.isEmpty() ? "暂无" : (good * 100 / firsts.size()) + "%");
            r.add("result", list(page));
            return Backend.Response.json(r);
        });
        // questions and replies on courses and papers
        b.route("www", "/onlineQA.do", req -> Backend.Response.json(onlineQA(store, req)));
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    static JsonObject list(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("list", rows);
        return o;
    }

    static List<JsonObject> children(Store store, String parentId, boolean course) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("courseCategories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentId").getAsString().equals(parentId) && c.get("isCourse").getAsBoolean() == course) {
                out.add(c);
            }
        }
        return out;
    }

    /** True when the category is the given one or lies under it. */
    static boolean inCategory(Store store, String categoryId, String wanted) {
        for (String id = categoryId; id != null && !"0".equals(id); ) {
            if (id.equals(wanted)) {
                return true;
            }
            JsonObject c = store.find("courseCategories", "id", id);
            id = c == null ? null : c.get("parentId").getAsString();
        }
        return false;
    }

    static List<JsonObject> courses(Store store, String search, String categoryId, String serviceType, String sort,
                                    boolean free) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("courses")) {
            JsonObject c = e.getAsJsonObject();
            boolean single = "course".equals(c.get("courseType").getAsString());
            if (single != "course".equals(serviceType)
                    || !c.get("courseTitle").getAsString().contains(search)
                    || (!categoryId.isEmpty() && !inCategory(store, c.get("categoryId").getAsString(), categoryId))
                    || (free && c.get("currentPrice").getAsDouble() != 0)) {
                continue;
            }
            out.add(c);
        }
        if ("play".equals(sort)) {
            out.sort(Comparator.comparingInt((JsonObject c) -> c.get("studyTimes").getAsInt()).reversed());
        } else if ("time".equals(sort)) {
            out.sort(Comparator.comparingLong((JsonObject c) -> c.get("createTime").getAsLong()).reversed());
        }
        return out;
    }

    static boolean enrolled(Store store, JsonObject user, JsonObject course) {
        if (user == null) {
            return false;
        }
        for (JsonElement e : store.table("courseEnrolments")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("accountId").getAsInt() == user.get("id").getAsInt()
                    && o.get("courseId").getAsInt() == course.get("id").getAsInt()) {
                return true;
            }
        }
        return Pay.paid(store, user, "course", course.get("id").getAsString());
    }

    static JsonObject detail(Store store, JsonObject c, JsonObject user) {
        JsonObject r = ok();
        r.addProperty("organizationId", c.get("organizationId").getAsLong());
        JsonObject school = store.find("schools", "id", c.get("organizationId").getAsLong());
        r.addProperty("organizationName", school == null ? "" : school.get("companyName").getAsString());
        r.addProperty("courseCount", c.getAsJsonArray("contents").size());
        r.addProperty("collected", user != null && collected(store, user, c.get("id").getAsString(), 1));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "courseTitle", "courseType", "price", "currentPrice", "isFree", "createTime",
                "studyTimes", "downloadEnabled"}) {
            o.add(k, c.get(k));
        }
        o.addProperty("onlineStatus", "online");
        o.addProperty("canRead", enrolled(store, user, c));
        o.addProperty("isExternalLink", false);
        int comments = 0;
        for (JsonElement e : store.table("courseEvaluations")) {
            // the first evaluations, as the student-comment tab counts them (a follow-up has no scores)
            JsonObject ev = e.getAsJsonObject();
            comments += ev.get("courseId").equals(c.get("id")) && ev.getAsJsonObject("scores").size() > 0 ? 1 : 0;
        }
        o.addProperty("commentCnt", String.valueOf(comments));
        o.addProperty("totalLength", String.valueOf(totalLength(store, c)));
        r.add("overviewInfo", o);
        JsonObject d = new JsonObject();
        d.add("description", c.get("description"));
        r.add("descriptionInfo", d);
        r.add("teacherList", list(c.getAsJsonArray("teachers")));
        if (c.has("shareActivity")) {
            JsonObject map = c.getAsJsonObject("shareActivity").deepCopy();
            map.addProperty("courseCanShare", true);
            JsonObject share = new JsonObject();
            share.add("map", map);
            r.add("shareInfo", share);
        }
        JsonArray contents = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("contents")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            if (!l.has("parentId")) {
                l.add("parentId", com.google.gson.JsonNull.INSTANCE);
            }
            contents.add(l);
        }
        r.add("courseContentList", list(contents));
        if (c.has("children")) {
            JsonArray kids = new JsonArray();
            for (JsonElement id : c.getAsJsonArray("children")) {
                JsonObject k = store.find("courses", "id", id.getAsString());
                JsonObject o2 = new JsonObject();
                o2.add("id", k.get("id"));
                o2.add("courseTitle", k.get("courseTitle"));
                o2.add("description", k.get("description"));
                o2.addProperty("courseContentCount", k.getAsJsonArray("contents").size());
                kids.add(o2);
            }
            r.add("childrenCourseList", list(kids));
        }
        if (c.has("faceClassInfo")) {
            JsonObject f = c.getAsJsonObject("faceClassInfo").deepCopy();
            int signed = 0;
            for (JsonElement e : store.table("courseEnrolments")) {
                if (e.getAsJsonObject().get("courseId").getAsInt() == c.get("id").getAsInt()) {
                    signed++;
                }
            }
            f.addProperty("signUpNumber", signed);
            f.addProperty("hasSignUp", enrolled(store, user, c));
            r.add("faceClassInfo", f);
        }
        return r;
    }

    /** Seconds of the course's lessons ("length"), a package's those of its children. */
    static long totalLength(Store store, JsonObject c) {
        long seconds = 0;
        for (JsonElement e : c.getAsJsonArray("contents")) {
            seconds += e.getAsJsonObject().has("length") ? e.getAsJsonObject().get("length").getAsLong() : 0;
        }
        if (c.has("children")) {
            for (JsonElement id : c.getAsJsonArray("children")) {
                seconds += totalLength(store, store.find("courses", "id", id.getAsString()));
            }
        }
        return seconds;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject onlineQA(Store store, Backend.Request req) {
        String action = req.params.getOrDefault("action", "");
        JsonObject user = req.user;
        if (!action.startsWith("get") && user == null) {
            JsonObject r = new JsonObject();
            r.addProperty("success", false);
            r.addProperty("message", "请先登录");
            return r;
        }
        switch (action) {
            case "saveOnlineQA": {
                JsonObject q = new JsonObject();
                q.addProperty("id", store.nextId("courseQuestions"));
                q.addProperty("source", req.param("source"));
                q.addProperty("sourceId", Integer.parseInt(req.param("sourceId")));
                q.addProperty("accountId", user.get("id").getAsInt());
                q.addProperty("content", req.param("content"));
                q.addProperty("postTime", now());
                store.table("courseQuestions").add(q);
                JsonObject dto = new JsonObject();
                dto.add("questionerName", user.get("username"));
                dto.add("questionerScreenName", user.get("screenName"));
                dto.add("content", q.get("content"));
                dto.add("issueTime", q.get("postTime"));
                dto.addProperty("myQuestion", true);
                dto.addProperty("canResponse", true);
                JsonObject r = ok();
                r.add("itemId", q.get("id"));
                r.add("dto", dto);
                return r;
            }
            case "reply": {
                JsonObject q = store.find("courseQuestions", "id", req.param("qaId"));
                if (q == null) {
                    return fail("问题已删除");
                }
                JsonObject a = new JsonObject();
                a.addProperty("id", store.nextId("courseReplies"));
                a.add("questionId", q.get("id"));
                a.addProperty("accountId", user.get("id").getAsInt());
                a.addProperty("content", req.param("content"));
                a.addProperty("postTime", now());
                store.table("courseReplies").add(a);
                JsonArray answers = new JsonArray();
                for (JsonObject x : replies(store, q.get("id").getAsInt())) {
                    JsonObject u = store.find("users", "id", x.get("accountId").getAsInt());
                    JsonObject o = new JsonObject();
                    o.add("id", x.get("id"));
                    o.add("answer", x.get("content"));
                    o.add("answerTime", x.get("postTime"));
                    o.add("userName", u.get("username"));
                    o.add("screenName", u.get("screenName"));
                    o.addProperty("canOperate", x.get("accountId").getAsInt() == user.get("id").getAsInt());
                    answers.add(o);
                }
                JsonObject dto = new JsonObject();
                dto.add("answerList", list(answers));
                JsonObject r = ok();
                r.add("dto", dto);
                return r;
            }
            case "deleteOnlineQA": {
                JsonObject q = store.find("courseQuestions", "id", req.param("qaId"));
                if (q == null || q.get("accountId").getAsInt() != user.get("id").getAsInt()) {
                    return fail("只能删除自己的提问");
                }
                store.table("courseQuestions").remove(q);
                for (JsonObject x : replies(store, q.get("id").getAsInt())) {
                    store.table("courseReplies").remove(x);
                }
                return ok();
            }
            case "deleteReply": {
                JsonObject a = store.find("courseReplies", "id", req.param("id"));
                if (a == null || a.get("accountId").getAsInt() != user.get("id").getAsInt()) {
                    return fail("只能删除自己的回复");
                }
                store.table("courseReplies").remove(a);
                return ok();
            }
            default: {
                // getQuestionAndCourseCommentList (courseId) and getQuestionList (sourse, sourseId), newest first
                String sourceId = req.params.containsKey("courseId") ? req.param("courseId") : req.param("sourseId");
                String source = req.param("sourse");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonElement e : store.table("courseQuestions")) {
                    JsonObject q = e.getAsJsonObject();
                    if (q.get("sourceId").getAsString().equals(sourceId)
                            && (source == null || source.equals(q.get("source").getAsString()))) {
                        found.add(0, q);
                    }
                }
                int start = req.intParam("start", 0);
                int limit = req.intParam("limit", 10);
                JsonArray page = new JsonArray();
                for (int i = start; i < Math.min(found.size(), start + limit); i++) {
                    page.add(question(store, found.get(i), user));
                }
                JsonObject r = ok();
                r.addProperty("totalCount", found.size());
                r.add("result", list(page));
                return r;
            }
        }
    }

    static JsonObject changeFavorite(Store store, Backend.Request req) {
        if (req.user == null) {
            return fail("请先登录");
        }
        int me = req.user.get("id").getAsInt();
        String action = req.params.getOrDefault("action", "");
        String itemId = req.params.containsKey("id") ? req.param("id") : req.param("itemId");
        int itemType = req.intParam("itemType", 1);
        JsonArray favorites = store.table("favorites");
        if ("addCourseToFavourite".equals(action) || "saveMyFavorite".equals(action)) {
            if (!collected(store, req.user, itemId, itemType)) {
                JsonObject f = new JsonObject();
                f.addProperty("id", store.nextId("favorites"));
                f.addProperty("accountId", me);
                f.addProperty("itemId", Integer.parseInt(itemId));
                f.addProperty("itemType", itemType);
                favorites.add(f);
            }
            return ok();
        }
        boolean all = "deleteAllCourseFromFavourite".equals(action);
        if (!all && !"deleteCourseFromFavourite".equals(action) && !"cancelMyFavorite".equals(action)) {
            return fail("unknown action");
        }
        int removed = 0;
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject f = favorites.get(i).getAsJsonObject();
            int type = f.get("itemType").getAsInt();
            // deleteCourseFromFavourite removes course-like items (1, 6-9), cancelMyFavorite the given type
            boolean match = all || (f.get("itemId").getAsString().equals(itemId) && ("cancelMyFavorite".equals(action)
                    ? type == itemType : type != 4 && type != 5));
            if (f.get("accountId").getAsInt() == me && match) {
                favorites.remove(i);
                removed++;
            }
        }
        if (removed == 0 && !all) {
            return fail("没有这个收藏");
        }
        JsonObject r = ok();
        r.addProperty("message", all ? "已清空" : "已取消收藏");
        return r;
    }

    /** The user's evaluations of a course: the first, then the follow-up. */
    static List<JsonObject> evaluations(Store store, int courseId, int accountId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("courseEvaluations")) {
            JsonObject ev = e.getAsJsonObject();
            if (ev.get("courseId").getAsInt() == courseId && ev.get("accountId").getAsInt() == accountId) {
                out.add(ev);
            }
        }
        return out;
    }

    /** The rounded mean of the item scores. */
    static int score(JsonObject ev) {
        JsonObject scores = ev.getAsJsonObject("scores");
        int sum = 0;
        for (String k : scores.keySet()) {
            sum += scores.get(k).getAsInt();
        }
        return scores.size() == 0 ? 0 : Math.round(sum / (float) scores.size());
    }

    static JsonObject evaluation(Store store, JsonObject ev, boolean first) {
        JsonObject u = store.find("users", "id", ev.get("accountId").getAsInt());
        JsonObject scores = ev.getAsJsonObject("scores");
        JsonObject o = new JsonObject();
        o.add("id", ev.get("id"));
        o.add("objId", ev.get("courseId"));
        o.add("content", ev.get("content"));
        o.add("tickingTime", ev.get("tickingTime"));
        o.add("appraiser", ev.get("accountId"));
        o.add("accountName", u.get("username"));
        o.add("accountScreenName", u.get("screenName"));
        o.addProperty("isFirstEval", first);
        o.addProperty("enabled", true);
        o.addProperty("score", score(ev));
        o.addProperty("contentScore", scores.has("1") ? scores.get("1").getAsInt() : 0);
        o.addProperty("serviceScore", scores.has("2") ? scores.get("2").getAsInt() : 0);
        o.addProperty("teacherScore", scores.has("3") ? scores.get("3").getAsInt() : 0);
        return o;
    }

    /** True when the user has this item (course 1, paper 4, live course 5) among the favourites. */
    static boolean collected(Store store, JsonObject user, String itemId, int itemType) {
        for (JsonElement e : store.table("favorites")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("accountId").getAsInt() == user.get("id").getAsInt() && f.get("itemId").getAsString().equals(itemId)
                    && f.get("itemType").getAsInt() == itemType) {
                return true;
            }
        }
        return false;
    }

    static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("message", message);
        return r;
    }

    static List<JsonObject> replies(Store store, int questionId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("courseReplies")) {
            if (e.getAsJsonObject().get("questionId").getAsInt() == questionId) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject question(Store store, JsonObject q, JsonObject user) {
        int me = user == null ? 0 : user.get("id").getAsInt();
        JsonObject asker = store.find("users", "id", q.get("accountId").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("content", q.get("content"));
        o.add("postTime", q.get("postTime"));
        o.add("source", q.get("source"));
        o.add("courseId", q.get("sourceId"));
        o.add("itemId", q.get("sourceId"));
        o.add("onlineQAUserId", q.get("accountId"));
        o.add("onlineQAUserName", asker.get("username"));
        o.add("onlineQAUserScreenName", asker.get("screenName"));
        o.addProperty("canDelete", q.get("accountId").getAsInt() == me);
        o.addProperty("canResponse", me != 0);
        JsonArray answers = new JsonArray();
        for (JsonObject a : replies(store, q.get("id").getAsInt())) {
            JsonObject u = store.find("users", "id", a.get("accountId").getAsInt());
            JsonObject x = new JsonObject();
            x.add("id", a.get("id"));
            x.add("content", a.get("content"));
            x.add("postTime", a.get("postTime"));
            x.add("respondentId", a.get("accountId"));
            x.add("userName", u.get("username"));
            x.add("screenName", u.get("screenName"));
            x.addProperty("canDelete", a.get("accountId").getAsInt() == me);
            answers.add(x);
        }
        o.add("responseDTOList", list(answers));
        return o;
    }
}

/*
 * The groups endpoints of the backend stand-in (see Backend): study groups, members and roles, notices, the
 * courses and papers of a group's class, homework, offline messages, and the chat server's address (the relay).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class Groups {

    static void register(final Backend b) {
        final Store store = b.store;
        // IM.initService, ChatAdapter, PersonnerInforActivity: the logged-in user, or the one accountId names
        b.route("www", "/mobile/getAccountInfo", req -> {
            String id = req.param("accountId");
            JsonObject u = id == null || id.isEmpty() ? req.user : store.find("users", "id", id);
            JsonObject r = new JsonObject();
            if (u == null) {
                r.addProperty("success", false);
                return Backend.Response.json(r);
            }
            r.addProperty("success", true);
            r.addProperty("accountId", u.get("id").getAsInt());
            r.addProperty("screenName", u.get("screenName").getAsString());
            r.addProperty("photoUrl", u.has("photoUrl") ? u.get("photoUrl").getAsString() : "");
            return Backend.Response.json(r);
        });
        // IM.initService: the chat server (the relay) and the upload server (this backend, reached as 127.0.0.1)
        b.route("im", "/group/getIMServerIdc", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("port", b.relay.port());
            r.addProperty("idcList", "127.0.0.1");
            r.addProperty("sIdcIp", "127.0.0.1");
            r.addProperty("sIdcPort", b.port());
            return Backend.Response.json(r);
        });
        // GroupListBean: the groups the user is a member of, with the user's role and name in each
        b.route("im", "/group/listMyGroups", req -> {
            JsonArray list = new JsonArray();
            int start = req.intParam("start", 0);
            int limit = req.intParam("limit", 1000);
            JsonObject me = req.user;
            int n = 0;
            for (JsonElement e : store.table("groups")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject m = me == null ? null : member(store, g.get("id").getAsLong(), me.get("id").getAsLong());
                if (m != null && n++ >= start && list.size() < limit) {
                    JsonObject item = g.deepCopy();
                    item.addProperty("type", 0);
                    item.addProperty("role", m.get("role").getAsInt());
                    item.addProperty("groupMemberName", m.get("memberName").getAsString());
                    list.add(item);
                }
            }
            JsonObject groups = new JsonObject();
            groups.add("list", list);
            JsonObject r = new JsonObject();
            r.addProperty("success", me != null);
            r.add("myGroups", groups);
            return Backend.Response.json(r);
        });
        // GroupMembersInfo: a group's members
        b.route("im", "/gMember/list", req -> {
            JsonArray list = new JsonArray();
            long gId = Long.parseLong(req.param("gId"));
            for (JsonElement e : store.table("groupMembers")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("groupId").getAsLong() == gId) {
                    JsonObject u = store.find("users", "id", m.get("accountId").getAsLong());
                    JsonObject item = m.deepCopy();
                    item.addProperty("groupId", String.valueOf(gId));
                    item.addProperty("photoUrl", u != null && u.has("photoUrl") ? u.get("photoUrl").getAsString() : "");
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            JsonObject r = new JsonObject();
            r.addProperty("success", req.user != null);
            r.add("data", data);
            return Backend.Response.json(r);
        });
        // AddGroupManagerActivity / SetGroupManagerActivity: a teacher (role 1, 2) makes a member a student manager
        // (role 4) or takes it back (role 3)
        b.route("im", "/adminStudent/", req -> {
            JsonObject m = member(store, Long.parseLong(req.param("groupId")), Long.parseLong(req.param("accountId")));
            JsonObject me = req.user == null ? null : member(store, Long.parseLong(req.param("groupId")),
                    req.user.get("id").getAsLong());
            boolean create = req.path.endsWith("/create");
            boolean ok = m != null && me != null && me.get("role").getAsInt() <= 2
                    && m.get("role").getAsInt() == (create ? 3 : 4);
            if (ok) {
                m.addProperty("role", create ? 4 : 3);
            }
            return result(ok, ok ? "操作成功" : "操作失败", null);
        });
        // GroupIntroduceActivity: the group's description (and name, when one is given)
        b.route("im", "/group/updateGroup", req -> {
            JsonObject g = store.find("groups", "id", req.param("gId"));
            JsonObject me = g == null || req.user == null ? null
                    : member(store, g.get("id").getAsLong(), req.user.get("id").getAsLong());
            boolean ok = me != null && me.get("role").getAsInt() != 3;
            if (ok) {
                if (req.param("gName") != null && !req.param("gName").isEmpty()) {
                    g.addProperty("name", req.param("gName"));
                }
                g.addProperty("description", req.param("description"));
            }
            return result(ok, ok ? "修改成功" : "修改失败", null);
        });
        // GroupNoticeBean: a group's notices, newest first, paged
        b.route("im", "/gNotice/list", req -> {
            long gId = Long.parseLong(req.param("gId"));
            int start = req.intParam("start", 0);
            int limit = req.intParam("limit", 10);
            JsonArray all = new JsonArray();
            for (JsonElement e : store.table("groupNotices")) {
                if (e.getAsJsonObject().get("groupId").getAsLong() == gId) {
                    all.add(e);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = all.size() - 1 - start; i >= 0 && list.size() < limit; i--) {
                JsonObject n = all.get(i).getAsJsonObject().deepCopy();
                JsonObject time = new JsonObject();
                time.addProperty("time", n.get("createTime").getAsString());
                n.add("createTime", time);
                list.add(n);
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.add("list", page);
            return Backend.Response.json(r);
        });
        // NewGroupNoticeActivity: a manager posts a notice
        b.route("im", "/gNotice/post", req -> {
            long gId = Long.parseLong(req.param("gId"));
            JsonObject me = req.user == null ? null : member(store, gId, req.user.get("id").getAsLong());
            if (me == null || me.get("role").getAsInt() == 3) {
                return result(false, "没有权限", null);
            }
            JsonObject n = new JsonObject();
            n.addProperty("id", store.nextId("groupNotices"));
            n.addProperty("groupId", gId);
            n.addProperty("title", req.param("title"));
            n.addProperty("content", req.param("content"));
            n.addProperty("publisherId", req.user.get("id").getAsLong());
            n.addProperty("publisherName", me.get("memberName").getAsString());
            n.addProperty("createTime", System.currentTimeMillis());
            store.table("groupNotices").add(n);
            return result(true, "发布成功", n.get("id").getAsString());
        });
        // GroupNoticeDetailActivity: a manager deletes a notice
        b.route("im", "/gNotice/delete", req -> {
            JsonObject n = store.find("groupNotices", "id", req.param("noitceId"));
            JsonObject me = n == null || req.user == null ? null
                    : member(store, n.get("groupId").getAsLong(), req.user.get("id").getAsLong());
            boolean ok = me != null && me.get("role").getAsInt() != 3;
            if (ok) {
                store.table("groupNotices").remove(n);
            }
            return result(ok, ok ? "删除成功" : "删除失败", null);
        });
        // CourseListActivity: the courses of a group's class, searched by title and paged
        b.route("www", "/org/app/course/group/list", req -> {
            String search = req.params.getOrDefault("search", "");
            int start = req.intParam("start", 0);
            int limit = req.intParam("limit", 10);
            JsonArray list = new JsonArray();
            int n = 0;
            for (JsonElement e : store.table("groupClassCourses")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("classId").getAsString().equals(req.param("classId"))
                        && (search.isEmpty() || c.get("title").getAsString().contains(search))
                        && n++ >= start && list.size() < limit) {
                    list.add(c);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.add("data", data);
            return Backend.Response.json(r);
        });
        // ExaminationPaperListActivity: the papers of a group's class, searched by name and paged (other actions of
        // this path are the exams area's)
        b.route("www", "/exam/appExamPaper.do", req -> {
            if (!"getExampaperByClass".equals(req.param("action"))) {
                return null;
            }
            String search = req.params.getOrDefault("examPaperName", "");
            int start = req.intParam("start", 0);
            int limit = req.intParam("limit", 10);
            JsonArray list = new JsonArray();
            int n = 0;
            for (JsonElement e : store.table("groupClassPapers")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject p = store.find("examPapers", "id", c.get("paperId").getAsInt());
                if (c.get("classId").getAsString().equals(req.param("classId")) && p != null
                        && (search.isEmpty() || p.get("name").getAsString().contains(search))
                        && n++ >= start && list.size() < limit) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", p.get("id").getAsString());
                    item.addProperty("name", p.get("name").getAsString());
                    item.addProperty("photourl", "");
                    item.add("isExercise", c.get("isExercise"));
                    list.add(item);
                }
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            JsonObject r = new JsonObject();
            r.addProperty("success", req.user != null);
            r.add("result", result);
            return Backend.Response.json(r);
        });
        // ReleaseHomeworkActivity: a manager saves (status 1) or publishes (status 2) a group's homework
        b.route("im", "/work/saveOrPostNotice", req -> {
            long gId = Long.parseLong(req.param("gId"));
            JsonObject me = req.user == null ? null : member(store, gId, req.user.get("id").getAsLong());
            if (me == null || me.get("role").getAsInt() == 3) {
                return result(false, "没有权限", null);
            }
            JsonObject w = req.param("workId") == null ? null : store.find("groupWorks", "id", req.param("workId"));
            if (w == null) {
                w = new JsonObject();
                w.addProperty("id", store.nextId("groupWorks"));
                w.addProperty("groupId", gId);
                w.addProperty("publisherId", req.user.get("id").getAsLong());
                w.addProperty("createTime", System.currentTimeMillis());
                store.table("groupWorks").add(w);
            }
            w.addProperty("title", req.param("title"));
            w.addProperty("content", req.param("content"));
            w.addProperty("status", req.intParam("status", 1));
            w.addProperty("publishTime", Long.parseLong(req.params.getOrDefault("publishTime", "0")));
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.addProperty("workId", w.get("id").getAsInt());
            return Backend.Response.json(r);
        });
        // ReleaseHomeworkActivity, HomeworkDetailsActivity: one homework
        b.route("im", "/work/workDetail", req -> {
            JsonObject w = store.find("groupWorks", "id", req.param("workId"));
            JsonObject r = new JsonObject();
            r.addProperty("success", w != null);
            r.addProperty("message", w != null ? "" : "作业不存在");
            r.add("work", w);
            return Backend.Response.json(r);
        });
        // ManageWorkListActivity: a group's homework, newest first; 3 when submitted answers wait for a comment
        b.route("im", "/work/listGroupWork", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject w : works(store, Long.parseLong(req.param("gId")), false)) {
                JsonObject item = w.deepCopy();
                for (JsonElement e : store.table("groupWorkAnswers")) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.get("workId").getAsInt() == w.get("id").getAsInt() && a.get("status").getAsInt() == 2) {
                        item.addProperty("status", 3);
                    }
                }
                list.add(item);
            }
            return list(list);
        });
        // StudentWorkListActivity: the published homework with the user's state: 2 to do, 1 to be checked, 4 commented
        b.route("im", "/workAnswer/pullGroupWork", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject w : works(store, Long.parseLong(req.param("gId")), true)) {
                JsonObject a = answer(store, w.get("id").getAsInt(), req.user.get("id").getAsLong());
                int state = a == null ? 1 : a.get("status").getAsInt();
                JsonObject item = new JsonObject();
                item.addProperty("workId", w.get("id").getAsInt());
                item.addProperty("title", w.get("title").getAsString());
                item.addProperty("createTime", w.get("createTime").getAsLong());
                item.addProperty("status", state == 1 ? 2 : state == 2 ? 1 : 4);
                list.add(item);
            }
            return list(list);
        });
        // HomeworkDetailsActivity: a member's answer to a homework
        b.route("im", "/workAnswer/listWorkAnswer", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.add("answer", answer(store, req.intParam("workId", 0), Long.parseLong(req.param("accountId"))));
            return Backend.Response.json(r);
        });
        // HomeworkDetailsActivity: the user saves (1) or submits (2) an answer
        b.route("im", "/workAnswer/saveOrPostAnswer", req -> {
            int workId = req.intParam("workId", 0);
            JsonObject a = req.user == null ? null : answer(store, workId, req.user.get("id").getAsLong());
            if (req.user == null || store.find("groupWorks", "id", workId) == null || a != null && a.get("status").getAsInt() > 1) {
                return result(false, "提交失败", null);
            }
            if (a == null) {
                a = new JsonObject();
                a.addProperty("id", store.nextId("groupWorkAnswers"));
                a.addProperty("workId", workId);
                a.addProperty("accountId", req.user.get("id").getAsLong());
                store.table("groupWorkAnswers").add(a);
            }
            a.addProperty("content", req.param("content"));
            a.addProperty("status", req.intParam("status", 1));
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.addProperty("answerId", a.get("id").getAsInt());
            return Backend.Response.json(r);
        });
        // StudentFinishWorkActivity: the members' states: 2 not submitted, 3 to comment, 4 commented
        b.route("im", "/work/workAnswerList", req -> {
            JsonArray list = new JsonArray();
            int workId = req.intParam("workId", 0);
            for (JsonElement e : store.table("groupMembers")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("groupId").getAsString().equals(req.param("gId")) && m.get("role").getAsInt() >= 3) {
                    JsonObject a = answer(store, workId, m.get("accountId").getAsLong());
                    int state = a == null ? 1 : a.get("status").getAsInt();
                    JsonObject item = new JsonObject();
                    item.addProperty("accountId", m.get("accountId").getAsLong());
                    item.addProperty("answerId", a == null ? 0 : a.get("id").getAsInt());
                    item.addProperty("answerName", m.get("memberName").getAsString());
                    item.addProperty("iconUrl", "");
                    item.addProperty("status", state + 1);
                    item.addProperty("remind", reminded(store, workId, m.get("accountId").getAsLong()));
                    list.add(item);
                }
            }
            return list(list);
        });
        // StudentFinishWorkActivity: a manager reminds the members that have not submitted a homework
        b.route("im", "/workAnswer/remind", req -> {
            int workId = req.intParam("workId", 0);
            boolean ok = req.user != null && store.find("groupWorks", "id", workId) != null;
            for (String id : ok ? req.param("accountIds").split(",") : new String[0]) {
                if (!reminded(store, workId, Long.parseLong(id))) {
                    JsonObject rm = new JsonObject();
                    rm.addProperty("workId", workId);
                    rm.addProperty("accountId", Long.parseLong(id));
                    store.table("groupWorkReminds").add(rm);
                }
            }
            return result(ok, ok ? "提醒成功" : "提醒失败", null);
        });
        // HomeworkDetailsActivity: a manager comments a submitted answer
        b.route("im", "/work/approvalWork", req -> {
            JsonObject a = store.find("groupWorkAnswers", "id", req.param("answerId"));
            boolean ok = a != null && a.get("status").getAsInt() == 2 && req.user != null;
            if (ok) {
                a.addProperty("status", 3);
                a.addProperty("comment", req.param("comment"));
            }
            return result(ok, ok ? "批阅成功" : "批阅失败", null);
        });
        // JoinRoomService: how many messages of a group wait for the user (kept while the user was away), the last one
        b.route("im", "/msg/messageCountAndInfo", req -> {
            List<JsonObject> waiting = offline(store, req);
            JsonObject notice = new JsonObject();
            notice.addProperty("rcvId", req.param("gId"));
            notice.addProperty("messageCount", waiting.size());
            if (!waiting.isEmpty()) {
                notice.addProperty("message", waiting.get(waiting.size() - 1).get("body").getAsString());
            }
            JsonObject r = new JsonObject();
            r.addProperty("success", req.user != null);
            r.add("message_notice", notice);
            return Backend.Response.json(r);
        });
        // JoinRoomService: the waiting messages of a group, oldest first; handed out once
        b.route("im", "/msg/groupOfflineMessage", req -> {
            List<JsonObject> waiting = offline(store, req);
            JsonArray list = new JsonArray();
            int start = req.intParam("start", 0);
            for (int i = start; i < waiting.size() && list.size() < req.intParam("limit", 10); i++) {
                JsonObject m = waiting.get(i);
                JsonObject time = new JsonObject();
                time.addProperty("time", m.get("time").getAsLong());
                JsonObject item = new JsonObject();
                item.addProperty("body", m.get("body").getAsString());
                item.addProperty("rcvId", req.param("gId"));
                item.add("time", time);
                list.add(item);
                store.table("groupOfflineMsgs").remove(m);
            }
            JsonObject group = new JsonObject();
            group.add("list", list);
            JsonObject r = new JsonObject();
            r.addProperty("success", req.user != null);
            r.add("message_group", group);
            return Backend.Response.json(r);
        });
        // JoinRoomService: the members who wrote to the user while away
        b.route("im", "/msg/offlineNumAndList", req -> {
            JsonArray list = new JsonArray();
            List<String> senders = new ArrayList<String>();
            for (JsonElement e : store.table("personalOfflineMsgs")) {
                String from = e.getAsJsonObject().get("from").getAsString();
                if (req.user != null && e.getAsJsonObject().get("to").getAsLong() == req.user.get("id").getAsLong()
                        && !senders.contains(from)) {
                    senders.add(from);
                    JsonObject item = new JsonObject();
                    item.addProperty("senderId", from);
                    list.add(item);
                }
            }
            JsonObject dto = new JsonObject();
            dto.add("list", list);
            JsonObject r = new JsonObject();
            r.addProperty("success", req.user != null);
            r.add("dto", dto);
            return Backend.Response.json(r);
        });
        // JoinRoomService: what one member wrote to the user while away, oldest first; handed out once
        b.route("im", "/msg/offlineMessage", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.table("personalOfflineMsgs").deepCopy()) {
                JsonObject m = e.getAsJsonObject();
                if (req.user != null && m.get("from").getAsString().equals(req.param("senderId"))
                        && m.get("to").getAsLong() == req.user.get("id").getAsLong()) {
                    JsonObject time = new JsonObject();
                    time.addProperty("time", m.get("time").getAsLong());
                    JsonObject item = new JsonObject();
                    item.addProperty("body", m.get("body").getAsString());
                    item.addProperty("senderId", m.get("from").getAsString());
                    item.add("time", time);
                    list.add(item);
                    store.table("personalOfflineMsgs").remove(m);
                }
            }
            JsonObject dto = new JsonObject();
            dto.add("list", list);
            JsonObject r = new JsonObject();
            r.addProperty("success", req.user != null);
            r.add("dto", dto);
            return Backend.Response.json(r);
        });
        // UploadUtil (chat pictures and voice, homework): the upload server the IM address names; the file's part of a
        // multipart body is kept and served back under /files/
        b.route("127", "/upload", req -> {
            String body = new String(req.body, StandardCharsets.ISO_8859_1);
            int start = body.indexOf("\r\n\r\n") + 4;
            int end = body.lastIndexOf("\r\n--");
            String name = req.param("user");
            if (start < 4 || end < start || name == null) {
                return result(false, "上传失败", null);
            }
            JsonObject f = new JsonObject();
            f.addProperty("name", name);
            f.addProperty("data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(req.body, start, end)));
            store.table("groupFiles").add(f);
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.addProperty("file_path", "http://127.0.0.1:" + b.port() + "/files/" + name);
            return Backend.Response.json(r);
        });
        b.route("127", "/files/", req -> {
            JsonObject f = store.find("groupFiles", "name", req.path.substring("/files/".length()));
            if (f == null) {
                return null;
            }
            Backend.Response r = new Backend.Response();
            r.type = "application/octet-stream";
            r.body = Base64.getDecoder().decode(f.get("data").getAsString());
            return r;
        });
    }

    /** A group's homework, newest first; only the published ones when published is set. */
    static List<JsonObject> works(Store store, long gId, boolean published) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("groupWorks")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("groupId").getAsLong() == gId && (!published || w.get("status").getAsInt() == 2
                    && w.get("publishTime").getAsLong() <= System.currentTimeMillis())) {
                r.add(0, w);
            }
        }
        return r;
    }

    static JsonObject answer(Store store, int workId, long accountId) {
        for (JsonElement e : store.table("groupWorkAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("workId").getAsInt() == workId && a.get("accountId").getAsLong() == accountId) {
                return a;
            }
        }
        return null;
    }

    static boolean reminded(Store store, int workId, long accountId) {
        for (JsonElement e : store.table("groupWorkReminds")) {
            JsonObject rm = e.getAsJsonObject();
            if (rm.get("workId").getAsInt() == workId && rm.get("accountId").getAsLong() == accountId) {
                return true;
            }
        }
        return false;
    }

    static Backend.Response list(JsonArray list) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.add("list", list);
        return Backend.Response.json(r);
    }

    /** The messages of the request's group kept for the user: {groupId, to, body, time}. */
    static List<JsonObject> offline(Store store, Backend.Request req) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("groupOfflineMsgs")) {
            JsonObject m = e.getAsJsonObject();
            if (req.user != null && m.get("groupId").getAsString().equals(req.param("gId"))
                    && m.get("to").getAsLong() == req.user.get("id").getAsLong()) {
                r.add(m);
            }
        }
        return r;
    }

    static Backend.Response result(boolean success, String message, String id) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        if (id != null) {
            r.addProperty("id", id);
        }
        return Backend.Response.json(r);
    }

    static JsonObject member(Store store, long groupId, long accountId) {
        for (JsonElement e : store.table("groupMembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("groupId").getAsLong() == groupId && m.get("accountId").getAsLong() == accountId) {
                return m;
            }
        }
        return null;
    }
}

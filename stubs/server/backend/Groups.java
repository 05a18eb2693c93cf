/*
 * The groups endpoints of the backend stand-in (see Backend): study groups, members and roles, notices, the
 * courses and papers of a group's class, homework, offline messages, and the chat server's address (the relay).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

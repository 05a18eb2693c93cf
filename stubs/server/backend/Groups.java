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

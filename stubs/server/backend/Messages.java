/*
 * The messages endpoints of the backend stand-in (see Backend): the message centre's notices and system messages,
 * private letters between users, the customer-service desk (its chat itself runs over the Relay, kind CS) and the
 * pushes with their targets (polled by the JPush stand-in).
 * Tables: "notices" {id, accountId, eventType, childEventType, eventId, eventInfo, time, urlForApp, read},
 * "letters" {id, title, from, to, posttime, items[{from, content, posttime}], unread[ids], deleted[ids]},
 * "csParties" {id, name, photoUrl, role} (the service desk's schools and staff), "csMessages" {id, sender,
 * receiver, orgId, createTime, body, read}, "pushes" {id, type, title, alert, message, extras{..}, alias, tags[..]},
 * the users' interest tags in "accountProfiles" {userId, tags[..]}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Messages {

    static void register(final Backend b) {
        final Store store = b.store;

        // ---- message centre: notices by type, system messages ----
        // getCommunicationList: the newest notice and the unread count of each type, and the unread letters
        b.route("www", "/ajax/sns/notificationTips/getNTipsStatisticInfo", req -> {
            if (req.user == null) {
                return fail("请先登录");
            }
            int me = req.user.get("id").getAsInt();
            JsonArray list = new JsonArray();
            JsonObject byType = new JsonObject();
            for (JsonObject n : mine(store, "notices", me)) {
                String type = n.get("eventType").getAsString();
                JsonObject row = byType.getAsJsonObject(type);
                if (row == null) {
                    row = notice(n);
                    row.addProperty("unReadCount", 0);
                    byType.add(type, row);
                    list.add(row);
                } else if (n.get("time").getAsLong() > row.getAsJsonObject("eventTime").get("time").getAsLong()) {
                    int unread = row.get("unReadCount").getAsInt();
                    for (java.util.Map.Entry<String, JsonElement> e : notice(n).entrySet()) {
                        row.add(e.getKey(), e.getValue());
                    }
                    row.addProperty("unReadCount", unread);
                }
                if (!n.get("read").getAsBoolean()) {
                    row.addProperty("unReadCount", row.get("unReadCount").getAsInt() + 1);
                }
            }
            int unreadLetters = 0;
            for (JsonElement e : store.table("letters")) {
                if (visible(e.getAsJsonObject(), me, true) && has(e.getAsJsonObject().getAsJsonArray("unread"), me)) {
                    unreadLetters++;
                }
            }
            JsonObject r = ok();
            r.addProperty("unReadMessageCount", unreadLetters);
            r.add("result", wrap(list));
            return Backend.Response.json(r);
        });
        // getCommunicationByType(type, start, limit): one type's notices, newest first; listing them reads them
        b.route("www", "/ajax/sns/notificationTips/getNotificationTipsByCondition", req -> {
            if (req.user == null) {
                JsonObject r = new JsonObject();
                r.addProperty("isSuccess", false);
                r.addProperty("message", "请先登录");
                return Backend.Response.json(r);
            }
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject n : mine(store, "notices", req.user.get("id").getAsInt())) {
                if (n.get("eventType").getAsString().equals(req.param("eventType"))) {
                    all.add(n);
                }
            }
            // pages from the newest; each page oldest first, as the screen shows the newest at the bottom
            all.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
            JsonArray list = new JsonArray();
            List<JsonObject> page = new ArrayList<JsonObject>(page(all, req.intParam("start", 0), req.intParam("limit", 12)));
            java.util.Collections.reverse(page);
            for (JsonObject n : page) {
                list.add(notice(n));
                n.addProperty("read", true);
            }
            JsonObject r = new JsonObject();
            r.addProperty("isSuccess", true);
            r.addProperty("totalCount", all.size());
            r.add("result", wrap(list));
            return Backend.Response.json(r);
        });
        // getDeleteSystemMessageUrl + ids (comma separated)
        b.route("www", "/ajax/sns/notificationTips/batchDeleteNotificationTips", req -> {
            if (req.user == null) {
                return fail("请先登录");
            }
            int me = req.user.get("id").getAsInt();
            List<String> ids = Arrays.asList(req.params.getOrDefault("deleteIds", "").split(","));
            boolean any = false;
            JsonArray notices = store.table("notices");
            for (int i = notices.size() - 1; i >= 0; i--) {
                JsonObject n = notices.get(i).getAsJsonObject();
                if (n.get("accountId").getAsInt() == me && ids.contains(n.get("id").getAsString())) {
                    notices.remove(i);
                    any = true;
                }
            }
            return Backend.Response.json(any ? ok() : fail("消息不存在"));
        });

        // ---- private letters ----
        // getPrivateLetterUrl(inbox|outbox, start, limit)
        b.route("www", "/ajax/account/mr/inbox", req -> letters(store, req, true));
        b.route("www", "/ajax/account/mr/outbox", req -> letters(store, req, false));
        // getLetterDetailUrl + id: the letter with its items; reading it reads it
        b.route("www", "/ajax/account/mr/view", req -> {
            JsonObject l = req.user == null ? null : store.find("letters", "id", req.param("messageid"));
            int me = req.user == null ? 0 : req.user.get("id").getAsInt();
            if (l == null || !(visible(l, me, true) || visible(l, me, false))) {
                return fail("私信不存在");
            }
            remove(l.getAsJsonArray("unread"), me);
            JsonObject m = new JsonObject();
            m.addProperty("id", l.get("id").getAsInt());
            m.addProperty("title", l.get("title").getAsString());
            m.add("sender", account(store, l.get("from").getAsInt()));
            m.add("receiver", account(store, l.get("to").getAsInt()));
            JsonArray items = new JsonArray();
            for (JsonElement e : l.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("content", it.get("content").getAsString());
                o.addProperty("posttime", it.get("posttime").getAsLong());
                o.addProperty("screenName", name(store, it.get("from").getAsInt()));
                items.add(o);
            }
            m.add("items", wrap(items));
            JsonObject r = ok();
            r.add("message", m);
            return Backend.Response.json(r);
        });
        // getSendNewLetterUrl("send"): username, subject, msg
        b.route("www", "/ajax/account/mr/send", req -> {
            String msg = req.params.getOrDefault("msg", "").trim();
            JsonObject to = store.find("users", "username", req.params.getOrDefault("username", "").trim());
            if (req.user == null) {
                return fail("请先登录");
            } else if (to == null) {
                return fail("收信人不存在");
            } else if (msg.isEmpty()) {
                return fail("内容不能为空");
            }
            long now = System.currentTimeMillis();
            JsonObject l = new JsonObject();
            l.addProperty("id", store.nextId("letters"));
            l.addProperty("title", req.params.getOrDefault("subject", "").trim());
            l.addProperty("from", req.user.get("id").getAsInt());
            l.addProperty("to", to.get("id").getAsInt());
            l.addProperty("posttime", now);
            l.add("items", new JsonArray());
            l.getAsJsonArray("items").add(item(req.user.get("id").getAsInt(), msg, now));
            JsonArray unread = new JsonArray();
            unread.add(to.get("id").getAsInt());
            l.add("unread", unread);
            l.add("deleted", new JsonArray());
            store.table("letters").add(l);
            return Backend.Response.json(ok());
        });
        // getSendNewLetterUrl("reply"): messageid, msg; the other party gets it unread
        b.route("www", "/ajax/account/mr/reply", req -> {
            JsonObject l = req.user == null ? null : store.find("letters", "id", req.param("messageid"));
            int me = req.user == null ? 0 : req.user.get("id").getAsInt();
            String msg = req.params.getOrDefault("msg", "").trim();
            if (l == null || !(visible(l, me, true) || visible(l, me, false))) {
                return fail("私信不存在");
            } else if (msg.isEmpty()) {
                return fail("内容不能为空");
            }
            long now = System.currentTimeMillis();
            l.getAsJsonArray("items").add(item(me, msg, now));
            l.addProperty("posttime", now);
            int other = l.get("from").getAsInt() == me ? l.get("to").getAsInt() : l.get("from").getAsInt();
            remove(l.getAsJsonArray("unread"), other);
            l.getAsJsonArray("unread").add(other);
            remove(l.getAsJsonArray("deleted"), other);
            return Backend.Response.json(ok());
        });
        // getDeleteLetterUrl(id, in|out): gone from that box of this user only
        b.route("www", "/ajax/account/mr/delete", req -> {
            JsonObject l = req.user == null ? null : store.find("letters", "id", req.param("messageid"));
            int me = req.user == null ? 0 : req.user.get("id").getAsInt();
            if (l == null || !(visible(l, me, true) || visible(l, me, false))) {
                return fail("私信不存在");
            }
            l.getAsJsonArray("deleted").add(me);
            return Backend.Response.json(ok());
        });

        // ---- customer service desk ----
        // getOnlineConsultingListUrl: the relay's address and the user's conversations with their last messages
        b.route("im", "/cs/ajax/index", req -> {
            if (req.user == null) {
                return fail("请先登录");
            }
            int me = req.user.get("id").getAsInt();
            List<JsonObject> accounts = new ArrayList<JsonObject>();
            for (JsonElement e : store.table("csParties")) {
                JsonObject p = e.getAsJsonObject();
                List<JsonObject> msgs = csMessages(b, me, p.get("id").getAsLong(), Long.MAX_VALUE);
                if (msgs.isEmpty()) {
                    continue;
                }
                int unread = 0;
                for (JsonObject m : msgs) {
                    unread += m.get("receiver").getAsInt() == me && !m.get("read").getAsBoolean() ? 1 : 0;
                }
                JsonObject a = new JsonObject();
                a.addProperty("id", p.get("id").getAsLong());
                a.addProperty("name", p.get("name").getAsString());
                a.addProperty("photoUrl", p.get("photoUrl").getAsString());
                a.addProperty("role", p.get("role").getAsInt());
                a.addProperty("online", true);
                a.addProperty("chattingHistoryTime", msgs.get(msgs.size() - 1).get("createTime").getAsLong());
                a.addProperty("offlineMessageNum", unread);
                JsonArray recent = new JsonArray();
                for (JsonObject m : msgs.subList(Math.max(0, msgs.size() - 10), msgs.size())) {
                    recent.add(csMessage(m));
                }
                a.add("recentMessage", recent);
                accounts.add(a);
            }
            // the latest conversation first, with its last ten messages; the others with their last one
            // (the app loads their history when they are opened)
            accounts.sort((x, y) -> Long.compare(y.get("chattingHistoryTime").getAsLong(), x.get("chattingHistoryTime").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject a : accounts) {
                JsonArray recent = a.getAsJsonArray("recentMessage");
                while (list.size() > 0 && recent.size() > 1) {
                    recent.remove(0);
                }
                list.add(a);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isCustomService", false);
            data.addProperty("orgId", 0);
            data.addProperty("customserviceIp", "127.0.0.1");
            data.addProperty("customservicePort", String.valueOf(b.relay.port()));
            data.add("accountList", list);
            JsonObject r = ok();
            r.add("data", data);
            return Backend.Response.json(r);
        });
        // getCustomServiceChatHistoryUrl: role, flag (older than this ts), limit, orgId[, staffId]
        b.route("im", "/ajax/message/list", req -> {
            if (req.user == null) {
                return fail("请先登录");
            }
            long party = Long.parseLong(req.params.containsKey("staffId") ? req.param("staffId") : req.param("orgId"));
            long flag = Long.parseLong(req.params.getOrDefault("flag", "0"));
            List<JsonObject> msgs = csMessages(b, req.user.get("id").getAsInt(), party, flag > 0 ? flag : Long.MAX_VALUE);
            JsonArray list = new JsonArray();
            for (JsonObject m : msgs.subList(Math.max(0, msgs.size() - req.intParam("limit", 10)), msgs.size())) {
                list.add(csMessage(m));
            }
            JsonObject data = new JsonObject();
            data.add("messageList", list);
            JsonObject r = ok();
            r.add("data", data);
            return Backend.Response.json(r);
        });
        // getUserInfoById: newerId
        b.route("im", "/ajax/account/info", req -> {
            JsonObject u = store.find("users", "id", req.param("newerId"));
            JsonObject p = store.find("csParties", "id", req.param("newerId"));
            if (u == null && p == null) {
                return fail("用户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("username", u != null ? name(store, u.get("id").getAsInt()) : p.get("name").getAsString());
            data.addProperty("photourl", str(u != null ? u : p, "photoUrl"));
            JsonObject r = ok();
            r.add("data", data);
            return Backend.Response.json(r);
        });
        // getUpdateMsgReadStateUrl: updateLocations [{flag, oId, rId}]: messages from rId up to flag are read
        b.route("im", "/ajax/messageStatus/updates", req -> {
            if (req.user == null) {
                return fail("请先登录");
            }
            int me = req.user.get("id").getAsInt();
            for (JsonElement e : JsonParser.parseString(req.params.getOrDefault("updateLocations", "[]")).getAsJsonArray()) {
                JsonObject at = e.getAsJsonObject();
                long party = at.get("rId").getAsLong();
                long flag = at.get("flag").getAsLong();
                for (JsonObject m : csMessages(b, me, party, Long.MAX_VALUE)) {
                    if (m.get("receiver").getAsInt() == me && ts(m) <= flag) {
                        m.addProperty("read", true);
                    }
                }
            }
            return Backend.Response.json(ok());
        });

        // ---- pushes ----
        // the JPush stand-in's poll: the pushes after "since" whose alias or one of whose tags matches
        b.route("push", "/jpush/poll", req -> {
            String alias = req.params.getOrDefault("alias", "");
            List<String> tags = Arrays.asList(req.params.getOrDefault("tags", "").split(","));
            long since = Long.parseLong(req.params.getOrDefault("since", "0"));
            JsonArray pushes = new JsonArray();
            for (JsonElement e : store.table("pushes")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("id").getAsLong() > since && targets(p, alias, tags)) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "type", "title", "alert", "message", "extras"}) {
                        if (p.has(k)) {
                            o.add(k, p.get(k));
                        }
                    }
                    pushes.add(o);
                }
            }
            JsonObject r = new JsonObject();
            r.add("pushes", pushes);
            return Backend.Response.json(r);
        });
        // getPushList (startTime, endTime, limit: the newest pushes to the user sent before endTime) and
        // checkNewPush (lastTime: is one newer?); sendTime "yyyy-MM-dd HH:mm:ss" sorts as text
        b.route("mobile", "/appPush.do", req -> {
            if (req.user == null) {
                return fail("请先登录");
            }
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonElement e : store.table("pushes")) {
                JsonObject p = e.getAsJsonObject();
                if (p.has("extras") && "push_message_notify".equals(str(p.getAsJsonObject("extras"), "type"))
                        && targets(p, req.user.get("id").getAsString(), userTags(store, req.user))) {
                    mine.add(p);
                }
            }
            mine.sort((x, y) -> sendTime(y).compareTo(sendTime(x)));
            JsonObject r = ok();
            if ("checkNewPush".equals(req.param("action"))) {
                String last = given(req.param("lastTime"));
                r.addProperty("haveNew", !mine.isEmpty() && (last.isEmpty() || sendTime(mine.get(0)).compareTo(last) > 0));
                return Backend.Response.json(r);
            }
            String start = given(req.param("startTime"));
            String end = given(req.param("endTime"));
            List<JsonObject> picked = new ArrayList<JsonObject>();
            for (JsonObject p : mine) {
                if ((end.isEmpty() || sendTime(p).compareTo(end) < 0) && (start.isEmpty() || sendTime(p).compareTo(start) >= 0)) {
                    picked.add(p);
                }
            }
            String limit = given(req.param("limit"));
            JsonArray list = new JsonArray();
            for (JsonObject p : page(picked, 0, limit.isEmpty() ? 10 : Integer.parseInt(limit))) {
                JsonObject extras = p.getAsJsonObject("extras");
                JsonObject o = new JsonObject();
                o.addProperty("id", str(extras, "pushId"));
                o.addProperty("title", str(p, "title"));
                o.addProperty("detail", str(p, "alert"));
                for (String k : new String[]{"linkType", "linkUrl", "linkItemType", "linkItemId", "sendTime"}) {
                    o.addProperty(k, str(extras, k));
                }
                list.add(o);
            }
            r.addProperty("totalCount", picked.size());
            r.add("list", wrap(list));
            return Backend.Response.json(r);
        });
        // getIncreaseClickCnt: pushId
        b.route("www", "/ajax/appPush/increaseClickCnt", req -> {
            JsonObject p = store.find("pushes", "id", req.param("pushId"));
            if (p == null) {
                return fail("推送不存在");
            }
            p.addProperty("clickCnt", (p.has("clickCnt") ? p.get("clickCnt").getAsInt() : 0) + 1);
            return Backend.Response.json(ok());
        });
    }

    // ---- letters ----

    private static Backend.Response letters(Store store, Backend.Request req, boolean inbox) {
        if (req.user == null) {
            return fail("请先登录");
        }
        int me = req.user.get("id").getAsInt();
        List<JsonObject> all = new ArrayList<JsonObject>();
        int unread = 0;
        for (JsonElement e : store.table("letters")) {
            JsonObject l = e.getAsJsonObject();
            if (visible(l, me, inbox)) {
                all.add(l);
                unread += has(l.getAsJsonArray("unread"), me) ? 1 : 0;
            }
        }
        all.sort((x, y) -> Long.compare(y.get("posttime").getAsLong(), x.get("posttime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject l : page(all, req.intParam("start", 0), req.intParam("limit", 12))) {
            JsonArray items = l.getAsJsonArray("items");
            int other = inbox ? l.get("from").getAsInt() : l.get("to").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", l.get("id").getAsInt());
            o.addProperty("title", l.get("title").getAsString());
            o.addProperty("accountName", name(store, other));
            o.addProperty("status", has(l.getAsJsonArray("unread"), me) ? "unread" : "read");
            o.addProperty("photoUrl", str(store.find("users", "id", other), "photoUrl"));
            o.addProperty("info", items.get(items.size() - 1).getAsJsonObject().get("content").getAsString());
            o.addProperty("posttime", l.get("posttime").getAsLong());
            list.add(o);
        }
        JsonObject r = ok();
        r.addProperty("totalCount", all.size());
        r.addProperty("unreadMessageCount", inbox ? unread : 0);
        r.add("result", wrap(list));
        return Backend.Response.json(r);
    }

    /** A letter is in the inbox of its receiver and the outbox of its sender, until that one deletes it. */
    private static boolean visible(JsonObject l, int me, boolean inbox) {
        return l.get(inbox ? "to" : "from").getAsInt() == me && !has(l.getAsJsonArray("deleted"), me);
    }

    private static JsonObject item(int from, String content, long time) {
        JsonObject it = new JsonObject();
        it.addProperty("from", from);
        it.addProperty("content", content);
        it.addProperty("posttime", time);
        return it;
    }

    private static JsonObject account(Store store, int id) {
        JsonObject a = new JsonObject();
        a.addProperty("username", name(store, id));
        return a;
    }

    // ---- customer service ----

    /**
     * The messages between the user and a party older than the time stamp, oldest first: those of the store and
     * those the user's app sent over the relay.
     */
    private static List<JsonObject> csMessages(Backend b, int me, long party, long before) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (JsonElement e : b.store.table("csMessages")) {
            all.add(e);
        }
        for (Relay.Packet p : b.relay.sent(Relay.CS)) {
            JsonObject m = new JsonObject();
            m.addProperty("sender", p.from);
            m.addProperty("receiver", p.room);
            m.addProperty("orgId", party);
            m.addProperty("createTime", JsonParser.parseString(p.body).getAsJsonObject().get("ts").getAsLong());
            m.addProperty("body", p.body);
            m.addProperty("read", true);
            all.add(m);
        }
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonElement e : all) {
            JsonObject m = e.getAsJsonObject();
            long s = m.get("sender").getAsLong();
            long t = m.get("receiver").getAsLong();
            if ((s == me && t == party || s == party && t == me) && ts(m) < before) {
                r.add(m);
            }
        }
        r.sort((x, y) -> Long.compare(ts(x), ts(y)));
        return r;
    }

    private static long ts(JsonObject m) {
        return JsonParser.parseString(m.get("body").getAsString()).getAsJsonObject().get("ts").getAsLong();
    }

    private static JsonObject csMessage(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"sender", "receiver", "orgId", "createTime", "body"}) {
            o.add(k, m.get(k));
        }
        return o;
    }

    // ---- pushes ----

    private static boolean targets(JsonObject p, String alias, List<String> tags) {
        if (p.has("alias") && !alias.isEmpty() && p.get("alias").getAsString().equals(alias)) {
            return true;
        }
        if (p.has("tags")) {
            for (JsonElement t : p.getAsJsonArray("tags")) {
                if (tags.contains(t.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The tags the app sets for the user: the interest tags and push_message_notify. */
    private static List<String> userTags(Store store, JsonObject user) {
        List<String> tags = new ArrayList<String>();
        tags.add("push_message_notify");
        JsonObject t = store.find("accountProfiles", "userId", user.get("id").getAsInt());
        if (t != null) {
            for (JsonElement e : t.getAsJsonArray("tags")) {
                tags.add(e.getAsString());
            }
        }
        return tags;
    }

    private static String sendTime(JsonObject push) {
        return str(push.getAsJsonObject("extras"), "sendTime");
    }

    /** A form value the app may send as the text "null". */
    private static String given(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    // ---- shared ----

    private static List<JsonObject> mine(Store store, String table, int me) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonElement e : store.table(table)) {
            if (e.getAsJsonObject().get("accountId").getAsInt() == me) {
                r.add(e.getAsJsonObject());
            }
        }
        return r;
    }

    private static JsonObject notice(JsonObject n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.get("id").getAsInt());
        o.addProperty("eventType", n.get("eventType").getAsString());
        o.addProperty("childEventType", str(n, "childEventType"));
        o.addProperty("eventId", n.has("eventId") ? n.get("eventId").getAsLong() : 0);
        o.addProperty("eventInfo", str(n, "eventInfo"));
        o.addProperty("isUsed", n.get("read").getAsBoolean());
        o.addProperty("urlForApp", str(n, "urlForApp"));
        JsonObject time = new JsonObject();
        time.addProperty("time", n.get("time").getAsLong());
        o.add("eventTime", time);
        return o;
    }

    private static <T> List<T> page(List<T> all, int start, int limit) {
        int from = Math.min(Math.max(0, start), all.size());
        return all.subList(from, Math.min(all.size(), from + Math.max(0, limit)));
    }

    private static boolean has(JsonArray a, int id) {
        for (JsonElement e : a) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray a, int id) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).getAsInt() == id) {
                a.remove(i);
            }
        }
    }

    private static String name(Store store, int id) {
        JsonObject u = store.find("users", "id", id);
        String s = str(u, "screenName");
        return s.isEmpty() ? str(u, "username") : s;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject wrap(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    private static Backend.Response fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("message", message);
        return Backend.Response.json(r);
    }
}

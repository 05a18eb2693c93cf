/*
 * The live endpoints of the backend stand-in (see Backend): live course lists and details with their class times
 * (times relative to now: "start" and "end" in minutes from now), sign-up with the optional password, the live
 * and document server addresses (the relay of this machine), gifts to the teacher and the account balance.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Live {

    static void register(final Backend b) {
        final Store store = b.store;
        // LiveCourseFragment: start, limit, type (all | unfinish | finished), organizationId
        b.route("live", "/ajax/live/app/list", req -> {
            String type = req.params.getOrDefault("type", "all");
            JsonArray all = new JsonArray();
            boolean unfinish = false;
            boolean finished = false;
            for (JsonElement e : store.table("liveCourses")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject t = currentClassTime(c);
                boolean over = t == null;
                unfinish |= !over;
                finished |= over;
                if ("all".equals(type) || "unfinish".equals(type) != over) {
                    all.add(listItem(c, t));
                }
            }
            JsonArray page = new JsonArray();
            int start = req.intParam("start", 0);
            for (int i = start; i < Math.min(all.size(), start + req.intParam("limit", 12)); i++) {
                page.add(all.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("list", page);
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.addProperty("unfinish", unfinish);
            r.addProperty("finished", finished);
            r.add("data", data);
            return Backend.Response.json(r);
        });
        // AppContext.getCourseInfo for a live course: liveCourseId, username
        b.route("live", "/ajax/live/app/detail", req -> {
            JsonObject c = store.find("liveCourses", "id", req.param("liveCourseId"));
            JsonObject r = new JsonObject();
            r.addProperty("success", c != null);
            if (c == null) {
                r.addProperty("message", "课程不存在");
                return Backend.Response.json(r);
            }
            JsonObject t = currentClassTime(c);
            long uid = req.user == null ? 0 : req.user.get("id").getAsLong();
            r.addProperty("role", uid == c.get("teacherId").getAsLong() ? "teacher" : "student");
            r.addProperty("organizationId", c.get("organizationId").getAsLong());
            r.addProperty("organizationName", c.get("organizationName").getAsString());
            r.addProperty("classTimeId", t == null ? 0 : t.get("id").getAsInt());
            r.addProperty("domain", "");
            JsonObject dto = listItem(c, t);
            dto.addProperty("teacherName", c.get("teacherName").getAsString());
            dto.addProperty("courseTime", c.getAsJsonArray("classTimes").size() + "课时");
            // the detail's main price (the list's coursePrice is its struck-through one): no discount here
            dto.addProperty("originalCoursePrice", c.get("coursePrice").getAsDouble());
            dto.addProperty("operationState", operationState(store, c, t, req.user));
            dto.addProperty("canWatchCourse", t != null && isMember(store, c, req.user));
            r.add("liveCourseShowDTO", dto);
            JsonArray times = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("classTimes")) {
                JsonObject ct = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", ct.get("id").getAsInt());
                o.addProperty("title", ct.get("title").getAsString());
                o.addProperty("startTime", time(ct, "start", "yyyyMMddHHmm"));
                o.addProperty("endTime", time(ct, "end", "yyyyMMddHHmm"));
                o.addProperty("classTime", time(ct, "start", "MM-dd HH:mm"));
                o.addProperty("state", state(ct));
                times.add(o);
            }
            JsonObject list = new JsonObject();
            list.add("list", times);
            r.add("classTimeDtos", list);
            return Backend.Response.json(r);
        });
        // CourseDetailActivity.liveCourseSignUP: id, password (only for courses with one)
        b.route("www", "/liveCourse.do", req -> {
            JsonObject c = store.find("liveCourses", "id", req.param("id"));
            JsonObject r = new JsonObject();
            String pwd = c == null ? "" : c.get("password").getAsString();
            String message = req.user == null ? "请先登录" : c == null ? "课程不存在"
                    : !pwd.isEmpty() && !pwd.equals(req.param("password")) ? "密码错误"
                    : c.get("coursePrice").getAsDouble() > 0 && !isMember(store, c, req.user) ? "请先购买课程"
                    : c.getAsJsonArray("students").size() >= c.get("studentMaxNum").getAsInt() ? "人数已满" : null;
            r.addProperty("success", message == null);
            if (message != null) {
                r.addProperty("pwError", "密码错误".equals(message));
                r.addProperty("message", message);
            } else if (!isMember(store, c, req.user)) {
                c.getAsJsonArray("students").add(req.user.get("id").getAsLong());
            }
            return Backend.Response.json(r);
        });
        // PlayUtils.getCDNInfo: the class time must be on and the user signed up
        b.route("live", "/ajax/live/startLive", req -> {
            JsonObject c = null;
            JsonObject t = null;
            for (JsonElement e : store.table("liveCourses")) {
                for (JsonElement ct : e.getAsJsonObject().getAsJsonArray("classTimes")) {
                    if (ct.getAsJsonObject().get("id").getAsString().equals(req.param("classTimeId"))) {
                        c = e.getAsJsonObject();
                        t = ct.getAsJsonObject();
                    }
                }
            }
            JsonObject r = new JsonObject();
            String message = req.user == null ? "请先登录" : t == null ? "课时不存在"
                    : !isMember(store, c, req.user) ? "您还没有报名该课程"
                    : "over".equals(state(t)) ? "本节课已结束" : null;
            r.addProperty("success", message == null);
            if (message != null) {
                r.addProperty("message", message);
                return Backend.Response.json(r);
            }
            JsonObject dto = new JsonObject();
            dto.addProperty("quality", String.valueOf(c.get("quality").getAsInt()));
            dto.addProperty("sex", req.user.has("sex") ? req.user.get("sex").getAsString() : "male");
            r.add("liveCourseClientDTO", dto);
            return Backend.Response.json(r);
        });
        // the live room's server: the relay
        b.route("live", "/ajax/live/getLiveServer", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("port", b.relay.port());
            r.addProperty("idcList", "127.0.0.1");
            return Backend.Response.json(r);
        });
        // the documents' server: the relay serves their pages over HTTP
        b.route("live", "/ajax/live/getDocServer", req -> {
            JsonObject s = new JsonObject();
            s.addProperty("domain", "");
            s.addProperty("ip", "127.0.0.1");
            s.addProperty("port", String.valueOf(b.relay.port()));
            JsonArray list = new JsonArray();
            list.add(s);
            JsonObject address = new JsonObject();
            address.add("list", list);
            JsonObject r = new JsonObject();
            r.add("address", address);
            return Backend.Response.json(r);
        });
        b.route("live", "/ajax/liveReward/giftList", req -> {
            JsonObject result = new JsonObject();
            result.add("list", store.table("liveGifts"));
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.add("result", result);
            return Backend.Response.json(r);
        });
        // GiftUtil.getTeacherRewardAuthentication: id of the teacher
        b.route("live", "/ajax/liveReward/getTeacherRewardAuthentication", req -> {
            JsonObject t = store.find("liveTeachers", "id", req.param("id"));
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.addProperty("canReward", t != null && t.get("canReward").getAsBoolean());
            return Backend.Response.json(r);
        });
        // GiftUtil.sendGifts: id, classTimeId, count, receiverId; paid from the balance
        b.route("live", "/ajax/liveReward/presentGift", req -> {
            JsonObject g = store.find("liveGifts", "id", req.param("id"));
            JsonObject acct = req.user == null ? null : Pay.account(store, req.user);
            JsonObject t = store.find("liveTeachers", "id", req.param("receiverId"));
            int count = req.intParam("count", 0);
            double cost = g == null ? 0 : g.get("price").getAsDouble() * count;
            JsonObject r = new JsonObject();
            String message = acct == null ? "请先登录" : g == null || count <= 0 ? "礼物不存在"
                    : t == null || !t.get("canReward").getAsBoolean() ? "该老师不能接受打赏"
                    : cost > acct.get("balance").getAsDouble() ? "余额不足" : null;
            r.addProperty("success", message == null);
            if (message != null) {
                r.addProperty("message", message);
                return Backend.Response.json(r);
            }
            acct.addProperty("balance", acct.get("balance").getAsDouble() - cost);
            JsonObject rec = new JsonObject();
            rec.addProperty("id", store.nextId("liveGiftRecords"));
            rec.addProperty("giftId", g.get("id").getAsInt());
            rec.addProperty("count", count);
            rec.addProperty("classTimeId", req.intParam("classTimeId", 0));
            rec.addProperty("senderId", req.user.get("id").getAsLong());
            rec.addProperty("receiverId", t.get("id").getAsLong());
            store.table("liveGiftRecords").add(rec);
            r.addProperty("balance", acct.get("balance").getAsDouble());
            return Backend.Response.json(r);
        });
    }

    private static long millis(JsonObject classTime, String key) {
        return System.currentTimeMillis() + classTime.get(key).getAsLong() * 60000L;
    }

    private static String time(JsonObject classTime, String key, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINESE).format(new Date(millis(classTime, key)));
    }

    /** living, toBegin or over, from the class time's start and end. */
    private static String state(JsonObject classTime) {
        long now = System.currentTimeMillis();
        return millis(classTime, "end") <= now ? "over" : millis(classTime, "start") <= now ? "living" : "toBegin";
    }

    /** The class time on now, else the next one; null when all are over. */
    static JsonObject currentClassTime(JsonObject course) {
        for (JsonElement e : course.getAsJsonArray("classTimes")) {
            if (!"over".equals(state(e.getAsJsonObject()))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A student of the course, its teacher, or a buyer with a paid order of it. */
    private static boolean isMember(Store store, JsonObject course, JsonObject user) {
        if (user == null) {
            return false;
        }
        long userId = user.get("id").getAsLong();
        for (JsonElement e : course.getAsJsonArray("students")) {
            if (e.getAsLong() == userId) {
                return true;
            }
        }
        return userId == course.get("teacherId").getAsLong()
                || Pay.paid(store, user, "live_course", course.get("id").getAsString());
    }

    private static String operationState(Store store, JsonObject c, JsonObject t, JsonObject user) {
        if (!isMember(store, c, user)) {
            return t == null ? "over" : c.get("coursePrice").getAsDouble() > 0 ? "buy"
                    : c.getAsJsonArray("students").size() >= c.get("studentMaxNum").getAsInt() ? "overflow" : "signUp";
        }
        return t == null ? "over" : "living".equals(state(t)) ? "intoClass" : "toBegin";
    }

    static JsonObject listItem(JsonObject c, JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsString());
        o.addProperty("title", c.get("title").getAsString());
        o.addProperty("coursePhotoPath", c.get("coursePhotoPath").getAsString());
        o.addProperty("courseDescription", c.get("courseDescription").getAsString());
        o.addProperty("studentMaxNum", c.get("studentMaxNum").getAsInt());
        o.addProperty("studyNumber", c.getAsJsonArray("students").size());
        o.addProperty("leftNumber", c.get("studentMaxNum").getAsInt() - c.getAsJsonArray("students").size());
        o.addProperty("isPassword", !c.get("password").getAsString().isEmpty());
        o.addProperty("showStudentCnt", true);
        o.addProperty("length", c.getAsJsonArray("classTimes").size());
        o.addProperty("coursePrice", c.get("coursePrice").getAsDouble());
        o.addProperty("isFree", c.get("coursePrice").getAsDouble() == 0);
        o.addProperty("liveType", 1);
        o.addProperty("canShare", true);
        String state = t == null ? "over" : state(t);
        o.addProperty("liveCourseState", state);
        o.addProperty("classTimeName", t == null ? "" : t.get("title").getAsString());
        o.addProperty("showTime", "living".equals(state) ? "正在直播" : "over".equals(state) ? "已结束"
                : time(t, "start", "MM-dd HH:mm") + " 开始");
        o.addProperty("colour", "living".equals(state) ? 1 : "over".equals(state) ? 3 : 2);
        return o;
    }
}

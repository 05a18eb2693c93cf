/*
 * The lessons endpoints of the backend stand-in (see Backend): the play check (statistic) and play address of a
 * lesson, its offline-download address, the lesson files themselves (small, generated on request), offline view
 * deductions, study progress and text/link lesson study records.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.UUID;

public class Lessons {

    static final String FILES = "http://www.coursehub.example/lessonFile/";

    static void register(final Backend b) {
        final Store store = b.store;
        b.route("www", "/course.do", req -> {
            String action = req.param("action");
            if ("statistic".equals(action)) {
                return Backend.Response.json(statistic(store, req));
            } else if ("videoUrlForAsApp".equals(action)) {
                return Backend.Response.json(videoUrl(store, req));
            } else if ("getVideoUrlForOfflineDownload".equals(action)) {
                return Backend.Response.json(offlineUrl(store, req));
            }
            return null;
        });
        // SyncAuthorizeService: views seen offline are taken from the lessons' view counts
        b.route("mobile", "/course.do", req -> {
            if (!"batchDeductCourseAuthority".equals(req.param("action")) || req.user == null) {
                return null;
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : JsonParser.parseString(req.param("authoritiesToDeduct")).getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject();
                int lessonId = d.get("courseContentId").getAsInt();
                int left = timesLeft(store, req.user, lessonId);
                if (left != -1) {
                    left = Math.max(0, left - d.get("timesToDeduct").getAsInt());
                    setTimesLeft(store, req.user, lessonId, left);
                }
                JsonObject o = new JsonObject();
                o.addProperty("courseContentId", lessonId);
                o.addProperty("timesLeft", left);
                list.add(o);
            }
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            JsonObject oper = new JsonObject();
            oper.add("list", list);
            r.add("deductOperList", oper);
            return Backend.Response.json(r);
        });
        // IJKPlayerActivity: result=[{id,type,uuid,studyTime,isPdf}]
        b.route("www", "/studyProgressForClient.do", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("success", req.user != null);
            if (req.user != null) {
                for (JsonElement e : JsonParser.parseString(req.param("result")).getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    p.addProperty("userId", req.user.get("id").getAsInt());
                    store.table("studyProgress").add(p);
                }
            }
            return Backend.Response.json(r);
        });
        // a text or link lesson opened: counted as studied
        b.route("www", "/ajax/course/study/studyCourseContentOfTextOrLink", req -> {
            JsonObject r = new JsonObject();
            JsonObject lesson = lesson(store, req.param("id"));
            r.addProperty("success", req.user != null && lesson != null && hasAccess(store, req.user, lesson));
            if (r.get("success").getAsBoolean()) {
                JsonObject p = new JsonObject();
                p.addProperty("userId", req.user.get("id").getAsInt());
                p.addProperty("id", lesson.get("id").getAsInt());
                p.addProperty("type", req.param("type"));
                p.addProperty("studied", true);
                store.table("studyProgress").add(p);
            }
            return Backend.Response.json(r);
        });
        // the lesson files: <lessonId>.<mp4|mp3|pdf>, made on request, always whole (a resumed download starts over)
        b.route("www", "/lessonFile/", req -> {
            String name = req.path.substring("/lessonFile/".length());
            JsonObject lesson = lesson(store, name.replaceAll("\\..*", ""));
            if (lesson == null || !name.equals(fileName(lesson))) {
                return null;
            }
            Backend.Response res = new Backend.Response();
            res.body = content(lesson);
            res.type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4";
            return res;
        });
    }

    private static JsonObject fail(String message, boolean needBuy) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("message", message);
        r.addProperty("isNeedBuy", needBuy);
        return r;
    }

    /** PlayUtils: may this user play this lesson now (pt=trial: as a trial)? */
    private static JsonObject statistic(Store store, Backend.Request req) {
        JsonObject lesson = lesson(store, req.param("id"));
        if (lesson == null) {
            return fail("课件不存在", false);
        }
        JsonObject r = new JsonObject();
        if ("trial".equals(req.param("pt"))) {
            if (lesson.get("auditionCode").getAsInt() != 1) {
                return fail("该课件不能试听", false);
            }
            r.addProperty("success", true);
            r.addProperty("path", FILES + fileName(lesson));
            return r;
        }
        if (req.user == null) {
            return fail("请先登录", false);
        }
        if (!hasAccess(store, req.user, lesson) || timesLeft(store, req.user, lesson.get("id").getAsInt()) == 0) {
            return fail("请购买后观看", true);
        }
        JsonObject player = store.table("lessonPlayer").get(0).getAsJsonObject();
        for (String k : player.keySet()) {
            r.add(k, player.get(k));
        }
        String uuid = UUID.randomUUID().toString();
        JsonObject play = new JsonObject();
        play.addProperty("uuid", uuid);
        play.addProperty("userId", req.user.get("id").getAsInt());
        play.addProperty("lessonId", lesson.get("id").getAsInt());
        store.table("lessonPlays").add(play);
        r.addProperty("success", true);
        r.addProperty("uuid", uuid);
        r.addProperty("path", fileName(lesson));
        return r;
    }

    /** PlayUtils: the address of a lesson whose play the statistic call allowed (its uuid). */
    private static JsonObject videoUrl(Store store, Backend.Request req) {
        JsonObject play = store.find("lessonPlays", "uuid", req.param("uuid"));
        if (req.user == null || play == null || play.get("userId").getAsInt() != req.user.get("id").getAsInt()
                || !play.get("lessonId").getAsString().equals(req.param("courseId"))) {
            return fail("播放地址无效", false);
        }
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("path", FILES + req.param("id"));
        return r;
    }

    /** DownloadRunnable: the file address of a lesson the user may download. */
    private static JsonObject offlineUrl(Store store, Backend.Request req) {
        JsonObject lesson = lesson(store, req.param("id"));
        JsonObject r = new JsonObject();
        if (req.user == null || lesson == null || !hasAccess(store, req.user, lesson)) {
            r.addProperty("success", false);
            r.addProperty("errorCode", 1002);
            return r;
        }
        r.addProperty("success", true);
        r.addProperty("path", FILES + fileName(lesson));
        return r;
    }

    /** A lesson of this area's table, or a lesson among the contents of a course of the courses area. */
    private static JsonObject lesson(Store store, Object id) {
        JsonObject l = store.find("lessons", "id", id);
        if (l != null) {
            return l;
        }
        for (JsonElement c : store.table("courses")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("contents")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(String.valueOf(id))) {
                    l = e.getAsJsonObject().deepCopy();
                    l.add("courseId", c.getAsJsonObject().get("id"));
                    l.addProperty("auditionCode", l.has("auditionCode") ? l.get("auditionCode").getAsInt() : 0);
                    l.addProperty("timesLimit", -1);
                    return l;
                }
            }
        }
        return null;
    }

    private static String fileName(JsonObject lesson) {
        int type = lesson.get("lessonType").getAsInt();
        return lesson.get("id").getAsInt() + (type == 2 ? ".pdf" : type == 3 ? ".mp3" : ".mp4");
    }

    /** A bought course, not expired (or one the courses area enrolled the user in). */
    private static boolean hasAccess(Store store, JsonObject user, JsonObject lesson) {
        for (JsonElement e : store.table("courseEnrolments")) {
            if (e.getAsJsonObject().get("accountId").getAsInt() == user.get("id").getAsInt()
                    && e.getAsJsonObject().get("courseId").getAsInt() == lesson.get("courseId").getAsInt()) {
                return true;
            }
        }
        for (JsonElement e : store.table("lessonAccess")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("userId").getAsInt() == user.get("id").getAsInt()
                    && a.get("courseId").getAsInt() == lesson.get("courseId").getAsInt()) {
                return !LocalDate.parse(a.get("expires").getAsString()).isBefore(LocalDate.now());
            }
        }
        return false;
    }

    /** Views left of a lesson for a user; -1 is no limit. */
    private static int timesLeft(Store store, JsonObject user, int lessonId) {
        JsonObject t = times(store, user, lessonId);
        return t != null ? t.get("timesLeft").getAsInt() : lesson(store, lessonId).get("timesLimit").getAsInt();
    }

    private static void setTimesLeft(Store store, JsonObject user, int lessonId, int left) {
        JsonObject t = times(store, user, lessonId);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("userId", user.get("id").getAsInt());
            t.addProperty("lessonId", lessonId);
            store.table("lessonTimes").add(t);
        }
        t.addProperty("timesLeft", left);
    }

    private static JsonObject times(Store store, JsonObject user, int lessonId) {
        for (JsonElement e : store.table("lessonTimes")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("userId").getAsInt() == user.get("id").getAsInt() && t.get("lessonId").getAsInt() == lessonId) {
                return t;
            }
        }
        return null;
    }

    /** A one-page PDF with the lesson's title, or some kilobytes standing for the media. */
    private static byte[] content(JsonObject lesson) {
        if (lesson.get("lessonType").getAsInt() == 2) {
            String text = "BT /F1 18 Tf 50 750 Td (Lesson " + lesson.get("id").getAsInt() + ") Tj ET";
            String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
            for (int i = 0; i < objs.length; i++) {
                xref.append(String.format("%010d 00000 n \n", pdf.length()));
                pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
            }
            int start = pdf.length();
            pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
            return pdf.toString().getBytes(StandardCharsets.US_ASCII);
        }
        byte[] media = new byte[64 * 1024];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 31 + lesson.get("id").getAsInt());
        }
        return media;
    }
}

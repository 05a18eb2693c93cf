/*
 * The web endpoints of the backend stand-in (see Backend): the school's WAP pages in their plainest form (home with
 * its courses, news and help posts, personal centre, VIP home, member courses and goods, member activities and the
 * user's awards, share earnings, recover password) with the links the app turns into its own
 * screens, the user's figures, picture uploads (avatar, cover, share card, profile photo) and feedback.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Web {

    static void register(final Backend b) {
        final Store store = b.store;
        // WebFragment pageType 1: the school's home page
        b.route("www", "/wap/wangxiao/index", req -> {
            JsonObject school = store.find("schools", "id", req.param("orgId"));
            String name = school == null ? "" : school.get("companyName").getAsString();
            StringBuilder courses = new StringBuilder();
            for (JsonElement e : store.table("courses")) {
                JsonObject c = e.getAsJsonObject();
                courses.append("<p><a href=\"/wap/course/detail/").append(c.get("id").getAsString()).append("\">")
                        .append(c.has("courseTitle") ? c.get("courseTitle").getAsString() : c.get("id").getAsString()).append("</a></p>");
            }
            return Backend.Response.html(page(name, courses +
                    jump("我的", "{\"pageIndex\":103}")
                    + jump("扫一扫", "{\"pageIndex\":102}")
                    + jump("资讯", "{\"pageIndex\":109}")
                    + jump("全部课程", "{\"pageIndex\":111}")
                    + jump("直播课", "{\"pageIndex\":119}")
                    + jump("试卷", "{\"pageIndex\":108}")
                    + jump("学习记录", "{\"pageIndex\":104}")
                    + jump("大会员", "{\"pageIndex\":415}")));
        });
        // WebFragment pageType 109: the school's news and help posts, by category (the drawer), one post (113)
        b.route("www", "/wap/wangxiao/information", req -> Backend.Response.html(page("资讯", posts(store, null))));
        b.route("www", "/wap/wangxiao/infolist", req -> Backend.Response.html(page("资讯", posts(store, req.param("titleId")))));
        b.route("www", "/wap/wangxiao/infoDetail", req -> {
            JsonObject post = store.find("posts", "id", req.param("postId"));
            return post == null ? null : Backend.Response.html(page(post.get("title").getAsString(),
                    "<p>" + post.get("content").getAsString() + "</p>"));
        });
        b.route("www", "/orgpost/getHelpCenterTitleTop", req -> {
            JsonObject r = new JsonObject();
            r.add("result", Account.list(store.table("postCategories")));
            return Backend.Response.json(r);
        });
        // MyselfFragment: the personal centre below the native header
        b.route("www", "/wap/wangxiao/topersonal", req -> {
            if (req.user == null) {
                return Backend.Response.html(page("个人中心", "<p>请先登录</p>"));
            }
            String photo = req.user.has("photoUrl") ? req.user.get("photoUrl").getAsString() : "";
            return Backend.Response.html(page("个人中心",
                    "<img id=\"photo\" src=\"" + photo + "\"><p>" + req.user.get("screenName").getAsString() + "</p>"
                    + jump("我的收藏", "{\"pageIndex\":204}")
                    + jump("完善资料", "{\"pageIndex\":206}")
                    + jump("设置", "{\"pageIndex\":207}")
                    + jump("分享收益", "{\"pageIndex\":416}")));
        });
        // pageIndex 415: the VIP home, with the user's membership, its course lists (406, 407), buying (408) and
        // the member activities (412)
        b.route("www", "/wap/member", req -> {
            JsonObject p = Account.profile(store, req.user);
            boolean member = p != null && p.has("isMember") && p.get("isMember").getAsBoolean();
            StringBuilder sb = new StringBuilder("<p>" + (req.user == null ? "请先登录" : member ? "会员有效期至 "
                    + (p.has("memberDeadline") ? p.get("memberDeadline").getAsString() : "") : "未开通会员") + "</p>");
            sb.append(jump("热门推荐", "{\"pageIndex\":406}")).append(jump("大会员套餐", "{\"pageIndex\":407}"))
                    .append(jump("开通会员", "{\"pageIndex\":408}"));
            for (JsonElement e : store.table("awardActivities")) {
                JsonObject a = e.getAsJsonObject();
                sb.append(jump(a.get("title").getAsString(), "{\"pageIndex\":412,\"data\":{\"activityId\":\""
                        + a.get("id").getAsString() + "\",\"title\":\"" + a.get("title").getAsString() + "\"}}"));
            }
            return Backend.Response.html(page("大会员", sb.toString()));
        });
        // pageIndex 406, 407: the member courses (406 the most studied first), each opening its detail screen
        b.route("www", "/wap/searchlist", req -> {
            java.util.List<JsonObject> list = new java.util.ArrayList<JsonObject>();
            for (JsonElement e : store.table("memberCourses")) {
                JsonObject c = store.find("courses", "id", e.getAsJsonObject().get("courseId").getAsString());
                if (c != null) {
                    list.add(c);
                }
            }
            if ("hot".equals(req.param("sort"))) {
                list.sort((x, y) -> y.get("studyTimes").getAsInt() - x.get("studyTimes").getAsInt());
            }
            StringBuilder sb = new StringBuilder();
            for (JsonObject c : list) {
                sb.append("<p><a href=\"/wap/course/detail/").append(c.get("id").getAsString()).append("\">")
                        .append(c.get("courseTitle").getAsString()).append("</a></p>");
            }
            return Backend.Response.html(page("大会员课程", sb.toString()));
        });
        // pageIndex 408: the member goods, each bought through the pay screen (405)
        b.route("www", "/member/buyPage", req -> {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : store.table("goods")) {
                JsonObject g = e.getAsJsonObject();
                if ("member".equals(g.get("goodsType").getAsString())) {
                    sb.append(jump("大会员 " + g.get("price").getAsString() + "元", "{\"pageIndex\":405,\"data\":{\"goodsType\":\"member\","
                            + "\"goodsId\":\"" + g.get("goodsId").getAsString() + "\",\"price\":" + g.get("price").getAsString()
                            + ",\"goodsname\":\"大会员\"}}"));
                }
            }
            return Backend.Response.html(page("开通会员", sb.toString()));
        });
        // pageIndex 412, 413, 414: a member activity, the user's awards in it, its rules
        b.route("www", "/wap/activity/detail", req -> {
            JsonObject a = store.find("awardActivities", "id", req.param("activityId"));
            String data = "{\"activityId\":\"" + req.param("activityId") + "\"}";
            return a == null ? null : Backend.Response.html(page(a.get("title").getAsString(), "<p>"
                    + a.get("description").getAsString() + "</p>" + jump("领取奖励", "{\"pageIndex\":413,\"data\":" + data + "}")
                    + jump("活动规则", "{\"pageIndex\":414,\"data\":" + data + "}")));
        });
        b.route("www", "/wap/reward", req -> {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : store.table("awards")) {
                JsonObject w = e.getAsJsonObject();
                if (req.user != null && w.get("userId").getAsInt() == req.user.get("id").getAsInt()
                        && w.get("activityId").getAsString().equals(req.param("activityId"))) {
                    sb.append("<p>").append(w.get("name").getAsString()).append("</p>");
                }
            }
            return Backend.Response.html(page("我的奖励", sb.length() == 0 ? "<p>暂无奖励</p>" : sb.toString()));
        });
        b.route("www", "/wap/activity/rule", req -> {
            JsonObject a = store.find("awardActivities", "id", req.param("activityId"));
            return a == null ? null : Backend.Response.html(page("活动规则", "<p>" + a.get("rules").getAsString() + "</p>"));
        });
        // pageIndex 416: what the user earned by sharing courses
        b.route("www", "/wap/myShareIncomeDetail", req -> {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : store.table("shareIncomes")) {
                JsonObject i = e.getAsJsonObject();
                JsonObject c = store.find("courses", "id", i.get("courseId").getAsString());
                if (req.user != null && i.get("userId").getAsInt() == req.user.get("id").getAsInt()) {
                    sb.append("<p>").append(c == null ? i.get("courseId").getAsString() : c.get("courseTitle").getAsString())
                            .append(" ").append(i.get("amount").getAsString()).append("元</p>");
                }
            }
            return Backend.Response.html(page("分享收益", sb.length() == 0 ? "<p>暂无收益</p>" : sb.toString()));
        });
        // LoginActivity "找回密码": a new password for the account of a phone, with the code sent to it
        b.route("www", "/wap/wangxiao/altPass", req -> {
            String mobile = req.param("mobile");
            if (mobile != null) {
                JsonObject user = store.find("users", "mobile", mobile);
                boolean ok = user != null && req.param("password") != null && req.param("password").length() >= 6
                        && Account.codeMatches(store, mobile, req.param("verifyCode"));
                if (ok) {
                    user.remove("password");
                    user.addProperty("passwordMd5", Store.md5(req.param("password")));
                }
                return Backend.Response.html(page("找回密码", ok ? "<p>密码已修改</p>" : "<p>手机号或验证码错误</p>"));
            }
            return Backend.Response.html(page("找回密码", "<form method=\"post\"><input name=\"mobile\">"
                    + "<input name=\"verifyCode\"><input name=\"password\" type=\"password\"><button>提交</button></form>"));
        });
        // JsonParse.getUserInfo: the logged-in user (MyselfFragment's header)
        b.route("mobile", "/studyCenter.do", req -> {
            if (!"getStudyCenterTotalCount".equals(req.param("action"))) {
                return null;
            }
            JsonObject r = Account.success(req.user != null);
            if (req.user != null) {
                r.addProperty("accountId", req.user.get("id").getAsInt());
                r.addProperty("username", req.user.get("username").getAsString());
                r.addProperty("screenName", req.user.get("screenName").getAsString());
                r.addProperty("photoUrl", req.user.has("photoUrl") ? req.user.get("photoUrl").getAsString() : "");
            }
            return Backend.Response.json(r);
        });
        // uploads: avatar (account.do uploadPhoto), cover, share card, profile photo; the pictures are served back
        b.route("www", "/account.do", req -> "uploadPhoto".equals(req.param("action")) ? upload(store, req, "photoUrl") : null);
        b.route("wap", "/ajax/account/uploadThemeBg", req -> upload(store, req, "themeBgUrl"));
        b.route("www", "/accountshare/ajax/uploadPhoto", req -> upload(store, req, "shareCardUrl"));
        b.route("www", "/wap/wangxiao/uploadRegisterPic", req -> upload(store, req, null));
        b.route("www", "/upload/", req -> {
            JsonObject up = store.find("uploads", "name", req.path.substring("/upload/".length()));
            if (up == null) {
                return null;
            }
            Backend.Response r = Backend.Response.json("");
            r.type = "image/jpeg";
            r.body = Base64.getDecoder().decode(up.get("data").getAsString());
            return r;
        });
        // FankuiActivity: feedback of the logged-in user
        b.route("www", "/seekFeedback.do", req -> {
            String content = req.param("content");
            if (req.user == null || content == null || content.trim().isEmpty()) {
                return Backend.Response.json(Account.success(false));
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", store.nextId("feedbacks"));
            f.addProperty("userId", req.user.get("id").getAsInt());
            f.addProperty("content", content);
            f.addProperty("pageUrl", req.param("pageUrl"));
            store.table("feedbacks").add(f);
            return Backend.Response.json(Account.success(true));
        });
    }

    /** Links to the posts of a category (all when empty or null), each opening the post's page (pageIndex 113). */
    private static String posts(Store store, String categoryId) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : store.table("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (categoryId == null || categoryId.isEmpty() || p.get("categoryId").getAsString().equals(categoryId)) {
                sb.append(jump(p.get("title").getAsString(),
                        "{\"pageIndex\":113,\"data\":{\"postId\":\"" + p.get("id").getAsString() + "\"}}"));
            }
        }
        return sb.toString();
    }

    /** Stores the file of a multipart upload, puts its URL on the user under the field given, answers photoPath. */
    private static Backend.Response upload(Store store, Backend.Request req, String userField) {
        byte[] file = filePart(req.body);
        if (req.user == null || file == null || file.length == 0) {
            JsonObject r = Account.success(false);
            r.addProperty("message", req.user == null ? "请先登录" : "上传图片失败");
            return Backend.Response.json(r);
        }
        String name = store.nextId("uploads") + ".jpg";
        JsonObject up = new JsonObject();
        up.addProperty("id", store.nextId("uploads"));
        up.addProperty("name", name);
        up.addProperty("userId", req.user.get("id").getAsInt());
        up.addProperty("data", Base64.getEncoder().encodeToString(file));
        store.table("uploads").add(up);
        String url = "http://www.coursehub.example/upload/" + name;
        if (userField != null) {
            req.user.addProperty(userField, url);
        }
        JsonObject r = Account.success(true);
        r.addProperty("photoPath", url);
        return Backend.Response.json(r);
    }

    /** The bytes of the first file in a multipart/form-data body. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        int start = text.indexOf("\r\n\r\n");
        if (eol < 0 || start < 0) {
            return null;
        }
        int end = text.indexOf("\r\n" + text.substring(0, eol), start);
        return end < 0 ? null : text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String jump(String text, String json) {
        return "<p><a href=\"http://ablejump/?" + json.replace("\"", "&quot;") + "\">" + text + "</a></p>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}

/*
 * The account endpoints of the backend stand-in (see Backend): log in (account or study card), session check,
 * client checks, register and bind a phone, profile fields, schools, QR-code login.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

public class Account {

    static void register(final Backend b) {
        final Store store = b.store;
        // HttpHelper.doLoginPost: j_username, j_password (MD5 of the password); a newer login of the same user
        // puts the older sessions out (checkIfOut)
        b.route("passport", "/login/", req -> {
            JsonObject user = store.find("users", "username", req.param("j_username"));
            JsonObject r = new JsonObject();
            String pwd = req.param("j_password");
            if (user == null || pwd == null || !md5Password(store, user).equalsIgnoreCase(pwd)) {
                r.addProperty("success", false);
                r.addProperty("message", "用户名或密码错误");
                // like any page, the answer opens a session, here one of nobody
                Backend.Response res = Backend.Response.json(r);
                res.setCookie = "JSESSIONID=" + java.util.UUID.randomUUID().toString().replace("-", "") + "; Path=/";
                return res;
            }
            r.addProperty("success", true);
            r.addProperty("id", user.get("id").getAsInt());
            r.addProperty("username", user.get("username").getAsString());
            r.addProperty("screenName", user.get("screenName").getAsString());
            r.addProperty("iI", true);
            r.addProperty("iP", true);
            Backend.Response res = Backend.Response.json(r);
            String token = store.newSession(user.get("id").getAsInt());
            JsonObject login = new JsonObject();
            login.addProperty("userId", user.get("id").getAsInt());
            login.addProperty("token", token);
            login.addProperty("secure", req.secure);
            store.table("logins").add(login);
            res.setCookie = "JSESSIONID=" + token + "; Path=/";
            return res;
        });
        // CheckOnlineService: session unknown → overdue; a later login of the same user → out
        b.route("passport", "/check.do", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("isOverdue", req.user == null);
            String latest = null;
            if (req.user != null) {
                for (JsonElement e : store.table("logins")) {
                    if (e.getAsJsonObject().get("userId").getAsInt() == req.user.get("id").getAsInt()) {
                        latest = e.getAsJsonObject().get("token").getAsString();
                    }
                }
            }
            r.addProperty("isOut", latest != null && !latest.equals(req.cookies.get("JSESSIONID")));
            return Backend.Response.json(r);
        });
        b.route("passport", "/keep.do", req -> Backend.Response.json(success(req.user != null)));
        // LoginActivity.addSoLibrary: code 0 with a url when a newer native library is out
        b.route("www", "/clientVersion.do", req -> {
            JsonObject so = store.settings().getAsJsonObject("soLibrary");
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            float last = so.get("lastVersion").getAsFloat();
            boolean newer = Float.parseFloat(req.params.getOrDefault("version", "0")) < last;
            r.addProperty("code", newer ? 0 : 1);
            if (newer) {
                r.addProperty("lastVersion", String.valueOf(last));
                r.addProperty("url", so.get("url").getAsString());
            }
            return Backend.Response.json(r);
        });
        // JsonParse.taskTrigger, MyselfFragment: the logged-in user's task machine
        b.route("www", "/taskTrigger.do", req -> Backend.Response.json(success(req.user != null)));
        // HttpHelper.loginStat: one row per login
        b.route("www", "/appStatistic.do", req -> {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"accountId", "appName", "appVersion", "osVersion", "remarks"}) {
                row.addProperty(k, req.param(k));
            }
            store.table("loginStats").add(row);
            return Backend.Response.json(success(true));
        });
        // JsonParse.getInterestTag: the user's push tags
        b.route("www", "/ajax/appPush/listUserTag", req -> {
            JsonObject p = profile(store, req.user);
            if (p == null) {
                return Backend.Response.json(success(false));
            }
            JsonObject r = success(true);
            JsonObject tagList = new JsonObject();
            tagList.add("list", p.has("tags") ? p.get("tags") : new JsonArray());
            r.add("tagList", tagList);
            return Backend.Response.json(r);
        });
        // LoginActivity.getManagerInfor: the user's rights and membership
        b.route("www", "/getCurrentUser.do", req -> {
            JsonObject p = profile(store, req.user);
            if (p == null) {
                return Backend.Response.json(success(false));
            }
            JsonObject r = success(true);
            for (String k : new String[]{"isDescendantUserWithAuth", "isSuperOrganizationManager", "orgId", "isMember",
                    "memberDeadline"}) {
                if (p.has(k)) {
                    r.add(k, p.get(k));
                }
            }
            return Backend.Response.json(r);
        });
        // profile fields a school asks for (toRegisterInfo), their answers (saveRegisterInfo), the age and degree
        // choices
        b.route("mobile", "/orgWebSchool.do", req -> {
            String action = req.param("action");
            if ("getDegree".equals(action) || "getAge".equals(action)) {
                String key = "getDegree".equals(action) ? "degree" : "age";
                JsonObject r = new JsonObject();
                r.add(key, list(store.table(key + "Choices")));
                return Backend.Response.json(r);
            }
            if (!"toRegisterInfo".equals(action) && !"saveRegisterInfo".equals(action)) {
                return null;
            }
            if (req.user == null) {
                return Backend.Response.json(success(false));
            }
            String org = req.param("organizationId");
            JsonObject answers = null;
            for (JsonElement e : store.table("registerInfos")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("userId").getAsInt() == req.user.get("id").getAsInt() && o.get("organizationId").getAsString().equals(org)) {
                    answers = o;
                }
            }
            if (answers == null) {
                answers = new JsonObject();
                answers.addProperty("userId", req.user.get("id").getAsInt());
                answers.addProperty("organizationId", org);
                store.table("registerInfos").add(answers);
            }
            JsonArray items = new JsonArray();
            boolean hasInfo = true;
            for (JsonElement e : store.table("registerItems")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                if (!item.get("organizationId").getAsString().equals(org)) {
                    continue;
                }
                String key = item.get("key").getAsString();
                if ("saveRegisterInfo".equals(action) && req.param(key) != null) {
                    answers.addProperty(key, req.param(key));
                }
                String value = answers.has(key) ? answers.get(key).getAsString() : "";
                item.addProperty(item.get("imageType").getAsBoolean() ? "imageUrl" : "value", value);
                hasInfo &= !"1".equals(item.get("status").getAsString()) || !value.isEmpty();
                items.add(item);
            }
            if ("saveRegisterInfo".equals(action)) {
                JsonObject r = success(hasInfo);
                if (!hasInfo) {
                    r.addProperty("message", "请填写必填项");
                }
                return Backend.Response.json(r);
            }
            JsonObject r = new JsonObject();
            r.addProperty("hasInfo", hasInfo);
            r.add("infos", list(items));
            return Backend.Response.json(r);
        });
        // AddressActivity: provinces, and the cities of one
        b.route("www", "/wap/getProvince", req -> {
            JsonObject r = new JsonObject();
            r.add("province", list(store.table("provinces")));
            return Backend.Response.json(r);
        });
        b.route("www", "/wap/getCity", req -> {
            JsonArray cities = new JsonArray();
            for (JsonElement e : store.table("cities")) {
                if (e.getAsJsonObject().get("parentId").getAsString().equals(req.param("parentId"))) {
                    cities.add(e);
                }
            }
            JsonObject r = new JsonObject();
            r.add("city", list(cities));
            return Backend.Response.json(r);
        });
        // LoginActivity.requestNetSchool, MyOnlineSchoolActivity: the schools the user studies at
        b.route("www", "/mobile/listMyOrganization", req -> {
            JsonObject p = profile(store, req.user);
            JsonArray mine = new JsonArray();
            for (JsonElement e : store.table("schools")) {
                if (p != null && p.has("schools") && p.getAsJsonArray("schools").contains(e.getAsJsonObject().get("id"))) {
                    mine.add(e);
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("isRecommend", false);
            r.add("result", list(mine));
            return Backend.Response.json(r);
        });
        // ConfirmLoginActivity: the logged-in user lets the PC that shows the QR code log in
        b.route("passport", "/qrcodeLogin.do", req -> {
            JsonObject qr = store.find("qrLogins", "token", req.param("token"));
            JsonObject r = new JsonObject();
            if (req.user == null) {
                r.addProperty("success", false);
                r.addProperty("code", 2);
                r.addProperty("message", "请先登录");
            } else if (qr == null || !"waiting".equals(qr.get("status").getAsString())) {
                r.addProperty("success", true);
                r.addProperty("code", -2);
                r.addProperty("message", "二维码已失效");
            } else {
                qr.addProperty("status", "confirmed");
                qr.addProperty("accountId", req.user.get("id").getAsInt());
                r.addProperty("success", true);
                r.addProperty("code", 0);
            }
            return Backend.Response.json(r);
        });
        // LoginActivity: a study card ("stk...") that is not bound yet may be bound to a phone
        b.route("www", "/useCard.do", req -> {
            if (!"checkAuditionCardForBinding".equals(req.param("action"))) {
                return null;
            }
            JsonObject card = store.find("studyCards", "cardNo", req.param("cardNo"));
            JsonObject r = new JsonObject();
            if (card == null || !card.get("cardPwd").getAsString().equals(req.param("cardPwd"))) {
                r.addProperty("success", false);
                r.addProperty("message", "学习卡卡号或密码错误");
            } else if (card.has("accountId")) {
                r.addProperty("success", false);
                r.addProperty("message", "该学习卡已绑定帐号，请用绑定的帐号登录");
            } else {
                r.addProperty("success", true);
            }
            return Backend.Response.json(r);
        });
        // RegisterActivity, BindingPhoneNumberActivity: user name and phone checks
        b.route("www", "/newAccountChecker.do", req -> {
            JsonObject r = success(true);
            if ("checkIfMobileDuplicated".equals(req.param("action"))) {
                r.addProperty("isDuplicated", store.find("users", "mobile", req.param("mobile")) != null);
            } else {
                r.addProperty("isDuplicated", store.find("users", "username", req.param("username")) != null);
            }
            return Backend.Response.json(r);
        });
        // verification codes: sent to a phone (kept in the store as the text message), then checked
        b.route("www", "/account.do", req -> {
            String action = req.param("action");
            if ("getRegisterMobileVerificationCode".equals(action)) {
                JsonObject code = new JsonObject();
                code.addProperty("mobile", req.param("mobile"));
                code.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
                store.table("verifyCodes").add(code);
                return Backend.Response.json(success(true));
            }
            if ("checkRegisterMobileVerificationCode".equals(action)) {
                JsonObject r = success(codeMatches(store, req.param("mobile"), req.param("verifyCode")));
                if (!r.get("success").getAsBoolean()) {
                    r.addProperty("message", "验证码错误");
                }
                return Backend.Response.json(r);
            }
            return null;
        });
        // register.do: a new account (RegisterActivity), or a study card bound to a new account on a phone
        // (BindingPhoneNumberActivity, jsonp)
        b.route("www", "/register.do", req -> {
            String mobile = req.param("mobile");
            JsonObject card = req.param("cardNo") == null ? null : store.find("studyCards", "cardNo", req.param("cardNo"));
            String username = card != null ? mobile : req.param("username");
            JsonObject r = success(false);
            if (req.param("cardNo") != null && (card == null || card.has("accountId")
                    || !card.get("cardPwd").getAsString().equals(req.param("cardPwd")))) {
                r.addProperty("message", "学习卡无效");
            } else if (!codeMatches(store, mobile, req.param("verifyCode"))) {
                r.addProperty("message", "验证码错误");
            } else if (username == null || username.isEmpty() || store.find("users", "username", username) != null) {
                r.addProperty("message", "用户名已存在");
            } else if (store.find("users", "mobile", mobile) != null) {
                r.addProperty("message", "该手机号已注册");
            } else {
                JsonObject user = new JsonObject();
                int id = store.nextId("users");
                user.addProperty("id", id);
                user.addProperty("username", username);
                user.addProperty("screenName", username);
                user.addProperty("mobile", mobile);
                user.addProperty("passwordMd5", req.param("password"));
                store.table("users").add(user);
                JsonObject p = new JsonObject();
                p.addProperty("userId", id);
                JsonArray schools = new JsonArray();
                schools.add(store.table("schools").get(0).getAsJsonObject().get("id"));
                p.add("schools", schools);
                store.table("accountProfiles").add(p);
                if (card != null) {
                    card.addProperty("accountId", id);
                }
                r = success(true);
                r.addProperty("username", username);
            }
            String jsonp = req.param("jsonp");
            return jsonp == null ? Backend.Response.json(r) : Backend.Response.json(jsonp + "(" + r + ")");
        });
    }

    /** The MD5 of a user's password: seeded users keep it plain, registered ones as sent (MD5). */
    static String md5Password(Store store, JsonObject user) {
        return user.has("password") ? Store.md5(user.get("password").getAsString()) : user.get("passwordMd5").getAsString();
    }

    /** The account-area fields of a user (tags, rights, schools, picture...), or null. */
    static JsonObject profile(Store store, JsonObject user) {
        return user == null ? null : store.find("accountProfiles", "userId", user.get("id").getAsInt());
    }

    static boolean codeMatches(Store store, String mobile, String code) {
        boolean match = false;
        for (JsonElement e : store.table("verifyCodes")) {
            JsonObject o = e.getAsJsonObject();
            match = o.get("mobile").getAsString().equals(mobile) ? o.get("code").getAsString().equals(code) : match;
        }
        return match;
    }

    static JsonObject success(boolean success) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        return r;
    }

    /** {"list": [...]} as the app reads lists. */
    static JsonObject list(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("list", items);
        return o;
    }
}

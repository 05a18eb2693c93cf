/*
 * The account endpoints of the backend stand-in (see Backend): log in, session check, client checks.
 */
package backend;

import com.google.gson.JsonObject;

public class Account {

    static void register(final Backend b) {
        final Store store = b.store;
        // HttpHelper.doLoginPost: j_username, j_password (MD5 of the password)
        b.route("passport", "/login/", req -> {
            JsonObject user = store.find("users", "username", req.param("j_username"));
            JsonObject r = new JsonObject();
            String pwd = req.param("j_password");
            if (user == null || pwd == null || !Store.md5(user.get("password").getAsString()).equalsIgnoreCase(pwd)) {
                r.addProperty("success", false);
                r.addProperty("message", "用户名或密码错误");
                return Backend.Response.json(r);
            }
            r.addProperty("success", true);
            r.addProperty("id", user.get("id").getAsInt());
            r.addProperty("username", user.get("username").getAsString());
            r.addProperty("screenName", user.get("screenName").getAsString());
            r.addProperty("iI", true);
            r.addProperty("iP", true);
            Backend.Response res = Backend.Response.json(r);
            res.setCookie = "JSESSIONID=" + store.newSession(user.get("id").getAsInt()) + "; Path=/";
            return res;
        });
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
    }
}

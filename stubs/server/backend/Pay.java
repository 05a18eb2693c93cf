/*
 * The pay endpoints of the backend stand-in (see Backend): balances, orders and their state. Billing is not
 * rebuilt: every channel leaves the order unpaid (WAIT_PAY); only test code marks one paid (markPaid).
 */
package backend;

import com.google.gson.JsonObject;

public class Pay {

    static void register(final Backend b) {
        final Store store = b.store;
        // PayActivity, AccountBalanceActivity: the user's balance and study-card balance
        b.route("www", "/mobilepay/balance", req -> {
            JsonObject r = new JsonObject();
            JsonObject account = req.user == null ? null : account(store, req.user);
            r.addProperty("success", account != null);
            if (account != null) {
                r.add("balance", account.get("balance"));
                r.add("orgBalance", account.get("orgBalance"));
            }
            return Backend.Response.json(r);
        });
        // balance ("AS") and study card ("ORG"): refused when too small, else the order waits to be paid
        b.route("www", "/mobilepay/pay", req -> {
            JsonObject r = new JsonObject();
            JsonObject order = order(store, req);
            r.addProperty("success", false);
            if (order == null) {
                r.addProperty("message", req.user == null ? "请先登录" : "商品不存在");
                return Backend.Response.json(r);
            }
            JsonObject account = account(store, req.user);
            double has = account.get("ORG".equals(req.param("payChannel")) ? "orgBalance" : "balance").getAsDouble();
            if (has < order.get("fee").getAsDouble()) {
                r.addProperty("message", "余额不足");
                return Backend.Response.json(r);
            }
            store.table("orders").add(order);
            r.addProperty("invoiceId", order.get("id").getAsString());
            r.addProperty("message", "订单未支付");
            return Backend.Response.json(r);
        });
        // Alipay ("ALI") and WeChat ("WX"): the order and what the channel's SDK is handed
        b.route("www", "/mobilepay/payInfo", req -> {
            JsonObject r = new JsonObject();
            JsonObject order = order(store, req);
            r.addProperty("success", order != null);
            if (order == null) {
                r.addProperty("message", req.user == null ? "请先登录" : "商品不存在");
                return Backend.Response.json(r);
            }
            store.table("orders").add(order);
            String id = order.get("id").getAsString();
            if ("WX".equals(req.param("payChannel"))) {
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "WECHAT_APP_ID_PLACEHOLDER");
                wx.addProperty("partnerid", "0");
                wx.addProperty("prepayid", id);
                wx.addProperty("noncestr", id);
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("sign", Store.md5(id));
                r.addProperty("payInfo", wx.toString());
            } else {
                r.addProperty("payInfo", "out_trade_no=\"" + id + "\"&total_fee=\"" + order.get("fee").getAsString() + "\"");
            }
            r.addProperty("invoiceId", id);
            return Backend.Response.json(r);
        });
        b.route("www", "/mobilepay/checkOrder", req -> {
            JsonObject order = store.find("orders", "id", req.param("invoiceId"));
            JsonObject r = new JsonObject();
            r.addProperty("message", order == null ? "NOT_FOUND" : order.get("status").getAsString());
            return Backend.Response.json(r);
        });
    }

    /** The user's row of "accounts" (balance, orgBalance), made with nothing on it when missing. */
    static JsonObject account(Store store, JsonObject user) {
        synchronized (store) {
            JsonObject a = store.find("accounts", "accountId", user.get("id").getAsInt());
            if (a == null) {
                a = new JsonObject();
                a.addProperty("accountId", user.get("id").getAsInt());
                a.addProperty("balance", 0.0);
                a.addProperty("orgBalance", 0.0);
                store.table("accounts").add(a);
            }
            return a;
        }
    }

    /**
     * A new unpaid order for the goods of the request, or null: a course, live course or paper at the price its
     * detail gives, the membership at its price in "goods", a recharge at its fee.
     */
    private static JsonObject order(Store store, Backend.Request req) {
        if (req.user == null) {
            return null;
        }
        String type = req.param("goodsType");
        String id = req.param("goodsId");
        double fee;
        if ("recharge".equals(type)) {
            fee = Double.parseDouble(req.param("fee"));
        } else {
            JsonObject goods = "course".equals(type) ? store.find("courses", "id", id)
                    : "live_course".equals(type) ? store.find("liveCourses", "id", id)
                    : "exampaper".equals(type) ? store.find("examPapers", "id", id)
                    : "member".equals(type) ? store.find("goods", "goodsId", id) : null;
            if (goods == null) {
                return null;
            }
            fee = goods.get("live_course".equals(type) ? "coursePrice" : "price").getAsDouble();
        }
        JsonObject o = new JsonObject();
        synchronized (store) {
            o.addProperty("id", String.valueOf(store.nextId("orders")));
        }
        o.addProperty("accountId", req.user.get("id").getAsInt());
        o.addProperty("goodsId", req.param("goodsId"));
        o.addProperty("goodsType", type);
        o.addProperty("payChannel", req.param("payChannel"));
        o.addProperty("fee", fee);
        o.addProperty("status", "WAIT_PAY");
        return o;
    }

    /** Whether the user has a paid (DONE) order of the goods: Courses, Exams and Live count those goods as bought. */
    static boolean paid(Store store, JsonObject user, String goodsType, String goodsId) {
        for (com.google.gson.JsonElement e : store.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("accountId").getAsInt() == user.get("id").getAsInt() && "DONE".equals(o.get("status").getAsString())
                    && goodsType.equals(o.get("goodsType").getAsString()) && goodsId.equals(o.get("goodsId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** For tests only: marks an order paid (DONE); a paid recharge adds its fee to the balance. */
    public static void markPaid(Store store, String invoiceId) {
        synchronized (store) {
            JsonObject o = store.find("orders", "id", invoiceId);
            o.addProperty("status", "DONE");
            if ("recharge".equals(o.get("goodsType").getAsString())) {
                JsonObject a = store.find("accounts", "accountId", o.get("accountId").getAsInt());
                a.addProperty("balance", a.get("balance").getAsDouble() + o.get("fee").getAsDouble());
            }
        }
    }
}

/*
 * Stand-in for the app's real server: log-in (also by WeChat code), the app config and the refund
 * password check.
 */
package com.galrizo.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.galrizo.stubs.server.StubServer.*;

final class Accounts {
    private Accounts() {
    }

    static void register() {
        ROUTES.put("/Seller/PassPort/Front/login", Accounts::login);
        ROUTES.put("/Seller/Seller/Front/userFunc", Accounts::appConfig);
        ROUTES.put("/index.php/async/scanqrcodepay/checkrefundpwd", Accounts::checkRefundPwd);
    }

    /** loginService=Pc: email or p_phone + passwd; loginService=WxMobile: code. */
    static Object login(Req r) {
        JsonArray staff = data.getAsJsonArray("staff");
        JsonObject s;
        if ("WxMobile".equals(r.q("loginService"))) {
            s = find(staff, "wxCode", r.q("code"));
            if (s == null) throw new Fail(40001, "微信授权码无效");
        } else {
            String email = r.p("email");
            s = email.isEmpty() ? find(staff, "phone", r.p("p_phone")) : find(staff, "email", email);
            if (s == null) throw new Fail(40001, "账号不存在");
            if (!str(s, "passwd", "").equals(r.p("passwd"))) throw new Fail(40001, "密码错误");
        }
        String token = newId();
        SESSIONS.put(token, str(s, "staffId", ""));
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("sellerId", str(seller, "sellerId", ""));
        d.addProperty("storeId", str(s, "storeId", ""));
        d.addProperty("staffId", str(s, "staffId", ""));
        d.addProperty("agent_uid", "");
        return d;
    }

    /** The AppConfig of the staff whose `seller=<token>` cookie is sent. */
    static Object appConfig(Req r) {
        JsonObject s = needCookie(r);
        checkService(r, "userFuncCash");
        JsonObject st = store(str(s, "storeId", ""));
        JsonObject user = new JsonObject();
        user.addProperty("sellerId", str(seller, "sellerId", ""));
        user.addProperty("sellerName", str(seller, "sellerName", ""));
        user.addProperty("staffId", str(s, "staffId", ""));
        user.addProperty("staffName", str(s, "staffName", ""));
        user.addProperty("storeId", str(s, "storeId", ""));
        user.addProperty("storeName", str(st, "storeName", ""));
        JsonObject c = new JsonObject();
        c.add("userInfo", user);
        c.add("proSetInfo", new JsonObject());
        c.add("userFunc", seller.get("userFunc"));
        c.add("payFunc", seller.get("payFunc"));
        c.addProperty("cookieStr", r.header("cookie"));
        c.addProperty("encryptData", str(s, "encryptData", ""));
        c.addProperty("encryptSignKey", str(seller, "encryptSignKey", ""));
        c.addProperty("bankActInfo", "");
        c.addProperty("host", "https://beta-retail.example/egou");
        c.addProperty("httpsHost", "https://beta-retail.example/egou");
        c.add("weighPrd", seller.get("weighPrd"));
        c.addProperty("vposDeviceInfo", str(seller, "vposDeviceInfo", ""));
        c.add("payFuncMap", new JsonArray());
        c.add("refundFuncMap", seller.get("refundFuncMap"));
        return c;
    }

    /** The seller's refund password, asked before every refund. */
    static Object checkRefundPwd(Req r) {
        JsonObject s = needCookie(r);
        JsonObject who = staffById(r.p("staff_id"));
        if (who == null) throw new Fail(40004, "员工不存在");
        if (!str(seller, "refundPassword", "").equals(r.p("password"))) throw new Fail(40001, "退款密码错误");
        JsonObject d = new JsonObject();
        d.addProperty("staff_id", str(who, "staffId", ""));
        d.addProperty("checked_by", str(s, "staffId", ""));
        return d;
    }
}

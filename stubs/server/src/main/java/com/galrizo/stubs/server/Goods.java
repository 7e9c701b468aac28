/*
 * Stand-in for the app's real server: product and member look-ups, stocktake submit,
 * finish and void and the guide order with its cloud-printed ticket.
 */
package com.galrizo.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static com.galrizo.stubs.server.StubServer.*;

final class Goods {
    private Goods() {
    }

    private static int seq;

    static void register() {
        ROUTES.put("/index.php/stocks/stocksapi/goodsdata", Goods::barcodeInfo);
        ROUTES.put("/index.php/stocks/stocksapi/multigoods", Goods::keywordSearch);
        ROUTES.put("/index.php/stocks/stocksapiv2/goodsdata", Goods::barcodeStock);
        ROUTES.put("/Member/Member/Manage/getMemberDetail", Goods::member);
        ROUTES.put("/index.php/basicinfo/appgoods/goodsdata", Goods::inventoryBarcode);
        ROUTES.put("/index.php/basicinfo/appgoods/querygoods", Goods::inventoryQuery);
        ROUTES.put("/index.php/stocks/reckoning/creategoodsdetailed", Goods::stocktakeSubmit);
        ROUTES.put("/index.php/stocks/reckoning/updetailed", Goods::stocktakeUpdate);
        ROUTES.put("/index.php/apps/receivables/addmobileprdinfo", Goods::guideOrder);
    }

    // ---- catalogue ----------------------------------------------------------------------------

    /** every SKU as {spu, sku} */
    static List<JsonObject[]> skus() {
        List<JsonObject[]> list = new ArrayList<>();
        for (JsonElement p : data.getAsJsonArray("products")) {
            for (JsonElement k : p.getAsJsonObject().getAsJsonArray("skus")) {
                list.add(new JsonObject[]{p.getAsJsonObject(), k.getAsJsonObject()});
            }
        }
        return list;
    }

    static JsonObject[] byBarcode(String barcode) {
        for (JsonObject[] x : skus()) {
            if (!barcode.isEmpty() && str(x[1], "barcode", "").equals(barcode)) return x;
        }
        return null;
    }

    /** stock of a SKU in one store, or in every store when storeId is "" */
    static int stock(JsonObject sku, String storeId) {
        JsonObject st = sku.getAsJsonObject("stock");
        if (!storeId.isEmpty()) return st.has(storeId) ? st.get(storeId).getAsInt() : 0;
        int n = 0;
        for (String k : st.keySet()) n += st.get(k).getAsInt();
        return n;
    }

    static JsonObject brand(String id) {
        return find(data.getAsJsonArray("brands"), "brandId", id);
    }

    /** Product (or a SPU's sku[] entry) with the stock of storeId. */
    static JsonObject product(JsonObject spu, JsonObject sku, String storeId) {
        JsonObject ext = new JsonObject();
        ext.addProperty("color_id", str(sku, "color", "").isEmpty() ? "" : str(sku, "uid", "") + "-C");
        ext.addProperty("color_desc", str(sku, "color", ""));
        ext.addProperty("size_id", str(sku, "size", "").isEmpty() ? "" : str(sku, "uid", "") + "-S");
        ext.addProperty("size_desc", str(sku, "size", ""));
        ext.addProperty("goods_id", str(spu, "goodsId", ""));
        ext.addProperty("outer_id", outerId(spu, sku));
        ext.addProperty("mnemonic_code", str(spu, "mnemonicCode", ""));
        ext.addProperty("brand_type", flag(sku, "jointManaged") ? "joinManage" : "");
        JsonObject st = store(storeId);
        JsonObject o = new JsonObject();
        o.addProperty("uid", str(sku, "uid", ""));
        o.addProperty("barcode", str(sku, "barcode", ""));
        o.addProperty("name", str(spu, "name", ""));
        o.addProperty("goodsId", str(spu, "goodsId", ""));
        o.addProperty("propertiesName", str(sku, "spec", ""));
        o.addProperty("propertiesNameAttr", str(sku, "spec", ""));
        o.addProperty("unit", str(spu, "unit", ""));
        o.addProperty("sellPrice", num(sku, "price"));
        o.addProperty("mnemonicCode", str(spu, "mnemonicCode", ""));
        o.addProperty("stock", stock(sku, storeId));
        o.addProperty("status", str(spu, "status", "1"));
        o.addProperty("isWeigh", flag(sku, "weigh") ? "1" : "0");
        o.addProperty("isNegativeSale", flag(sku, "negativeSale") ? "1" : "0");
        o.addProperty("isCashierBargain", flag(sku, "bargain") ? "1" : "0");
        o.addProperty("goodsExt", Base64.getEncoder().encodeToString(GSON.toJson(ext).getBytes(StandardCharsets.UTF_8)));
        o.addProperty("sellerId", str(seller, "sellerId", ""));
        o.addProperty("storeId", storeId);
        o.addProperty("whId", str(st, "whId", ""));
        o.addProperty("whName", str(st, "whName", ""));
        o.addProperty("categoryUid", str(spu, "categoryUid", ""));
        o.addProperty("brandId", str(spu, "brandId", ""));
        return o;
    }

    static String outerId(JsonObject spu, JsonObject sku) {
        return str(spu, "outerIdt", "") + "-" + str(sku, "uid", "");
    }

    /** Does this SKU match `kw` under query_label `label`? */
    static boolean matches(JsonObject spu, JsonObject sku, String label, String kw) {
        String k = kw.toLowerCase();
        boolean mnemonic = str(spu, "mnemonicCode", "").toLowerCase().contains(k);
        boolean barcode = str(sku, "barcode", "").contains(kw);
        boolean name = str(spu, "name", "").toLowerCase().contains(k);
        boolean goodsId = str(spu, "goodsId", "").equalsIgnoreCase(kw);
        switch (label) {
            case "mnemonic_code": return mnemonic;
            case "barcode": return barcode;
            case "goods_name": return name;
            case "goods_id": return goodsId;
            case "multi_code": return mnemonic || barcode || name || goodsId
                    || outerId(spu, sku).toLowerCase().contains(k) || str(spu, "outerIdt", "").equalsIgnoreCase(kw);
            default: throw new Fail(40002, "不支持的查询方式:" + label);
        }
    }

    /** The stocktake look-ups are signed with the web page's key and name the staff by encrypt_data. */
    static JsonObject signedByPage(Req r, String service) {
        JsonObject s = staffByCredential(r.p("encrypt_data"));
        if (s == null) throw new Fail(40101, "encrypt_data无效,请重新登录");
        checkSign(r);
        checkService(r, service);
        return s;
    }

    static JsonObject[] needBarcode(String barcode) {
        JsonObject[] x = byBarcode(barcode.trim());
        if (x == null) throw new Fail(40004, "商品不存在:" + barcode);
        return x;
    }

    /** Stocktake scan, stock of the staff's store. */
    static Object barcodeInfo(Req r) {
        JsonObject s = signedByPage(r, "goods.basicinfo");
        JsonObject[] x = needBarcode(r.p("barcode"));
        return product(x[0], x[1], str(s, "storeId", ""));
    }

    /** SPUs whose SKUs match; an SPU matched by its own fields keeps all its SKUs. */
    static Object keywordSearch(Req r) {
        JsonObject s = signedByPage(r, "goods.basicinfo");
        String kw = r.p("query_val").trim();
        String label = r.p("query_label").isEmpty() ? "multi_code" : r.p("query_label");
        String storeId = str(s, "storeId", "");
        JsonArray out = new JsonArray();
        if (kw.isEmpty()) return out;
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject spu = e.getAsJsonObject();
            JsonArray sku = new JsonArray();
            long price = Long.MAX_VALUE;
            int total = 0;
            for (JsonElement k : spu.getAsJsonArray("skus")) {
                if (!matches(spu, k.getAsJsonObject(), label, kw)) continue;
                sku.add(product(spu, k.getAsJsonObject(), storeId));
                price = Math.min(price, num(k.getAsJsonObject(), "price"));
                total += stock(k.getAsJsonObject(), storeId);
            }
            if (sku.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("goodsId", str(spu, "goodsId", ""));
            o.addProperty("name", str(spu, "name", ""));
            o.addProperty("mnemonicCode", str(spu, "mnemonicCode", ""));
            o.addProperty("sellPrice", price);
            o.addProperty("stock", total);
            o.addProperty("status", str(spu, "status", "1"));
            o.add("sku", sku);
            out.add(o);
        }
        return out;
    }

    /** Place order, stock of the store sent. */
    static Object barcodeStock(Req r) {
        checkSeller(r);
        checkService(r, "goods.stocks");
        if (store(r.p("store_id")) == null) throw new Fail(40004, "门店不存在");
        JsonObject[] x = needBarcode(r.p("barcode"));
        return product(x[0], x[1], r.p("store_id"));
    }

    /** Member by member_id, phone or card number. */
    static Object member(Req r) {
        checkSeller(r);
        JsonArray members = data.getAsJsonArray("members");
        JsonObject m = find(members, "member_id", r.p("member_id"));
        if (m == null) m = find(members, "phone", r.p("phone"));
        if (m == null) m = find(members, "wxcard_code", r.p("wxcard_code"));
        if (m == null) throw new Fail(40004, "会员不存在");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"member_id", "member_name", "phone", "birthday", "gender", "member_level",
                "wxcard_code", "member_ctime", "openid"}) {
            o.addProperty(k, str(m, k, ""));
        }
        o.addProperty("seller_id", str(seller, "sellerId", ""));
        o.addProperty("modified_level_flag", "0");
        JsonObject level = new JsonObject();
        level.addProperty("member_level", str(m, "member_level", ""));
        level.addProperty("member_level_name", str(m, "level_name", ""));
        level.addProperty("member_level_discount", str(m, "level_discount", ""));
        o.add("member_level_rule", level);
        long pay = num(m, "payCredit");
        long used = num(m, "usedCredit");
        JsonObject score = new JsonObject();
        score.addProperty("payCredit", pay);
        score.addProperty("usedCredit", used);
        score.addProperty("historyCredit", pay + used);
        score.addProperty("creditStr", pay + "积分");
        o.add("score", score);
        return o;
    }

    static JsonObject searchBean(JsonObject spu, JsonObject sku, String storeId) {
        JsonObject o = new JsonObject();
        o.addProperty("barcode", str(sku, "barcode", ""));
        o.addProperty("goodsId", str(spu, "goodsId", ""));
        o.addProperty("name", str(spu, "name", ""));
        o.addProperty("propertiesName", str(sku, "spec", ""));
        o.addProperty("unit", str(spu, "unit", ""));
        o.addProperty("outerId", outerId(spu, sku));
        o.addProperty("outerIdt", str(spu, "outerIdt", ""));
        o.addProperty("mnemonicCode", str(spu, "mnemonicCode", ""));
        o.addProperty("desc", str(spu, "name", "") + " " + str(sku, "spec", ""));
        o.addProperty("stock", stock(sku, storeId));
        return o;
    }

    /** Old inventory screen */
    static Object inventoryBarcode(Req r) {
        JsonObject s = needToken(r);
        JsonObject[] x = needBarcode(r.p("barcode"));
        return searchBean(x[0], x[1], str(s, "storeId", ""));
    }

    /** Old inventory search */
    static Object inventoryQuery(Req r) {
        JsonObject s = needToken(r);
        String kw = r.p("query_val").trim();
        JsonArray out = new JsonArray();
        for (JsonObject[] x : skus()) {
            if (!kw.isEmpty() && matches(x[0], x[1], "multi_code", kw)) out.add(searchBean(x[0], x[1], str(s, "storeId", "")));
        }
        return out;
    }

    // ---- stocktake -----------------------------------------------------------------------------

    /**
     * Keeps the submitted count (status 1) and answers its number, its count of lines and sum of quantities. A
     * rec_outer_oid naming a count still open adds its rows to it (a barcode already there is replaced); the revoke
     * request (remark "提交作废") removes its rows from it instead.
     */
    static Object stocktakeSubmit(Req r) throws IOException {
        JsonObject s = needToken(r);
        String oid = r.p("rec_outer_oid");
        if (oid.isEmpty()) throw new Fail(40002, "rec_outer_oid不能为空");
        JsonObject t = find(data.getAsJsonArray("stocktakes"), "rec_outer_oid", oid);
        if (t != null && !str(t, "status", "").equals("1")) throw new Fail(40005, "该盘点单已提交:" + str(t, "no", ""));
        if (store(r.p("store_id")) == null) throw new Fail(40004, "门店不存在");
        JsonArray rows = goodsInfo(r.p("goods_info"));
        if (rows.size() == 0) throw new Fail(40002, "盘点商品为空");
        if (rows.size() > 500) throw new Fail(40002, "每次提交不能超过500条");
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "b", "").isEmpty()) throw new Fail(40002, "盘点商品缺少条码");
            parseLong(str(row, "num", ""), "num");
        }
        boolean revoke = r.p("remark").equals("提交作废");
        if (t == null) {
            t = new JsonObject();
            t.addProperty("no", "PD" + fmt(now()).substring(0, 10).replace("-", "") + String.format("%04d", ++seq));
            t.addProperty("rec_outer_oid", oid);
            t.addProperty("store_id", r.p("store_id"));
            t.addProperty("staff_id", str(s, "staffId", ""));
            t.addProperty("title", r.p("title"));
            t.addProperty("remark", r.p("remark"));
            t.addProperty("status", "1");
            t.addProperty("created_time", fmt(now()));
            t.add("goods", new JsonArray());
            data.getAsJsonArray("stocktakes").add(t);
        }
        JsonArray goods = t.getAsJsonArray("goods");
        for (JsonElement e : rows) {
            String barcode = str(e.getAsJsonObject(), "b", "");
            for (int i = goods.size() - 1; i >= 0; i--) {
                if (str(goods.get(i).getAsJsonObject(), "b", "").equals(barcode)) goods.remove(i);
            }
            if (!revoke) goods.add(e);
        }
        long sum = 0;
        for (JsonElement e : goods) sum += num(e.getAsJsonObject(), "num");
        t.addProperty("count", goods.size());
        t.addProperty("sum", sum);
        saveStocktake(t);
        JsonObject d = new JsonObject();
        d.addProperty("no", str(t, "no", ""));
        d.addProperty("rec_outer_oid", oid);
        d.addProperty("count", goods.size());
        d.addProperty("sum", sum);
        return d;
    }

    /** goods_info: Base64 of a JSON array the app has stripped of backslashes; read leniently. */
    static JsonArray goodsInfo(String b64) {
        try {
            String text = new String(Base64.getMimeDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            return JsonParser.parseReader(reader).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(40002, "goods_info格式错误");
        }
    }

    /** Status 2 finishes a submitted count and sets the store's stock to it; status 3 voids it. */
    static Object stocktakeUpdate(Req r) throws IOException {
        needToken(r);
        JsonObject t = find(data.getAsJsonArray("stocktakes"), "rec_outer_oid", r.p("rec_outer_oid"));
        if (t == null) throw new Fail(40004, "盘点单不存在");
        String status = r.p("status");
        if (!status.equals("2") && !status.equals("3")) throw new Fail(40002, "status错误");
        if (!str(t, "status", "").equals("1")) throw new Fail(40005, "盘点单已" + (str(t, "status", "").equals("2") ? "完成" : "作废"));
        if (status.equals("2")) {
            for (JsonElement e : t.getAsJsonArray("goods")) {
                JsonObject[] x = byBarcode(str(e.getAsJsonObject(), "b", ""));
                if (x != null) x[1].getAsJsonObject("stock").addProperty(str(t, "store_id", ""), num(e.getAsJsonObject(), "num"));
            }
        }
        t.addProperty("status", status);
        t.addProperty("update_remark", r.p("remark"));
        t.addProperty("updated_time", fmt(now()));
        saveStocktake(t);
        JsonObject d = new JsonObject();
        d.addProperty("no", str(t, "no", ""));
        d.addProperty("status", status);
        return d;
    }

    static void saveStocktake(JsonObject t) throws IOException {
        File f = new File(storeDir, "stocktakes/" + str(t, "no", "") + ".json");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), GSON.toJson(t));
    }

    // ---- guide order ---------------------------------------------------------------------------

    /** Keeps the guide order and prints its ticket on the cloud printer dev_number. */
    static Object guideOrder(Req r) throws IOException {
        JsonObject s = needCookie(r);
        JsonObject guide = staffById(r.p("guide_number"));
        if (guide == null) throw new Fail(40004, "导购不存在:" + r.p("guide_number"));
        String printer = r.p("dev_number").trim();
        if (printer.isEmpty()) throw new Fail(40002, "请先设置打印机");
        long copies = parseLong(r.p("print_times"), "print_times");
        if (copies < 1) throw new Fail(40002, "打印份数错误");
        JsonArray lines;
        try {
            lines = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.p("prdlist").trim()),
                    StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(40002, "prdlist格式错误");
        }
        if (lines.size() == 0) throw new Fail(40002, "商品为空");
        long total = 0;
        long payable = 0;
        long count = 0;
        StringBuilder body = new StringBuilder();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            needBarcode(str(l, "barcode", ""));
            long n = num(l, "num");
            if (n <= 0) throw new Fail(40002, "商品数量错误:" + str(l, "barcode", ""));
            total += n * num(l, "sellPrice");
            payable += n * num(l, "customerPrice");
            count += n;
            body.append(String.format("%s %s x%d  %s  %s%n", str(l, "name", ""), str(l, "propertiesName", ""), n,
                    yuan(num(l, "customerPrice")), yuan(n * num(l, "customerPrice"))));
        }
        if (total != parseLong(r.p("total_fee"), "total_fee")) throw new Fail(40002, "订单金额不一致:应为" + total);
        String tid = "GD" + fmt(now()).replaceAll("[^0-9]", "") + String.format("%03d", ++seq % 1000);
        JsonObject st = store(str(guide, "storeId", ""));
        String ticket = "======== 导购开单 ========\n"
                + "单号: " + tid + "\n门店: " + str(st, "storeName", "") + "\n导购: " + str(guide, "staffName", "")
                + "(" + str(guide, "staffId", "") + ")\n时间: " + fmt(now()) + "\n--------------------------\n" + body
                + "--------------------------\n共 " + count + " 件  原价合计 " + yuan(total) + "  应付 " + yuan(payable) + "\n"
                + "打印机: " + printer + "  份数: " + copies + "\n";
        File f = new File(storeDir, "tickets/" + tid + ".txt");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), ticket);
        System.out.println("[print] printer SN=" + printer + " copies=" + copies + " ticket=" + tid + " lines="
                + lines.size() + " total=" + yuan(total) + " payable=" + yuan(payable) + " file=" + f);
        JsonObject g = new JsonObject();
        g.addProperty("temptid", tid);
        g.addProperty("guide_number", str(guide, "staffId", ""));
        g.addProperty("opened_by", str(s, "staffId", ""));
        g.addProperty("dev_number", printer);
        g.addProperty("print_times", copies);
        g.addProperty("total_fee", total);
        g.addProperty("payable_fee", payable);
        g.addProperty("created_time", fmt(now()));
        g.add("prdlist", lines);
        if (!data.has("guideOrders")) data.add("guideOrders", new JsonArray());
        data.getAsJsonArray("guideOrders").add(g);
        JsonObject d = new JsonObject();
        d.addProperty("temptid", tid);
        d.addProperty("total_fee", total);
        d.addProperty("payable_fee", payable);
        return d;
    }
}

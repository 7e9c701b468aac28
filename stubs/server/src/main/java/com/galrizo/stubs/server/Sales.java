/*
 * Stand-in for the app's real server: the sales dashboards, computed from the sales rows
 * (day, store, product) and the stock per store it keeps.
 */
package com.galrizo.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galrizo.stubs.server.StubServer.*;

final class Sales {
    private Sales() {
    }

    static void register() {
        ROUTES.put("/index.php/saleorder/salerecord/suppliersaleorder", Sales::header);
        ROUTES.put("/index.php/saleorder/salerecord/supdiagram", Sales::chart);
        ROUTES.put("/index.php/saleorder/salerecord/saledetail", Sales::rank);
        ROUTES.put("/index.php/saleorder/salerecord/singledetails", Sales::product);
    }

    /** The request's filters: store, brand, time (default today) and which SKUs. */
    static final class Filter {
        final String storeId;
        final String brandId;
        final long start;
        final long end;

        Filter(Req r) {
            storeId = r.p("store_id");
            brandId = r.p("brand_id");
            if (!storeId.isEmpty() && store(storeId) == null) throw new Fail(40004, "门店不存在");
            start = time(r.p("start_time"), dayStart(0));
            end = time(r.p("end_time"), dayStart(1) - 1000);
        }

        boolean sku(JsonObject spu) {
            return brandId.isEmpty() || brandId.equals(str(spu, "brandId", ""));
        }

        /** sales rows in the filter, as {row, spu, sku} */
        List<JsonObject[]> rows(boolean refunds) {
            List<JsonObject[]> out = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("sales")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject[] x = Goods.byBarcode(str(s, "barcode", ""));
                long t = s.get("t").getAsLong();
                if (x == null || refunds != str(s, "type", "sale").equals("refund") || t < start || t > end) continue;
                if (!storeId.isEmpty() && !storeId.equals(str(s, "store", ""))) continue;
                if (sku(x[0])) out.add(new JsonObject[]{s, x[0], x[1]});
            }
            return out;
        }

        /** stock of the filtered SKUs in the filtered store (or all) */
        int stock(String store, String brand, String barcode) {
            int n = 0;
            for (JsonObject[] x : Goods.skus()) {
                if (!sku(x[0]) || !brand.isEmpty() && !brand.equals(str(x[0], "brandId", ""))) continue;
                if (!barcode.isEmpty() && !barcode.equals(str(x[1], "barcode", ""))) continue;
                n += Goods.stock(x[1], store.isEmpty() ? storeId : store);
            }
            return n;
        }
    }

    /** The dashboards take the token in the URL and the session cookie (PosInfo's COOKIE) beside it. */
    static void needSession(Req r) {
        needToken(r);
        needCookie(r);
    }

    /** Sales, returns, net takings and stock left. */
    static Object header(Req r) {
        needSession(r);
        Filter f = new Filter(r);
        long amount = 0, num = 0, pay = 0, refund = 0, refundNum = 0;
        for (JsonObject[] x : f.rows(false)) {
            amount += num(x[0], "amount");
            num += num(x[0], "num");
            pay += num(x[0], "payment");
        }
        for (JsonObject[] x : f.rows(true)) {
            refund += num(x[0], "payment");
            refundNum += num(x[0], "num");
        }
        JsonObject d = new JsonObject();
        d.addProperty("init_sale_price", amount);
        d.addProperty("sale_goods_num", num);
        d.addProperty("refund_price", refund);
        d.addProperty("refund_goods_num", refundNum);
        d.addProperty("total_payment", pay - refund);
        d.addProperty("count_num", f.stock("", "", ""));
        return d;
    }

    /** Net takings per day, type 1 = the 7 days before today, 2 = the 30 days before today. */
    static Object chart(Req r) {
        needSession(r);
        String type = r.p("type");
        if (!type.equals("1") && !type.equals("2")) throw new Fail(40002, "type错误");
        int days = type.equals("1") ? 7 : 30;
        JsonArray out = new JsonArray();
        for (int d = -days; d < 0; d++) {
            long from = dayStart(d);
            long to = dayStart(d + 1);
            long net = 0;
            for (JsonElement e : data.getAsJsonArray("sales")) {
                JsonObject s = e.getAsJsonObject();
                long t = s.get("t").getAsLong();
                if (t >= from && t < to) net += (str(s, "type", "sale").equals("refund") ? -1 : 1) * num(s, "payment");
            }
            JsonObject o = new JsonObject();
            o.addProperty("time", from / 1000);
            o.addProperty("total_payment", net);
            out.add(o);
        }
        return out;
    }

    /**
     * Rank rows grouped by goods (1), brand (2) or store (6; with store_id: that store's goods),
     * trade_type 1 sales, 2 returns (no purchase/loss records are kept), sorted by sort_type/sort_sing.
     */
    static Object rank(Req r) {
        needSession(r);
        Filter f = new Filter(r);
        String trade = r.p("trade_type").isEmpty() ? "1" : r.p("trade_type");
        String group = r.p("group_type").isEmpty() ? "1" : r.p("group_type");
        if (!group.equals("1") && !group.equals("2") && !group.equals("6")) throw new Fail(40002, "group_type错误");
        boolean byStore = group.equals("6") && f.storeId.isEmpty();
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        if (trade.equals("1") || trade.equals("2")) {
            for (JsonObject[] x : f.rows(trade.equals("2"))) {
                String storeId = str(x[0], "store", "");
                String key = byStore ? storeId : group.equals("2") ? str(x[1], "brandId", "") : str(x[2], "barcode", "");
                JsonObject row = rows.computeIfAbsent(key, k -> rankRow(f, group, byStore, x));
                row.addProperty("num", num(row, "num") + num(x[0], "num"));
                row.addProperty("total_payment", num(row, "total_payment") + num(x[0], "payment"));
            }
        }
        List<JsonObject> list = new ArrayList<>(rows.values());
        String sortKey = r.p("sort_type").equals("2") ? "total_payment" : r.p("sort_type").equals("3") ? "count_num" : "num";
        Comparator<JsonObject> c = Comparator.comparingLong(o -> num(o, sortKey));
        list.sort(r.p("sort_sing").equals("1") ? c : c.reversed());
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    static JsonObject rankRow(Filter f, String group, boolean byStore, JsonObject[] x) {
        JsonObject spu = x[1];
        JsonObject sku = x[2];
        String storeId = byStore || !f.storeId.isEmpty() ? str(x[0], "store", "") : "";
        JsonObject row = new JsonObject();
        row.addProperty("store_id", storeId);
        row.addProperty("store_name", str(store(storeId), "storeName", ""));
        row.addProperty("brand_id", group.equals("6") && byStore ? "" : str(spu, "brandId", ""));
        row.addProperty("brand_name", group.equals("6") && byStore ? "" : str(Goods.brand(str(spu, "brandId", "")), "brandName", ""));
        if (group.equals("1") || group.equals("6") && !byStore) {
            row.addProperty("goods_id", str(spu, "goodsId", ""));
            row.addProperty("barcode", str(sku, "barcode", ""));
            row.addProperty("goods_name", str(spu, "name", ""));
            row.addProperty("properties_name", str(sku, "spec", ""));
            row.addProperty("outer_idt", str(spu, "outerIdt", ""));
            row.addProperty("count_num", f.stock(storeId, "", str(sku, "barcode", "")));
        } else {
            row.addProperty("count_num", byStore ? f.stock(storeId, "", "") : f.stock("", str(spu, "brandId", ""), ""));
        }
        row.addProperty("num", 0);
        row.addProperty("total_payment", 0);
        return row;
    }

    /** One product (barcode, else every SKU of goods_id) per store: type 1 sales, type 2 stock. */
    static Object product(Req r) {
        needSession(r);
        Filter f = new Filter(r);
        String barcode = r.p("barcode");
        String goodsId = r.p("goods_id");
        List<JsonObject[]> skus = new ArrayList<>();
        for (JsonObject[] x : Goods.skus()) {
            if (barcode.isEmpty() ? str(x[0], "goodsId", "").equals(goodsId) : str(x[1], "barcode", "").equals(barcode)) skus.add(x);
        }
        if (skus.isEmpty()) throw new Fail(40004, "商品不存在");
        Map<String, JsonObject> perStore = new LinkedHashMap<>();
        long totalNum = 0, totalPay = 0;
        int totalStock = 0;
        for (JsonElement e : data.getAsJsonArray("stores")) {
            String storeId = str(e.getAsJsonObject(), "storeId", "");
            int stock = 0;
            boolean listed = false;
            for (JsonObject[] x : skus) {
                stock += Goods.stock(x[1], storeId);
                listed |= x[1].getAsJsonObject("stock").has(storeId);
            }
            JsonObject row = new JsonObject();
            row.addProperty("store_name", str(e.getAsJsonObject(), "storeName", ""));
            row.addProperty("num", 0);
            row.addProperty("payment", 0);
            row.addProperty("count_num", stock);
            totalStock += stock;
            if (listed) perStore.put(storeId, row);
        }
        for (JsonObject[] x : f.rows(false)) {
            if (!skus.stream().anyMatch(s -> s[1] == x[2])) continue;
            JsonObject row = perStore.computeIfAbsent(str(x[0], "store", ""), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("store_name", str(store(k), "storeName", ""));
                o.addProperty("num", 0);
                o.addProperty("payment", 0);
                o.addProperty("count_num", 0);
                return o;
            });
            row.addProperty("num", num(row, "num") + num(x[0], "num"));
            row.addProperty("payment", num(row, "payment") + num(x[0], "payment"));
            totalNum += num(x[0], "num");
            totalPay += num(x[0], "payment");
        }
        List<JsonObject> list = new ArrayList<>(perStore.values());
        if (r.p("type").equals("1")) list.removeIf(o -> num(o, "num") == 0 && num(o, "count_num") == 0);
        String sortKey = r.p("sort_type").equals("1") ? "num" : r.p("sort_type").equals("2") ? "payment" : "count_num";
        Comparator<JsonObject> c = Comparator.comparingLong(o -> num(o, sortKey));
        list.sort(r.p("sort_sing").equals("1") ? c : c.reversed());
        JsonArray rows = new JsonArray();
        list.forEach(rows::add);
        JsonObject d = new JsonObject();
        d.addProperty("goods_name", str(skus.get(0)[0], "name", ""));
        d.addProperty("outer_idt", str(skus.get(0)[0], "outerIdt", ""));
        d.addProperty("count_num", totalStock);
        d.addProperty("total_num", totalNum);
        d.addProperty("total_payment", totalPay);
        d.add("salewhse", rows);
        return d;
    }
}

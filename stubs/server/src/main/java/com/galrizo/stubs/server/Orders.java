/*
 * Stand-in for the app's real server: the order list and closing, refunds through the
 * payment gateway and the takings summary, all on the orders it keeps.
 */
package com.galrizo.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galrizo.stubs.server.StubServer.*;

final class Orders {
    private Orders() {
    }

    static final List<String> PAID = Arrays.asList("TRADE_FINISHED", "REFUND_PENDING", "REFUND_SUCCESS", "REFUND_CLOSED");
    static final Map<String, String> STATUS = Map.of("WAIT_BUYER_PAY", "待付款", "PART_PAY_SUCCESS", "部分支付",
            "TRADE_FINISHED", "交易成功", "REFUND_PENDING", "退款中", "REFUND_SUCCESS", "退款成功",
            "REFUND_CLOSED", "退款关闭", "TRADE_CLOSED", "交易关闭");

    static void register() {
        ROUTES.put("/Trans/GateWay/Front/orderList", Orders::orderList);
        ROUTES.put("/Trans/NewRetail/Front/closeOrder", Orders::closeOrder);
        ROUTES.put("/Payment/Micro/ApiV5/gateway", Orders::gateway);
        ROUTES.put("/index.php/async/scanqrcodepay/getvposqrcodeincome", Orders::summary);
    }

    /** payment_type -> [label, summary type, summary label] */
    static String[] payType(String type) {
        String t = type.startsWith("Wx") ? "Wx" : type.startsWith("Ali") ? "Ali" : type.startsWith("Union") ? "Union"
                : type.startsWith("GiftCard") ? "GiftCard" : type;
        switch (t) {
            case "CashPay": return new String[]{"现金支付", "REALCASH", "现金"};
            case "Wx": return new String[]{"微信支付", "WECHAT", "微信"};
            case "Ali": return new String[]{"支付宝支付", "ALIPAY", "支付宝"};
            case "Union": return new String[]{"银联支付", "UNIONPAY", "银联"};
            case "GiftCard": return new String[]{"礼品卡支付", "GIFTCARDPAY", "礼品卡"};
            case "SwipeCardPay": return new String[]{"刷卡支付", "BANKPAY", "银行卡"};
            case "CouponPay": return new String[]{"优惠券支付", "OTHERPAY", "其他"};
            default: return new String[]{"其他支付", "OTHERPAY", "其他"};
        }
    }

    /** Turns a seed order (day/time, pays, refunds) into the order kept: times, pay and refund rows. */
    static void seed(JsonObject o) {
        String tid = str(o, "tid", "");
        long created = at(o.get("day").getAsInt(), str(o, "time", "12:00:00"));
        long paid = Math.min(created + 60_000, startedAt);
        o.addProperty("created_time", fmt(created));
        JsonArray pays = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("pays")) {
            JsonArray p = e.getAsJsonArray();
            String type = p.get(0).getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("pay_order_id", tid + "P" + (pays.size() + 1));
            row.addProperty("transaction_id", p.get(2).getAsString());
            row.addProperty("total_fee", p.get(1).getAsString());
            row.addProperty("payment_fee", p.get(1).getAsString());
            row.addProperty("payment_type", type);
            row.addProperty("payment_type_abbr", payType(type)[0]);
            row.addProperty("pay_status", "TRADE_FINISHED");
            row.addProperty("pay_status_abbr", "支付成功");
            row.addProperty("pay_time", fmt(paid));
            row.addProperty("brand_id", "");
            pays.add(row);
        }
        o.add("payinfo_list", pays);
        o.addProperty("pay_time", pays.size() == 0 ? "" : fmt(paid));
        JsonArray refunds = new JsonArray();
        o.add("refundinfo_list", refunds);
        for (JsonElement e : o.getAsJsonArray("refunds")) {
            JsonObject f = e.getAsJsonObject();
            long t = Math.min(created + num(f, "after") * 60_000, startedAt);
            JsonObject row = refundRow(o, pays.get(0).getAsJsonObject(), num(f, "fee"), tid + "OR" + (refunds.size() + 1),
                    "顾客要求退款", str(f, "status", "REFUND_SUCCESS"), false);
            row.addProperty("submit_time", fmt(t));
            row.addProperty("refund_time", str(f, "status", "").equals("REFUND_SUCCESS") ? fmt(t) : "");
        }
        o.remove("pays");
        o.remove("refunds");
        restatus(o);
    }

    static JsonObject refundRow(JsonObject o, JsonObject pay, long fee, String outRefundNo, String remark, String status, boolean cash) {
        JsonArray refunds = o.getAsJsonArray("refundinfo_list");
        String type = cash ? "CashPay" : str(pay, "payment_type", "");
        JsonObject row = new JsonObject();
        row.addProperty("refund_id", str(o, "tid", "") + "R" + (refunds.size() + 1));
        row.addProperty("out_refund_no", outRefundNo);
        row.addProperty("pay_order_id", str(pay, "pay_order_id", ""));
        row.addProperty("transaction_id", cash ? "" : str(pay, "transaction_id", ""));
        row.addProperty("total_fee", String.valueOf(fee));
        row.addProperty("refund_fee", String.valueOf(fee));
        row.addProperty("payment_type", type);
        row.addProperty("payment_type_abbr", payType(type)[0]);
        row.addProperty("seller_remark", remark);
        row.addProperty("submit_time", fmt(now()));
        row.addProperty("refund_time", status.equals("REFUND_SUCCESS") ? fmt(now()) : "");
        setStatus(row, status);
        refunds.add(row);
        return row;
    }

    static void setStatus(JsonObject row, String status) {
        row.addProperty("pay_status", status);
        row.addProperty("pay_status_abbr", STATUS.get(status));
    }

    static long paidFee(JsonObject o) {
        long n = 0;
        for (JsonElement e : o.getAsJsonArray("payinfo_list")) n += num(e.getAsJsonObject(), "payment_fee");
        return n;
    }

    /** refunds done or under way */
    static long refundedFee(JsonObject o) {
        long n = 0;
        for (JsonElement e : o.getAsJsonArray("refundinfo_list")) {
            String st = str(e.getAsJsonObject(), "pay_status", "");
            if (st.equals("REFUND_SUCCESS") || st.equals("REFUND_PENDING")) n += num(e.getAsJsonObject(), "refund_fee");
        }
        return n;
    }

    /** A paid order's status follows its refunds. */
    static void restatus(JsonObject o) {
        if (!PAID.contains(str(o, "status", ""))) return;
        String st = "TRADE_FINISHED";
        boolean pending = false;
        boolean closed = false;
        for (JsonElement e : o.getAsJsonArray("refundinfo_list")) {
            pending |= str(e.getAsJsonObject(), "pay_status", "").equals("REFUND_PENDING");
            closed |= str(e.getAsJsonObject(), "pay_status", "").equals("REFUND_CLOSED");
        }
        if (pending) st = "REFUND_PENDING";
        else if (refundedFee(o) > 0 && refundedFee(o) >= paidFee(o)) st = "REFUND_SUCCESS";
        else if (closed) st = "REFUND_CLOSED";
        o.addProperty("status", st);
    }

    static JsonObject order(String tid) {
        JsonObject o = find(data.getAsJsonArray("orders"), "tid", tid);
        if (o == null) throw new Fail(40004, "订单不存在:" + tid);
        return o;
    }

    /** Bill as the order list sends it (amounts: fen as text). */
    static JsonObject bill(JsonObject o) {
        long list = 0;
        long charged = 0;
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonArray it = e.getAsJsonArray();
            JsonObject[] x = Goods.byBarcode(it.get(0).getAsString());
            list += it.get(1).getAsLong() * (x == null ? it.get(2).getAsLong() : num(x[1], "price"));
            charged += it.get(1).getAsLong() * it.get(2).getAsLong();
        }
        JsonObject m = find(data.getAsJsonArray("members"), "member_id", str(o, "memberId", ""));
        JsonObject member = new JsonObject();
        member.addProperty("member_id", str(m, "member_id", ""));
        member.addProperty("member_name", str(m, "member_name", ""));
        member.addProperty("phone", str(m, "phone", ""));
        JsonObject b = new JsonObject();
        b.addProperty("tid", str(o, "tid", ""));
        b.addProperty("status", str(o, "status", ""));
        b.addProperty("status_abbr", STATUS.getOrDefault(str(o, "status", ""), ""));
        b.addProperty("order_type", str(o, "orderType", "1"));
        b.addProperty("category", str(o, "category", "1"));
        b.addProperty("created_time", str(o, "created_time", ""));
        b.addProperty("pay_time", str(o, "pay_time", ""));
        b.addProperty("store_id", str(o, "storeId", ""));
        b.addProperty("store_name", str(store(str(o, "storeId", "")), "storeName", ""));
        b.addProperty("staff_id", str(o, "staffId", ""));
        b.add("member_info", member);
        b.addProperty("order_total_fee", String.valueOf(list));
        b.addProperty("total_fee", String.valueOf(charged));
        b.addProperty("total_disfee", String.valueOf(list - charged));
        b.addProperty("payment", String.valueOf(paidFee(o)));
        b.addProperty("refund_fee", String.valueOf(refundedFee(o)));
        b.addProperty("credit_money", "0");
        b.addProperty("credit_consume", "0");
        b.addProperty("remove_money", "0");
        b.addProperty("coupons_money", "0");
        b.add("payinfo_list", o.getAsJsonArray("payinfo_list").deepCopy());
        b.add("refundinfo_list", o.getAsJsonArray("refundinfo_list").deepCopy());
        return b;
    }

    /** Orders filtered by status, time, staff and search, newest first, one page. */
    static Object orderList(Req r) {
        checkSeller(r);
        String trade = r.p("trade_type");
        List<String> statuses = r.p("status").isEmpty() ? List.of() : Arrays.asList(r.p("status").split(","));
        long start = time(r.p("start_time"), Long.MIN_VALUE);
        long end = time(r.p("end_time"), Long.MAX_VALUE);
        long page = Math.max(1, r.p("page").isEmpty() ? 1 : parseLong(r.p("page"), "page"));
        long size = Math.max(1, r.p("page_size").isEmpty() ? 15 : parseLong(r.p("page_size"), "page_size"));
        String goods = r.p("query_goods_val").trim();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            String st = str(o, "status", "");
            long t = time(str(o, "created_time", ""), 0);
            JsonObject m = find(data.getAsJsonArray("members"), "member_id", str(o, "memberId", ""));
            if (!trade.isEmpty() && !trade.equals(str(o, "tradeType", "vpos"))) continue;
            if (!statuses.isEmpty() && !statuses.contains(st) && !(statuses.contains("OTHER") && !PAID.contains(st))) continue;
            if (t < start || t > end) continue;
            if (!r.p("user_id").isEmpty() && !r.p("user_id").equals(str(o, "staffId", ""))) continue;
            if (!r.p("tid").isEmpty() && !str(o, "tid", "").toLowerCase().contains(r.p("tid").trim().toLowerCase())) continue;
            if (!r.p("member_phone").isEmpty() && !r.p("member_phone").trim().equals(str(m, "phone", ""))) continue;
            if (!goods.isEmpty() && !goods.equals(str(m, "wxcard_code", "")) && !hasGoods(o, goods)) continue;
            hits.add(o);
        }
        hits.sort(Comparator.comparing((JsonObject o) -> str(o, "created_time", "")).thenComparing(o -> str(o, "tid", "")).reversed());
        JsonArray list = new JsonArray();
        for (long i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) list.add(bill(hits.get((int) i)));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("count", hits.size());
        pageInfo.addProperty("pageindex", page);
        pageInfo.addProperty("totalpage", (hits.size() + size - 1) / size);
        JsonObject d = new JsonObject();
        d.add("page", pageInfo);
        d.add("list", list);
        return d;
    }

    static boolean hasGoods(JsonObject o, String q) {
        for (JsonElement e : o.getAsJsonArray("items")) {
            String barcode = e.getAsJsonArray().get(0).getAsString();
            JsonObject[] x = Goods.byBarcode(barcode);
            if (barcode.equals(q) || x != null && str(x[0], "name", "").contains(q)) return true;
        }
        return false;
    }

    /** Closes an unpaid or part-paid order; what was paid is refunded. */
    static Object closeOrder(Req r) {
        checkSeller(r);
        checkService(r, "unified.newRetail.closedOrder");
        JsonObject o = order(r.p("tid"));
        String st = str(o, "status", "");
        if (!st.equals("WAIT_BUYER_PAY") && !st.equals("PART_PAY_SUCCESS")) throw new Fail(40005, "订单状态不能关闭:" + STATUS.getOrDefault(st, st));
        for (JsonElement e : o.getAsJsonArray("payinfo_list").deepCopy()) {
            refundRow(o, e.getAsJsonObject(), num(e.getAsJsonObject(), "payment_fee"), newId(), "关闭订单退款", "REFUND_SUCCESS", false);
        }
        o.addProperty("status", "TRADE_CLOSED");
        JsonObject d = new JsonObject();
        d.addProperty("tid", str(o, "tid", ""));
        d.addProperty("status", "TRADE_CLOSED");
        return d;
    }

    /** The payment gateway, by service. */
    static Object gateway(Req r) {
        switch (r.p("service")) {
            case "unified.microPosB2C.refund":
                checkSeller(r);
                return refund(r, false);
            case "unified.microPosB2C.cashPayRefund":
                checkSeller(r, "android_app_version");
                return refund(r, true);
            case "unified.newRetail.refund":
                checkSeller(r);
                return reissue(r, false);
            case "unified.newRetail.cashPayRefund":
                checkSeller(r);
                JsonObject d = reissue(r, true);
                JsonObject env = envelope(0, "", d);
                env.add("refund_list", d.get("refund_list"));
                return Reply.json(env);
            default:
                throw new Fail(40002, "不支持的服务:" + r.p("service"));
        }
    }

    /** Refund back the way it was paid, or as cash: a new refund on the order, within what is left. */
    static Object refund(Req r, boolean cash) {
        JsonObject o = order(r.p("tid"));
        String outNo = r.p("out_refund_no");
        if (outNo.isEmpty()) throw new Fail(40002, "out_refund_no不能为空");
        for (JsonElement e : o.getAsJsonArray("refundinfo_list")) {
            if (str(e.getAsJsonObject(), "out_refund_no", "").equals(outNo)) return refundAnswer(o, e.getAsJsonObject());
        }
        if (!PAID.contains(str(o, "status", ""))) throw new Fail(40005, "订单状态不能退款:" + STATUS.getOrDefault(str(o, "status", ""), ""));
        if (!r.p("store_id").isEmpty() && !r.p("store_id").equals(str(o, "storeId", ""))) throw new Fail(40005, "不能退其他门店的订单");
        JsonArray pays = o.getAsJsonArray("payinfo_list");
        if (pays.size() == 0) throw new Fail(40005, "订单没有支付记录");
        JsonObject pay = r.p("pay_order_id").isEmpty() ? pays.get(0).getAsJsonObject()
                : find(pays, "pay_order_id", r.p("pay_order_id"));
        if (pay == null) throw new Fail(40004, "支付单不存在:" + r.p("pay_order_id"));
        if (str(pay, "payment_type", "").equals("SwipeCardPay")) throw new Fail(40005, "刷卡订单请在POS机上退款");
        long fee = parseLong(r.p("refund_fee"), "refund_fee");
        long left = paidFee(o) - refundedFee(o);
        if (fee <= 0) throw new Fail(40002, "退款金额必须大于0");
        if (fee > left) throw new Fail(40005, "退款金额超过可退金额,可退" + yuan(left) + "元");
        JsonObject row = refundRow(o, pay, fee, outNo, r.p("seller_remark").isEmpty() ? "顾客要求退款" : r.p("seller_remark"),
                settles(cash ? "CashPay" : str(pay, "payment_type", "")), cash);
        restatus(o);
        return refundAnswer(o, row);
    }

    /** Cash is handed back at once; a refund to an online payment is under way until its channel pays it out. */
    static String settles(String paymentType) {
        return paymentType.equals("CashPay") ? "REFUND_SUCCESS" : "REFUND_PENDING";
    }

    static JsonObject refundAnswer(JsonObject o, JsonObject row) {
        JsonObject item = row.deepCopy();
        item.addProperty("pay_msg", STATUS.get(str(row, "pay_status", "")));
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject d = new JsonObject();
        d.addProperty("tid", str(o, "tid", ""));
        d.addProperty("status", str(o, "status", ""));
        d.add("refund_list", list);
        return d;
    }

    /** A closed refund (refund_id) is sent again under a new out_refund_no. */
    static JsonObject reissue(Req r, boolean cash) {
        String outNo = r.p("out_refund_no");
        if (outNo.isEmpty()) throw new Fail(40002, "out_refund_no不能为空");
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject row = find(o.getAsJsonArray("refundinfo_list"), "refund_id", r.p("refund_id"));
            if (row == null) continue;
            if (!str(row, "pay_status", "").equals("REFUND_CLOSED")) throw new Fail(40005, "只有退款关闭的退款单可以重新发起");
            long left = paidFee(o) - refundedFee(o);
            if (num(row, "refund_fee") > left) throw new Fail(40005, "退款金额超过可退金额,可退" + yuan(left) + "元");
            row.addProperty("out_refund_no", outNo);
            if (cash) {
                row.addProperty("payment_type", "CashPay");
                row.addProperty("payment_type_abbr", payType("CashPay")[0]);
                row.addProperty("transaction_id", "");
            }
            if (!r.p("seller_remark").isEmpty()) row.addProperty("seller_remark", r.p("seller_remark"));
            String status = settles(str(row, "payment_type", ""));
            row.addProperty("submit_time", fmt(now()));
            row.addProperty("refund_time", status.equals("REFUND_SUCCESS") ? fmt(now()) : "");
            setStatus(row, status);
            restatus(o);
            return refundAnswer(o, row);
        }
        throw new Fail(40004, "退款单不存在:" + r.p("refund_id"));
    }

    /** Takings of a store (and staff) between two times, by payment type; refunds done or under way count when submitted. */
    static Object summary(Req r) {
        JsonObject me = needCookie(r);
        String storeId = r.p("store_id");
        String staffId = r.p("staff_id");
        long start = time(r.p("start_time"), dayStart(0));
        long end = time(r.p("end_time"), now());
        Map<String, long[]> byType = new LinkedHashMap<>();
        Map<String, String> labels = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!storeId.isEmpty() && !storeId.equals(str(o, "storeId", ""))) continue;
            if (!staffId.isEmpty() && !staffId.equals(str(o, "staffId", ""))) continue;
            for (JsonElement p : o.getAsJsonArray("payinfo_list")) {
                long t = time(str(p.getAsJsonObject(), "pay_time", ""), Long.MIN_VALUE);
                if (t < start || t > end) continue;
                String[] type = payType(str(p.getAsJsonObject(), "payment_type", ""));
                labels.put(type[1], type[2]);
                long[] v = byType.computeIfAbsent(type[1], k -> new long[4]);
                v[0] += num(p.getAsJsonObject(), "payment_fee");
                v[1]++;
            }
            for (JsonElement f : o.getAsJsonArray("refundinfo_list")) {
                JsonObject row = f.getAsJsonObject();
                long t = time(str(row, "submit_time", ""), Long.MIN_VALUE);
                String st = str(row, "pay_status", "");
                if (!st.equals("REFUND_SUCCESS") && !st.equals("REFUND_PENDING") || t < start || t > end) continue;
                String[] type = payType(str(row, "payment_type", ""));
                labels.put(type[1], type[2]);
                long[] v = byType.computeIfAbsent(type[1], k -> new long[4]);
                v[2] += num(row, "refund_fee");
                v[3]++;
            }
        }
        long[] sum = new long[4];
        JsonArray infos = new JsonArray();
        for (Map.Entry<String, long[]> e : byType.entrySet()) {
            long[] v = e.getValue();
            for (int i = 0; i < 4; i++) sum[i] += v[i];
            JsonObject it = new JsonObject();
            it.addProperty("paymentType", e.getKey());
            it.addProperty("paymentTypeDesc", labels.get(e.getKey()));
            it.addProperty("paymentFee", v[0]);
            it.addProperty("paymentNum", v[1]);
            it.addProperty("incomeFee", v[0] - v[2]);
            it.addProperty("refundFee", v[2]);
            it.addProperty("refundNum", v[3]);
            infos.add(it);
        }
        JsonObject staff = staffId.isEmpty() ? me : staffById(staffId);
        JsonObject d = new JsonObject();
        d.addProperty("totalPaymentFee", sum[0]);
        d.addProperty("totalPaymentNum", sum[1]);
        d.addProperty("totalIncomeFee", sum[0] - sum[2]);
        d.addProperty("totalRefundFee", sum[2]);
        d.addProperty("totalRefundNum", sum[3]);
        d.add("paymentInfos", infos);
        d.addProperty("startTime", fmt(start));
        d.addProperty("endTime", fmt(end));
        d.addProperty("staffId", str(staff, "staffId", staffId));
        d.addProperty("staffName", str(staff, "staffName", ""));
        d.addProperty("shopName", str(seller, "sellerName", ""));
        d.addProperty("storeName", str(store(storeId), "storeName", ""));
        return d;
    }
}

// Stand-in back-end: install (setup), repair (workSheet) and return (returnGoods) orders, the
// extended warranty, and the income history / monthly statement.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.ApiServer.Fail;
import static standin.ApiServer.NO_DATA;
import static standin.ApiServer.Req;
import static standin.ApiServer.empty;
import static standin.ApiServer.fmt;
import static standin.ApiServer.money;
import static standin.ApiServer.now;
import static standin.ApiServer.ok;
import static standin.ApiServer.str;
import static standin.UserApi.pick;

class OrderApi {

    private static final String[] KINDS = {"setup", "workSheet", "returnGoods"};
    private static final String[] INCOME_TITLES = {"安装收入", "维修收入", "退货收入"};
    /** Keys the detail pages read with getString/getInt; absent ones are answered as null. */
    private static final String[] VIEW_KEYS = {"status", "model", "name", "mobile", "address", "price", "special_price",
            "remark", "delay_remark", "lng", "lat", "logistics_no", "log_company", "logistics_company",
            "guarantee_situation", "arrive_time", "track_no", "track_company", "armature_remark",
            "situation_video", "situation_picture", "mechanic_situation", "mechanic_explain", "star"};

    private final ApiServer s;

    OrderApi(ApiServer s) {
        this.s = s;
    }

    Object handle(String path, Req r) {
        String[] p = path.split("/");
        if (p.length != 4 || !p[1].equals("mobile")) {
            return null;
        }
        int kind = -1;
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i].equalsIgnoreCase(p[2])) {
                kind = i;
            }
        }
        if (kind >= 0) {
            switch (p[3]) {
                case "lists": return lists(r, kind);
                case "view": return view(r, kind);
                case "acceptorder": return accept(r, kind);
                case "refuseorder": return refuse(r, kind);
                case "remark": return remark(r, kind);
                case "delorder": return delete(r, kind);
                case "finishorder":
                    return kind == 0 ? finishSetup(r) : kind == 1 ? finishWorkSheet(r) : finishReturn(r);
            }
            if (kind == 0 && p[3].equals("qrcode")) {
                return qrCode(r);
            }
            if (kind == 1 && p[3].equals("getmechanicabstract")) {
                return faults(r);
            }
            if (kind == 1 && p[3].equals("paybycash")) {
                return payByCash(r);
            }
            return null;
        }
        if (p[2].equals("warranty")) {
            switch (p[3]) {
                case "insurancelist": return insuranceList(r);
                case "insuranceorder": return insuranceOrder(r);
                case "insurancepay": return insurancePay(r);
                case "insurancebind": return insuranceBind(r);
            }
            return null;
        }
        if (p[2].equals("incomehistory")) {
            switch (p[3]) {
                case "lists": return incomeList(r);
                case "ischarge": return isCharge(r);
                case "charge": return charge(r);
                case "chargestatistical": return statistics(r);
                case "chargelist": return chargeList(r);
            }
        }
        return null;
    }

    // ---- orders

    private Object lists(Req r, int kind) {
        JSONObject user = s.auth(r);
        int type = r.i("type", 1);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : s.rows("orders")) {
            if (KINDS[kind].equals(str(o, "kind")) && str(user, "id").equals(str(o, "mechanic_id"))
                    && o.getIntValue("status") == type && ApiServer.inRange(str(o, "create_time"), r)) {
                found.add(o);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject o : ApiServer.page(found, "create_time", r, "rows", 10)) {
            Map<String, Object> row = pick(o, "id", "model", "name", "create_time", "status");
            String comment = money(o.get("star")).signum() > 0 ? "已评论" : "未评论";
            row.put("is_comment", comment);
            row.put("is_comment_format", comment);
            out.add(row);
        }
        return ok("", out);
    }

    private Object view(Req r, int kind) {
        JSONObject o = mine(r, kind, "id");
        Map<String, Object> d = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (!e.getKey().equals("kind") && !e.getKey().equals("mechanic_id") && !e.getKey().equals("refusals")) {
                d.put(e.getKey(), e.getValue());
            }
        }
        for (String k : VIEW_KEYS) {
            if (!d.containsKey(k)) {
                d.put(k, null);
            }
        }
        if (kind == 0 && d.get("doc_sn_Info") == null) {
            d.put("doc_sn_Info", new JSONArray());
        }
        return ok("", d);
    }

    private Object accept(Req r, int kind) {
        JSONObject o = mine(r, kind, "id");
        needStatus(o, 1);
        o.put("status", 2);
        o.put("accept_time", now());
        return ok("接单成功", null);
    }

    private Object refuse(Req r, int kind) {
        JSONObject o = mine(r, kind, "id");
        String reason = r.need("refuse_reason", "请选择据单原因");
        needStatus(o, 1, 2);
        JSONObject log = new JSONObject(true);
        log.put("mechanic_id", o.get("mechanic_id"));
        log.put("reason", reason);
        log.put("explain", r.p("refuse_explain"));
        log.put("time", now());
        if (o.getJSONArray("refusals") == null) {
            o.put("refusals", new JSONArray());
        }
        o.getJSONArray("refusals").add(log);
        o.put("mechanic_id", null);
        o.put("status", 1);
        return ok("操作成功", null);
    }

    private Object remark(Req r, int kind) {
        JSONObject o = mine(r, kind, "order_id");
        String remark = r.need("remark", "请输入内容");
        needStatus(o, 1, 2);
        o.put("delay_remark", remark);
        return ok("操作成功", null);
    }

    private Object delete(Req r, int kind) {
        JSONObject o = mine(r, kind, "order_id");
        String reason = r.need("del_reason", "请选择取消原因");
        if (!reason.equals("1") && !reason.equals("2")) {
            throw new Fail(0, "取消原因错误");
        }
        String explain = r.need("del_explain", "请输入内容");
        needStatus(o, 1, 2);
        o.put("status", 0);
        o.put("del_reason", reason);
        o.put("del_explain", explain);
        o.put("del_time", now());
        return ok("操作成功", null);
    }

    private Object finishSetup(Req r) {
        JSONObject o = mine(r, 0, "id");
        needStatus(o, 2);
        pictures(r, "before_picture", "请上传拆箱前照片", "machine_picture", "请上传装好后照片",
                "code_picture", "请上传保修卡照片");
        String code = r.need("code", "请填写产品编码");
        String floor = r.need("floor", "请填写楼层");
        JSONObject insurance = o.getJSONObject("insuran_info");
        if (insurance != null && insurance.getIntValue("status") != 2) {
            throw new Fail(0, "请先完成延保绑定");
        }
        copy(r, o, "before_picture", "machine_picture", "code_picture", "exception_picture", "material_picture",
                "is_elevator", "setup_exception");
        o.put("code", code);
        o.put("floor", floor);
        finish(o, 0);
        return ok("提交成功", null);
    }

    private Object finishWorkSheet(Req r) {
        JSONObject o = mine(r, 1, "id");
        needStatus(o, 2);
        pictures(r, "before_picture", "请上传换配件前照片", "after_picture", "请上传更换配件后照片",
                "machine_picture", "请上传正面+合拍照片", "code_picture", "请上传保修卡照片");
        String situation = r.need("mechanic_situation", "请填故障情况");
        String code = r.need("mechanic_code", "请填写产品编码");
        int method = r.i("pay_method", -1);
        if (method < 0 || method > 3) {
            throw new Fail(0, "请选择支付类型");
        }
        boolean free = money(o.get("price")).signum() == 0;
        if (free != (method == 0)) {
            throw new Fail(0, free ? "该订单无需收费" : "该订单需要收费，请选择支付类型");
        }
        copy(r, o, "before_picture", "after_picture", "machine_picture", "code_picture", "material_picture",
                "mechanic_explain");
        o.put("mechanic_situation", situation);
        o.put("mechanic_code", code);
        o.put("pay_method", method);
        o.put("pay_status", method == 0 ? 1 : 0);
        finish(o, 1);
        if (method == 0) {
            return ok("提交成功", NO_DATA);
        }
        BigDecimal total = money(o.get("price")).add(money(o.get("special_price")));
        JSONObject pay = new JSONObject(true);
        pay.put("id", s.newId("payments"));
        pay.put("order_id", o.get("id"));
        pay.put("mechanic_id", o.get("mechanic_id"));
        pay.put("pay_method", method);
        pay.put("amount", fmt(total));
        pay.put("status", 0);
        pay.put("create_time", now());
        s.rows("payments").add(pay);
        if (method == 3) {
            return ok("提交成功", NO_DATA);
        }
        String channel = method == 1 ? "alipay" : "wechat";
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("qrcode", s.qr("pay" + pay.get("id"), "https://pay.example/" + channel + "?pay_id=" + pay.get("id")
                + "&order_id=" + o.get("id") + "&amount=" + fmt(total)));
        d.put("total_amount", fmt(total));
        d.put("pay_company_name", s.state.getJSONObject("company").getString("pay_company_name"));
        return ok("提交成功", d);
    }

    private Object finishReturn(Req r) {
        JSONObject o = mine(r, 2, "id");
        needStatus(o, 2);
        pictures(r, "machine_picture", "请上传整体照片", "after_picture", "请上传包装好照片",
                "gift_picture", "请上传赠品照片", "exception_picture", "请上传正面+合拍照片");
        String code = r.need("mechanic_code", "请填写机器编码");
        copy(r, o, "machine_picture", "after_picture", "gift_picture", "exception_picture", "material_picture");
        o.put("mechanic_code", code);
        o.put("mechanic_remark", r.p("remark"));
        finish(o, 2);
        return ok("提交成功", null);
    }

    private Object qrCode(Req r) {
        JSONObject user = s.auth(r);
        JSONObject o = s.find("orders", "id", r.need("id", "缺少订单id"));
        if (o == null || !str(user, "id").equals(str(o, "mechanic_id"))) {
            throw new Fail(0, "订单不存在");
        }
        if (o.getIntValue("status") != 3) {
            throw new Fail(0, "订单未完成");
        }
        return ok("", s.qr("order" + o.get("id"), "http://api.example/comment?order_id=" + o.get("id")));
    }

    private Object faults(Req r) {
        s.auth(r);
        JSONArray list = s.state.getJSONObject("faults").getJSONArray(String.valueOf(r.i("type", 1)));
        if (list == null) {
            throw new Fail(0, "暂无故障分类");
        }
        return ok("", list);
    }

    private Object payByCash(Req r) {
        JSONObject o = mine(r, 1, "id");
        String proof = r.need("proof_picture", "请上传手写凭证");
        if (o.getIntValue("status") != 3) {
            throw new Fail(0, "订单未完成");
        }
        if (o.getIntValue("pay_method") != 3) {
            throw new Fail(0, "该订单不是线下支付");
        }
        if (o.getIntValue("pay_status") == 1) {
            throw new Fail(0, "该订单已支付");
        }
        if (!s.uploaded(proof)) {
            throw new Fail(0, "凭证图片不存在，请重新上传");
        }
        o.put("pay_status", 1);
        o.put("proof_picture", proof);
        for (JSONObject pay : s.rows("payments")) {
            if (str(o, "id").equals(str(pay, "order_id"))) {
                pay.put("status", 1);
                pay.put("proof_picture", proof);
                pay.put("pay_time", now());
            }
        }
        return ok("核对成功", null);
    }

    // ---- warranty

    private Object insuranceList(Req r) {
        s.auth(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject offer : s.rows("insurance_offers")) {
            out.add(pick(offer, "id", "name", "year_type", "price", "detail"));
        }
        return ok("", out);
    }

    /** With insuran_order_id (or insurance_order_id): that order; with setup_id + insurance_id: buys the offer (unpaid). */
    private Object insuranceOrder(Req r) {
        JSONObject user = s.auth(r);
        String existing = !empty(r.p("insuran_order_id")) ? r.p("insuran_order_id") : r.p("insurance_order_id");
        if (!empty(existing)) {
            JSONObject io = myInsurance(user, existing);
            if (!empty(r.p("setup_id")) && !r.p("setup_id").equals(str(io, "setup_id"))) {
                throw new Fail(0, "延保订单不匹配");
            }
            return ok("", insuranceView(io));
        }
        JSONObject o = mine(r, 0, "setup_id");
        JSONObject offer = s.find("insurance_offers", "id", r.need("insurance_id", "请选择延保服务"));
        if (offer == null) {
            throw new Fail(0, "延保服务不存在");
        }
        needStatus(o, 1, 2);
        JSONObject info = o.getJSONObject("insuran_info");
        if (info != null && info.getIntValue("status") != 0 && info.getIntValue("status") != 3) {
            throw new Fail(0, "该订单已购买延保");
        }
        JSONObject io = new JSONObject(true);
        io.put("id", s.newId("insurance_orders"));
        io.put("setup_id", o.get("id"));
        io.put("mechanic_id", user.get("id"));
        io.put("offer_id", offer.get("id"));
        io.put("name", offer.get("name"));
        io.put("detail", offer.get("detail"));
        io.put("year_type", offer.get("year_type"));
        io.put("amount", offer.get("price"));
        io.put("status", 0);
        io.put("create_time", now());
        s.rows("insurance_orders").add(io);
        o.put("insuran_info", insuranceInfo(3, io));
        return ok("下单成功", insuranceView(io));
    }

    /** The payment of a warranty order (what the customer's scan of the QR triggers; no token). */
    private Object insurancePay(Req r) {
        JSONObject io = s.find("insurance_orders", "id", r.need("insurance_order_id", "缺少延保订单号"));
        if (io == null) {
            throw new Fail(0, "延保订单不存在");
        }
        if (io.getIntValue("status") != 0) {
            throw new Fail(0, "该延保订单已支付");
        }
        io.put("status", 1);
        io.put("pay_time", now());
        JSONObject o = s.find("orders", "id", str(io, "setup_id"));
        if (o != null) {
            o.put("insuran_info", insuranceInfo(1, io));
        }
        return ok("支付成功", insuranceView(io));
    }

    private Object insuranceBind(Req r) {
        JSONObject o = mine(r, 0, "setup_id");
        String barCode = r.need("bar_code", "请输入设备编码");
        JSONObject info = o.getJSONObject("insuran_info");
        int status = info == null ? 0 : info.getIntValue("status");
        if (status != 1) {
            throw new Fail(0, status == 2 ? "该订单已绑定延保" : status == 3 ? "延保订单未支付" : "请先购买延保服务");
        }
        JSONObject detail = info.getJSONObject("info");
        if (detail == null || !String.valueOf(r.p("insuran_order_id")).equals(detail.getString("insurance_order_id"))) {
            throw new Fail(0, "延保订单不匹配");
        }
        info.put("status", 2);
        detail.put("bar_code", barCode);
        detail.put("bind_type", r.p("bind_type"));
        JSONObject io = s.find("insurance_orders", "id", detail.getString("insurance_order_id"));
        if (io != null) {
            io.put("bar_code", barCode);
            io.put("bind_time", now());
        }
        return ok("绑定成功", null);
    }

    private JSONObject myInsurance(JSONObject user, String id) {
        JSONObject io = s.find("insurance_orders", "id", id);
        if (io == null || !str(user, "id").equals(str(io, "mechanic_id"))) {
            throw new Fail(0, "延保订单不存在");
        }
        return io;
    }

    private static JSONObject insuranceInfo(int status, JSONObject io) {
        JSONObject detail = new JSONObject(true);
        detail.put("detail", io.get("detail"));
        detail.put("year_type", io.get("year_type"));
        detail.put("insurance_order_id", io.get("id"));
        JSONObject info = new JSONObject(true);
        info.put("status", status);
        info.put("info", detail);
        return info;
    }

    private Map<String, Object> insuranceView(JSONObject io) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("insurance_order_id", io.get("id"));
        d.put("setup_id", io.get("setup_id"));
        d.put("name", io.get("name"));
        d.put("detail", io.get("detail"));
        d.put("year_type", io.get("year_type"));
        d.put("total_amount", io.get("amount"));
        d.put("status", io.get("status"));
        d.put("qrcode", s.qr("ins" + io.get("id"),
                "http://api.example/index.php?s=/mobile/warranty/insurancePay&insurance_order_id=" + io.get("id")));
        d.put("pay_company_name", s.state.getJSONObject("company").getString("pay_company_name"));
        return d;
    }

    // ---- income and statement

    private Object incomeList(Req r) {
        JSONObject user = s.auth(r);
        String type = r.p("type");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject i : s.rows("income")) {
            if (str(user, "id").equals(str(i, "mechanic_id")) && (empty(type) || type.equals(str(i, "type")))
                    && ApiServer.inRange(str(i, "create_time"), r)) {
                found.add(i);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject i : ApiServer.page(found, "create_time", r, "rows", 10)) {
            out.add(pick(i, "id", "type", "income", "title", "create_time", "mobile", "order_id"));
        }
        return ok("", out);
    }

    /** The user's orders of kind (or all kinds when kind < 0) finished last month. */
    private List<JSONObject> statement(JSONObject user, int kind) {
        String month = ApiServer.lastMonth();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : s.rows("orders")) {
            if (str(user, "id").equals(str(o, "mechanic_id")) && o.getIntValue("status") == 3
                    && (kind < 0 || KINDS[kind].equals(str(o, "kind")))
                    && String.valueOf(o.get("finish_time")).startsWith(month)) {
                found.add(o);
            }
        }
        return found;
    }

    private static BigDecimal total(JSONObject o) {
        return money(o.get("price")).add(money(o.get("special_price")));
    }

    private static int count(JSONObject o) {
        String key = str(o, "kind").equals("setup") ? "setup_count" : str(o, "kind").equals("workSheet") ? "repair_count" : "return_count";
        return money(o.get(key)).intValue() > 0 ? money(o.get(key)).intValue() : 1;
    }

    private Fail chargeRefusal(JSONObject user) {
        for (JSONObject c : s.rows("charges")) {
            if (str(user, "id").equals(str(c, "mechanic_id")) && ApiServer.lastMonth().equals(str(c, "period"))) {
                return new Fail(0, "上月已申请结算");
            }
        }
        return statement(user, -1).isEmpty() ? new Fail(0, "上月暂无可结算订单") : null;
    }

    private Object isCharge(Req r) {
        Fail no = chargeRefusal(s.auth(r));
        if (no != null) {
            throw no;
        }
        return ok("可以结算", null);
    }

    private Object charge(Req r) {
        JSONObject user = s.auth(r);
        Fail no = chargeRefusal(user);
        if (no != null) {
            throw no;
        }
        BigDecimal amount = BigDecimal.ZERO;
        for (JSONObject o : statement(user, -1)) {
            amount = amount.add(total(o));
        }
        JSONObject c = new JSONObject(true);
        c.put("id", s.newId("charges"));
        c.put("mechanic_id", user.get("id"));
        c.put("period", ApiServer.lastMonth());
        c.put("amount", fmt(amount));
        c.put("status", 0);
        c.put("create_time", now());
        s.rows("charges").add(c);
        return ok("结算申请已提交", null);
    }

    private Object statistics(Req r) {
        JSONObject user = s.auth(r);
        String[] names = {"setup", "service", "returned"};
        String[] countKeys = {"setup_count", "repair_count", "return_count"};
        Map<String, Object> d = new LinkedHashMap<>();
        int number = 0, produce = 0;
        BigDecimal amount = BigDecimal.ZERO;
        Map<String, Object> parts = new LinkedHashMap<>();
        for (int k = 0; k < 3; k++) {
            List<JSONObject> orders = statement(user, k);
            int units = 0;
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject o : orders) {
                units += count(o);
                sum = sum.add(total(o));
            }
            Map<String, Object> part = new LinkedHashMap<>();
            part.put("number", String.valueOf(orders.size()));
            part.put(countKeys[k], String.valueOf(units));
            part.put("countAmount", fmt(sum));
            parts.put(names[k], part);
            number += orders.size();
            produce += units;
            amount = amount.add(sum);
        }
        d.put("month", ApiServer.lastMonth());
        d.put("countNumber", String.valueOf(number));
        d.put("countProduce", String.valueOf(produce));
        d.put("totalAmount", fmt(amount));
        d.putAll(parts);
        return ok("", d);
    }

    private Object chargeList(Req r) {
        JSONObject user = s.auth(r);
        int kind = r.i("type", 1) - 1;
        if (kind < 0 || kind > 2) {
            throw new Fail(0, "类型错误");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject o : ApiServer.page(statement(user, kind), "finish_time", r, "rows", 10)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"id", "sign", "model", "price_reason", "special_price", "address", "price",
                    "setup_count", "setup_time", "repair_count", "repair_time", "return_count", "return_time", "finish_time"}) {
                row.put(k, o.get(k) == null ? "" : o.get(k));
            }
            row.put("total_price", fmt(total(o)));
            out.add(row);
        }
        return ok("", out);
    }

    // ---- helpers

    /** The order of this kind named by the field, assigned to the token's technician. */
    private JSONObject mine(Req r, int kind, String idField) {
        JSONObject user = s.auth(r);
        String id = r.need(idField, "缺少订单id");
        JSONObject o = s.find("orders", "id", id);
        if (o == null || !KINDS[kind].equals(str(o, "kind")) || !str(user, "id").equals(str(o, "mechanic_id"))) {
            throw new Fail(0, "订单不存在");
        }
        return o;
    }

    private static void needStatus(JSONObject o, int... allowed) {
        int status = o.getIntValue("status");
        for (int a : allowed) {
            if (a == status) {
                return;
            }
        }
        throw new Fail(0, status == 0 ? "订单已经取消" : status == 2 ? "订单已经接单"
                : status == 3 ? "订单已经完成" : "请先接单");
    }

    /** Pairs of (field, message): each field must name an uploaded file. */
    private void pictures(Req r, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (!s.uploaded(r.need(pairs[i], pairs[i + 1]))) {
                throw new Fail(0, pairs[i + 1]);
            }
        }
    }

    private static void copy(Req r, JSONObject o, String... keys) {
        for (String k : keys) {
            if (r.p(k) != null) {
                o.put(k, r.p(k));
            }
        }
    }

    /** Completes the order and books its income for the technician. */
    private void finish(JSONObject o, int kind) {
        o.put("status", 3);
        o.put("finish_time", now());
        JSONObject income = new JSONObject(true);
        income.put("id", s.newId("income"));
        income.put("mechanic_id", o.get("mechanic_id"));
        income.put("type", String.valueOf(kind + 1));
        income.put("order_id", o.get("id"));
        income.put("income", fmt(total(o)));
        income.put("title", INCOME_TITLES[kind] + "-" + o.get("model"));
        income.put("create_time", now());
        income.put("mobile", o.get("mobile"));
        s.rows("income").add(income);
    }
}

// Stand-in back-end: account, profile, upload, location, advert, feedback and app-version endpoints.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.ApiServer.Fail;
import static standin.ApiServer.Part;
import static standin.ApiServer.Req;
import static standin.ApiServer.fmt;
import static standin.ApiServer.md5;
import static standin.ApiServer.money;
import static standin.ApiServer.now;
import static standin.ApiServer.ok;
import static standin.ApiServer.str;

class UserApi {

    private final ApiServer s;

    UserApi(ApiServer s) {
        this.s = s;
    }

    Object handle(String path, Req r) {
        switch (path) {
            case "/admin/index/updateappversion": return version(r);
            case "/mobile/user/login": return login(r);
            case "/mobile/user/logout": return logout(r);
            case "/mobile/user/sendmobileverify": return sendCode(r);
            case "/mobile/user/verifycode": return verifyCode(r);
            case "/mobile/user/changepassword": return changePassword(r);
            case "/mobile/user/getinfo": return info(r);
            case "/mobile/user/listmessage": return listMessage(r);
            case "/mobile/mechanic/register": return register(r);
            case "/mobile/mechanic/completeinfo": return completeInfo(r);
            case "/mobile/mechanic/savecardpicture": return saveCard(r);
            case "/mobile/mechanic/resetpassword": return resetPassword(r);
            case "/mobile/mechanic/postlocation": return postLocation(r);
            case "/mobile/mechanic/mymoney": return myMoney(r);
            case "/mobile/mechanic/getbankinfo": return ok("", pick(s.auth(r), "bank_account", "bank_number"));
            case "/mobile/mechanic/savebankinfo":
                return save(r, "bank_account", "持卡人姓名不能为空", "bank_number", "银行卡号不能为空");
            case "/mobile/mechanic/getalipayinfo": return ok("", pick(s.auth(r), "alipay_name", "alipay_account"));
            case "/mobile/mechanic/savealipayinfo":
                return save(r, "alipay_name", "支付宝姓名不能为空", "alipay_account", "支付宝账号不能为空");
            case "/mobile/index/uploadfile": return upload(r);
            case "/mobile/index/getlocation": return geoLocate(r);
            case "/mobile/advert/lists": return adverts(r);
            case "/mobile/advert/view": return advert(r);
            case "/mobile/feedback/add": return feedback(r);
            default: return null;
        }
    }

    private Object version(Req r) {
        String type = r.p("type") == null ? "android" : r.p("type");
        String system = r.p("system") == null ? "master" : r.p("system");
        for (JSONObject v : s.rows("app_versions")) {
            if (type.equals(str(v, "type")) && system.equals(str(v, "system"))) {
                return ok("", pick(v, "version", "url", "content"));
            }
        }
        throw new Fail(0, "暂无版本信息");
    }

    private Object login(Req r) {
        String mobile = r.need("mobile", "手机号不能为空");
        String password = r.need("password", "密码不能为空");
        Map<String, Object> user = s.user(mobile);
        if (user == null) {
            throw new Fail(0, "账号不存在");
        }
        if (!passwordMatches(user, password)) {
            throw new Fail(0, "密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, str(user, "id"));
        Map<String, Object> m = ok("登录成功", pick(user, "id", "user_type", "username", "mobile", "avatar_url", "work_number"));
        m.put("token", token);
        return m;
    }

    private Object logout(Req r) {
        s.auth(r);
        s.tokens.remove(r.p("token"));
        return ok("退出成功", null);
    }

    private Object sendCode(Req r) {
        String mobile = r.need("mobile", "手机号不能为空");
        if (!mobile.matches("^1\\d{10}$")) {
            throw new Fail(0, "请输入正确的手机号");
        }
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.codes.put(mobile, code);
        s.sent.put(mobile, code);
        System.out.println("[sms] " + mobile + " code " + code);
        return ok("验证码已发送", null);
    }

    private void checkCode(Req r) {
        String mobile = r.need("mobile", "手机号不能为空");
        String code = r.need("verify", "请输入验证码");
        if (!code.equals(s.codes.get(mobile))) {
            throw new Fail(0, "验证码错误");
        }
    }

    private Object verifyCode(Req r) {
        checkCode(r);
        if (s.user(r.p("mobile")) == null) {
            throw new Fail(0, "该手机号未注册");
        }
        s.codes.remove(r.p("mobile"));
        s.verified.add(r.p("mobile"));
        return ok("验证成功", null);
    }

    private Object changePassword(Req r) {
        JSONObject user = s.auth(r);
        if (!passwordMatches(user, r.need("password", "请输入原密码"))) {
            throw new Fail(0, "原密码错误");
        }
        setPassword(user, r.need("newpassword", "请输入新密码"), r.p("repassword"));
        return ok("密码修改成功", null);
    }

    private Object info(Req r) {
        JSONObject user = s.auth(r);
        Map<String, Object> d = pick(user, "id", "username", "mobile", "address", "authentication", "avatar_url", "work_number");
        d.put("service_area", user.getJSONArray("service_area") == null ? new JSONArray() : user.getJSONArray("service_area"));
        return ok("", d);
    }

    private Object listMessage(Req r) {
        JSONObject user = s.auth(r);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : s.rows("messages")) {
            if (str(user, "id").equals(str(m, "user_id"))) {
                mine.add(m);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject m : ApiServer.page(mine, "send_time", r, "rows", 10)) {
            Map<String, Object> row = pick(m, "id", "title", "content");
            row.put("create_time", m.get("send_time"));
            out.add(row);
        }
        return ok("", out);
    }

    private Object register(Req r) {
        String mobile = r.need("mobile", "手机号不能为空");
        checkCode(r);
        String password = r.need("password", "密码不能为空");
        if (s.user(mobile) != null) {
            throw new Fail(0, "该手机号已注册");
        }
        JSONObject user = new JSONObject(true);
        user.put("id", s.newId("users"));
        user.put("mobile", mobile);
        user.put("password", md5(password));
        user.put("user_type", "1");
        user.put("username", "");
        user.put("work_number", null);
        user.put("avatar_url", "");
        user.put("address", "");
        user.put("id_number", "");
        user.put("authentication", "0");
        user.put("service_area", new JSONArray());
        user.put("bank_account", "");
        user.put("bank_number", "");
        user.put("alipay_name", "");
        user.put("alipay_account", "");
        user.put("create_time", now());
        s.rows("users").add(user);
        s.codes.remove(mobile);
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, str(user, "id"));
        Map<String, Object> m = ok("注册成功", null);
        m.put("token", token);
        return m;
    }

    private Object completeInfo(Req r) {
        JSONObject user = s.auth(r);
        String username = r.need("username", "用户名不能为空");
        String address = r.need("address", "地址不能为空");
        String idNumber = r.need("id_number", "身份证不能为空");
        if (!idNumber.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")) {
            throw new Fail(0, "请输入正确身份证");
        }
        JSONArray picked;
        try {
            picked = JSON.parseArray(r.need("service_area", "请选择服务区域"));
        } catch (RuntimeException e) {
            throw new Fail(0, "服务区域格式错误");
        }
        JSONArray areas = new JSONArray();
        for (Object o : picked) {
            JSONObject a = (JSONObject) o;
            Map<String, Object> area = new LinkedHashMap<>();
            area.put("province", a.getString("province"));
            area.put("city", a.getString("city_name") != null ? a.getString("city_name") : a.getString("city"));
            area.put("district", a.containsKey("district") ? a.getString("district") : a.getString("city"));
            if (!areas.contains(area)) {
                areas.add(area);
            }
        }
        user.put("username", username);
        user.put("address", address);
        user.put("id_number", idNumber);
        user.put("service_area", areas);
        return ok("保存成功", null);
    }

    private Object saveCard(Req r) {
        JSONObject user = s.auth(r);
        String front = r.need("front_picture", "请上传正面照");
        String back = r.need("back_picture", "请上传反面照");
        if (!s.uploaded(front) || !s.uploaded(back)) {
            throw new Fail(0, "图片不存在，请重新上传");
        }
        user.put("front_picture", front);
        user.put("back_picture", back);
        return ok("提交成功，请等待审核", null);
    }

    private Object resetPassword(Req r) {
        String mobile = r.need("mobile", "请输入注册手机号");
        JSONObject user = s.find("users", "mobile", mobile);
        if (user == null || !s.verified.contains(mobile)) {
            throw new Fail(0, "请先验证手机号");
        }
        setPassword(user, r.need("newpassword", "密码不能为空"), r.p("repassword"));
        s.verified.remove(mobile);
        return ok("密码重置成功", null);
    }

    private Object postLocation(Req r) {
        JSONObject user = s.auth(r);
        user.put("lng", r.need("lng", "缺少经度"));
        user.put("lat", r.need("lat", "缺少纬度"));
        user.put("location_time", now());
        return ok("", null);
    }

    /** Stores the position and answers its province (status 2 outside every known region). */
    private Object geoLocate(Req r) {
        JSONObject user = s.auth(r);
        double lng, lat;
        try {
            lng = Double.parseDouble(r.need("lng", "缺少经度"));
            lat = Double.parseDouble(r.need("lat", "缺少纬度"));
        } catch (NumberFormatException e) {
            throw new Fail(0, "坐标格式错误");
        }
        user.put("lng", r.p("lng"));
        user.put("lat", r.p("lat"));
        user.put("location_time", now());
        for (JSONObject g : s.rows("regions")) {
            if (lng >= g.getDoubleValue("lng_min") && lng <= g.getDoubleValue("lng_max")
                    && lat >= g.getDoubleValue("lat_min") && lat <= g.getDoubleValue("lat_max")) {
                user.put("province", g.getString("province"));
                return ok("", pick(g, "province", "city"));
            }
        }
        throw new Fail(2, "当前位置不在服务区域");
    }

    private Object myMoney(Req r) {
        JSONObject user = s.auth(r);
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject i : s.rows("income")) {
            if (str(user, "id").equals(str(i, "mechanic_id"))) {
                total = total.add(money(i.get("income")));
            }
        }
        for (JSONObject c : s.rows("charges")) {
            if (str(user, "id").equals(str(c, "mechanic_id"))) {
                total = total.subtract(money(c.get("amount")));
            }
        }
        Map<String, Object> d = pick(user, "bank_number", "alipay_account");
        d.put("money", fmt(total));
        return ok("", d);
    }

    private Object save(Req r, String k1, String msg1, String k2, String msg2) {
        JSONObject user = s.auth(r);
        String v1 = r.need(k1, msg1);
        String v2 = r.need(k2, msg2);
        user.put(k1, v1);
        user.put(k2, v2);
        return ok("保存成功", null);
    }

    private Object upload(Req r) {
        s.auth(r);
        Part p = r.files.get("file");
        if (p == null && !r.files.isEmpty()) {
            p = r.files.values().iterator().next();
        }
        if (p == null || p.bytes.length == 0) {
            throw new Fail(0, "请选择上传文件");
        }
        String id = String.valueOf(s.nextUpload++);
        s.uploads.put(id, p);
        String ext = p.filename != null && p.filename.contains(".")
                ? p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("url", "http://api.example/uploads/" + id + "." + ext);
        return ok("上传成功", d);
    }

    private Object adverts(Req r) {
        s.auth(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject a : s.rows("adverts")) {
            // picture_url only when the advert has one (the banner checks for the key)
            out.add(a.get("picture_url") == null ? pick(a, "id", "title") : pick(a, "id", "title", "picture_url"));
        }
        return ok("", out);
    }

    private Object advert(Req r) {
        s.auth(r);
        JSONObject a = s.find("adverts", "id", r.need("id", "缺少广告id"));
        if (a == null) {
            throw new Fail(0, "广告不存在");
        }
        return ok("", pick(a, "id", "title", "create_time", "content", "picture_url"));
    }

    private Object feedback(Req r) {
        JSONObject user = s.auth(r);
        int type = r.i("type", 0);
        if (type < 1 || type > 3) {
            throw new Fail(0, "请选择反馈类型");
        }
        JSONObject f = new JSONObject(true);
        f.put("id", s.newId("feedbacks"));
        f.put("mechanic_id", user.get("id"));
        f.put("type", type);
        f.put("content", r.p("content") == null ? "" : r.p("content"));
        f.put("contact", r.p("contact") == null ? "" : r.p("contact"));
        f.put("create_time", now());
        s.rows("feedbacks").add(f);
        return ok("感谢您的反馈，我们会尽快处理", null);
    }

    private static boolean passwordMatches(Map<String, Object> user, String password) {
        String stored = str(user, "password");
        return stored != null && (stored.equals(password) || stored.equalsIgnoreCase(md5(password)));
    }

    private static void setPassword(Map<String, Object> user, String password, String repeat) {
        if (!password.equals(repeat)) {
            throw new Fail(0, "两次密码输入不一致");
        }
        user.put("password", md5(password));
    }

    /** A new map of the given keys of m (absent keys as null). */
    static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) {
            out.put(k, m.get(k));
        }
        return out;
    }
}

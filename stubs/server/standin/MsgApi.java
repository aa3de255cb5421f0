// Stand-in back-end: the message / FAQ / device-serial service (msg.example), signed with appid + signs.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static standin.ApiServer.Fail;
import static standin.ApiServer.Req;
import static standin.ApiServer.empty;
import static standin.ApiServer.ok;
import static standin.ApiServer.str;
import static standin.UserApi.pick;

class MsgApi {

    private final ApiServer s;

    MsgApi(ApiServer s) {
        this.s = s;
    }

    Object handle(String path, Req r) {
        if (path.equals("/api/index")) {
            return ok("", unread(s.auth(r)));
        }
        switch (path) {
            case "/api/message":
            case "/api/message/info":
            case "/api/faq/cate":
            case "/api/faq":
            case "/api/faq/info":
            case "/index.php/api/modelmachine/check":
                checkSign(r);
                break;
            default:
                return null;
        }
        switch (path) {
            case "/api/message": return messages(r);
            case "/api/message/info": return message(r);
            case "/api/faq/cate": return ok("", s.rows("faq_cates"));
            case "/api/faq": return faqs(r);
            case "/api/faq/info": return faq(r);
            default: return check(r);
        }
    }

    /** signs = md5 of every received field but signs, plus key=<the appid's key>, sorted by name as k=v&k=v. */
    private void checkSign(Req r) {
        String appid = r.need("appid", "缺少appid");
        String key = s.state.getJSONObject("apps").getString(appid);
        if (key == null) {
            throw new Fail(0, "appid错误");
        }
        TreeMap<String, String> fields = new TreeMap<>(r.params);
        fields.remove("signs");
        fields.put("key", key);
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (b.length() > 0) {
                b.append('&');
            }
            b.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!ApiServer.md5(b.toString()).equals(r.p("signs"))) {
            throw new Fail(0, "签名错误");
        }
    }

    private List<JSONObject> mine(JSONObject user) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : s.rows("messages")) {
            if (str(user, "id").equals(str(m, "user_id"))) {
                found.add(m);
            }
        }
        return found;
    }

    private Map<String, Object> unread(JSONObject user) {
        int n = 0;
        for (JSONObject m : mine(user)) {
            if (m.getIntValue("status") != 1) {
                n++;
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("msg_number", n);
        return d;
    }

    private Object messages(Req r) {
        JSONObject user = s.auth(r);
        boolean unreadOnly = r.i("type", 0) == 1;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : mine(user)) {
            if (!unreadOnly || m.getIntValue("status") != 1) {
                found.add(m);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject m : ApiServer.page(found, "send_time", r, "rows", 10)) {
            Map<String, Object> row = pick(m, "id", "status", "title", "send_user", "send_time", "content");
            row.put("id", m.getIntValue("id"));
            row.put("status", m.getIntValue("status"));
            out.add(row);
        }
        return ok("", out);
    }

    private Object message(Req r) {
        JSONObject user = s.auth(r);
        String id = r.need("id", "缺少消息id");
        for (JSONObject m : mine(user)) {
            if (id.equals(str(m, "id"))) {
                m.put("status", 1);
                return ok("", pick(m, "id", "title", "send_user", "content", "send_time"));
            }
        }
        throw new Fail(0, "消息不存在");
    }

    private Object faqs(Req r) {
        String cate = r.p("cate_id");
        String keyword = r.p("keyword");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject f : s.rows("faqs")) {
            if ((empty(cate) || cate.equals(str(f, "cate_id")))
                    && (empty(keyword) || str(f, "title").contains(keyword) || str(f, "content").contains(keyword))) {
                found.add(f);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JSONObject f : ApiServer.page(found, "create_time", r, "size", 15)) {
            rows.add(pick(f, "list_id", "cate_id", "title", "create_time"));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", found.size());
        d.put("page", Math.max(1, r.i("page", 1)));
        d.put("data", rows);
        return ok("", d);
    }

    private Object faq(Req r) {
        JSONObject f = s.find("faqs", "list_id", r.need("id", "缺少文章id"));
        if (f == null) {
            throw new Fail(0, "文章不存在");
        }
        return ok("", pick(f, "list_id", "cate_id", "title", "content", "create_time"));
    }

    private Object check(Req r) {
        JSONObject m = s.find("machines", "serial_no", r.need("serial_no", "请输入设备编码"));
        if (m == null) {
            throw new Fail(0, "设备编码不存在");
        }
        return ok("验证通过", pick(m, "serial_no", "model"));
    }
}

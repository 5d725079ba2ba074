// Stand-in for the app's own backend (ApiConfig, /api/<name>): SMS-code sign-in (the code is printed on
// the console), users, VIP and pay settings from server.properties, orders that are never paid, and
// each user's download list. State is kept in memory while the server runs.
package com.ralderen.picture.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import static com.ralderen.picture.stubs.StubServer.obj;

final class Backend {
    private static final class Pending {
        final String mobile, code;
        final long until;

        Pending(String mobile, String code, long until) {
            this.mobile = mobile;
            this.code = code;
            this.until = until;
        }
    }

    private static final class User {
        int id, loginNum;
        String mobile, name, token, tourist = "0";
        final List<Download> downloads = new ArrayList<>();
    }

    private static final class Download {
        int id;
        String title, url, size, create_time;
        transient String key;
    }

    private final Properties p;
    private final Conversion conversion;
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private int nextId = 1;

    Backend(Properties settings, Conversion conversion) {
        this.p = settings;
        this.conversion = conversion;
    }

    synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized Object handle(String name, Map<String, String> q, String base) throws Exception {
        User u = tokens.get(q.get("token"));
        switch (name) {
            case "requestOpenTime":
                return obj("status", 1, "data", obj("open_time", num("open_time")));
            case "requestValidation": {
                String mobile = q.getOrDefault("mobile", "");
                if (!mobile.matches("\\d{11}")) return obj("status", -1, "msg", "请输入正确的手机号");
                String code = String.format("%06d", StubServer.RANDOM.nextInt(1000000));
                String msgId = StubServer.hex(8);
                pending.put(msgId, new Pending(mobile, code, System.currentTimeMillis() + num("sms_expire_seconds") * 1000L));
                lastCodes.put(mobile, code);
                System.out.println("[SMS] " + mobile + " 验证码: " + code);
                return obj("status", 1, "msg_id", msgId);
            }
            case "requestLoginValidation": {
                Pending pd = pending.get(q.getOrDefault("msg_id", ""));
                String mobile = q.get("mobile");
                if (pd == null || pd.until < System.currentTimeMillis() || !pd.mobile.equals(mobile)) {
                    return obj("status", -1, "msg", "请重新获取验证码");
                }
                if (!pd.code.equals(q.get("code"))) return obj("status", -2, "msg", "验证码输入错误");
                pending.remove(q.get("msg_id"));
                User user = users.get(mobile);
                if (user == null) {
                    user = new User();
                    user.id = nextId++;
                    user.mobile = mobile;
                    user.name = "用户" + mobile.substring(7);
                    users.put(mobile, user);
                }
                tokens.remove(user.token);
                user.token = StubServer.hex(16);
                tokens.put(user.token, user);
                user.loginNum++;
                return obj("status", 1, "msg", "登录成功", "token", user.token, "user", user(user), "channel", list(channel()));
            }
            case "requestUserDetail":
                return u == null ? obj("status", 0, "msg", "未登录") : obj("status", 1, "data", user(u));
            case "requestUserEdit":
                if (u == null) return obj("status", 0, "result", "未登录");
                if (q.get("name") != null) u.name = q.get("name");
                return obj("status", 1, "result", "修改成功");
            case "requestTourist":
                if (u == null) return obj("status", 0, "result", "未登录");
                u.tourist = q.getOrDefault("is_tourist", "0");
                return obj("status", 1, "result", "设置成功");
            case "requestLogout":
                if (u == null) return obj("status", 0, "result", "未登录");
                users.remove(u.mobile);
                tokens.remove(u.token);
                return obj("status", 1, "result", "账号已注销");
            case "requestExchange":
                return obj("status", 0, "result", "兑换码无效");
            case "requestService":
                return obj("status", 1, "data", list(obj("email", p.getProperty("service.email"))));
            case "requestVipList": {
                List<Object> levels = new ArrayList<>();
                for (int i = 1; level(i) != null; i++) levels.add(level(i));
                return obj("status", 1, "data", levels);
            }
            case "requestVipSet":
                return obj("status", 1, "data", obj("data", vipSet()));
            case "requestVipData":
                return obj("status", 1, "channel", list(obj("discount", p.getProperty("pay.discount"),
                        "is_pay_wx", num("pay.is_pay_wx"), "is_pay_ali", num("pay.is_pay_ali"),
                        "pay_wx", p.getProperty("pay.wx"), "pay_ali", p.getProperty("pay.ali"))));
            case "payVersion":
                return obj("status", 1, "data", obj("pay_version", num("pay.version")));
            case "requestChannel":
                return obj("status", 1, "data", list(channel()));
            case "requestConfig": {
                Map<String, Object> config = prefixed("config." + q.get("type") + ".");
                config.put("status", 1);
                return config;
            }
            case "requestPayType": {
                List<Object> types = new ArrayList<>();
                for (String code : p.getProperty("pay.types").split(",")) types.add(obj("code", code.trim()));
                return obj("status", 1, "data", types);
            }
            case "requestPayItem":
            case "requestOrder": {
                Map<String, Object> level = level(parse(q.get("level_id")));
                if (u == null || level == null) return obj("status", 0, "msg", u == null ? "未登录" : "套餐不存在");
                return obj("status", 1, "data", order(name, level, q, base));
            }
            case "download": {
                if (u == null) return obj("status", 0, "msg", "未登录");
                Conversion.Job job = conversion.done(q.get("file_key"), q.get("handle_type"));
                if (job == null) return obj("status", 0, "msg", "文件未转换完成");
                String url = base + "/sdk/download?file_key=" + job.key + "&handle_type=" + job.type + "&name=" + job.name;
                boolean listed = false;
                for (Download d : u.downloads) listed |= job.key.equals(d.key);
                if (!listed) {
                    Download d = new Download();
                    d.id = nextId++;
                    d.key = job.key;
                    d.title = job.name;
                    d.url = url;
                    d.size = String.format(Locale.ROOT, "%.2f", job.out.length / 1048576.0);
                    d.create_time = String.valueOf(System.currentTimeMillis() / 1000);
                    u.downloads.add(d);
                }
                return obj("status", 1, "data", obj("oss_url", url, "oss_name", job.name));
            }
            case "downloadList": {
                if (u == null) return obj("status", 0, "msg", "未登录");
                List<Download> newestFirst = new ArrayList<>();
                for (Download d : u.downloads) newestFirst.add(0, d);
                return obj("status", 1, "data", newestFirst);
            }
            case "downloadDel": {
                int id = parse(q.get("id"));
                boolean removed = u != null && u.downloads.removeIf(d -> d.id == id);
                return obj("status", removed ? 1 : 0, "msg", removed ? "删除成功" : "文件不存在");
            }
            default:
                return null;
        }
    }

    private Map<String, Object> user(User u) {
        return obj("id", String.valueOf(u.id), "name", u.name, "mobile", u.mobile,
                "login_num", u.loginNum, "is_tourist", u.tourist);
    }

    private Map<String, Object> channel() {
        return obj("status", num("channel.status"), "status_num", num("channel.status_num"),
                "pay_status", p.getProperty("channel.pay_status"));
    }

    /** Level i of the settings: vip.i = money|originalMoney|day_time. */
    private Map<String, Object> level(int i) {
        String v = p.getProperty("vip." + i);
        if (v == null) return null;
        String[] f = v.split("\\|");
        int days = Integer.parseInt(f[2].trim());
        String avg = String.format(Locale.ROOT, "约%.2f元/天", Double.parseDouble(f[0]) / days);
        return obj("id", i, "money", f[0].trim(), "originalMoney", f[1].trim(), "day_time", days, "avg", avg);
    }

    private Map<String, Object> vipSet() {
        Map<String, Object> set = obj("is_head", num("vipset.is_head"), "is_exchange", num("vipset.is_exchange"));
        for (String part : new String[]{"head", "top", "visit", "material", "remark"}) {
            String text = p.getProperty("vipset." + part, "");
            int on = text.isEmpty() ? 0 : 1;
            set.put(part.equals("top") ? "is_top" : part + "_id", on);
            if (on == 1) set.put(part, obj("content", part.equals("remark") ? text.split("\\|") : text));
        }
        return set;
    }

    /** A new, unpaid order in the reply shape of requestPayItem (cashier fields) or requestOrder (WeChat / order text). */
    private Object order(String name, Map<String, Object> level, Map<String, String> q, String base) throws Exception {
        Date now = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        String orderNo = fmt.format(now) + StubServer.hex(4);
        String amount = (String) level.get("money");
        String goods = level.get("day_time") + "天会员";
        String type = String.valueOf(q.get("merchant_type"));
        if (name.equals("requestPayItem")) {
            Map<String, Object> d = prefixed("order." + type + ".");
            d.putAll(obj("mer_order_no", orderNo, "order_no", orderNo, "create_time", fmt.format(now),
                    "expire_time", fmt.format(new Date(now.getTime() + 30 * 60 * 1000L)),
                    "order_amt", amount, "total_fee", amount, "goods_name", goods, "title", goods, "body", goods,
                    "notify_url", base + "/api/payNotify", "return_url", base + "/api/payReturn",
                    "create_ip", q.getOrDefault("ip", ""), "member_ip", q.getOrDefault("ip", ""),
                    "terminal_info", q.getOrDefault("terminal_info", ""), "transtime", fmt.format(now),
                    "pay_extra", "{}"));
            return d;
        }
        if ("1".equals(q.get("pay_type"))) {
            Map<String, String> wx = new TreeMap<>();
            wx.put("appId", p.getProperty("wechat.appId"));
            wx.put("partnerId", p.getProperty("wechat.partnerId"));
            wx.put("prepayId", orderNo);
            wx.put("nonceStr", StubServer.hex(8));
            wx.put("timeStamp", String.valueOf(now.getTime() / 1000));
            wx.put("packageValue", "Sign=WXPay");
            return wx;
        }
        return "app_id=" + p.getProperty("alipay.app_id") + "&out_trade_no=" + orderNo + "&total_amount=" + amount
                + "&subject=" + java.net.URLEncoder.encode(goods, "UTF-8") + "&timestamp=" + fmt.format(now);
    }

    private Map<String, Object> prefixed(String prefix) {
        Map<String, Object> m = new TreeMap<>();
        for (String k : p.stringPropertyNames()) if (k.startsWith(prefix)) m.put(k.substring(prefix.length()), p.getProperty(k));
        return m;
    }

    private int num(String key) {
        return Integer.parseInt(p.getProperty(key, "0").trim());
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Object> list(Object item) {
        List<Object> l = new ArrayList<>();
        l.add(item);
        return l;
    }
}

// Stand-in for the app's unreachable servers: the HTTP API and all server state, kept in memory.
package com.qm.marry.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.application.Const;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints by last path segment. Answers are {"code","msg","body"?}: 200 success,
 * -1 illegal (unknown user, wrong token, user exists, wrong SMS code), 1001 wrong password or no user, 1002 profile not
 * completed, 1003 banned, 1004 flagged. Calls that act for a user need its id and its token.
 * Uploaded files are stored by key; answers give them as http://upload.example/f/KEY.
 * Billing stand-in: orders stay unpaid (QueryOrders answers 2); only test code calls markPaid.
 */
public final class Api {
    public static final String SERVICE_ID = "5511354";
    public static final String FILES = "http://upload.example/f/";

    /** A member. The profile fields live in {@link #p} under the keys the app reads (UserInfoModel). */
    public static final class User {
        public final String id;
        public String phone, psw, token;          // psw: upper-case MD5, as the app sends it
        public int level, status, sends = 3, reads = 3;
        public long expiration, loginTime;        // ms
        public boolean completed, deleted, yuanfen;
        public final JSONObject p = new JSONObject();
        public final Map<String, Integer> album = new LinkedHashMap<>();   // upload key -> audit (1 passed)
        public final int[] auth = new int[5];     // AtCenter type 1..4: 0 none/rejected, 1 passed, 2 in review
        public final JSONObject authData = new JSONObject();
        public boolean renzheng;                  // the real-name fee (Plist paymode 5) is paid

        User(String id) {
            this.id = id;
        }
    }

    /** A like or a visit. */
    public static final class Rel {
        public final String from, to;
        public final long time = System.currentTimeMillis();

        Rel(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    public static final class Order {
        public final String no, userId;
        public final int listId, fee, payType;
        public boolean paid;

        Order(String no, String userId, int listId, int fee, int payType) {
            this.no = no;
            this.userId = userId;
            this.listId = listId;
            this.fee = fee;
            this.payType = payType;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** Last verification code made for a phone (Register, Q8, ResetPhone); the app compares it itself and sends it back
     *  (PhoneCode) with the registration, reset or new phone, which is refused unless it matches. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final List<Rel> likes = new ArrayList<>(), visits = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<JSONObject> reports = new ArrayList<>(), feedback = new ArrayList<>(), chatEvents = new ArrayList<>(),
            activations = new ArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Carrier one-tap tokens the server can resolve to a phone (register.app.example/api/Q1). */
    public final Map<String, String> oneTap = new HashMap<>();
    /** Q5 / login isCheck: 1 normal, 0 in review. */
    public int reviewState = 1;
    /** Upgrade: the newest version published (null: none newer than the app's); forced: older apps must update. */
    public String latestVersion;
    public boolean forceUpgrade;
    /** The Q0 body. */
    public final JSONObject config = config();

    private final Random random = new SecureRandom();
    private int nextId = 100001;

    // {ListId, level, days, fee in cents, original price in yuan}; level 0 is the real-name fee (Plist paymode 5)
    private static final int[][] GOODS = {{1, 1, 7, 1800, 30}, {2, 2, 30, 3800, 58}, {3, 3, 90, 8800, 128}, {4, 4, 365, 19800, 298},
            {5, 0, 0, 990, 20}};
    private static final String[] LEVELS = {"普通用户", "周卡会员", "月卡会员", "季卡会员", "年卡会员"};
    private static final String[] AUTH = {"", "Realname", "Education", "Vehicle", "House"};
    private static final List<String> PROFILE_KEYS = Arrays.asList(("nickname,birth,Introduce,Height,Weight,weixin,qq,Education,"
            + "City,province,Income_year,Industry,Nation,Faith,MaritalStatus,MarriageTime,Constellation,Smoking,Drink,Routine,"
            + "Keeppets,Cook,OnlyChild,HaveChildren,NakedWedding,DistanceLove,NativePlace,Target_Province,Target_City,Target_Age,"
            + "Target_Education,Target_Height,Target_Weight,Target_Income_year,Target_MaritalStatus,Target_MarriageTime,"
            + "Target_NativePlace,headimgurl,voice,video").split(","));

    public Api() {
        User s = new User(SERVICE_ID);
        s.status = Const.USER_STATUS_System;
        s.completed = true;
        s.p.fluentPut("nickname", "官方客服").fluentPut("gender", 2).fluentPut("Introduce", "有问题请留言，客服会尽快回复。");
        users.put(SERVICE_ID, s);
    }

    // ------------------------------------------------------------------ for test code and the start command

    /** A registered member with a completed profile (as after Register + Q18), for tests. */
    public synchronized User createUser(String phone, String password, int gender) {
        User u = newUser(phone, com.qm.marry.module.function.encrypt.SecurityUtil.md5ForUpper32(password));
        u.completed = true;
        u.status = Const.USER_STATUS_Available;
        u.p.fluentPut("nickname", nickname(gender)).fluentPut("gender", gender).fluentPut("birth", "1995-06-15")
                .fluentPut("Height", gender == 1 ? 175 : 163).fluentPut("province", 0).fluentPut("City", 0)
                .fluentPut("Education", 3).fluentPut("Income_year", 2).fluentPut("MaritalStatus", 1).fluentPut("Industry", 1);
        return u;
    }

    /** A few members of both genders so that the home list of a fresh server is not empty. */
    public synchronized void seedDemoUsers() {
        for (int i = 0; i < 8; i++) createUser("1390000000" + i, "demo" + i, i % 2 + 1).loginTime = System.currentTimeMillis() - i * 3600_000L;
    }

    public synchronized User user(String id) {
        User u = id == null ? null : users.get(id);
        return u == null || u.deleted ? null : u;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (!u.deleted && u.phone != null && u.phone.equals(phone)) return u;
        return null;
    }

    /** Test code only: the order is paid; its member gets the level and days bought. */
    public synchronized void markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        User u = users.get(o.userId);
        int[] g = goods(o.listId);
        long now = System.currentTimeMillis();
        o.paid = true;
        if (g[1] == 0) {
            u.renzheng = true;
            return;
        }
        u.level = Math.max(Math.max(level(u), g[1]), Const.USER_LEVEL_VIP);
        u.expiration = Math.max(now, u.expiration) + g[2] * 86400_000L;
    }

    /** IM login: 200, 1001 wrong user/password/token, 1003 banned. */
    synchronized int imLogin(String id, String psw, String token) {
        User u = user(id);
        if (u == null || !(eq(u.psw, psw) || eq(u.token, token))) return 1001;
        return u.status == Const.USER_STATUS_Ban ? 1003 : 200;
    }

    // ------------------------------------------------------------------ HTTP

    synchronized JSONObject handle(String method, String host, String name, JSONObject p) {
        boolean get = method.equals("GET");
        User me;
        switch (name) {
            case "Q0":
                return ok(config);
            case "Q7":
                activations.add(p);
                return r(200, "激活成功");
            case "Q5":
                return (me = me(p, "userid")) == null ? illegal() : ok(new JSONObject().fluentPut("state", reviewState));
            case "Upgrade":
                if (latestVersion == null || latestVersion.equals(p.getString("version"))) {
                    return ok(new JSONObject().fluentPut("Mode", 0).fluentPut("content", "已是最新版本").fluentPut("Link", ""));
                }
                return ok(new JSONObject().fluentPut("Mode", forceUpgrade ? 2 : 1).fluentPut("content", "发现新版本 " + latestVersion)
                        .fluentPut("Link", "http://agreement.docs.example/marry/Res/download/"));
            case "Register":
                return get ? smsCode(p.getString("number"), userByPhone(p.getString("number")) == null, "该手机号已注册") : register(p);
            case "Q1":
                return host.startsWith("register.") ? oneTap(p) : token(p);
            case "Q19":
                return login(p);
            case "Q8":
                if (get) return smsCode(p.getString("number"), userByPhone(p.getString("number")) != null, "该手机号未注册");
                me = userByPhone(p.getString("Phone"));
                if (me == null) return r(1001, "用户不存在").fluentPut("body", new JSONObject().fluentPut("userid", ""));
                if (!eq(smsCodes.get(me.phone), p.getString("PhoneCode"))) return r(-1, "验证码错误").fluentPut("body", new JSONObject().fluentPut("userid", ""));
                me.psw = p.getString("Password");
                return ok(new JSONObject().fluentPut("userid", me.id)).fluentPut("msg", "密码已重置");
            case "ResetPhone":
                return resetPhone(get, p);
            case "Q15":
                if ((me = me(p, "userid")) == null) return illegal();
                if (!eq(me.psw, p.getString("psw"))) return r(1001, "密码错误");
                me.deleted = true;
                return r(200, "注销成功");
            case "Q18":
                return get ? nickname(p) : replenish(p);
            case "MyData":
                if ((me = me(p, "uid")) == null) return illegal();
                if (get) return ok(profile(me, true));
                for (String k : p.keySet()) {
                    for (String f : PROFILE_KEYS) if (f.equalsIgnoreCase(k)) me.p.put(f, p.get(k));
                }
                return r(200, "保存成功");
            case "Detail": {
                User u = user(p.getString("uid"));
                return u == null ? r(-1, "用户不存在") : ok(profile(u, false));
            }
            case "Q4":
                if ((me = me(p, "userid")) == null) return illegal();
                return ok(new JSONObject().fluentPut("Level", level(me)).fluentPut("RealName", me.auth[1] == 1 ? 1 : 0)
                        .fluentPut("Expiration", me.expiration).fluentPut("Isrenzheng", me.auth[1] == 1 || me.renzheng ? 1 : 0));
            case "HomePage":
                return home(p);
            case "Likes": {
                User u = user(p.getString("uid")), from = me(p, "userid");
                if (from == null || u == null) return illegal();
                likes.removeIf(l -> l.from.equals(from.id) && l.to.equals(u.id));
                if (p.getIntValue("type") != Const.USER_LIKE_TYPE_UNLIKE) likes.add(new Rel(from.id, u.id));
                return r(200, "ok");
            }
            case "Attention":
                if ((me = me(p, "uid")) == null) return illegal();
                return ok(list(likes, me.id, p.getIntValue("type") == 2, "attuser", "attentiontime"));
            case "Visiters": {
                if (get) return (me = me(p, "uid")) == null ? illegal() : ok(list(visits, me.id, true, "visituid", "visittime"));
                User u = user(p.getString("uid"));
                if ((me = me(p, "userid")) == null || u == null) return illegal();
                if (u != me) visits.add(new Rel(me.id, u.id));
                return r(200, "ok");
            }
            case "PhotoEdit":
                return album(get, p);
            case "AtCenter":
                return get ? authInfo(p) : authSave(p);
            case "Upload": {
                if ((me = me(p, "userid")) == null) return illegal();
                String key = me.id + "_" + p.getString("act") + "_" + Long.toString(System.nanoTime(), 36)
                        + (p.getString("type") == null ? "" : p.getString("type"));
                try {
                    return ok(new JSONObject().fluentPut("token", Qiniu.token(key)).fluentPut("key", key).fluentPut("url", FILES + key));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            case "Q9":
                if ((me = me(p, "userid")) == null) return illegal();
                chatEvents.add(p);
                return r(200, "ok");
            case "Q12":
                if ((me = me(p, "userid")) == null) return illegal();
                return ok(new JSONObject().fluentPut("sends", me.sends).fluentPut("reads", me.reads));
            case "Q11": {
                if ((me = me(p, "userid")) == null) return illegal();
                boolean write = p.getIntValue("act") != 2;
                boolean granted = write ? me.sends > 0 : me.reads > 0;
                if (granted && write) me.sends--;
                else if (granted) me.reads--;
                return ok(new JSONObject().fluentPut(write ? "send" : "read", granted ? 1 : 0))
                        .fluentPut("msg", granted ? "ok" : "邮票已用完，开通会员畅聊");
            }
            case "Q14":
                if ((me = me(p, "userid")) == null) return illegal();
                me.yuanfen = p.getIntValue("act") == 1;
                return r(200, "设置成功");
            case "Q13":
                return (me = me(p, "userid")) == null ? illegal() : tasks(me);
            case "Shares":
                if ((me = me(p, "userid")) == null) return illegal().fluentPut("body", new JSONObject());
                return ok(new JSONObject().fluentPut("title", "邀请你来缘分婚恋").fluentPut("content", "认真找对象，就来这里")
                        .fluentPut("url", "http://agreement.docs.example/marry/Res/share?uid=" + me.id));
            case "Plist": {
                JSONArray a = new JSONArray();
                boolean fee = p.getIntValue("paymode") == 5;   // CommodityModel.Pay_Mode_Auth: the real-name fee only
                for (int[] g : GOODS) {
                    if ((g[1] == 0) != fee) continue;
                    a.add(new JSONObject().fluentPut("itemid", 1).fluentPut("paymode", p.getIntValue("paymode")).fluentPut("ListId", g[0])
                            .fluentPut("title", fee ? "实名认证" : LEVELS[g[1]]).fluentPut("subtitle", fee ? "实名认证费用" : g[2] + "天畅聊")
                            .fluentPut("buyitem", g[1])
                            .fluentPut("Original_price", g[4]).fluentPut("total_fee", g[3]).fluentPut("get_bi", 0)
                            .fluentPut("give_bi", 0).fluentPut("iapId", "").fluentPut("shareid", ""));
                }
                return ok(a).fluentPut("State", 1);
            }
            case "PaymentList":
                return ok(new JSONArray().fluentAdd(new JSONObject().fluentPut("paytype", 10001))
                        .fluentAdd(new JSONObject().fluentPut("paytype", 20001)));
            case "Pays_H5":
                return pay(p);
            case "QueryOrders": {
                Order o = orders.get(p.getString("out_trade_no"));
                me = me(p, "userid");
                int result = o == null || me == null || !o.userId.equals(me.id) ? -1 : o.paid ? 1 : 2;
                return ok(new JSONObject().fluentPut("result", result));
            }
            case "BlackLists":
                if ((me = me(p, "userid")) == null) return illegal();
                reports.add(p);
                return r(200, "举报成功，我们会尽快处理");
            case "Proposal":
                feedback.add(p);
                return r(200, "感谢您的反馈");
            default:
                return null;
        }
    }

    private JSONObject register(JSONObject p) {
        String phone = p.getString("phone");
        if (phone == null || phone.isEmpty() || userByPhone(phone) != null) return r(-1, "用户已经存在");
        if (!eq(smsCodes.get(phone), p.getString("PhoneCode"))) return r(-1, "验证码错误");
        User u = newUser(phone, p.getString("psw"));
        u.status = Const.USER_STATUS_Default;
        return ok(new JSONObject().fluentPut("UserId", u.id)).fluentPut("msg", "注册成功");
    }

    private JSONObject token(JSONObject p) {
        User u = user(p.getString("userid"));
        if (u == null || !eq(u.psw, p.getString("psw"))) return r(1001, "密码错误或用户不存在");
        return ok(new JSONObject().fluentPut("token", u.token));
    }

    private JSONObject oneTap(JSONObject p) {
        String phone = oneTap.get(p.getString("loginToken"));
        return phone == null ? r(-1, "一键登录失败，请使用手机号登录") : ok(new JSONObject().fluentPut("phone", phone));
    }

    private JSONObject login(JSONObject p) {
        User u = userByPhone(p.getString("phone"));
        for (User d : users.values()) if (u == null && d.deleted && eq(d.phone, p.getString("phone"))) return r(-1, "该账户已注销");
        if (u == null || !eq(u.psw, p.getString("psw"))) return r(1001, "密码错误或用户不存在");
        if (u.status == Const.USER_STATUS_Ban) return r(1003, "账户已封禁");
        if (u.status == Const.USER_STATUS_Lier) return r(1004, "账户异常");
        u.loginTime = System.currentTimeMillis();
        u.p.fluentPut("latitude", p.get("latitude")).fluentPut("longitude", p.get("longitude"));
        JSONObject body = new JSONObject().fluentPut("login", new JSONObject().fluentPut("userid", u.id)
                .fluentPut("sex", u.p.getIntValue("gender")).fluentPut("level", level(u))
                .fluentPut("birth", str(u.p.getString("birth"))).fluentPut("token", u.token));
        if (!u.completed) return r(1002, "当前用户未完善，请继续完善信息").fluentPut("body", body);
        body.put("isCheck", new JSONObject().fluentPut("body", new JSONObject().fluentPut("state", reviewState)));
        // the home screen asks for what is still missing
        List<String> missing = new ArrayList<>();
        String[][] ask = {{"C3", "Routine"}, {"C4", "Constellation"}, {"C5", "Nation"}, {"C6", "Faith"}, {"C9", "MarriageTime"}};
        for (String[] a : ask) if (u.p.getIntValue(a[1]) <= 0) missing.add(a[0]);
        if (str(u.p.getString("Introduce")).isEmpty()) missing.add("introduce");
        if (!missing.isEmpty()) {
            body.put("updateUserDatas", new JSONObject().fluentPut("body", new JSONObject().fluentPut("result", String.join(",", missing))));
        }
        List<User> others = candidates(u);
        Collections.shuffle(others, random);
        JSONArray greet = new JSONArray();
        String[] hello = {"你好，很高兴认识你", "嗨，可以交个朋友吗？", "看了你的资料，想和你聊聊"};
        for (User o : others.subList(0, Math.min(2, others.size()))) {
            greet.add(profile(o, false).fluentPut("userid", o.id).fluentPut("text", hello[random.nextInt(hello.length)]));
        }
        if (!greet.isEmpty()) body.put("greting", new JSONObject().fluentPut("body", greet));
        return ok(body).fluentPut("msg", "登录成功");
    }

    private JSONObject smsCode(String phone, boolean allowed, String refusal) {
        if (phone == null || phone.isEmpty() || !allowed) {
            return r(-1, refusal).fluentPut("body", new JSONObject().fluentPut("PhoneCode", "").fluentPut("Code", "Fail").fluentPut("Message", refusal));
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return ok(new JSONObject().fluentPut("PhoneCode", code).fluentPut("Code", "OK").fluentPut("Message", "验证码已发送"))
                .fluentPut("msg", "验证码已发送");
    }

    private JSONObject resetPhone(boolean get, JSONObject p) {
        User me = me(p, get ? "userid" : "Userid");
        if (me == null) return illegal();
        if (get) {
            String phone = p.getString("number");
            return userByPhone(phone) != null ? r(-1, "该手机号已被使用") : smsCode(phone, true, "手机号不正确");
        }
        if (!eq(me.phone, p.getString("Phone_old"))) return r(-1, "原手机号不正确");
        if (p.containsKey("Psw")) return eq(me.psw, p.getString("Psw")) ? r(200, "验证成功") : r(1001, "密码错误");
        String phone = p.getString("Phone_new");
        if (phone == null || phone.isEmpty() || userByPhone(phone) != null) return r(-1, "该手机号已被使用");
        if (!eq(smsCodes.get(phone), p.getString("PhoneCode"))) return r(-1, "验证码错误");
        me.phone = phone;
        return r(200, "绑定成功");
    }

    private JSONObject nickname(JSONObject p) {
        if (me(p, "userid") == null) return illegal();
        return ok(new JSONObject().fluentPut("nickname_sys", nickname(p.getIntValue("sex"))));
    }

    private String nickname(int sex) {
        String[] a = {"安静的", "快乐的", "温柔的", "阳光的", "认真的", "可爱的"};
        String[] b = sex == 1 ? new String[] {"大树", "远山", "少年", "星辰"} : sex == 2 ? new String[] {"小鹿", "月光", "花朵", "云朵"}
                : new String[] {"旅人", "清风"};
        return a[random.nextInt(a.length)] + b[random.nextInt(b.length)] + (100 + random.nextInt(900));
    }

    /** Q18: the profile completion after registration. */
    private JSONObject replenish(JSONObject p) {
        User me = me(p, "userid");
        if (me == null) return illegal();
        String nick = p.containsKey("nickname_sys") ? p.getString("nickname_sys") : p.getString("nickname");
        if (nick != null) me.p.put("nickname", nick);
        String[][] keys = {{"headimgurl", "headimgurl"}, {"sex", "gender"}, {"birth", "birth"}, {"province", "province"},
                {"city", "City"}, {"income", "Income_year"}, {"education", "Education"}, {"maritalstatus", "MaritalStatus"},
                {"height", "Height"}, {"industry", "Industry"}, {"latitude", "latitude"}, {"longitude", "longitude"}};
        for (String[] k : keys) if (p.containsKey(k[0])) me.p.put(k[1], p.get(k[0]));
        me.completed = true;
        if (me.status == Const.USER_STATUS_Default) me.status = Const.USER_STATUS_Available;
        return ok(new JSONObject().fluentPut("Levels", level(me))).fluentPut("msg", "保存成功");
    }

    private JSONObject home(JSONObject p) {
        User me = me(p, "userid");
        int sex = p.getIntValue("sex"), tp = p.getIntValue("t_province"), tc = p.getIntValue("t_city");
        int page = Math.max(1, p.getIntValue("pageindex"));
        int[] age = {0, 200};
        Matcher m = Pattern.compile("\\d+").matcher(str(p.getString("t_age")));
        if (m.find()) {
            int a = Integer.parseInt(m.group());
            age = m.find() ? new int[] {a, Integer.parseInt(m.group())} : p.getString("t_age").contains("以下") ? new int[] {0, a} : new int[] {a, 200};
        }
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            int a = age(u);
            if (u == me || u.deleted || !u.completed || u.status != Const.USER_STATUS_Available) continue;
            if (sex > 0 && u.p.getIntValue("gender") == sex) continue;
            if ((tp > 0 && u.p.getIntValue("province") != tp) || (tc > 0 && u.p.getIntValue("City") != tc)) continue;
            if (a < age[0] || a > age[1]) continue;
            found.add(u);
        }
        found.sort((x, y) -> Long.compare(y.loginTime, x.loginTime));
        JSONArray body = new JSONArray();
        int size = 10, from = (page - 1) * size;
        for (int i = from; i < Math.min(found.size(), from + size); i++) body.add(profile(found.get(i), false));
        return ok(body).fluentPut("hasNext", found.size() > from + size ? 1 : 0).fluentPut("currentPage", page)
                .fluentPut("limit", 0).fluentPut("tips", "");
    }

    /** Attention (likes) and Visiters lists: the other side of each relation, latest first, once. */
    private JSONArray list(List<Rel> rels, String me, boolean toMe, String idKey, String timeKey) {
        JSONArray a = new JSONArray();
        List<String> seen = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = rels.size() - 1; i >= 0; i--) {
            Rel r = rels.get(i);
            User o = user(toMe ? r.from : r.to);
            if (!(toMe ? r.to : r.from).equals(me) || o == null || seen.contains(o.id)) continue;
            seen.add(o.id);
            a.add(profile(o, false).fluentPut(idKey, o.id).fluentPut(timeKey, f.format(new Date(r.time))));
        }
        return a;
    }

    private JSONObject album(boolean get, JSONObject p) {
        User me = me(p, "uid");
        if (me == null) return illegal();
        if (get) {
            List<String> s = new ArrayList<>();
            for (Map.Entry<String, Integer> e : me.album.entrySet()) s.add(FILES + e.getKey() + "@" + e.getValue());
            return ok(new JSONObject().fluentPut("Photos", String.join(">>>", s)));
        }
        for (String key : str(p.getString("photo")).split(">>>")) {
            if (key.isEmpty()) continue;
            if (p.getIntValue("type") == 2) me.album.remove(key);
            else me.album.put(key, 1);
        }
        return r(200, "ok");
    }

    private JSONObject authInfo(JSONObject p) {
        User me = me(p, "uid");
        if (me == null) return illegal();
        JSONObject b = new JSONObject(new LinkedHashMap<>(me.authData));
        for (int t = 1; t <= 4; t++) {
            b.put(AUTH[t] + "Authentication_ok", me.auth[t]);
            List<String> s = new ArrayList<>();
            for (String key : str(me.authData.getString(AUTH[t] + "_Photos")).split(">>>")) {
                if (!key.isEmpty()) s.add(FILES + key + "@" + me.auth[t]);
            }
            b.put(AUTH[t] + "_Photos", String.join(">>>", s));
        }
        return ok(b);
    }

    private JSONObject authSave(JSONObject p) {
        User me = me(p, "Uid");
        int t = p.getIntValue("type");
        if (me == null || t < 1 || t > 4) return illegal();
        String[][] keys = {{}, {"Realname_name", "Realname_Id", "Realname_Photos"}, {"Education", "Education_school", "Education_Photos"},
                {"Vehicle_amount", "Vehicle_text", "Vehicle_Photos"}, {"House_amount", "House_position", "House_Photos"}};
        for (String k : keys[t]) me.authData.put(k.equals("Realname_Id") ? "Realname_id" : k, str(p.getString(k)));
        me.auth[t] = 2;
        return r(200, "提交成功，请等待审核");
    }

    private JSONObject tasks(User me) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int seen = 0, liked = 0;
        for (Rel r : visits) if (r.from.equals(me.id) && r.time >= today) seen++;
        for (Rel r : likes) if (r.from.equals(me.id) && r.time >= today) liked++;
        JSONArray c2 = new JSONArray().fluentAdd(task("每日登录", me.loginTime >= today ? 1 : 0, 1, "邮票+1"))
                .fluentAdd(task("查看3位会员的资料", seen, 3, "邮票+1")).fluentAdd(task("喜欢1位会员", liked, 1, "邮票+1"));
        JSONArray c1 = new JSONArray().fluentAdd(task("上传头像", str(me.p.getString("headimgurl")).isEmpty() ? 0 : 1, 1, "邮票+2"))
                .fluentAdd(task("完善资料", me.completed ? 1 : 0, 1, "邮票+2")).fluentAdd(task("实名认证", me.auth[1] == 1 ? 1 : 0, 1, "邮票+3"))
                .fluentAdd(task("上传相册照片", me.album.isEmpty() ? 0 : 1, 1, "邮票+1"));
        return ok(new JSONObject().fluentPut("c1", c1).fluentPut("c2", c2));
    }

    private static JSONObject task(String title, int done, int of, String reward) {
        int n = Math.min(done, of);
        return new JSONObject().fluentPut("t", title).fluentPut("p", n + "/" + of).fluentPut("r", reward).fluentPut("s", n >= of ? 1 : 0);
    }

    private JSONObject pay(JSONObject p) {
        User me = me(p, "userid");
        int[] g = goods(p.getIntValue("listid"));
        JSONObject body = new JSONObject();
        if (me == null || g == null) return illegal().fluentPut("body", body);
        if (p.getIntValue("total_fee") != g[3]) return r(-1, "订单金额不正确").fluentPut("body", body);
        int type = p.getIntValue("paytype");
        Order o = new Order("QM" + System.currentTimeMillis() + orders.size(), me.id, g[0], g[3], type);
        orders.put(o.no, o);
        String page = "https://pay.example/pay/" + o.no;
        body.put("out_trade_no", o.no);
        if (type == 10001) {
            body.fluentPut("url", "https://pay.example/api/Pays_H5").fluentPut("payform", "<form action=\"" + page
                    + "\" method=\"get\"><p>订单 " + o.no + "</p><input type=\"submit\" value=\"去支付\"></form>");
        } else if (type == 20001) {
            body.fluentPut("url", "https://pay.example/").fluentPut("payurl", page);
        } else {
            return r(-1, "不支持的支付方式").fluentPut("body", body);
        }
        return ok(body).fluentPut("msg", "下单成功");
    }

    /** The pay stand-in pages and the agreement pages (plain HTML). */
    synchronized String page(String path) {
        String title, text;
        if (path.startsWith("/pay/")) {
            Order o = orders.get(path.substring(5));
            title = "支付";
            text = o == null ? "订单不存在" : "订单 " + o.no + "：¥" + o.fee / 100.0 + (o.paid ? "，已支付" : "，待支付（支付服务不可用）");
        } else {
            String last = path.replaceAll("/+$", "").replaceAll(".*/", "");
            title = last.equals("register") ? "用户协议" : last.equals("privacy") ? "隐私政策" : last.equals("ContactUs") ? "联系我们"
                    : last.equals("payment") ? "支付协议" : "缘分婚恋";
            text = title + "：本页为应用的说明页面。";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    // ------------------------------------------------------------------ helpers

    private User newUser(String phone, String psw) {
        User u = new User(String.valueOf(nextId++));
        u.phone = phone;
        u.psw = psw;
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        users.put(u.id, u);
        return u;
    }

    /** The user named by p[idKey] when p carries its token. */
    private User me(JSONObject p, String idKey) {
        User u = user(p.getString(idKey));
        return u != null && eq(u.token, p.getString("token")) ? u : null;
    }

    private List<User> candidates(User me) {
        List<User> a = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && !u.deleted && u.completed && u.status == Const.USER_STATUS_Available
                    && u.p.getIntValue("gender") != me.p.getIntValue("gender")) a.add(u);
        }
        return a;
    }

    private static int[] goods(int listId) {
        for (int[] g : GOODS) if (g[0] == listId) return g;
        return null;
    }

    private static int level(User u) {
        return u.expiration > 0 && u.expiration < System.currentTimeMillis() ? 0 : u.level;
    }

    private static int age(User u) {
        try {
            return Period.between(LocalDate.parse(u.p.getString("birth")), LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String url(String key) {
        return key == null || key.isEmpty() || key.startsWith("http") ? str(key) : FILES + key;
    }

    /** A profile as UserInfoModel reads it; other people's contacts are left out. */
    public JSONObject profile(User u, boolean self) {
        JSONObject j = new JSONObject(new LinkedHashMap<>(u.p));
        String head = u.p.getString("headimgurl");
        j.fluentPut("userId", u.id).fluentPut("m", u.status).fluentPut("level", level(u)).fluentPut("Levels", level(u))
                .fluentPut("age", age(u)).fluentPut("logintime", u.loginTime).fluentPut("headimgurl", url(head))
                .fluentPut("headimgurl_ok", str(head).isEmpty() ? Const.STATUS_CODE_NO_DATA : Const.STATUS_CODE_PASS)
                .fluentPut("nickname_ok", 1).fluentPut("Introduce_ok", 1).fluentPut("Isrenzheng", u.auth[1] == 1 || u.renzheng ? 1 : 0);
        List<String> photos = new ArrayList<>();
        for (Map.Entry<String, Integer> e : u.album.entrySet()) if (e.getValue() == 1) photos.add(FILES + e.getKey());
        j.put("Photos", String.join(">>>", photos));
        for (String media : new String[] {"voice", "video"}) {
            String[] v = str(u.p.getString(media)).split(">>>");
            if (v[0].isEmpty()) continue;
            v[0] = url(v[0]);
            if (media.equals("video") && v.length > 1) v[1] = url(v[1]);
            j.fluentPut(media, String.join(">>>", v)).fluentPut(media + "_ok", 1);
        }
        String[] text = {"", "Realname_name", "Education_school", "Vehicle_text", "House_position"};
        for (int t = 1; t <= 4; t++) {
            boolean passed = u.auth[t] == 1;
            String s = str(u.authData.getString(text[t]));
            j.fluentPut(AUTH[t] + "Authentication", passed ? 1 : 0)
                    .fluentPut(AUTH[t] + "_text", !passed ? "" : t == 1 && !s.isEmpty() ? s.charAt(0) + "**" : s);
        }
        if (self) j.put("phone", u.phone);
        else j.fluentRemove("weixin").fluentRemove("qq");
        return j;
    }

    private static JSONObject config() {
        String[] lists = {"C1=5万以下|5-10万|10-20万|20-30万|30-50万|50万以上", "C2=高中及以下|大专|本科|硕士|博士",
                "C3=早睡早起|经常熬夜|作息规律|作息不规律", "C4=白羊座|金牛座|双子座|巨蟹座|狮子座|处女座|天秤座|天蝎座|射手座|摩羯座|水瓶座|双鱼座",
                "C5=汉族|满族|回族|藏族|维吾尔族|蒙古族|壮族|其他", "C6=无宗教信仰|佛教|道教|基督教|天主教|伊斯兰教|其他",
                "C7=计算机/互联网|金融|教育|医疗|制造业|服务业|公务员|自由职业|其他", "C8=未婚|离异|丧偶", "C9=一年内|两年内|三年内|时机成熟就结婚",
                "C10=150cm以上|155cm以上|160cm以上|165cm以上|170cm以上|175cm以上|180cm以上", "C11=45kg以下|45-55kg|55-65kg|65-75kg|75kg以上",
                "C12=18-25岁|26-30岁|31-35岁|36-40岁|41-50岁|50岁以上", "C13=不限|大专及以上|本科及以上|硕士及以上",
                "C14=不限|5万以上|10万以上|20万以上|30万以上", "C15=不限|未婚|离异|丧偶", "C17=800000000|400-000-0000|周一至周五 9:00-18:00|service@marry.example",
                "C20=", "C21=不吸烟|偶尔吸烟|经常吸烟", "C22=不喝酒|偶尔喝酒|经常喝酒", "C23=没有宠物|有宠物|喜欢但没养", "C24=不会做饭|会做家常菜|厨艺很好",
                "C25=是独生子女|不是独生子女", "C26=没有孩子|有孩子，跟我|有孩子，不跟我", "C27=接受裸婚|不接受裸婚", "C28=接受异地恋|不接受异地恋"};
        JSONArray c = new JSONArray();
        for (String l : lists) {
            String[] kv = l.split("=", 2);
            JSONArray content = new JSONArray();
            String[] titles = kv[1].isEmpty() ? new String[0] : kv[1].split("\\|");
            for (int i = 0; i < titles.length; i++) content.add(new JSONObject().fluentPut("code", i + 1).fluentPut("title", titles[i]));
            c.add(new JSONObject().fluentPut("key", kv[0]).fluentPut("content", content));
        }
        JSONArray levels = new JSONArray();
        for (int i = 0; i < LEVELS.length; i++) levels.add(new JSONObject().fluentPut("code", i).fluentPut("title", LEVELS[i]));
        c.add(new JSONObject().fluentPut("key", "C16").fluentPut("content", levels));
        String docs = "http://agreement.docs.example/marry/Res/";
        JSONArray discover = new JSONArray()
                .fluentAdd(new JSONObject().fluentPut("title", "恋爱课堂").fluentPut("content", "学会表达，遇见对的人")
                        .fluentPut("icon", docs + "img/class.png").fluentPut("url", docs + "class/").fluentPut("loading", 0))
                .fluentAdd(new JSONObject().fluentPut("title", "线下活动").fluentPut("content", "同城交友活动报名")
                        .fluentPut("icon", docs + "img/event.png").fluentPut("url", docs + "event/").fluentPut("loading", 0))
                .fluentAdd(new JSONObject().fluentPut("localId", "10002").fluentPut("title", "谁喜欢我").fluentPut("content", "看看谁对你心动"));
        JSONArray notice = new JSONArray().fluentAdd(new JSONObject().fluentPut("officialType", 1)
                .fluentPut("text", "欢迎加入！请完善资料并实名认证，遇见真诚的TA。").fluentPut("furl", "").fluentPut("link", "")
                .fluentPut("loading", 0).fluentPut("time", System.currentTimeMillis()));
        return new JSONObject().fluentPut("C", c).fluentPut("discover", discover).fluentPut("notice", notice)
                .fluentPut("hide", new JSONObject().fluentPut("code", "")).fluentPut("timestr_c", "1");
    }

    private static JSONObject r(int code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
    }

    private static JSONObject ok(Object body) {
        return r(200, "ok").fluentPut("body", body);
    }

    private static JSONObject illegal() {
        return r(-1, "非法操作");
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}

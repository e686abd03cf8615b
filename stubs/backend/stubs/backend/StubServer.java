// Backend stand-in: a small working copy of the carpool server that the app calls at
// https://api.carpool.example (every /api/... path of HttpHelper that a screen uses) and of
// WeChat's OAuth token path. JDK HTTP server, in-memory state, Gson. Tests start it in-process
// (start/stop/reset); `main` runs it alone. Sign-in codes are printed as an SMS gateway would send them.
// It serves the pictures its answers point at: placeholder PNGs (stubs/backend/static) and invite QR
// codes made with ZXing.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the carpool API from static in-memory maps that reset() empties, on an HTTP server bound
 * to the loopback address. Each request goes to handle, which takes the class lock and either
 * returns bytes for /uploads, /static or /qr, or parses the request into a Req and runs the
 * function that on() registered in ROUTES for its path. A Fail thrown by check or user() becomes a
 * code and message answer, and success is wrapped by ok() as code 1 with data. WeChat's OAuth
 * token path hands back tokens built from any non-empty code, without checking the appid and
 * secret that WeChat itself requires.
 */
public final class StubServer {
    /** Ride states, shared by passengers' orders and drivers' trips (a trip starts at TAKEN). */
    static final String[] STATUS = {"待接单", "待出发", "司机已出发", "行程中", "已到达", "已完成", "已取消"};
    static final int WAITING = 0, TAKEN = 1, GONE = 2, PICKED = 3, ARRIVED = 4, DONE = 5, CANCELLED = 6;
    static final String ORDER = "order", TRIP = "trip", RECHARGE = "recharge";
    /** The fields a published trip keeps as sent. */
    static final String[] TRIP_KEYS = {"f_address", "f_district", "f_city", "f_lat", "f_lng", "t_address",
            "t_district", "t_city", "t_lat", "t_lng", "distance", "order_time", "remark"};
    /** Shop catalogue, hot words, articles and version: static data of the server ($B = its address). */
    static final String CATALOGUE = "{banner: [{id: '1', image: '$B/static/banner1.png', url: ''},"
            + " {id: '2', image: '$B/static/banner2.png', url: ''}],"
            + " free_goods: [{id: '101', name: '免费洗车券', image: '$B/static/g101.png', price: '0.00'}],"
            + " normal_goods: [{id: '201', name: '车载香薰', image: '$B/static/g201.png', price: '39.00'},"
            + "  {id: '202', name: '汽车坐垫', image: '$B/static/g202.png', price: '129.00'},"
            + "  {id: '203', name: '手机支架', image: '$B/static/g203.png', price: '19.90'}],"
            + " hot: ['洗车', '香薰', '坐垫'],"
            + " articles: {c1: {name: '隐私协议', content: '<p>我们只为提供拼车服务收集必要的信息。</p>'},"
            + "  c2: {name: '用户协议', content: '<p>请文明乘车，按时出行。</p>'},"
            + "  c6: {name: '车主协议', content: '<p>车主须持有效驾驶证、行驶证，如实填写车辆信息。</p>'}},"
            + " version: {version: '1.0', version_code: 1, url: '', content: '已是最新版本'}}";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RND = new Random();
    static final Map<String, Function<Req, JsonObject>> ROUTES = new HashMap<>();

    static long seq;
    static Map<String, User> users;
    static Map<String, String> codes, lastCodes;
    static Map<String, Ride> rides;
    static List<Msg> msgs;
    static Map<String, byte[]> uploads;

    static {
        reset();
        routes();
    }

    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- test-facing API ----

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every account, code, ride, message and upload. */
    public static synchronized void reset() {
        seq = 0;
        users = new LinkedHashMap<>();
        codes = new HashMap<>();
        lastCodes = new HashMap<>();
        rides = new LinkedHashMap<>();
        msgs = new ArrayList<>();
        uploads = new HashMap<>();
    }

    /** The last sign-in code "sent" to this phone, or null. */
    public static synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The admin's review of a car-owner application: passed makes the user a driver (type "2"). */
    public static synchronized void reviewDriver(String mobile, boolean pass, String note) {
        User u = byMobile(mobile);
        if (u.driver == null) u.driver = new JsonObject();
        u.driver.addProperty("status", pass ? 2 : 3);
        u.driver.addProperty("admin_note", note);
        if (pass) u.type = "2";
    }

    /** The admin's grant of a shop: this phone's user becomes a shop owner (no screen of the app does that). */
    public static synchronized void makeShopOwner(String mobile) {
        byMobile(mobile).shopOwner = true;
    }

    /** Binds a WeChat openid to an account, as WeChat sign-in on the web would. */
    public static synchronized void bindWechat(String mobile, String wxOpenid) {
        byMobile(mobile).wx = wxOpenid;
    }

    /** WeChat's payment notice: every order this phone's user sent to WeChat pay is paid. */
    public static synchronized void wxPayNotify(String mobile) {
        for (Ride x : rides.values()) {
            if (x.passenger != null && x.passenger.mobile.equals(mobile) && x.wx && !x.paid) {
                x.paid = true;
                if (x.kind.equals(RECHARGE)) x.passenger.balance = x.passenger.balance.add(x.amount);
            }
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub backend on http://127.0.0.1:" + s.port());
    }

    // ---- model ----

    static final class User {
        final String id = next(), token = UUID.randomUUID().toString().replace("-", "");
        String mobile, nickname, header = "", type = "1", wx = "", jpush = "", place = "", stuff = "";
        BigDecimal balance = BigDecimal.ZERO;
        boolean shopOwner;
        JsonObject driver, factory, realName;
        final List<JsonObject> cards = new ArrayList<>(), addresses = new ArrayList<>();
        final TreeSet<LocalDate> signs = new TreeSet<>();
    }

    /** A passenger's order, a driver's published trip or a recharge order; ids share one sequence. */
    static final class Ride {
        final String id = next(), time = now();
        String kind;
        User passenger, driver;
        Ride trip;
        Map<String, String> f = new HashMap<>();
        int nums, status;
        BigDecimal price = BigDecimal.ZERO, amount = BigDecimal.ZERO;
        boolean paid, wx, pdel, ddel;
    }

    static final class Msg {
        final String id = next(), time = now();
        User to;
        String title, content;
        int read;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: query, form, multipart and JSON fields in p; the JSON body whole in json. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        JsonObject json = new JsonObject();
        String base, fileName;
        byte[] file;

        String s(String k) {
            return p.getOrDefault(k, "").trim();
        }

        String need(String k, String what) {
            check(!s(k).isEmpty(), "请填写" + what);
            return s(k);
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The caller's account from the token sent as openid or token. */
        User user() {
            User u = users.get(s("openid").isEmpty() ? s("token") : s("openid"));
            if (u == null) throw new Fail(401, "请先登录");
            return u;
        }

        JsonArray images(String k) {
            JsonElement e = json.get(k);
            check(e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0, "请上传证件照片");
            return e.getAsJsonArray();
        }
    }

    // ---- endpoints ----

    static void routes() {
        // accounts
        on("member/send", r -> {
            String m = mobile(r), event = r.s("event");
            if (event.equals("register")) check(byMobile(m) == null, "该手机号已注册");
            String c = String.format("%04d", RND.nextInt(10000));
            codes.put(m + "/" + event, c);
            lastCodes.put(m, c);
            System.out.println("[stub-sms] " + m + " " + c);
            return ok("验证码已发送");
        });
        on("member/register", r -> {
            String m = mobile(r);
            check(byMobile(m) == null, "该手机号已注册");
            verify(m, "register", r.s("msg_code"));
            User u = new User();
            u.mobile = m;
            u.nickname = r.s("name").isEmpty() ? m : r.s("name");
            u.place = r.s("place");
            u.stuff = r.s("stuff");
            users.put(u.token, u);
            return ok("注册成功", obj("openid", u.token));
        });
        on("member/login", r -> {
            User u;
            if (!r.s("mobile").isEmpty()) {
                u = byMobile(r.s("mobile"));
                if (u == null) throw new Fail(10001, "该手机号未注册");
                verify(u.mobile, "login", r.s("msg_code"));
            } else {
                String wx = r.need("openid", "openid");
                u = users.values().stream().filter(x -> x.wx.equals(wx)).findFirst().orElse(null);
                if (u == null) throw new Fail(10001, "该微信未绑定账号");
            }
            u.jpush = r.s("jpush_id");
            return ok("登录成功", obj("openid", u.token));
        });
        on("member/getInfo", r -> {
            User u = r.user();
            return ok("ok", obj("nickname", u.nickname, "header_img", u.header, "mobile", u.mobile, "type", u.type,
                    "balance", money(u.balance)));
        });
        on("mine/get_extension_info", r -> {
            User u = r.user();
            return ok("ok", obj("member", obj("header_img", u.header, "nickname", u.nickname, "qr", r.base + "/qr/" + u.id),
                    "article", obj("image", r.base + "/static/invite.png", "content", "邀请好友注册拼车，一起出行更省钱")));
        });
        on("account/real_name", r -> {
            User u = r.user();
            check(u.realName == null, "已实名认证");
            String name = r.need("name", "姓名"), id = r.need("ID_num", "身份证号");
            check(id.matches("\\d{17}[\\dXx]"), "身份证号格式不正确");
            check(!r.s("positive_image").isEmpty() && !r.s("back_image").isEmpty(), "请上传身份证照片");
            u.realName = obj("name", name, "ID_num", id, "positive_image", r.s("positive_image"), "back_image", r.s("back_image"));
            return ok("提交成功");
        });
        on("member/upload", StubServer::upload);

        // money
        Function<Req, JsonObject> balance = r -> ok("ok", obj("balance", money(r.user().balance)));
        on("member/myBalance", balance);
        on("member/recharge", r -> {
            Ride x = ride(RECHARGE, r.user());
            x.amount = amount(r.s("amount"));
            check(x.amount.signum() > 0, "请输入正确的金额");
            rides.put(x.id, x);
            return ok("下单成功", obj("order_id", x.id));
        });
        on("apppay/apppay", r -> {
            User u = r.user();
            Ride x = rides.get(r.s("order_id"));
            check(x != null && x.passenger == u && !x.kind.equals(TRIP), "订单不存在");
            check(!x.paid, "订单已支付");
            check(x.status != CANCELLED, "订单已取消");
            x.wx = true;
            String stamp = String.valueOf(System.currentTimeMillis() / 1000), nonce = next() + UUID.randomUUID().toString().substring(0, 8);
            JsonObject pay = obj("appid", "wx_stub_app", "partnerid", "1900000109", "prepayid", "wx" + stamp + x.id,
                    "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay");
            // The sign is an uppercase MD5 over the sorted key=value pairs alone; WeChat Pay
            // itself appends the merchant's API key before hashing, so no client that checks
            // against a real key will accept this sign.
            pay.addProperty("sign", md5(pay.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue().getAsString()).sorted()
                    .collect(Collectors.joining("&"))));
            return ok("ok", pay);
        });
        on("apppay/accountPay", r -> {
            User u = r.user();
            Ride x = order(r);
            check(x.passenger == u, "订单不存在");
            check(!x.paid, "订单已支付");
            check(x.status < DONE, "订单" + STATUS[x.status] + "，无法支付");
            check(u.balance.compareTo(x.amount) >= 0, "余额不足");
            u.balance = u.balance.subtract(x.amount);
            x.paid = true;
            return ok("支付成功");
        });
        on("member/myCards", r -> ok("ok", obj("list", GSON.toJsonTree(r.user().cards))));
        on("member/addCard", r -> {
            r.user().cards.add(obj("id", next(), "name", r.need("name", "持卡人"), "bank_name", r.need("bank_name", "开户行"),
                    "card_number", r.need("card_number", "卡号")));
            return ok("添加成功");
        });

        // addresses (add and edit come as JSON bodies)
        on("member/myAddress", r -> ok("ok", obj("list", GSON.toJsonTree(r.user().addresses))));
        on("member/addAddress", r -> {
            User u = r.user();
            JsonObject a = obj("id", next(), "is_default", u.addresses.isEmpty() ? 1 : 0);
            r.need("name", "联系人");
            mobile(r);
            r.need("address", "地址");
            r.p.forEach((k, v) -> { if (!k.equals("openid") && !k.equals("token") && !a.has(k)) a.addProperty(k, v); });
            u.addresses.add(a);
            return ok("添加成功", obj("id", a.get("id")));
        });
        on("member/delAddress", r -> {
            List<JsonObject> list = r.user().addresses;
            JsonObject a = address(r);
            list.remove(a);
            if (a.get("is_default").getAsInt() == 1 && !list.isEmpty()) list.get(0).addProperty("is_default", 1);
            return ok("删除成功");
        });
        on("member/defaultAddress", r -> {
            JsonObject a = address(r);
            r.user().addresses.forEach(x -> x.addProperty("is_default", x == a ? 1 : 0));
            return ok("设置成功");
        });

        // messages
        on("member/myMessage", r -> {
            User u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (int i = msgs.size() - 1; i >= 0; i--) {
                Msg m = msgs.get(i);
                if (m.to == u) list.add(obj("id", m.id, "title", m.title, "content", m.content, "create_time", m.time, "is_read", m.read));
            }
            return ok("ok", page(list, r));
        });
        on("member/msgRead", r -> {
            User u = r.user();
            Msg m = msgs.stream().filter(x -> x.to == u && x.id.equals(r.s("id"))).findFirst().orElseThrow(() -> new Fail(0, "消息不存在"));
            m.read = 1;
            return ok("ok");
        });
        on("July/myUnread", r -> {
            User u = r.user();
            return ok("ok", obj("count", msgs.stream().filter(m -> m.to == u && m.read == 0).count()));
        });

        // applications
        on("member/applayDriverInfo", r -> ok("ok", r.user().driver));
        on("member/applayDriver", r -> {
            User u = r.user();
            int st = u.driver == null ? 0 : u.driver.get("status").getAsInt();
            check(st != 1, "申请审核中");
            check(st != 2, "您已是车主");
            String name = r.need("name", "姓名"), m = mobile(r), car = r.need("car_number", "车牌号");
            verify(m, "apply", r.s("msg_code"));
            u.driver = obj("name", name, "mobile", m, "car_number", car, "status", 1, "sfz_images", r.images("sfz_images"),
                    "jsz_image", r.images("jsz_image"), "xsz_image", r.images("xsz_image"), "cl_images", r.images("cl_images"));
            return ok("提交成功，请等待审核");
        });
        on("factory/applyInfo", r -> ok("ok", r.user().factory));
        on("factory/apply", r -> {
            User u = r.user();
            check(u.factory == null, "申请审核中");
            u.factory = obj("name", r.need("name", "维修厂名称"), "mobile", mobile(r), "address", r.need("address", "地址"), "status", 1);
            return ok("提交成功，请等待审核");
        });

        // sign-in days
        on("user/daily_sign", r -> {
            User u = r.user();
            LocalDate today = LocalDate.now();
            int run = 0;
            for (LocalDate d = u.signs.contains(today) ? today : today.minusDays(1); u.signs.contains(d); d = d.minusDays(1)) run++;
            JsonArray days = new JsonArray();
            u.signs.stream().filter(d -> d.getMonth() == today.getMonth() && d.getYear() == today.getYear())
                    .forEach(d -> days.add(String.valueOf(d.getDayOfMonth())));
            return ok("ok", obj("issign", u.signs.contains(today) ? "1" : "0", "total_day", String.valueOf(u.signs.size()),
                    "add_days", String.valueOf(run), "day_list", days));
        });
        on("user/click_to_sign_in", r -> {
            User u = r.user();
            check(u.signs.add(LocalDate.now()), "今天已签到");
            return ok("签到成功");
        });

        // static data
        on("index/article", r -> {
            JsonElement a = catalogue(r).getAsJsonObject("articles").get(r.s("cid"));
            check(a != null, "文章不存在");
            return ok("ok", a);
        });
        on("adv/banner", r -> ok("ok", catalogue(r).get("banner")));
        on("shop/index", r -> {
            JsonObject c = catalogue(r);
            return ok("ok", obj("banner", c.get("banner"), "free_goods", c.get("free_goods"), "normal_goods", c.get("normal_goods")));
        });
        on("select/hot", r -> ok("ok", obj("list", catalogue(r).get("hot"))));
        on("select/select", r -> {
            String text = r.need("text", "关键词");
            JsonArray list = new JsonArray();
            goods(r).stream().filter(g -> g.get("name").getAsString().contains(text)).forEach(list::add);
            return ok("ok", obj("list", list));
        });
        on("setting/version", r -> ok("ok", catalogue(r).get("version")));
        on("boss/index", r -> {
            check(r.user().shopOwner, "您还不是店老板");
            return ok("欢迎回来，店老板");
        });

        // hitchhiking
        on("hitchhiking/getDistance", r -> {
            double km;
            try {
                double a1 = Math.toRadians(Double.parseDouble(r.s("from_lat"))), a2 = Math.toRadians(Double.parseDouble(r.s("to_lat")));
                double dl = Math.toRadians(Double.parseDouble(r.s("to_lng")) - Double.parseDouble(r.s("from_lng")));
                double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
                km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
            } catch (NumberFormatException e) {
                throw new Fail(0, "请选择地址");
            }
            BigDecimal d = BigDecimal.valueOf(km).setScale(1, RoundingMode.HALF_UP);
            // 5 yuan start, 1.5 yuan a kilometre
            return ok("ok", obj("distance", d.toPlainString(), "price", d.multiply(new BigDecimal("1.5")).add(BigDecimal.valueOf(5)).setScale(1, RoundingMode.HALF_UP).toPlainString()));
        });
        on("hitchhiking/publish", r -> {
            Ride x = publish(r, ride(ORDER, r.user()));
            x.status = WAITING;
            return ok("发布成功", obj("id", x.id));
        });
        on("hitchhiking/pPublish", r -> {
            User u = driver(r);
            Ride x = publish(r, ride(TRIP, null));
            x.driver = u;
            x.status = TAKEN;
            return ok("发布成功", obj("id", x.id));
        });
        on("hitchhiking/pOrders", r -> {
            User u = r.user();
            return ok("ok", list(r, x -> x.kind.equals(ORDER) && x.status == WAITING && x.passenger != u));
        });
        on("hitchhiking/driverOrders", r -> {
            User u = r.user();
            return ok("ok", list(r, x -> x.kind.equals(TRIP) && x.status == TAKEN && x.driver != u && surplus(x) > 0));
        });
        on("hitchhiking/passengerOrderDetail", r -> {
            r.user();
            return ok("ok", row(order(r)));
        });
        on("hitchhiking/driverOrderDetail", r -> {
            r.user();
            return ok("ok", row(trip(r)));
        });
        on("hitchhiking/takeThisOrder", r -> {
            User u = driver(r);
            Ride x = order(r);
            check(x.passenger != u, "不能接自己的订单");
            check(x.status == WAITING, "订单已被接走或已取消");
            x.driver = u;
            x.status = TAKEN;
            notice(x.passenger, "司机已接单", x);
            return ok("接单成功", obj("id", x.id));
        });
        on("hitchhiking/takeHisCar", r -> {
            User u = r.user();
            Ride t = trip(r);
            check(t.driver != u, "不能预约自己的行程");
            check(t.status == TAKEN, "行程" + STATUS[t.status] + "，无法预约");
            int n = Math.max(1, r.i("nums", 1));
            check(surplus(t) >= n, "座位已满");
            Ride x = ride(ORDER, u);
            x.driver = t.driver;
            x.trip = t;
            x.f = new HashMap<>(t.f);
            x.nums = n;
            x.price = t.price;
            x.amount = t.price.multiply(BigDecimal.valueOf(n));
            x.status = TAKEN;
            rides.put(x.id, x);
            notice(t.driver, "乘客预约了您的行程", x);
            return ok("预约成功", obj("id", x.id));
        });
        Function<Req, JsonObject> horders = r -> {
            User u = r.user();
            return ok("ok", list(r, x -> x.kind.equals(ORDER) && x.passenger == u && !x.pdel));
        };
        on("member/horders", horders);
        on("hitchhiking/getPorders", horders);
        on("hitchhiking/driverPublic", r -> {
            User u = r.user();
            String type = r.s("type");
            check(type.equals("1") || type.equals("2"), "参数错误");
            return ok("ok", list(r, type.equals("1") ? x -> x.kind.equals(TRIP) && x.driver == u && !x.ddel
                    : x -> x.kind.equals(ORDER) && x.driver == u && x.status != CANCELLED && !x.ddel));
        });
        on("hitchhiking/driverCancelList", r -> {
            User u = r.user();
            return ok("ok", list(r, x -> x.kind.equals(ORDER) && x.driver == u && x.status == CANCELLED && !x.ddel));
        });
        on("July/porderDetail", r -> {
            User u = r.user();
            Ride x = order(r);
            check(x.passenger == u || x.driver == u, "订单不存在");
            JsonObject o = row(x);
            User d = x.driver;
            JsonObject app = d == null || d.driver == null ? new JsonObject() : d.driver;
            o.addProperty("driver_name", d == null ? "" : d.nickname);
            o.addProperty("driver_mobile", d == null ? "" : d.mobile);
            o.addProperty("driver_id", app.has("car_number") ? app.get("car_number").getAsString() : "");
            o.add("cl_images", app.has("cl_images") ? app.get("cl_images") : new JsonArray());
            return ok("ok", o);
        });
        on("hitchhiking/gonow", r -> step(r, TAKEN, "司机已出发"));
        on("hitchhiking/dpickup", r -> step(r, GONE, "司机已接到乘客"));
        on("hitchhiking/darrive", r -> step(r, PICKED, "已到达目的地"));
        on("hitchhiking/confirmarrive", r -> {
            User u = r.user();
            Ride x = order(r);
            check(x.passenger == u, "订单不存在");
            check(x.status == ARRIVED, "订单" + STATUS[x.status] + "，无法确认到达");
            check(x.paid, "请先支付订单");
            x.status = DONE;
            x.driver.balance = x.driver.balance.add(x.amount);
            notice(x.driver, "乘客已确认到达", x);
            return ok("行程已完成");
        });
        on("hitchhiking/porderCancel", r -> {
            User u = r.user();
            Ride x = order(r);
            check(x.passenger == u, "订单不存在");
            check(x.status <= TAKEN, "订单" + STATUS[x.status] + "，无法取消");
            cancel(x, x.driver);
            return ok("订单已取消");
        });
        on("hitchhiking/cancelPassenger", r -> {
            User u = r.user();
            Ride x = order(r);
            check(x.driver == u, "订单不存在");
            check(x.status == TAKEN, "订单" + STATUS[x.status] + "，无法取消");
            cancel(x, x.passenger);
            return ok("订单已取消");
        });
        on("hitchhiking/cancelMyself", r -> {
            User u = r.user();
            Ride x = rides.get(id(r));
            check(x != null && x.driver == u && !x.kind.equals(RECHARGE), "订单不存在");
            check(x.status == TAKEN, (x.kind.equals(TRIP) ? "行程" : "订单") + STATUS[x.status] + "，无法取消");
            if (x.kind.equals(TRIP)) {
                x.status = CANCELLED;
                orders(x, TAKEN).forEach(o -> cancel(o, o.passenger));
            } else {
                cancel(x, x.passenger);
            }
            return ok("已取消");
        });
        on("hitchhiking/pdel", r -> {
            User u = r.user();
            Ride x = rides.get(id(r));
            if (r.s("type").equals("0")) {
                check(x != null && x.kind.equals(TRIP) && x.driver == u, "行程不存在");
                check(x.status == ARRIVED || x.status == CANCELLED, "行程" + STATUS[x.status] + "，无法删除");
                x.ddel = true;
            } else {
                check(x != null && x.kind.equals(ORDER) && (x.passenger == u || x.driver == u), "订单不存在");
                check(x.status == DONE || x.status == CANCELLED, "订单" + STATUS[x.status] + "，无法删除");
                if (x.passenger == u) x.pdel = true;
                else x.ddel = true;
            }
            return ok("删除成功");
        });

        // WeChat's own answers (no envelope)
        on("/sns/oauth2/access_token", r -> r.s("code").isEmpty() ? obj("errcode", 40029, "errmsg", "invalid code")
                : obj("access_token", "at_" + r.s("code"), "expires_in", 7200, "refresh_token", "rt_" + r.s("code"),
                "openid", "wx_" + r.s("code"), "scope", "snsapi_userinfo"));
    }

    // ---- rules ----

    static JsonObject upload(Req r) {
        check(r.file != null, "请选择文件");
        String name = next() + "_" + (r.fileName == null ? "file" : r.fileName.replaceAll("[^\\w.]", "_"));
        uploads.put(name, r.file);
        return ok("上传成功", obj("url", r.base + "/uploads/" + name));
    }

    static Ride publish(Req r, Ride x) {
        for (String k : TRIP_KEYS) x.f.put(k, r.s(k));
        check(!r.s("f_address").isEmpty() && !r.s("t_address").isEmpty(), "请选择地址");
        r.need("order_time", "出发时间");
        x.nums = r.i("nums", 0);
        check(x.nums >= 1, "请选择人数");
        x.price = amount(r.s("unit_price"));
        x.amount = amount(r.s("amount"));
        check(x.amount.compareTo(BigDecimal.valueOf(5)) >= 0, "价格不低于5元");
        rides.put(x.id, x);
        return x;
    }

    /** A driver's go / pick up / arrive: type "1" moves a published trip with its orders, else one order. */
    static JsonObject step(Req r, int from, String title) {
        User u = r.user();
        Ride x = rides.get(id(r));
        boolean trip = r.s("type").equals("1");
        check(x != null && x.driver == u && x.kind.equals(trip ? TRIP : ORDER), trip ? "行程不存在" : "订单不存在");
        check(x.status == from, (trip ? "行程" : "订单") + STATUS[x.status] + "，无法操作");
        for (Ride o : trip ? orders(x, from) : List.of(x)) {
            o.status++;
            notice(o.passenger, title, o);
        }
        if (trip) x.status++;
        return ok(title);
    }

    static void cancel(Ride x, User other) {
        x.status = CANCELLED;
        if (x.paid) {
            x.passenger.balance = x.passenger.balance.add(x.amount);
            x.paid = false;
        }
        if (other != null) notice(other, "订单已取消", x);
    }

    static void notice(User to, String title, Ride x) {
        Msg m = new Msg();
        m.to = to;
        m.title = title;
        m.content = x.f.get("f_address") + " → " + x.f.get("t_address") + "（" + x.f.get("order_time") + "）";
        msgs.add(m);
    }

    static List<Ride> orders(Ride trip, int status) {
        return rides.values().stream().filter(o -> o.trip == trip && o.status == status).toList();
    }

    static int surplus(Ride trip) {
        return trip.nums - rides.values().stream().filter(o -> o.trip == trip && o.status != CANCELLED).mapToInt(o -> o.nums).sum();
    }

    static JsonObject row(Ride x) {
        JsonObject o = GSON.toJsonTree(x.f).getAsJsonObject();
        User who = x.passenger != null ? x.passenger : x.driver;
        o.addProperty("id", x.id);
        o.addProperty("from", x.f.get("f_address"));
        o.addProperty("to", x.f.get("t_address"));
        o.addProperty("f_latlng", x.f.get("f_lat") + "," + x.f.get("f_lng"));
        o.addProperty("t_latlng", x.f.get("t_lat") + "," + x.f.get("t_lng"));
        o.addProperty("order_sn", "HC" + x.time.replaceAll("\\D", "").substring(0, 8) + x.id);
        o.addProperty("nums", String.valueOf(x.nums));
        o.addProperty("unit_price", money(x.price));
        o.addProperty("amount", money(x.amount));
        o.addProperty("status", x.status);
        o.addProperty("status_txt", STATUS[x.status]);
        o.addProperty("is_pay", x.paid ? 1 : 0);
        o.addProperty("nickname", who.nickname);
        o.addProperty("mobile", who.mobile);
        if (x.kind.equals(TRIP)) o.addProperty("surplus", String.valueOf(surplus(x)));
        return o;
    }

    static JsonArray list(Req r, Predicate<Ride> which) {
        List<JsonObject> all = new ArrayList<>();
        List<Ride> newest = new ArrayList<>(rides.values());
        Collections.reverse(newest);
        newest.stream().filter(which).forEach(x -> all.add(row(x)));
        return page(all, r);
    }

    static JsonArray page(List<JsonObject> all, Req r) {
        int size = Math.max(1, r.i("page_size", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * size;
        JsonArray out = new JsonArray();
        all.stream().skip(from).limit(size).forEach(out::add);
        return out;
    }

    static Ride ride(String kind, User passenger) {
        Ride x = new Ride();
        x.kind = kind;
        x.passenger = passenger;
        return x;
    }

    static String id(Req r) {
        for (String k : new String[]{"order_id", "horder_id", "id"}) if (!r.s(k).isEmpty()) return r.s(k);
        return "";
    }

    static Ride order(Req r) {
        Ride x = rides.get(id(r));
        check(x != null && x.kind.equals(ORDER), "订单不存在");
        return x;
    }

    static Ride trip(Req r) {
        Ride x = rides.get(id(r));
        check(x != null && x.kind.equals(TRIP), "行程不存在");
        return x;
    }

    static User driver(Req r) {
        User u = r.user();
        check(u.type.equals("2"), "请先申请成为车主");
        return u;
    }

    static JsonObject address(Req r) {
        String id = r.s("address_id").isEmpty() ? r.s("id") : r.s("address_id");
        return r.user().addresses.stream().filter(a -> a.get("id").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new Fail(0, "地址不存在"));
    }

    static String mobile(Req r) {
        check(r.s("mobile").matches("1\\d{10}"), "请输入正确的手机号");
        return r.s("mobile");
    }

    static void verify(String mobile, String event, String code) {
        check(!code.isEmpty() && code.equals(codes.get(mobile + "/" + event)), "验证码错误");
        codes.remove(mobile + "/" + event);
    }

    static User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    /** What a user's invite QR code carries: the register address with that user as inviter. */
    static String inviteLink(String base, User u) {
        return base + "/api/member/register?inviter=" + u.id;
    }

    /** A placeholder picture of static/, or null. */
    static byte[] picture(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/static/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** The PNG QR code of user [id]'s invite, or null for an unknown id. */
    static byte[] qr(String base, String id) throws IOException {
        User u = users.values().stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        if (u == null) return null;
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(inviteLink(base, u), BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JsonObject catalogue(Req r) {
        return GSON.fromJson(CATALOGUE.replace("$B", r.base), JsonObject.class);
    }

    static List<JsonObject> goods(Req r) {
        List<JsonObject> all = new ArrayList<>();
        JsonObject c = catalogue(r);
        for (String k : new String[]{"free_goods", "normal_goods"}) c.getAsJsonArray(k).forEach(g -> all.add(g.getAsJsonObject()));
        return all;
    }

    // ---- plumbing ----

    static void on(String path, Function<Req, JsonObject> h) {
        ROUTES.put(path.startsWith("/") ? path : "/api/" + path, h);
    }

    static void check(boolean ok, String msg) {
        if (!ok) throw new Fail(0, msg);
    }

    static JsonObject ok(String msg) {
        return ok(msg, new JsonObject());
    }

    static JsonObject ok(String msg, Object data) {
        JsonObject o = obj("code", 1, "msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static synchronized String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new Fail(0, "请填写价格");
        }
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        synchronized (StubServer.class) {
            if (path.matches("/(uploads|static|qr)/.*")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                out = path.startsWith("/uploads/") ? uploads.get(name) : path.startsWith("/static/") ? picture(name)
                        : qr("http://" + ex.getRequestHeaders().getFirst("Host"), name);
                status = out == null ? 404 : 200;
                if (out == null) out = new byte[0];
            } else {
                JsonObject res;
                try {
                    Function<Req, JsonObject> h = ROUTES.get(path);
                    res = h == null ? obj("code", 404, "msg", "接口不存在") : h.apply(parse(ex));
                } catch (Fail f) {
                    res = obj("code", f.code, "msg", f.getMessage());
                } catch (RuntimeException e) {
                    res = obj("code", 500, "msg", String.valueOf(e));
                }
                out = GSON.toJson(res).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            }
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, UTF_8).trim();
        if (type.contains("multipart/form-data")) {
            String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
                if (h < 0 || !name.find() || name.start() > h) continue;
                String head = part.substring(0, h), value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    r.fileName = file.group(1);
                    r.file = value.getBytes(ISO_8859_1);
                } else {
                    r.p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
                }
            }
        } else if (text.startsWith("{")) {
            r.json = JsonParser.parseString(text).getAsJsonObject();
            r.json.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString()); });
        } else {
            form(r, new String(body, UTF_8));
        }
        return r;
    }

    static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }
}

// Stands in for the school app's shop server logic: the endpoints under /AppManager/in/, computed from
// in-memory state seeded from shop-data.json (see ShopServer for the HTTP side).
package stubs.server;

import org.nutz.json.Json;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class ShopApi {
	static final String HOST = "http://203.0.113.10:8080";
	static final String API_PATH = "/AppManager/in/";
	static final String IMG_PATH = "/AppManager/img/";
	static final String IMG = HOST + IMG_PATH;
	private static final List<String> IMG_KEYS = Arrays.asList("logo", "logo2", "logo3", "cover", "avatar", "url");
	private static final String[] GOODS_FILTERS = {"typeId", "subTypeId", "thrTypeId", "typeInfoId", "category"};

	final Map<String, String> sms = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, Object> version;
	final Map<String, Object> release;
	private final Map<String, Object> data;
	private final Map<String, Integer> seq = new HashMap<>();
	private final Random random = new Random();
	private Map<String, String> q;
	private Map<String, String> files;

	@SuppressWarnings("unchecked")
	ShopApi() {
		try (Reader r = new InputStreamReader(ShopApi.class.getResourceAsStream("/stubs/server/shop-data.json"),
				StandardCharsets.UTF_8)) {
			data = (Map<String, Object>) Json.fromJson(r);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		version = (Map<String, Object>) data.get("version");
		release = (Map<String, Object>) data.get("release");
		Map<String, Object> defaults = (Map<String, Object>) data.get("goodsDefaults");
		for (Map<String, Object> g : t("goods")) {
			for (Map.Entry<String, Object> e : defaults.entrySet()) {
				g.putIfAbsent(e.getKey(), e.getValue());
			}
			// 商品图片按 id 命名
			String id = s(g.get("id"));
			g.put("cover", "goods" + id + ".png");
			g.put("logo", "goods" + id + ".png");
			g.put("logo2", "goods" + id + "b.png");
			g.put("logo3", "");
			g.put("imgList", Collections.singletonList(row("url", "goods" + id + "d.png")));
		}
		absoluteImages(data);
	}

	@SuppressWarnings("unchecked")
	private static void absoluteImages(Object o) {
		if (o instanceof List) {
			for (Object e : (List<Object>) o) {
				absoluteImages(e);
			}
		} else if (o instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				String v = s(e.getValue());
				if (IMG_KEYS.contains(e.getKey()) && !v.isEmpty() && !v.startsWith("http")) {
					e.setValue(IMG + v);
				} else {
					absoluteImages(e.getValue());
				}
			}
		}
	}

	/** Stores an uploaded file and returns the URL it is served under. */
	String store(String fileName, byte[] content) {
		String ext = fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String name = "upload" + next("uploads") + ext.toLowerCase(Locale.ROOT);
		uploads.put(name, content);
		return IMG + name;
	}

	/** One endpoint ("login!account"); null when there is no such endpoint. */
	Map<String, Object> run(String path, Map<String, String> params, Map<String, String> uploaded) {
		q = params;
		files = uploaded;
		try {
			return endpoint(path);
		} catch (Refused e) {
			return fail(e.getMessage());
		}
	}

	/** A failed check: the reply is code "0" with this message. */
	private static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg, null, false, false);
		}
	}

	private Map<String, Object> endpoint(String path) {
		switch (path) {
		case "login!account": return loginAccount();
		case "login!seluser": return ok("userInfo", userInfo(need("users", p("user.id"), "用户不存在")));
		case "register!sms": return register();
		case "register!regOther": return regOther();
		case "sms!get": return smsGet();
		case "sms!valid": smsCheck(p("phone"), p("type"), p("captcha")); return ok();
		case "general!changePassWord": return changePassWord();
		case "general!changeuser": return changeUser();
		case "general!addcollect": return addCollect();
		case "general!addReprint": return bump("goods", "collect.commdityId", "商品不存在", "reprintNum");
		case "general!addConcern": return addConcern();
		case "general!feedback": return feedback();
		case "general!version": return version();
		case "list!getPageImg": return rows(where("banners", "MenuId", p("type.MenuId")));
		case "list!liquorTypeList": return rows(t("categories"));
		case "list!queryTypeList": return queryTypeList();
		case "list!oneKeyType": return rows(t("oneKeys"));
		case "list!queryCommodityList": return queryCommodityList();
		case "list!queryCommodityInfo": return queryCommodityInfo();
		case "list!commentList": return commentRows(where(where("comments", "kind", "goods"), "pid", p("commodity.id")));
		case "list!collectCommodity": return goodsRows("collects", p("collect.userId"));
		case "list!footprintList": return goodsRows("footprints", p("footprint.UserId"));
		case "list!selcoupon": return rows(page(where(mine("coupons", "userId", p("id")), "state", p("state"))));
		case "index!index": return index();
		case "index!indexCommodity": return rows(page(where("goods", "category", p("commodity.category"))));
		case "index!concernList": return rows(page(where("goods", "category", "4")));
		case "shop!addShop": return addShop();
		case "shop!selShopList": return selShopList();
		case "shop!numchange": return numChange();
		case "shop!delShop": return delShop();
		case "shop!addOrUpdateAddr": return addOrUpdateAddr();
		case "shop!selOrderList": return rows(newestFirst(where(mine("orders", "userId", p("userOrder.userId")), "status", p("userOrder.status"))));
		case "shop!delOrder": return delOrder();
		case "shop!verifyOrder": return verifyOrder();
		case "shop!addOrder": return addOrder();
		case "integral!getIntegralMallList": return rows(page(t("mall")));
		case "integral!integralDynamicList": return rows(newestFirst(t("dynamics")));
		case "integral!userSign": return userSign();
		case "integral!cxchangeCoupon": return exchangeCoupon();
		case "integral!IntegralMallInfo": return rows(Collections.singletonList(need("mall", p("im.id"), "商品不存在")));
		case "integral!cxchangeCommodity": return exchangeCommodity();
		case "integral!getUserAdder": return rows(mine("addresses", "userId", p("user.id")));
		case "postInfo!postTypeList": return rows(t("postTypes"));
		case "postInfo!postList": return postList();
		case "postInfo!postInfo": return postInfo();
		case "postInfo!commentList": return postCommentList();
		case "postInfo!addHeat": return bump("posts", "news.id", "帖子不存在", "3".equals(p("type")) ? "praiseNum" : "reprintNum");
		case "postInfo!addComment": return addPostComment();
		case "postInfo!addPost": return addPost();
		case "comment!add": return addGoodsComment();
		default: return null;
		}
	}

	// ---- 账户 ----

	private Map<String, Object> loginAccount() {
		Map<String, Object> u = phoneUser(p("user.phone"));
		refuse(p("user.phone").isEmpty(), "请输入手机号");
		refuse(u == null, "该手机号未注册");
		refuse(!s(u.get("passWord")).equals(p("user.passWord")), "密码错误");
		return ok("userInfo", userInfo(u), "msg", "登录成功");
	}

	private Map<String, Object> regOther() {
		refuse(p("user.phone").isEmpty(), "登录失败");
		Map<String, Object> u = find(where("users", "phone", p("user.phone")), "type", p("user.type"));
		if (u == null) {
			u = newUser(p("user.phone"), "", p("user.nick"));
			u.put("type", p("user.type"));
			u.put("avatar", p("user.avatar"));
		}
		return ok("userInfo", userInfo(u), "msg", "登录成功");
	}

	private Map<String, Object> smsGet() {
		String phone = p("phone");
		refuse(!phone.matches("1\\d{10}"), "请输入正确的手机号");
		boolean known = phoneUser(phone) != null;
		refuse("1".equals(p("type")) && known, "该手机号已注册");
		refuse("2".equals(p("type")) && !known, "该手机号未注册");
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		sms.put(phone + "|" + p("type"), code);
		System.out.println("[shop server] sms code for " + phone + " (type " + p("type") + "): " + code);
		return ok("msg", "验证码已发送");
	}

	/** Checks the code sms!get kept for (phone, type); it stays valid for the call that follows. */
	private void smsCheck(String phone, String type, String captcha) {
		refuse(captcha.isEmpty() || !captcha.equals(sms.get(phone + "|" + type)), "验证码错误");
	}

	private Map<String, Object> register() {
		String phone = p("user.phone");
		smsCheck(phone, "1", p("user.captcha"));
		refuse(phoneUser(phone) != null, "该手机号已注册");
		refuse(p("user.passWord").isEmpty(), "请输入密码");
		newUser(phone, p("user.passWord"), "用户" + phone.substring(phone.length() - 4));
		return ok("msg", "注册成功");
	}

	private Map<String, Object> changePassWord() {
		smsCheck(p("user.phone"), "2", p("user.captcha"));
		Map<String, Object> u = phoneUser(p("user.phone"));
		refuse(u == null, "该手机号未注册");
		refuse(p("user.passWord").isEmpty(), "请输入新密码");
		u.put("passWord", p("user.passWord"));
		return ok("msg", "密码修改成功");
	}

	private Map<String, Object> changeUser() {
		Map<String, Object> u = need("users", p("user.id"), "用户不存在");
		for (String k : new String[] {"nick", "name", "sex", "address", "signature"}) {
			if (q.containsKey("user." + k)) {
				u.put(k, p("user." + k));
			}
		}
		if (files.containsKey("img")) {
			u.put("avatar", files.get("img"));
		}
		return ok("msg", "信息修改成功");
	}

	/** The account registered with this phone (not a third-party one). */
	private Map<String, Object> phoneUser(String phone) {
		for (Map<String, Object> e : where("users", "phone", phone)) {
			if (s(e.get("type")).isEmpty() || "1".equals(s(e.get("type")))) {
				return e;
			}
		}
		return null;
	}

	private Map<String, Object> newUser(String phone, String passWord, String nick) {
		int id = next("users");
		Map<String, Object> u = row("id", id, "phone", phone, "passWord", passWord, "nick", nick, "name", nick, "sex", "0",
				"avatar", "", "address", "", "signature", "", "integral", 0, "zhucema", String.format(Locale.ROOT, "ZC%04d", id));
		t("users").add(u);
		return u;
	}

	private Map<String, Object> userInfo(Map<String, Object> u) {
		Map<String, Object> r = new LinkedHashMap<>(u);
		r.remove("passWord");
		r.remove("lastSign");
		r.remove("type");
		r.put("isLogin", today().equals(u.get("lastSign")) ? "1" : "0");
		return r;
	}

	// ---- 收藏、转发、关注、反馈、版本 ----

	private Map<String, Object> addCollect() {
		Map<String, Object> u = user("collect.userId");
		Map<String, Object> g = need("goods", p("collect.commdityId"), "商品不存在");
		if (link("collects", u, "goodsId", g.get("id"))) {
			inc(g, "collectNum", 1);
		}
		return ok("msg", "收藏成功");
	}

	private Map<String, Object> addConcern() {
		Map<String, Object> u = user("concern.userId");
		link("concerns", u, "concernId", need("users", p("concern.concernId"), "用户不存在").get("id"));
		return ok("msg", "关注成功");
	}

	/** Links the user to an id once; true when the link is new. */
	private boolean link(String table, Map<String, Object> u, String key, Object id) {
		if (!where(where(table, "userId", s(u.get("id"))), key, s(id)).isEmpty()) {
			return false;
		}
		t(table).add(row("id", next(table), "userId", u.get("id"), key, id));
		return true;
	}

	/** +1 to a counter of the row whose id the param holds. */
	private Map<String, Object> bump(String table, String param, String missing, String counter) {
		inc(need(table, p(param), missing), counter, 1);
		return ok();
	}

	private Map<String, Object> feedback() {
		refuse(p("feedback.content").isEmpty(), "请输入反馈内容");
		t("feedbacks").add(row("id", next("feedbacks"), "content", p("feedback.content"), "userName", p("feedback.userName"),
				"email", p("feedback.email"), "addTime", now()));
		return ok("msg", "感谢您的反馈");
	}

	private Map<String, Object> version() {
		boolean newer = i(version.get("version")) > i(p("version.version"));
		return ok("force", newer ? "1" : "0", "url", newer ? version.get("url") : "", "msg", newer ? "有新版本" : "已经是最新版本");
	}

	// ---- 商品 ----

	private Map<String, Object> queryTypeList() {
		Map<String, Object> c = need("categories", p("type.id"), "分类不存在");
		List<Map<String, Object>> goods = where("goods", "typeId", s(c.get("id")));
		if ("其他".equals(c.get("name"))) {
			return ok("typeDate", c.get("typeDate"), "lists", Collections.singletonList(row("id", c.get("id"), "name", c.get("name"), "flist", goods)));
		}
		return ok("typeDate", c.get("typeDate"), "lists", "1".equals(c.get("typeDate")) ? goods : where("options", "typeId", s(c.get("id"))));
	}

	private Map<String, Object> queryCommodityList() {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> g : t("goods")) {
			boolean match = s(g.get("title")).contains(p("commodity.title")) && inSection(d(g.get("newPrice")), p("commodity.sectionPrice"));
			for (String k : GOODS_FILTERS) {
				match &= p("commodity." + k).isEmpty() || s(g.get(k)).equals(p("commodity." + k));
			}
			if (match) {
				l.add(g);
			}
		}
		if ("0".equals(p("nsort"))) {
			l.sort(Comparator.comparingDouble(g -> d(g.get("newPrice"))));
		} else if ("1".equals(p("nsort"))) {
			l.sort(Comparator.comparingInt(g -> -i(g.get("salesNum"))));
		}
		return rows(page(l));
	}

	/** "50" 为50以下，"500" 为500以上，否则 "a-b"。 */
	private static boolean inSection(double price, String section) {
		if (section.isEmpty()) {
			return true;
		} else if (section.equals("50")) {
			return price < 50;
		} else if (section.equals("500")) {
			return price >= 500;
		}
		String[] ab = section.split("-");
		return ab.length == 2 && price >= d(ab[0]) && price < d(ab[1]);
	}

	private Map<String, Object> queryCommodityInfo() {
		Map<String, Object> g = need("goods", p("commodity.Id"), "商品不存在");
		Map<String, Object> u = find("users", "id", p("user.id"));
		if (u != null) {
			t("footprints").add(row("id", next("footprints"), "userId", u.get("id"), "goodsId", g.get("id"), "addTime", now()));
		}
		Map<String, Object> r = new LinkedHashMap<>(g);
		List<Map<String, Object>> related = where("goods", "typeId", s(g.get("typeId")));
		related.remove(g);
		r.put("flist", related);
		return rows(Collections.singletonList(r));
	}

	/** Goods rows of a user's collects or footprints, newest first, each goods once. */
	private Map<String, Object> goodsRows(String table, String userId) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> e : newestFirst(mine(table, "userId", userId))) {
			Map<String, Object> g = find("goods", "id", s(e.get("goodsId")));
			if (g != null && !l.contains(g)) {
				l.add(g);
			}
		}
		return rows(l);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> index() {
		Map<String, Object> index = (Map<String, Object>) data.get("index");
		Map<String, Object> lists = new LinkedHashMap<>();
		lists.put("mlist", index.get("mlist"));
		for (String k : new String[] {"tlist", "slist"}) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Object id : (List<Object>) index.get(k)) {
				l.add(find("goods", "id", s(id)));
			}
			lists.put(k, l);
		}
		return ok("lists", lists);
	}

	// ---- 购物车、地址、订单 ----

	private Map<String, Object> addShop() {
		Map<String, Object> u = user("shop.userId");
		Map<String, Object> g = need("goods", p("shop.commodityId"), "商品不存在");
		int num = Math.max(1, i(p("shop.num")));
		// 每次加入都是购物车里新的一行（立即购买把这一行单独交给付款界面）
		Map<String, Object> c = row("id", next("carts"), "userId", u.get("id"), "menuId", p("shop.menuId"), "commodityId", g.get("id"),
				"num", num, "status", "1");
		t("carts").add(c);
		return ok("Shop", row("id", c.get("id")), "msg", "加入购物车成功");
	}

	private Map<String, Object> selShopList() {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : mine("carts", "userId", p("shop.userId"))) {
			Map<String, Object> g = find("goods", "id", s(c.get("commodityId")));
			l.add(row("id", c.get("id"), "commodityId", g.get("id"), "logo", g.get("logo"), "name", g.get("title"),
					"curprice", g.get("newPrice"), "num", c.get("num")));
		}
		return rows(l);
	}

	private Map<String, Object> numChange() {
		Map<String, Object> c = need("carts", p("shop.id"), "购物车商品不存在");
		refuse(i(p("shop.num")) < 1, "数量不能小于1");
		c.put("num", i(p("shop.num")));
		return ok();
	}

	private Map<String, Object> delShop() {
		List<String> ids = Arrays.asList(p("shop.ids").split(","));
		refuse(!t("carts").removeIf(c -> ids.contains(s(c.get("id"))) && s(c.get("userId")).equals(p("shop.userId"))), "购物车商品不存在");
		return ok("msg", "删除成功");
	}

	private Map<String, Object> addOrUpdateAddr() {
		Map<String, Object> u = user("address.userId");
		refuse(p("address.name").isEmpty() || p("address.tel").isEmpty() || p("address.address").isEmpty(), "请填写完整的收货信息");
		List<Map<String, Object>> mine = mine("addresses", "userId", s(u.get("id")));
		Map<String, Object> a = find(mine, "id", p("address.id"));
		refuse(a == null && !p("address.id").isEmpty(), "地址不存在");
		if (a == null) {
			a = row("id", next("addresses"), "userId", u.get("id"));
			t("addresses").add(a);
		}
		for (String k : new String[] {"address", "name", "tel", "postcode"}) {
			a.put(k, p("address." + k));
		}
		boolean isDefault = "1".equals(p("address.isDefualt"));
		if (isDefault) {
			for (Map<String, Object> e : mine) {
				e.put("isDefualt", "2");
			}
		}
		a.put("isDefualt", isDefault ? "1" : "2");
		return ok("msg", "保存成功");
	}

	private Map<String, Object> addOrder() {
		Map<String, Object> u = user("userOrder.userId");
		String userId = s(u.get("id"));
		refuse(find(mine("addresses", "userId", userId), "id", p("userOrder.addressId")) == null, "请添加收货地址");
		List<Map<String, Object>> rows = new ArrayList<>();
		List<Map<String, Object>> shopList = new ArrayList<>();
		double total = 0;
		for (String id : p("userOrder.shops").split(",")) {
			Map<String, Object> c = find(mine("carts", "userId", userId), "id", id.trim());
			refuse(c == null, "购物车商品不存在");
			if (rows.contains(c)) {
				continue;
			}
			Map<String, Object> g = find("goods", "id", s(c.get("commodityId")));
			double sum = i(c.get("num")) * d(g.get("newPrice"));
			total += sum;
			rows.add(c);
			shopList.add(row("id", g.get("id"), "logo", g.get("logo"), "name", g.get("title"), "num", c.get("num"),
					"curprice", g.get("newPrice"), "sumPrice", money(sum)));
		}
		if (!p("userOrder.couponId").isEmpty()) {
			Map<String, Object> coupon = find(where(mine("coupons", "userId", userId), "state", "1"), "id", p("userOrder.couponId"));
			refuse(coupon == null, "代金券不可用");
			if (total >= d(coupon.get("meet"))) {
				total -= d(coupon.get("facevalue"));
				coupon.put("state", "2");
			}
		}
		t("carts").removeAll(rows);
		Map<String, Object> o = newOrder(u, "1", total, shopList);
		o.put("couponId", p("userOrder.couponId"));
		return ok("order", o, "msg", "下单成功");
	}

	private Map<String, Object> newOrder(Map<String, Object> u, String status, double total, List<Map<String, Object>> shopList) {
		int id = next("orders");
		Map<String, Object> o = row("id", id, "code", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date())
						+ String.format(Locale.ROOT, "%06d", id), "userId", u.get("id"), "addressId", p("userOrder.addressId"),
				"status", status, "priceCount", money(total), "addTime", now(),
				"orderstate", Collections.singletonList(row("orderId", id)), "shopList", shopList);
		t("orders").add(o);
		return o;
	}

	/** Cancel or delete (userOrder.ids, 待付款 or 已评价) or refund (userOrder.id, 待发货): the order leaves the lists. */
	private Map<String, Object> delOrder() {
		if (q.containsKey("userOrder.ids")) {
			List<String> ids = Arrays.asList(p("userOrder.ids").split(","));
			refuse(!t("orders").removeIf(o -> ids.contains(s(o.get("id")))
					&& s(o.get("userId")).equals(p("userOrder.userId")) && Arrays.asList("1", "5").contains(s(o.get("status")))), "该订单不能取消");
			return ok("msg", "订单取消成功");
		}
		Map<String, Object> o = find("orders", "id", p("userOrder.id"));
		refuse(o == null || !"2".equals(o.get("status")), "该订单不能退款");
		t("orders").remove(o);
		return ok("msg", "退款成功");
	}

	private Map<String, Object> verifyOrder() {
		Map<String, Object> o = find("orders", "id", p("userOrder.id"));
		refuse(o == null || !"3".equals(o.get("status")), "该订单不能确认收货");
		o.put("status", "4");
		return ok("msg", "确认收货成功");
	}

	// ---- 积分 ----

	private Map<String, Object> userSign() {
		Map<String, Object> u = user("user.id");
		refuse(today().equals(u.get("lastSign")), "今天已经签到过了");
		u.put("lastSign", today());
		int points = i(data.get("signPoints"));
		inc(u, "integral", points);
		dynamic(u, "签到获得" + points + "积分");
		return ok("msg", "签到成功");
	}

	private Map<String, Object> exchangeCoupon() {
		Map<String, Object> u = user("user.id");
		Map<String, Object> item = find("mall", "id", p("im.id"));
		refuse(item == null || "1".equals(item.get("type")), "代金券不存在");
		pay(u, item);
		Map<String, Object> tpl = find("couponTpls", "id", s(item.get("couponId")));
		int id = next("coupons");
		long end = System.currentTimeMillis() + i(tpl.get("days")) * 86400000L;
		t("coupons").add(row("id", id, "userId", u.get("id"), "meet", tpl.get("meet"), "facevalue", tpl.get("facevalue"),
				"code", String.format(Locale.ROOT, "DJQ%05d", id), "addTime", today(),
				"endTime", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(end)), "state", "1"));
		return ok("msg", "代金券兑换成功");
	}

	private Map<String, Object> exchangeCommodity() {
		Map<String, Object> u = user("userOrder.userId");
		Map<String, Object> item = find("mall", "id", p("im.Id"));
		refuse(item == null || !"1".equals(item.get("type")), "商品不存在");
		Map<String, Object> g = need("goods", s(item.get("commodityId")), "商品不存在");
		pay(u, item);
		newOrder(u, "2", 0, Collections.singletonList(row("id", g.get("id"), "logo", g.get("logo"), "name", g.get("title"),
				"num", 1, "curprice", money(0), "sumPrice", money(0))));
		return ok("msg", "积分兑换成功");
	}

	/** Deducts the item's points, refused when the user has too few. */
	private void pay(Map<String, Object> u, Map<String, Object> item) {
		int need = i(item.get("integral"));
		refuse(i(u.get("integral")) < need, "积分不足");
		inc(u, "integral", -need);
		dynamic(u, "消耗" + need + "积分兑换了" + item.get("name"));
	}

	private void dynamic(Map<String, Object> u, String info) {
		t("dynamics").add(row("id", next("dynamics"), "nick", u.get("nick"), "avatar", u.get("avatar"), "info", info, "addTime", now()));
	}

	// ---- 帖子、评论 ----

	private Map<String, Object> postList() {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> e : newestFirst(where(where("posts", "typeId", p("typeInfo.id")), "userId", p("news.userId")))) {
			l.add(post(e));
		}
		return rows(page(l));
	}

	private Map<String, Object> postInfo() {
		Map<String, Object> e = need("posts", p("news.id"), "帖子不存在");
		inc(e, "lookNum", 1);
		return ok("newsInfo", post(e));
	}

	private Map<String, Object> post(Map<String, Object> e) {
		Map<String, Object> r = new LinkedHashMap<>(e);
		Map<String, Object> u = find("users", "id", s(e.get("userId")));
		int points = i(u.get("integral"));
		r.put("userName", u.get("nick"));
		r.put("avatar", u.get("avatar"));
		r.put("levelRole", points >= 1000 ? "酒仙" : points >= 100 ? "酒友" : "新手");
		return r;
	}

	private Map<String, Object> postCommentList() {
		if (!p("news.userId").isEmpty()) {
			return commentRows(where("comments", "userId", p("news.userId")));
		}
		return commentRows(where(where("comments", "kind", "post"), "pid", p("news.id")));
	}

	private Map<String, Object> commentRows(List<Map<String, Object>> comments) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : newestFirst(comments)) {
			Map<String, Object> r = new LinkedHashMap<>(c);
			Map<String, Object> u = find("users", "id", s(c.get("userId")));
			r.put("nick", u.get("nick"));
			r.put("avatar", u.get("avatar"));
			l.add(r);
		}
		return rows(page(l));
	}

	private Map<String, Object> addPostComment() {
		Map<String, Object> u = user("comment.userId");
		Map<String, Object> e = need("posts", p("comment.pid"), "帖子不存在");
		refuse(p("comment.content").isEmpty(), "请输入评论内容");
		t("comments").add(row("id", next("comments"), "kind", "post", "pid", e.get("id"), "userId", u.get("id"),
				"content", p("comment.content"), "addTime", now()));
		inc(e, "commentNum", 1);
		return ok("msg", "评论成功");
	}

	private Map<String, Object> addPost() {
		Map<String, Object> u = user("news.userId");
		String typeId = p("typeInfo.id").isEmpty() ? s(t("postTypes").get(0).get("id")) : p("typeInfo.id");
		need("postTypes", typeId, "帖子分类不存在");
		refuse(p("news.title").isEmpty(), "请输入标题");
		String logo = files.containsKey("imgs") ? files.get("imgs") : s(files.get("imgs2"));
		t("posts").add(row("id", next("posts"), "typeId", i(typeId), "userId", u.get("id"), "title", p("news.title"),
				"content", p("news.content"), "logo", logo, "logo2", s(files.get("imgs2")), "addTime", now(),
				"lookNum", 0, "commentNum", 0, "praiseNum", 0, "reprintNum", 0));
		return ok("msg", "帖子发布成功");
	}

	/** A goods review; with comment.orderId the order moves 待评价 → 已评价. */
	private Map<String, Object> addGoodsComment() {
		Map<String, Object> u = user("comment.userId");
		Map<String, Object> g = need("goods", p("comment.pid"), "商品不存在");
		refuse(p("comment.content").isEmpty(), "请输入评价内容");
		if (!p("comment.orderId").isEmpty()) {
			Map<String, Object> o = find(mine("orders", "userId", s(u.get("id"))), "id", p("comment.orderId"));
			refuse(o == null || !"4".equals(o.get("status")), "该订单不能评价");
			o.put("status", "5");
		}
		t("comments").add(row("id", next("comments"), "kind", "goods", "pid", g.get("id"), "userId", u.get("id"),
				"content", p("comment.content"), "attitude", p("attitude"), "Matchs", p("Matchs"), "speed", p("speed"),
				"orderId", p("comment.orderId"), "imgs", s(files.get("imgs")), "addTime", now()));
		inc(g, "commentCount", 1);
		return ok("msg", "评论成功");
	}

	// ---- 工具 ----

	private String p(String name) {
		return s(q.get(name));
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> t(String table) {
		return (List<Map<String, Object>>) data.computeIfAbsent(table, k -> new ArrayList<Map<String, Object>>());
	}

	/** The next id of a table: one past the largest seeded one, never reused. */
	private int next(String table) {
		Integer last = seq.get(table);
		if (last == null) {
			last = 0;
			for (Map<String, Object> e : t(table)) {
				last = Math.max(last, i(e.get("id")));
			}
		}
		seq.put(table, last + 1);
		return last + 1;
	}

	private static void refuse(boolean refused, String msg) {
		if (refused) {
			throw new Refused(msg);
		}
	}

	/** The row of a table with this id, else refused with the message. */
	private Map<String, Object> need(String table, String id, String missing) {
		Map<String, Object> e = find(table, "id", id);
		refuse(e == null, missing);
		return e;
	}

	/** The user whose id the param holds, else refused with 请登录. */
	private Map<String, Object> user(String param) {
		return need("users", p(param), "请登录");
	}

	Map<String, Object> find(String table, String key, String value) {
		return find(t(table), key, value);
	}

	private static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
		for (Map<String, Object> e : l) {
			if (!value.isEmpty() && s(e.get(key)).equals(value)) {
				return e;
			}
		}
		return null;
	}

	private List<Map<String, Object>> where(String table, String key, String value) {
		return where(t(table), key, value);
	}

	/** A user's rows: none when no user id is given. */
	private List<Map<String, Object>> mine(String table, String key, String userId) {
		return userId.isEmpty() ? new ArrayList<Map<String, Object>>() : where(table, key, userId);
	}

	/** Rows whose key equals value; all rows when value is empty. */
	private static List<Map<String, Object>> where(List<Map<String, Object>> l, String key, String value) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> e : l) {
			if (value.isEmpty() || s(e.get(key)).equals(value)) {
				r.add(e);
			}
		}
		return r;
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		List<Map<String, Object>> r = new ArrayList<>(l);
		r.sort(Comparator.comparingInt(e -> -i(e.get("id"))));
		return r;
	}

	private List<Map<String, Object>> page(List<Map<String, Object>> l) {
		int num = i(p("pageNum"));
		if (num <= 0) {
			return l;
		}
		int from = Math.min(l.size(), (Math.max(1, i(p("pageNo"))) - 1) * num);
		return l.subList(from, Math.min(l.size(), from + num));
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> r = row(kv);
		r.put("code", "1");
		return r;
	}

	private static Map<String, Object> rows(List<Map<String, Object>> l) {
		return ok("lists", l);
	}

	private static Map<String, Object> fail(String msg) {
		return row("code", "0", "msg", msg);
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			r.put((String) kv[k], kv[k + 1]);
		}
		return r;
	}

	private static void inc(Map<String, Object> m, String key, int by) {
		m.put(key, i(m.get(key)) + by);
	}

	static String s(Object o) {
		return o == null ? "" : o.toString();
	}

	static int i(Object o) {
		try {
			return Integer.parseInt(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double d(Object o) {
		try {
			return Double.parseDouble(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
	}
}

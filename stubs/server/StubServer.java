/*
 * start() seeds the catalogue and media before it binds the HttpServer and sends every path to
 * handle(). handle() decodes the query string and picks a branch by path. Typed requests go to
 * answer(), which reads jsonStr through the s, list and first helpers and changes the in-memory
 * maps. Its reply map starts with issuccess "0", so an unknown type or a failed check answers "0".
 * Users are keyed by telephone, and lookups by uId scan every user; plugs, invites, irs and advice
 * are lists searched in order. Seeded and uploaded files share one store under random UUID names
 * that keep only the extension. Any exception while handling becomes a 400 reply carrying the
 * exception text.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 云服务器的替身(stand-in for the app's cloud server, which can't be had):
 * JDK自带的HttpServer,数据都在内存中,每个回复都由之前的请求建立的状态算出。
 * GET /love_link/user 与 /love_link ?type=T&jsonStr=JSON : 按类型回答
 * (账号、家庭群、设备、情景模式、爱的空间);
 * POST /love_link/upload : 保存上传的一个文件(multipart/form-data 或原始内容),
 * 回复新文件名(保留原扩展名);
 * GET /love_link/temp/名字 : 取存储的文件;
 * GET .../ChatRoom/waterfall-list.html?uid= : 该用户数据的简单页面。
 * 启动时写入种子数据:电器名称表,以及服务器自己的空间内容
 * (一篇文字、一个视频、一首音乐和它们的图片)。
 * 请求在HttpServer的一个分派线程上逐个处理,所以状态不用加锁。
 */
public class StubServer {
	private static final String[] DEV_KEYS = { "devId", "mac", "elicName", "type", "devpassword", "status",
			"kStatus", "devYp", "kId" };
	private static final String[] PROFILE = { "email", "loveBook", "loveMusic", "loveDy", "topUrl" };

	private HttpServer http;
	private String host;
	private int seq;
	private final Map<String, String> catalogue = new LinkedHashMap<>(); // deviceId -> 电器名称
	private final Map<String, byte[]> store = new HashMap<>(); // 文件存储
	private final List<Map<String, String>> files = new ArrayList<>(); // 空间内容 fileArray
	// 手机号 -> 用户: uId, telephone, passwd, name, email, loveBook, loveMusic, loveDy, topUrl,
	// groupId(所在的群), ownGroup(注册时的群), inteSum, deviceId(绑定的机器人), cid, activeMode
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final Map<String, String> groups = new HashMap<>(); // groupId -> 群主手机号
	private final List<Map<String, String>> invites = new ArrayList<>(); // {sender, reci, groupId}
	private final List<Map<String, String>> plugs = new ArrayList<>(); // DEV_KEYS + owner, openDate, timer
	private final List<Map<String, String>> irs = new ArrayList<>(); // irList 的各项
	private final Map<String, Map<?, ?>> modes = new HashMap<>(); // "uId/模式号" -> 保存的type 8请求
	private final Map<String, List<Map<String, String>>> records = new HashMap<>(); // 手机号 -> 纪念册
	private final List<Map<String, String>> advice = new ArrayList<>(); // {uId, diffId, differing}

	/** 在host:port上启动(port为0时取空闲端口) */
	public static StubServer start(String host, int port) {
		StubServer s = new StubServer();
		try {
			s.seed();
			s.http = HttpServer.create(new InetSocketAddress(host, port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.host = host;
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getAddress() {
		return "http://" + host + ":" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** 机器人学到一个红外设备时报给服务器的内容;应用里没有这个请求,由测试代替机器人调用 */
	public void addIrDevice(String telephone, String irtype, String irrow, String irkey) {
		Map<String, String> u = users.get(telephone);
		irs.add(map("irtype", irtype, "irrow", irrow, "irkey", irkey, "status", "0", "devicegroupId",
				u == null ? "" : u.get("deviceId"), "telephone", telephone));
	}

	/** 用户绑定的推送id(type 111);应用里没有读它的请求,由测试查看 */
	public String cid(String telephone) {
		return users.get(telephone).get("cid");
	}

	public static void main(String[] args) {
		StubServer s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println(s.getAddress());
	}

	private void seed() throws IOException {
		for (String n : new String[] { "客厅灯", "厨房灯", "卧室灯", "电视", "热水器", "空调", "洗衣机" }) {
			catalogue.put(next(), n);
		}
		Map<String, String> f = map("type", "1", "id", next(), "fileName", put(".png", png(0xE05080)), "pushCount", "0",
				"title", "写给家人");
		f.put("content", "<h3>写给家人</h3><p>回家的路上,灯已经亮了。</p><p>愿每一天都有人等你吃饭。</p>");
		files.add(f);
		files.add(map("type", "3", "id", next(), "fileName", put(".mp4", "video".getBytes()), "picName",
				put(".png", png(0x4070E0)), "pushCount", "0", "title", "家庭视频"));
		files.add(map("type", "4", "id", next(), "fileName", put(".mp3", "music".getBytes()), "picName",
				put(".png", png(0x40A050)), "pushCount", "0", "title", "晚安曲"));
	}

	private Object answer(String type, Map<?, ?> q) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("issuccess", "0");
		Map<String, String> u, p;
		String g, tel;
		switch (String.valueOf(type)) {
		case "4": // 注册,昵称是Base64
			tel = s(q, "telephone");
			if (tel.isEmpty() || users.containsKey(tel)) {
				break;
			}
			g = next();
			u = map("uId", next(), "telephone", tel, "passwd", s(q, "passwd"), "name", unBase64(s(q, "name")),
					"groupId", g, "ownGroup", g, "inteSum", "0", "deviceId", "", "cid", "", "activeMode", "");
			for (String k : PROFILE) {
				u.put(k, s(q, k));
			}
			groups.put(g, tel);
			users.put(tel, u);
			r.put("issuccess", "1");
			break;
		case "3": // 登录
			tel = s(q, "telephone");
			u = users.get(tel);
			if (u == null || !u.get("passwd").equals(s(q, "passwd"))) {
				break;
			}
			r.put("issuccess", "1");
			for (String k : new String[] { "uId", "name", "telephone", "inteSum", "groupId", "deviceId", "email",
					"loveBook", "loveMusic", "loveDy", "topUrl" }) {
				if (!u.get(k).isEmpty()) {
					r.put(k, u.get(k));
				}
			}
			r.put("ow", tel.equals(groups.get(u.get("groupId"))) ? "1" : "0");
			List<Object> sa = new ArrayList<>();
			for (Map<String, String> i : invites) {
				if (i.get("reci").equals(tel)) {
					sa.add(map("sender", users.get(i.get("sender")).get("name"), "telephone", i.get("sender"), "groupId",
							i.get("groupId")));
				}
			}
			r.put("senderArray", Json.write(sa));
			r.put("userArray", members(u.get("groupId")));
			break;
		case "7": // 头像(getUrl(1))或资料(getUrl(2))
			u = byUid(s(q, "uId"));
			if (u == null) {
				break;
			}
			if (q.containsKey("name")) {
				u.put("name", unBase64(s(q, "name")));
			}
			for (String k : PROFILE) {
				if (q.containsKey(k)) {
					u.put(k, s(q, k));
				}
			}
			r.put("issuccess", "1");
			break;
		case "111": // 推送id
			Map<?, ?> a = first(q, "active");
			u = users.get(s(a, "telephone"));
			if (u != null) {
				u.put("cid", s(a, "CID"));
				r.put("issuccess", "1");
			}
			break;
		case "221": // 邀请: 1已发, 2不是群主, 3已邀请过
			g = s(q, "groupId");
			tel = s(q, "reci");
			u = users.get(tel);
			if (!s(q, "sender").equals(groups.get(g))) {
				r.put("issuccess", "2");
			} else if (u != null && (g.equals(u.get("groupId")) || invite(tel, s(q, "sender"), g) != null)) {
				r.put("issuccess", "3");
			} else if (u != null) {
				invites.add(map("sender", s(q, "sender"), "reci", tel, "groupId", g));
				r.put("issuccess", "1");
			}
			break;
		case "21": // 接受邀请
			u = users.get(s(q, "userId"));
			Map<String, String> inv = invite(s(q, "userId"), s(q, "telephone"), s(q, "groupId"));
			if (u == null || inv == null) {
				r.put("issuccess", "2");
				break;
			}
			invites.remove(inv);
			u.put("groupId", inv.get("groupId"));
			r.put("issuccess", "1");
			r.put("groupArray", members(inv.get("groupId")));
			break;
		case "211": // 拒绝邀请
			if (invites.removeIf(i -> i.get("reci").equals(s(q, "reci")) && i.get("sender").equals(s(q, "sender")))) {
				r.put("issuccess", "1");
			}
			break;
		case "23": // 群主删除成员: 1删除, 2不是群主, 0其他
			g = s(q, "groupId");
			u = users.get(s(q, "userId"));
			if (!s(q, "telephone").equals(groups.get(g))) {
				r.put("issuccess", "2");
			} else if (u != null && g.equals(u.get("groupId")) && !g.equals(u.get("ownGroup"))) {
				u.put("groupId", u.get("ownGroup"));
				r.put("issuccess", "1");
			}
			break;
		case "555": // 电器名称表
			List<Object> dn = new ArrayList<>();
			for (Map.Entry<String, String> e : catalogue.entrySet()) {
				dn.add(map("deviceName", e.getValue(), "deviceId", e.getKey()));
			}
			r.put("issuccess", "1");
			r.put("devNameList", Json.write(dn));
			break;
		case "5": // 添加插座: 1成功, 2输入有误
			u = byUid(s(q, "uId"));
			if (u == null || s(q, "mac").isEmpty() || !catalogue.containsKey(s(q, "elicName"))) {
				r.put("issuccess", "2");
				break;
			}
			p = plug("mac", s(q, "mac"));
			if (p == null) {
				p = map("devId", next(), "mac", s(q, "mac"), "kStatus", "close", "devYp", "");
				p.put("kId", "k" + p.get("devId"));
				plugs.add(p);
			}
			for (String k : new String[] { "elicName", "type", "devpassword", "status" }) {
				p.put(k, s(q, k));
			}
			p.put("owner", u.get("telephone"));
			r.put("issuccess", "1");
			r.put("userid", u.get("uId"));
			r.put("wrodList", Json.write(Collections.singletonMap("wrodList", words(p))));
			break;
		case "6": // 用户的设备
			u = users.get(s(q, "telephone"));
			if (u == null) {
				break;
			}
			List<Object> dl = new ArrayList<>(), il = new ArrayList<>();
			for (Map<String, String> d : plugs) {
				if (d.get("owner").equals(u.get("telephone"))) {
					dl.add(pick(d, DEV_KEYS));
				}
			}
			for (Map<String, String> d : irs) {
				if (d.get("telephone").equals(u.get("telephone"))) {
					il.add(d);
				}
			}
			r.put("issuccess", "1");
			r.put("devList", Json.write(dl));
			r.put("irList", Json.write(il));
			r.put("thList", "[]");
			break;
		case "38": // 命令词
			u = byUid(s(q, "userId"));
			if (u == null) {
				break;
			}
			List<Object> wl = new ArrayList<>();
			for (Map<String, String> d : plugs) {
				if (d.get("owner").equals(u.get("telephone"))) {
					wl.addAll(words(d));
				}
			}
			r.put("issuccess", "1");
			r.put("wordList", Json.write(wl));
			break;
		case "16": // 开关插座
			p = plug("kId", s(q, "kId"));
			if (p != null && s(q, "status").matches("open|close")) {
				p.put("kStatus", s(q, "status"));
				r.put("issuccess", "1");
			}
			break;
		case "14": // 删除设备: 这里"0"表示已删除
			p = plug("devId", s(q, "devId"));
			r.put("issuccess", p != null && plugs.remove(p) ? "0" : "1");
			break;
		case "122": // 绑定机器人
			u = users.get(s(q, "telephone"));
			if (u != null && !s(q, "deviceId").isEmpty()) {
				u.put("deviceId", s(q, "deviceId"));
				r.put("issuccess", "1");
			}
			break;
		case "222": // 向绑定的机器人要红外列表,列表之后由推送送到手机
			u = users.get(s(first(q, "active"), "tel"));
			if (u != null && !u.get("deviceId").isEmpty() && u.get("deviceId").equals(s(q, "deviceId"))) {
				r.put("issuccess", "1");
			}
			break;
		case "10": // 爱的生活: 开启的模式(从1数)和时间,用户的插座
			u = byUid(s(q, "uId"));
			if (u == null) {
				break;
			}
			r.put("issuccess", "1");
			if (!u.get("activeMode").isEmpty()) {
				r.put("modelState", u.get("activeMode"));
				r.put("modelOpenTime", s(modes.get(u.get("uId") + "/" + u.get("activeMode")), "modelOpenDate"));
			}
			List<Object> da = new ArrayList<>();
			for (Map<String, String> d : plugs) {
				if (d.get("owner").equals(u.get("telephone"))) {
					da.add(map("id", d.get("devId"), "status", d.get("kStatus"), "kId", d.get("kId"), "elicName",
							d.get("elicName")));
				}
			}
			r.put("devArray", da);
			break;
		case "11": // 一个模式的设备,modelId从0数
			u = byUid(s(q, "uId"));
			if (u == null) {
				break;
			}
			Map<?, ?> m = modes.get(u.get("uId") + "/" + (Integer.parseInt(s(q, "modelId")) + 1));
			List<Object> md = new ArrayList<>();
			if (m != null) {
				r.put("modelDate", s(m, "modelOpenDate"));
				for (Object o : list(m, "devArray")) {
					p = plug("kId", s((Map<?, ?>) o, "kId"));
					if (p != null && p.get("owner").equals(u.get("telephone"))) {
						md.add(map("id", p.get("devId"), "elicName", p.get("elicName"), "devOpen", s((Map<?, ?>) o, "status"),
								"status", p.get("kStatus"), "KId", p.get("kId")));
					}
				}
			}
			r.put("issuccess", "1");
			r.put("devArray", md);
			break;
		case "8": // 保存模式,modelId从1数;请求里没有用户,由插座的主人决定
			u = null;
			for (Object o : list(q, "devArray")) {
				p = plug("kId", s((Map<?, ?>) o, "kId"));
				if (p != null) {
					u = users.get(p.get("owner"));
					break;
				}
			}
			String id = s(q, "modelId");
			if (u == null || !id.matches("[1-4]")) {
				break;
			}
			modes.put(u.get("uId") + "/" + id, q);
			if (s(q, "modelStatus").equals("open")) {
				u.put("activeMode", id);
			} else if (id.equals(u.get("activeMode"))) {
				u.put("activeMode", "");
			}
			r.put("issuccess", "1");
			break;
		case "12": // 单个插座的定时
			p = plug("devId", s(q, "devId"));
			if (p != null) {
				p.put("openDate", s(q, "openDate"));
				p.put("timer", s(q, "status"));
				r.put("issuccess", "1");
			}
			break;
		case "17": // 爱的空间: 纪念册和服务器的媒体
			tel = s(q, "telephone");
			if (!users.containsKey(tel)) {
				break;
			}
			List<Object> fa = new ArrayList<>();
			for (Map<String, String> f : files) {
				Map<String, String> c = new LinkedHashMap<>(f);
				c.remove("content");
				fa.add(c);
			}
			r.put("issuccess", "1");
			r.put("memList", records(tel));
			r.put("fileArray", fa);
			break;
		case "33": // 纪念册: 有memId时修改(memId是用户列表里的位置),否则添加
			List<?> arr = list(q, "arrays");
			r.put("issuccess", arr.isEmpty() ? "0" : "1");
			for (Object o : arr) {
				Map<?, ?> e = (Map<?, ?>) o;
				tel = s(e, "telephone");
				boolean alter = e.containsKey("memId");
				List<Map<String, String>> l = users.containsKey(tel) ? records(tel) : null;
				int i = l == null ? -1 : alter ? index(s(e, "memId")) : l.size();
				if (i < 0 || i >= l.size() + (alter ? 0 : 1)) {
					r.put("issuccess", "0");
					continue;
				}
				if (i == l.size()) {
					l.add(map("memId", String.valueOf(i), "telephone", tel));
				}
				l.get(i).put("memName", s(e, "memName"));
				l.get(i).put("memAnswer", s(e, "memAnswer"));
			}
			break;
		case "26": // 文字内容(HTML)
			for (Map<String, String> f : files) {
				if (f.get("id").equals(s(q, "textId")) && f.get("type").equals("1")) {
					r.put("issuccess", "1");
					r.put("content", f.get("content"));
				}
			}
			break;
		case "30": // 把文字推送给家庭群: 推送次数和用户积分增加
			u = users.get(s(q, "telephone"));
			for (Map<String, String> f : files) {
				if (u != null && f.get("id").equals(s(q, "fileId"))) {
					f.put("pushCount", String.valueOf(Integer.parseInt(f.get("pushCount")) + 1));
					u.put("inteSum", String.valueOf(Integer.parseInt(u.get("inteSum")) + 1));
					r.put("issuccess", "1");
					r.put("inteSum", u.get("inteSum"));
				}
			}
			break;
		case "18": // 读意见,最新的在前
			u = byUid(s(q, "uId"));
			if (u == null) {
				break;
			}
			List<Object> df = new ArrayList<>();
			for (Map<String, String> d : advice) {
				if (d.get("uId").equals(u.get("uId"))) {
					df.add(0, pick(d, "diffId", "differing"));
				}
			}
			r.put("issuccess", "1");
			r.put("diffArray", Json.write(df));
			break;
		case "20": // 发意见
			u = byUid(s(q, "uId"));
			if (u != null && !s(q, "msg").isEmpty()) {
				advice.add(map("uId", u.get("uId"), "diffId", next(), "differing", s(q, "msg")));
				r.put("issuccess", "1");
			}
			break;
		}
		return r;
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> query = new HashMap<>();
			if (x.getRequestURI().getRawQuery() != null) {
				for (String kv : x.getRequestURI().getRawQuery().split("&")) {
					int e = kv.indexOf('=');
					query.put(e < 0 ? kv : kv.substring(0, e),
							e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
				}
			}
			String name = path.startsWith("/love_link/temp/") ? path.substring(16) : "";
			if (path.equals("/love_link") || path.equals("/love_link/user")) {
				String js = query.get("jsonStr");
				Object q = js == null || js.isEmpty() ? new HashMap<>() : Json.parse(js);
				send(x, 200, "application/json; charset=utf-8", Json.write(answer(query.get("type"), (Map<?, ?>) q)));
			} else if (path.equals("/love_link/upload") && x.getRequestMethod().equals("POST")) {
				name = upload(x, query.get("name"));
				send(x, name == null ? 400 : 200, "text/plain; charset=utf-8", String.valueOf(name));
			} else if (store.containsKey(name)) {
				String ext = name.substring(name.lastIndexOf('.') + 1);
				String[] types = { "png", "image/png", "jpg", "image/jpeg", "mp4", "video/mp4", "mp3", "audio/mpeg" };
				String ct = "application/octet-stream";
				for (int i = 0; i < types.length; i += 2) {
					ct = types[i].equals(ext) ? types[i + 1] : ct;
				}
				send(x, 200, ct, store.get(name));
			} else if (path.endsWith("/ChatRoom/waterfall-list.html") && byUid(query.get("uid")) != null) {
				send(x, 200, "text/html; charset=utf-8", page(byUid(query.get("uid"))));
			} else {
				send(x, 404, "text/plain; charset=utf-8", "not found");
			}
		} catch (Exception e) {
			send(x, 400, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	/** 保存上传的文件(multipart的第一个部分,或整个请求体),返回新名字 */
	private String upload(HttpExchange x, String rawName) throws IOException {
		byte[] body = x.getRequestBody().readAllBytes();
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		String fileName = rawName == null ? "" : rawName;
		if (ct != null && ct.startsWith("multipart/form-data")) {
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			String t = new String(body, StandardCharsets.ISO_8859_1); // 一个字节一个字符,下标即字节位置
			int p = b.find() ? t.indexOf("--" + b.group(1)) : -1;
			int h = p < 0 ? -1 : t.indexOf("\r\n\r\n", p);
			int e = h < 0 ? -1 : t.indexOf("\r\n--" + b.group(1), h + 4);
			if (e < 0) {
				return null;
			}
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(t.substring(p, h));
			fileName = f.find() ? f.group(1) : "";
			body = Arrays.copyOfRange(body, h + 4, e);
		}
		Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,8}$").matcher(fileName);
		return put(m.find() ? m.group() : "", body);
	}

	/** 简单的页面:用户的昵称、积分、家庭成员和纪念册 */
	private String page(Map<String, String> u) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		b.append(esc(u.get("name"))).append("</title></head><body><h2>").append(esc(u.get("name")));
		b.append("</h2><p>积分: ").append(u.get("inteSum")).append("</p><h3>家庭成员</h3><ul>");
		for (Map<String, String> m : members(u.get("groupId"))) {
			b.append("<li>");
			if (!m.get("topUrl").isEmpty()) {
				b.append("<img src=\"/love_link/temp/").append(esc(m.get("topUrl"))).append("\" width=\"48\"> ");
			}
			b.append(esc(m.get("userName"))).append("</li>");
		}
		b.append("</ul><h3>爱的纪念册</h3><ul>");
		for (Map<String, String> m : records(u.get("telephone"))) {
			b.append("<li>").append(esc(m.get("memAnswer"))).append(": ").append(esc(m.get("memName"))).append("</li>");
		}
		return b.append("</ul></body></html>").toString();
	}

	private List<Map<String, String>> members(String groupId) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> u : users.values()) {
			if (u.get("groupId").equals(groupId)) {
				l.add(map("userName", u.get("name"), "telephone", u.get("telephone"), "topUrl", u.get("topUrl"),
						"inteSum", u.get("inteSum")));
			}
		}
		return l;
	}

	/** 插座的命令词: 打开(status 0)和关闭(status 1),由电器名称得出 */
	private List<Map<String, String>> words(Map<String, String> p) {
		String n = catalogue.get(p.get("elicName"));
		return Arrays.asList(map("status", "0", "word", "打开" + n, "kId", p.get("kId")),
				map("status", "1", "word", "关闭" + n, "kId", p.get("kId")));
	}

	private List<Map<String, String>> records(String tel) {
		return records.computeIfAbsent(tel, k -> new ArrayList<>());
	}

	private Map<String, String> invite(String reci, String sender, String groupId) {
		for (Map<String, String> i : invites) {
			if (i.get("reci").equals(reci) && i.get("sender").equals(sender) && i.get("groupId").equals(groupId)) {
				return i;
			}
		}
		return null;
	}

	private Map<String, String> plug(String key, String value) {
		for (Map<String, String> p : plugs) {
			if (p.get(key).equals(value)) {
				return p;
			}
		}
		return null;
	}

	private Map<String, String> byUid(String uId) {
		for (Map<String, String> u : users.values()) {
			if (u.get("uId").equals(uId)) {
				return u;
			}
		}
		return null;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private String put(String ext, byte[] data) {
		String name = UUID.randomUUID() + ext;
		store.put(name, data);
		return name;
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> pick(Map<String, String> src, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys) {
			m.put(k, src.get(k) == null ? "" : src.get(k));
		}
		return m;
	}

	/** 请求里的值作字符串,没有时为"" */
	private static String s(Map<?, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static List<?> list(Map<?, ?> m, String key) {
		Object v = m.get(key);
		return v instanceof List ? (List<?>) v : Collections.emptyList();
	}

	private static Map<?, ?> first(Map<?, ?> m, String key) {
		List<?> l = list(m, key);
		return l.isEmpty() ? null : (Map<?, ?>) l.get(0);
	}

	private static int index(String s) {
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}

	private static String unBase64(String s) {
		try {
			return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange x, int code, String type, String body) throws IOException {
		send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = x.getResponseBody();
		out.write(body);
		out.close();
	}

	/** 一种颜色的16x16 PNG图片 */
	private static byte[] png(int rgb) throws IOException {
		int w = 16;
		byte[] raw = new byte[w * (w * 3 + 1)];
		for (int p = 0; p < raw.length; p++) {
			int c = p % (w * 3 + 1);
			raw[p] = c == 0 ? 0 : (byte) (rgb >> (16 - (c - 1) % 3 * 8));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}

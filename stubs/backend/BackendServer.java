// Stand-in for the app's backend HTTP server: in-memory state, run for tests and by hand.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennonia.utils.DesIosAndAndroid;

public class BackendServer {

	static final String[] LABELS = { "唱歌", "聊天", "情感", "读书", "音乐", "电影", "旅行", "美食", "游戏" };
	static final String[] DAYS = { "每周日", "每周一", "每周二", "每周三", "每周四", "每周五", "每周六" };
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Random RANDOM = new Random();
	static HttpServer srv;
	static String base;
	static int seq = 100000;
	static byte[] head;
	static final List<User> users = new ArrayList<User>();
	static final Map<String, Session> sess = new HashMap<String, Session>();
	static final Map<String, String[]> codes = new HashMap<String, String[]>();
	static final Map<String, Integer> counts = new HashMap<String, Integer>();
	static final List<Say> says = new ArrayList<Say>();
	static final List<Call> calls = new ArrayList<Call>();
	static final Map<String, Object[]> orders = new HashMap<String, Object[]>();
	static final Map<String, byte[]> pics = new HashMap<String, byte[]>();

	static class User {
		int id, cost, score;
		String login, pass, phone = "", name, pic = "0", sign = "", author = "", ali = "", aliName = "", cid = "", hx;
		String start = "00:00", end = "23:59";
		boolean contract, account = true, online;
		double money, earn, total;
		List<String> labels = new ArrayList<String>(), week = new ArrayList<String>(Arrays.asList(DAYS));
		Set<User> follows = new LinkedHashSet<User>(), black = new LinkedHashSet<User>();
		List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>(), pay = new ArrayList<Map<String, Object>>(),
				accept = new ArrayList<Map<String, Object>>(), send = new ArrayList<Map<String, Object>>(),
				draw = new ArrayList<Map<String, Object>>();
	}

	static class Session {
		User u;
		boolean replaced;
	}

	static class Say {
		int sid;
		User u;
		String text;
		long time;
		Set<User> likes = new LinkedHashSet<User>();
		List<Comment> cms = new ArrayList<Comment>();
	}

	static class Comment {
		int id, reply;
		User u;
		String text;
		long time;
	}

	static class Call {
		int id, room, state;
		User from, to;
		long start;
	}

	public static synchronized String start(int port) throws Exception {
		if (srv != null)
			return base;
		System.setProperty("java.awt.headless", "true");
		while (port == 0) {
			ServerSocket ss = new ServerSocket(0);
			if (!bad(ss.getLocalPort()))
				port = ss.getLocalPort();
			ss.close();
		}
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xDDDDDD));
		g.fillRect(0, 0, 96, 96);
		g.setColor(new Color(0x999999));
		g.fillOval(28, 14, 40, 40);
		g.fillOval(14, 60, 68, 60);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		head = bo.toByteArray();
		if (users.isEmpty())
			for (User u : GSON.<List<User>> fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), "UTF-8"),
					new TypeToken<List<User>>() {
					}.getType()))
				add(u, u.phone).pass = DesIosAndAndroid.encryptDES(u.pass, u.phone);
		srv = HttpServer.create(new InetSocketAddress(port), 0);
		srv.createContext("/ouliao/user", x -> handle(x));
		srv.start();
		return base = "http://127.0.0.1:" + port + "/ouliao/user";
	}

	/** Not under the class lock: stopping waits for a request in handle, which takes that lock. */
	public static void stop() {
		HttpServer s;
		synchronized (BackendServer.class) {
			s = srv;
			srv = null;
		}
		if (s != null)
			s.stop(0);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("backend at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 18887));
	}

	/** The last verification code issued for a phone, as the log shows it. */
	public static synchronized String lastCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	public static synchronized int idOf(String login) {
		User u = byLogin(login);
		return u == null ? -1 : u.id;
	}

	/** Makes an account a signed host like the seeded ones (the app has no way to). */
	public static synchronized void contract(String login) {
		byLogin(login).contract = true;
	}

	public static synchronized String cid(int id) {
		return byId("" + id).cid;
	}

	public static synchronized String balance(int id) {
		return money(byId("" + id).money);
	}

	static boolean bad(int n) {
		return ("" + n).matches(".*20[89].*");
	}

	static int next() {
		do
			seq++;
		while (bad(seq));
		return seq;
	}

	static User add(User u, String login) {
		u.id = next();
		u.login = login;
		if (u.name == null)
			u.name = "新用户" + u.id;
		u.hx = "hx" + u.id;
		users.add(u);
		msg(u, "欢迎使用");
		return u;
	}

	static void msg(User u, String text) {
		u.msgs.add(m("msg", text, "time", now("yyyy-MM-dd HH:mm", System.currentTimeMillis())));
	}

	static User byId(String id) {
		for (User u : users)
			if (("" + u.id).equals(id))
				return u;
		return null;
	}

	static User byLogin(String login) {
		for (User u : users)
			if (u.login.equals(login))
				return u;
		return null;
	}

	static List<User> fans(User w) {
		List<User> l = new ArrayList<User>();
		for (User u : users)
			if (u.follows.contains(w))
				l.add(u);
		return l;
	}

	static int state(User u) {
		for (Call c : calls)
			if (c.state < 2 && (c.to == u || c.from == u))
				return 2;
		return u.online ? 1 : 0;
	}

	static String url(User u) {
		return System.getProperty("zennonia.url", base) + "/download/setUser/" + u.id + "/" + u.pic + "/head/download";
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static <T> List<T> page(List<T> l, int p, int n) {
		int a = Math.max(0, (p - 1) * n);
		return a >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(a, Math.min(l.size(), a + n)));
	}

	static String now(String fmt, long t) {
		return new SimpleDateFormat(fmt).format(new Date(t));
	}

	static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static String hex() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static synchronized void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getRawPath().substring(12);
			List<String> s = new ArrayList<String>();
			for (String p : path.split("/"))
				if (!p.isEmpty())
					s.add(URLDecoder.decode(p, "UTF-8"));
			byte[] b = readAll(x);
			if (s.get(0).equals("download")) {
				byte[] img = pics.containsKey(s.get(3)) ? pics.get(s.get(3)) : head;
				x.getResponseHeaders().set("Content-Type", img[1] == 'P' ? "image/png" : "image/jpeg");
				x.sendResponseHeaders(200, img.length);
				x.getResponseBody().write(img);
				x.close();
				return;
			}
			Api r = new Api();
			r.exchange = x;
			r.path = s.toArray(new String[0]);
			Object o;
			try {
				String ct = x.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart"))
					multipart(b, ct, r);
				else
					for (String kv : new String(b, StandardCharsets.UTF_8).split("&"))
						if (!kv.isEmpty()) {
							int i = kv.indexOf('=');
							r.form.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
									i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
						}
				o = r.run();
			} catch (Exception e) {
				e.printStackTrace();
				r.status = 400;
				o = m("code", 201);
			}
			byte[] out = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			x.sendResponseHeaders(r.status, out.length);
			x.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.close();
	}

	static byte[] readAll(HttpExchange x) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = x.getRequestBody().read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	static void multipart(byte[] b, String ct, Api r) {
		String s = new String(b, StandardCharsets.ISO_8859_1);
		String bd = "--" + ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
		for (String p : s.split(Pattern.quote(bd))) {
			int i = p.indexOf("\r\n\r\n");
			Matcher mt = Pattern.compile("name=\"([^\"]*)\"").matcher(p);
			if (i < 0 || !mt.find())
				continue;
			byte[] v = p.substring(i + 4, Math.max(i + 4, p.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			if (p.substring(0, i).contains("filename="))
				r.file = v;
			else
				r.form.put(mt.group(1), new String(v, StandardCharsets.UTF_8));
		}
	}
}

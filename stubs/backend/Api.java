// Stand-in backend: the endpoints of the app's URLConstants, one request each.
package backend;

import static backend.BackendServer.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.zennonia.utils.DesIosAndAndroid;

class Api {

	HttpExchange exchange;
	String[] path;
	Map<String, String> form = new HashMap<String, String>();
	byte[] file;
	int status = 200;
	User me;

	Object fail(int status) {
		this.status = status;
		return m("code", 201);
	}

	String param(String k) {
		return form.containsKey(k) ? form.get(k).trim() : "";
	}

	int pathInt(int i) {
		return Integer.parseInt(path[i]);
	}

	Map<String, Object> item(User u) {
		return m("author", u.author, "contract", "" + u.contract, "id", u.id, "isConcern", me.follows.contains(u), "name", u.name,
				"onlineStaus", state(u), "sign", u.sign, "url", url(u));
	}

	Map<String, Object> list(List<User> l, int p, int size) {
		List<Object> d = new ArrayList<Object>();
		for (User u : page(l, p, size))
			d.add(item(u));
		return m("code", 200, "data", d);
	}

	List<User> anchors(String word) {
		List<User> l = new ArrayList<User>();
		for (User u : users)
			if (u.contract && u.name.contains(word))
				l.add(u);
		return l;
	}

	List<User> named(List<User> in) {
		List<User> l = new ArrayList<User>();
		for (User u : in)
			if (u.name.contains(param("word")))
				l.add(u);
		return l;
	}

	Map<String, Object> set(User u) {
		return m("code", 200, "aliAccount", u.ali, "aliName", u.aliName, "contract", "" + u.contract, "count", fans(u).size(), "id", u.id,
				"label", String.join(",", u.labels), "myScore", u.score, "name", u.name, "phone", u.phone, "sign", u.sign, "url", url(u));
	}

	Map<String, Object> comment(Comment c) throws Exception {
		return m("replyCommont", enc(c.text), "replyNmae", c.u.name, "replyTime", now("MM-dd HH:mm", c.time), "replyUrl", url(c.u),
				"replyId", c.u.id, "replyCommontId", c.id);
	}

	Say say(String sid) {
		for (Say y : says)
			if (("" + y.sid).equals(sid))
				return y;
		return null;
	}

	Call call(String id) {
		for (Call c : calls)
			if (("" + c.id).equals(id) || ("" + c.room).equals(id))
				return c;
		return null;
	}

	void close(Call c, int secs) {
		c.state = 2;
		int min = (secs + 59) / 60;
		double cost = min * c.to.cost;
		c.from.money -= cost;
		c.to.money += cost;
		c.to.earn += cost;
		c.from.total += min;
		c.to.total += min;
		if (secs == 0)
			return;
		String d = now("yyyy-MM-dd HH:mm", System.currentTimeMillis()), t = String.format("%02d:%02d", secs / 60, secs % 60);
		c.from.send.add(m("sendCallDate", d, "sendCallTime", t, "sendId", c.to.id, "sendMoney", money(cost), "sendName", c.to.name,
				"sendUrl", url(c.to), "sign", c.from.send.size() + 1));
		c.to.accept.add(m("acceptCallDate", d, "acceptCallTime", t, "acceptId", c.from.id, "acceptMoney", cost, "acceptName",
				c.from.name, "acceptUrl", url(c.from), "sign", c.to.accept.size() + 1));
	}

	Object run() throws Exception {
		String a = path[path.length - 1];
		if (path[0].equals("load") || path[0].equals("getui") || path[0].equals("huaxin") || a.equals("concernFind"))
			a = path[0] + "/" + (a.equals("concernFind") ? a : path[1]);
		if (!path[0].equals("load") && !a.equals("saveOrder")) {
			String c = exchange.getRequestHeaders().getFirst("Cookie");
			Session ss = sess.get(c == null ? "" : c.substring(c.indexOf('=') + 1));
			if (ss == null)
				ss = sess.get(form.get("key"));
			if (ss == null || ss.replaced) {
				Map<String, Object> e = m("code", ss == null ? 208 : 209);
				e.put(a.equals("viewConntentAll") ? "say" : a.equals("showCallMrakAndMsg") ? "message" : "data", new ArrayList<Object>());
				return e;
			}
			me = ss.u;
		}
		User u;
		Say y;
		Call c;
		List<Object> d = new ArrayList<Object>();
		switch (a) {
		case "load/regUser":
			if (path[3].equals("1") == (byLogin(path[2]) != null))
				return m("code", 203);
			String day = LocalDate.now() + path[2];
			counts.put(day, counts.containsKey(day) ? counts.get(day) + 1 : 1);
			if (counts.get(day) > 5)
				return m("code", 207);
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(path[2], new String[] { code, path[3], "0" });
			System.out.println("[backend] verification code " + code + " for " + path[2] + " (purpose " + path[3] + ") at "
					+ now("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
			break;
		case "load/compUser":
			String[] e = codes.get(path[2]);
			if (e == null || !e[0].equals(path[3]))
				return m("code", 201);
			e[2] = "1";
			break;
		case "load/retPass":
			e = codes.get(path[2]);
			u = byLogin(path[2]);
			if (e == null || !e[2].equals("1") || param("pass").isEmpty() || e[1].equals("1") == (u != null))
				return fail(400);
			if (u == null)
				(u = add(new User(), path[2])).phone = path[2];
			u.pass = form.get("pass");
			codes.remove(path[2]);
			break;
		case "load/loginUser":
			u = byLogin(path[2]);
			if (u == null || !u.pass.equals(form.get("pass")))
				return m("code", 201);
			for (Session o : sess.values())
				if (o.u == u)
					o.replaced = true;
			Session n = new Session();
			n.u = u;
			String tok = hex(), key = hex();
			sess.put(tok, n);
			sess.put(key, n);
			u.online = true;
			u.cid = param("cid");
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + tok + "; Path=/");
			return m("code", 200, "contract", "" + u.contract, "huanxinName", u.hx, "id", u.id, "isAccount", u.account, "key", key, "uid",
					"" + u.id, "version", "1.0.3", "set", set(u));
		case "load/accessByOther":
			u = byLogin(param("thridId"));
			if (u == null) {
				u = new User();
				u.name = param("name").isEmpty() ? null : param("name");
				u.account = false;
				u.pass = hex();
				add(u, param("thridId"));
			}
			return m("code", 200, "task", DesIosAndAndroid.encryptDES(u.pass, u.login));
		case "recommond":
			List<User> l = anchors("");
			final int t = pathInt(4);
			Collections.sort(l, new Comparator<User>() {
				public int compare(User p, User q) {
					return t == 1 ? fans(q).size() - fans(p).size() : t == 2 ? q.score - p.score : t == 3 ? Double.compare(q.total, p.total) : 0;
				}
			});
			return list(l, pathInt(3), 10);
		case "recommondFind":
			return list(anchors(param("word")), pathInt(3), 10);
		case "recommond/concernFind":
			return list(named(new ArrayList<User>(me.follows)), pathInt(3), 10);
		case "recommondCall":
			u = byId(param("id"));
			if (u == null)
				return fail(400);
			l = anchors("");
			l.remove(u);
			for (User o : l)
				if (state(o) == 1)
					d.add(m("rId", "" + o.id, "rName", o.name, "rAuthor", o.author, "rUrl", url(o)));
			for (User o : l)
				if (state(o) != 1)
					d.add(m("rId", "" + o.id, "rName", o.name, "rAuthor", o.author, "rUrl", url(o)));
			String week = "每天";
			if (u.week.size() < 7) {
				week = "";
				for (String w : u.week)
					week += (week.isEmpty() ? "每周" : ",") + w.substring(2);
			}
			return m("code", 200, "id", u.id, "name", u.name, "author", u.author, "url", url(u), "cost", u.cost, "label", u.labels,
					"callTime", u.start + "-" + u.end, "callWeek", week, "onlineStaus", state(u), "data", d);
		case "updateUserConcern":
			u = byId(path[3]);
			if (u == null || u == me)
				return m("code", 201);
			if (path[4].equals("0"))
				me.follows.add(u);
			else
				me.follows.remove(u);
			break;
		case "viewUserConcernList":
			return list(new ArrayList<User>(me.follows), pathInt(3), 10);
		case "viewUserConcernListByUserConcerned":
			return list(fans(byId(param("id"))), pathInt(3), 10);
		case "viewUserConcernListByUserConcern":
			return list(new ArrayList<User>(byId(param("id")).follows), pathInt(3), 10);
		case "concern/concernFind":
			u = byId(param("id"));
			Map<String, Object> r = list(named(path[4].equals("1") ? fans(u) : new ArrayList<User>(u.follows)), pathInt(3), 10);
			for (Object o : (List<?>) r.get("data"))
				((Map<String, Object>) o).put("sign", enc((String) ((Map<?, ?>) o).get("sign")));
			return r;
		case "viewConntentAll":
			u = byId(path[2]);
			for (int i = says.size() - 1; i >= 0; i--)
				if ((y = says.get(i)).u == u)
					d.add(y);
			List<Object> p = new ArrayList<Object>();
			for (Object o : page(d, pathInt(4), 10)) {
				y = (Say) o;
				p.add(m("commontCount", y.cms.size(), "content", enc(y.text), "day", now("dd", y.time), "isSupport", "" + y.likes.contains(me),
						"month", now("MM", y.time), "sid", y.sid, "supportCount", y.likes.size(), "time", now("HH:mm", y.time)));
			}
			return m("code", 200, "person", m("auth", u.author, "concern", u.follows.size(), "concerned", fans(u).size(), "id", u.id, "isBlack",
					"" + me.black.contains(u), "isConCern", "" + me.follows.contains(u), "isContract", "" + u.contract, "nickNmae", u.name,
					"service", false, "sign", u.sign, "url", url(u)), "say", p);
		case "createSayContent":
			if (param("content").isEmpty() || param("content").length() > 200)
				return fail(400);
			y = new Say();
			y.sid = next();
			y.u = me;
			y.text = param("content");
			y.time = System.currentTimeMillis();
			says.add(y);
			break;
		case "viewCommontAll":
			y = say(path[3]);
			for (Comment o : page(y.cms, pathInt(4), 10))
				d.add(comment(o));
			List<Object> likes = new ArrayList<Object>();
			for (User o : y.likes)
				likes.add(m("supHeadUrl", url(o), "supId", o.id, "supIsContract", o.contract));
			return m("code", "200", "conTime", now("MM-dd HH:mm", y.time), "content", enc(y.text), "count", y.likes.size(), "nickNmae",
					y.u.name, "isContract", y.u.contract, "isSupport", y.likes.contains(me), "url", url(y.u), "id", y.u.id, "data", d,
					"supportLists", likes);
		case "deleteSayContent":
			y = say(path[3]);
			if (y == null || y.u != me)
				return fail(403);
			says.remove(y);
			break;
		case "supportSayContent":
			say(path[3]).likes.add(me);
			break;
		case "cancelSupportSayContent":
			say(path[3]).likes.remove(me);
			break;
		case "createCommont":
			y = say(path[3]);
			if (param("commont").isEmpty())
				return fail(400);
			Comment cm = new Comment();
			cm.id = next();
			cm.u = me;
			cm.text = param("commont");
			cm.reply = param("replyId").isEmpty() ? 0 : Integer.parseInt(param("replyId"));
			cm.time = System.currentTimeMillis();
			y.cms.add(cm);
			return m("code", 200, "data", comment(cm));
		case "deleteCommont":
			for (Say o : says)
				for (Comment k : o.cms)
					if (("" + k.id).equals(path[3]) && (k.u == me || o.u == me)) {
						o.cms.remove(k);
						return m("code", 200);
					}
			return fail(403);
		case "updateUserBlackList":
			u = byId(path[3]);
			if (u == null || u == me)
				return m("code", 201);
			if (path[4].equals("0"))
				me.black.add(u);
			else
				me.black.remove(u);
			break;
		case "viewUserBlackList":
			return list(new ArrayList<User>(me.black), pathInt(3), 20);
		case "updateUserBlackListIsDeletedByIds":
			for (String id : param("ids").split(","))
				me.black.remove(byId(id.trim()));
			break;
		case "updateNick":
			if (param("nickName").isEmpty())
				return m("code", 201);
			for (User o : users)
				if (o != me && o.name.equals(param("nickName")))
					return m("code", 203);
			me.name = param("nickName");
			break;
		case "viewSet":
			return set(me);
		case "labelSet":
			if (!param("label").isEmpty()) {
				List<String> want = Arrays.asList(param("label").split(","));
				me.labels.clear();
				for (String lb : LABELS)
					if (want.contains(lb) && me.labels.size() < 5)
						me.labels.add(lb);
			}
			Map<String, Object> tot = m(), sel = m();
			for (int i = 0; i < 9; i++) {
				tot.put("" + i, LABELS[i]);
				sel.put("" + i, me.labels.contains(LABELS[i]) ? LABELS[i] : "");
			}
			return m("code", 200, "labelTotal", tot, "labelSelect", sel);
		case "updateSign":
			me.sign = param("userSign");
			break;
		case "uploadHeadPic":
			if (file == null || file.length < 2)
				return fail(400);
			me.pic = "" + next();
			pics.put(me.pic, file);
			break;
		case "callTimeSet":
			if (form.containsKey("callTime") && param("callTime").contains("-")) {
				me.start = param("callTime").split("-")[0];
				me.end = param("callTime").split("-")[1];
			}
			if (form.containsKey("callTimeWeek")) {
				me.week.clear();
				for (String w : DAYS)
					if (Arrays.asList(param("callTimeWeek").split(",")).contains(w))
						me.week.add(w);
			}
			return m("code", 200, "startTime", me.start, "endTime", me.end, "week", me.week);
		case "resetPass":
			if (!me.pass.equals(form.get("passPast")))
				return fail(400);
			break;
		case "savePass":
			if (param("passNew").isEmpty())
				return fail(400);
			me.pass = form.get("passNew");
			break;
		case "updateAlipay":
			if (param("userAliAccount").isEmpty() || param("userAliName").isEmpty())
				return fail(400);
			me.ali = param("userAliAccount");
			me.aliName = param("userAliName");
			break;
		case "showCallMrakAndMsg":
			int pg = pathInt(3);
			return m("code", 200, "message", page(me.msgs, param("startCount").isEmpty() ? 1 : Integer.parseInt(param("startCount")), 10), "earn",
					money(me.earn), "money", money(me.money), "callTotal", me.total, "payRecord", pg < 1 ? d : page(me.pay, pg, 10),
					"acceptRecord", pg < 1 ? d : page(me.accept, pg, 10), "sendRecord", pg < 1 ? d : page(me.send, pg, 10), "moneyRecord",
					pg < 1 ? d : page(me.draw, pg, 10));
		case "createCallMrak":
			u = byId(path[3]);
			if (u == null || u == me || state(u) != 1 || state(me) == 2)
				return m("code", 201);
			c = new Call();
			c.id = next();
			c.room = next();
			c.from = me;
			c.to = u;
			c.start = System.currentTimeMillis();
			calls.add(c);
			return m("code", 200, "callId", c.id, "roomKey", c.room);
		case "runningCallMrak":
			c = call(path[3]);
			if (c == null || c.state > 1 || (c.to != me && c.from != me))
				return m("code", 201);
			if (c.state == 0) {
				c.state = 1;
				c.start = System.currentTimeMillis();
			}
			break;
		case "deleteCallMrak":
			u = byId(path[3]);
			for (Call o : calls)
				if (o.state < 2 && (o.from == me && o.to == u || o.to == me && o.from == u))
					close(o, o.state == 0 ? 0 : (int) ((System.currentTimeMillis() - o.start) / 1000));
			break;
		case "endCallMrak":
			c = call(path[3]);
			if (c == null || (c.to != me && c.from != me))
				return m("code", 201);
			if (c.state < 2)
				close(c, param("callInterval").isEmpty() ? (int) ((System.currentTimeMillis() - c.start) / 1000)
						: Integer.parseInt(param("callInterval")));
			break;
		case "queryCallMrak":
			c = call(path[3]);
			if (c == null || c.to.id != pathInt(4) || c.state != 0)
				return fail(404);
			break;
		case "offerPay":
			double v = Double.parseDouble(param("money"));
			if (v <= 0 || v > me.money + 1e-9 || me.ali.isEmpty())
				return fail(400);
			me.money -= v;
			me.draw.add(m("withDarwAccount", me.ali, "withDarwTime", now("yyyy-MM-dd HH:mm", System.currentTimeMillis()), "withDrawCount",
					money(v), "sign", me.draw.size() + 1));
			msg(me, "提现申请已提交：" + money(v) + "元");
			break;
		case "createOrder":
			v = Double.parseDouble(param("money"));
			if (v <= 0)
				return fail(400);
			String id = "" + next();
			orders.put(id, new Object[] { me, v, false });
			return m("code", 200, "orderId", id);
		case "saveOrder":
			Object[] o = orders.get(param("orderId"));
			if (o == null)
				return fail(400);
			if (!param("resultStatus").equals("9000"))
				return m("code", 201);
			if (o[2].equals(false)) {
				o[2] = true;
				u = (User) o[0];
				u.money += (Double) o[1];
				u.pay.add(m("payAccount", "支付宝", "payCount", money((Double) o[1]), "payTime", now("yyyy-MM-dd HH:mm", System.currentTimeMillis()),
						"sign", u.pay.size() + 1));
				msg(u, "充值成功：" + money((Double) o[1]) + "元");
			}
			break;
		case "getui/loadAccount":
			me.cid = param("cid");
			break;
		case "getui/deleAccount":
			me.cid = "";
			break;
		case "huaxin/queryClient":
			for (User h : users)
				if (h.hx.equals(path[2]))
					return m("code", 200, "id", h.id, "name", h.name, "author", h.author, "url", url(h));
			return fail(404);
		case "huaxin/loadAccount":
			u = byId(path[3]);
			if (u == null)
				return fail(404);
			return m("code", 200, "huanxinName", u.hx, "name", u.name, "url", url(u));
		default:
			return fail(404);
		}
		return m("code", 200);
	}
}

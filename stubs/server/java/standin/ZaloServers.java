/*
 * STAND-IN for the servers that the app talks to and that can't be had here: the Zalo OAuth server
 * (oauth.zaloapp.com), the Zalo friend and message API (graph.zaloapp.com), the tracking server
 * (centralized.zaloapp.com), the payment status server (payment.zaloapp.com) and the game's web
 * pages (static.publisher.example). One program on ports 80 and 443 of this machine; the hosts file
 * stubs/hosts points those names here and the build's self-signed certificate is trusted. It answers
 * from the accounts, friends and package lists it is given and keeps what it is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZaloServers implements HttpHandler {
	public static final String WEB_LOGIN_DONE = "https://oauth.zaloapp.com/v2/mobile/web-login-done";
	private static ZaloServers running;

	/** An account: Zing ID user, a web (Zalo) user, or a guest. */
	public static class Account {
		public long uid;
		public String name, user, password, zgId, certEmail, certPassword, govId;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Account> codes = new HashMap<String, Account>();
	public final Map<String, Account> tokens = new HashMap<String, Account>();
	public final List<JSONObject> friends = new ArrayList<JSONObject>();
	public final List<Map<String, String>> received = new ArrayList<Map<String, String>>();
	public final Map<String, int[]> paymentStatus = new HashMap<String, int[]>();
	public List<String> apps = new ArrayList<String>();
	public long appsExpireIn = 3600000;
	public boolean down;
	private long nextUid = 1000;

	/** Starts the stand-in once for this process; later calls give it back emptied. */
	public static synchronized ZaloServers start() throws Exception {
		if (running == null) {
			running = new ZaloServers();
			HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
			KeyStore keys = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.jks"));
			keys.load(in, "changeit".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", running);
				server.setExecutor(Executors.newFixedThreadPool(4));
				server.start();
			}
		}
		running.reset();
		return running;
	}

	public synchronized void reset() {
		accounts.clear();
		codes.clear();
		tokens.clear();
		friends.clear();
		received.clear();
		paymentStatus.clear();
		apps = new ArrayList<String>();
		down = false;
	}

	public synchronized Account addAccount(String user, String password, String name) {
		Account a = new Account();
		a.uid = nextUid++;
		a.user = user;
		a.password = password;
		a.name = name;
		accounts.put(user, a);
		return a;
	}

	public synchronized void addFriend(String userId, String name, boolean usingApp) throws Exception {
		friends.add(new JSONObject().put("userId", userId).put("displayName", name).put("avatar", "")
				.put("usingApp", usingApp));
	}

	/** Makes the status server answer status (1 paid, 2 failed) and amount for that transaction. */
	public synchronized void setPaymentStatus(String zacTranxID, int status, int amount) {
		paymentStatus.put(zacTranxID, new int[] { status, amount });
	}

	/** The requests received on that path, oldest first. */
	public synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : received)
			if (path.equals(r.get("path")))
				list.add(r);
		return list;
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			parse(body.toString("UTF-8"), params);
			String path = exchange.getRequestURI().getPath();
			params.put("path", path);
			Object answer;
			synchronized (this) {
				if (down) {
					reply(exchange, 503, "down", "text/plain");
					return;
				}
				received.add(params);
				answer = answer(path, params);
			}
			if (answer instanceof Integer)
				reply(exchange, (Integer) answer, "", "text/plain");
			else if (answer instanceof String && ((String) answer).startsWith("https://")) {
				exchange.getResponseHeaders().add("Location", (String) answer);
				reply(exchange, 302, "", "text/plain");
			} else if (answer instanceof String)
				reply(exchange, 200, (String) answer, "text/html; charset=utf-8");
			else
				reply(exchange, 200, answer.toString(), "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(exchange, 500, String.valueOf(e), "text/plain");
			} catch (Exception ignored) {
			}
		}
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void reply(HttpExchange exchange, int status, String text, String type) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error", code).put("errorMsg", message);
	}

	private JSONObject login(Account a, boolean guest) throws Exception {
		String code = "code-" + a.uid + "-" + codes.size();
		codes.put(code, a);
		JSONObject data = new JSONObject().put("code", code).put("uid", a.uid).put("display_name", a.name)
				.put("zprotect", a.govId == null ? 0 : 1);
		JSONObject answer = error(0, "").put("data", data);
		if (guest)
			answer.put("zgId", a.zgId).put("zcert", a.certEmail == null ? 0 : 1);
		return answer;
	}

	private Account guest(String zgId) {
		for (Account a : accounts.values())
			if (a.zgId != null && a.zgId.equals(zgId))
				return a;
		return null;
	}

	private Object answer(String path, Map<String, String> p) throws Exception {
		Account byCode = codes.get(p.containsKey("code") ? p.get("code") : String.valueOf(p.get("oauthCode")));
		Account byToken = tokens.get(p.get("access_token"));
		if (path.equals("/v2/mobile/zing") || path.equals("/v2/mobile/web-login") && p.containsKey("u")) {
			Account a = accounts.get(p.get("u"));
			boolean ok = a != null && a.password.equals(p.get("p"));
			if (path.equals("/v2/mobile/zing"))
				return ok ? login(a, false) : error(-1201, "Sai tên đăng nhập hoặc mật khẩu");
			if (!ok)
				return WEB_LOGIN_DONE + "?error=-1201";
			String code = login(a, false).getJSONObject("data").getString("code");
			return WEB_LOGIN_DONE + "?error=0&uid=" + a.uid + "&code=" + code + "&phone=&name="
					+ URLEncoder.encode(a.name, "UTF-8");
		}
		if (path.equals("/v2/mobile/web-login"))
			return "<html><body><form method=\"post\"><input name=\"u\"/><input name=\"p\" type=\"password\"/>"
					+ "<input type=\"submit\" value=\"Đăng nhập\"/></form></body></html>";
		if (path.equals("/v2/mobile/google") || path.equals("/v2/mobile/facebook")) {
			String key = path + ":" + p.get("access_token");
			Account a = accounts.containsKey(key) ? accounts.get(key) : addAccount(key, "", "Người chơi");
			return login(a, false);
		}
		if (path.equals("/v2/mobile/guest")) {
			Account a = guest(p.get("zgId"));
			if (a == null) {
				a = addAccount("guest:" + nextUid, "", "Khách");
				a.zgId = "zg-" + a.uid;
			}
			return login(a, true);
		}
		if (path.equals("/v2/mobile/req-cert-guest")) {
			Account a = guest(p.get("zgId"));
			if (a == null)
				return error(-1301, "Không tìm thấy tài khoản khách");
			a.certEmail = p.get("email");
			a.certPassword = p.get("passwd");
			return error(0, "Đã chứng nhận tài khoản khách");
		}
		if (path.equals("/v2/mobile/protect-account")) {
			if (byCode == null)
				return error(-1019, "Phiên đăng nhập không hợp lệ");
			byCode.govId = p.get("govId");
			return error(0, "Tài khoản đã được bảo vệ");
		}
		if (path.equals("/v2/mobile/recover-guest")) {
			for (Account a : accounts.values())
				if (p.get("email").equals(a.certEmail) && p.get("passwd").equals(a.certPassword))
					return login(a, true);
			return error(-1302, "Email hoặc mật khẩu không đúng");
		}
		if (path.equals("/v2/mobile/validate_oauth_code")) {
			if (byCode == null)
				return error(-1019, "Mã xác thực không hợp lệ");
			return error(0, "").put("zcert", byCode.certEmail == null ? 0 : 1).put("data",
					new JSONObject().put("uid", byCode.uid).put("zprotect", byCode.govId == null ? 0 : 1));
		}
		if (path.equals("/v2/zalo/oauth_logout")) {
			codes.remove(p.get("oauthCode"));
			return error(0, "");
		}
		if (path.equals("/v2/access_token")) {
			if (byCode == null)
				return error(-1019, "Mã xác thực không hợp lệ");
			String token = "token-" + byCode.uid + "-" + tokens.size();
			tokens.put(token, byCode);
			return error(0, "").put("access_token", token).put("expires_in", 3600);
		}
		if (path.matches("/v2/(me/friends|apprequests|me/message)") && byToken == null)
			return 401;
		if (path.equals("/v2/me/friends")) {
			int offset = Integer.parseInt(p.get("offset")), count = Integer.parseInt(p.get("count"));
			JSONArray page = new JSONArray();
			for (int i = offset; i < Math.min(friends.size(), offset + count); i++)
				page.put(friends.get(i));
			return new JSONObject().put("result", page);
		}
		if (path.equals("/v2/apprequests") || path.equals("/v2/me/message"))
			return error(0, "");
		if (path.equals("/apps/mobile/android"))
			return error(0, "").put("data", new JSONObject().put("apps", new JSONArray(apps)).put("expiredTime", appsExpireIn));
		if (path.equals("/id/mobile/android"))
			return error(0, "").put("data", new JSONObject().put("deviceId", "zd-" + (nextUid++)));
		if (path.equals("/sdk/mobile/android") || path.equals("/oauth/mobile/android"))
			return error(0, "");
		if (path.equals("/v2/mobile/status")) {
			int[] status = paymentStatus.get(p.get("zacTranxID"));
			JSONObject answer = new JSONObject().put("e", 0).put("status", status == null ? 0 : status[0]);
			return status == null ? answer : answer.put("amount", status[1]);
		}
		if (path.equals("/news.html"))
			return "<html><body><h1>Tin tức</h1><p>Chiến Binh Gió</p></body></html>";
		return 404;
	}
}

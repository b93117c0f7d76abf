/*
 * Stand-in for the platform's servers (not the real ones): login verify, game info, pay, stats
 * and push ad, on one local HTTP port. The SDK's hosts are reached through the JVM's proxy
 * setting, which start() points here; the stand-in answers by host and path from the request's
 * own values. Anything else (images, web pages) is 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PlatformServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, String> games = new HashMap<String, String>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final AtomicLong orders = new AtomicLong(System.currentTimeMillis());

	private PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the stand-in on a free local port and points the JVM's HTTP proxy at it. */
	public static PlatformServer start() throws IOException {
		PlatformServer platform = new PlatformServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(platform.server.getAddress().getPort()));
		return platform;
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers a game that the game-info address then knows. */
	public synchronized void addGame(String gameId, String gameName) {
		games.put(gameId, gameName);
	}

	/** The stats reports received so far, oldest first. */
	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<Map<String, String>>(reports);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		Map<String, String> query = parseQuery(uri.getRawQuery());
		String route = host + uri.getPath();
		int code = 200;
		String body;
		if (route.equals("websvr.gamesdk.example/appLoginGame.webGameLogin")) {
			body = verifyLogin(query);
		} else if (route.equals("dy.gamesdk.example/mobile/getGameInfo.do") && gameName(query.get("gameId")) != null) {
			body = "{\"gameId\":\"" + query.get("gameId") + "\",\"gameName\":\"" + gameName(query.get("gameId")) + "\"}";
		} else if (route.equals("pay.gamecenter.example/gamepaycenter/pay") && !hasValues(query, "gameid", "getUsername", "serverid", "unitPrice")) {
			code = 400;
			body = "missing values";
		} else if (route.equals("pay.gamecenter.example/gamepaycenter/pay")) {
			long order = orders.incrementAndGet();
			body = "{\"orderid\":\"" + order + "\",\"rurl\":\"http://pay.gamecenter.example:8090/gamepaycenter/page?orderid=" + order
					+ "&money=" + query.get("unitPrice") + "\"}";
		} else if (route.equals("stats.gamecenter.example/r/mobigame")) {
			synchronized (this) {
				reports.add(query);
			}
			body = "ok";
		} else if (route.equals("api.portal.example/mobile/getSDKImageLink.do")) {
			body = "{\"rtn\":0,\"data\":{\"pushAdLinkUrl\":\"http://mall.portal.example/scoremall/gamecenter/\","
					+ "\"pushAdImgUrl\":\"http://img.portal.example/pushad.png\"}}";
		} else {
			code = 404;
			body = "not found: " + route;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Code "0" with the user's game account, made from the user and game ids; "101" when a value is missing. */
	private static String verifyLogin(Map<String, String> query) {
		if (!hasValues(query, "sessionKey", "gameId", "userId", "userName", "appKey")) {
			return "{\"code\":\"101\"}";
		}
		String customerId = query.get("gameId") + "_" + query.get("userId");
		return "{\"code\":\"0\",\"customerId\":\"" + customerId + "\",\"customerKey\":\"" + sha1(customerId + ":" + query.get("appKey"))
				+ "\",\"wdjUid\":\"wdj" + query.get("userId") + "\"}";
	}

	private synchronized String gameName(String gameId) {
		return games.get(gameId);
	}

	private static boolean hasValues(Map<String, String> query, String... names) {
		for (String name : names) {
			String value = query.get(name);
			if (value == null || value.isEmpty() || value.equals("-1") || value.equals("0")) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return query;
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

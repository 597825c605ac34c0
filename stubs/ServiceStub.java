// Stand-in for the cache and message services, which cannot be had here: one in-memory
// HTTP server that answers the paths CacheClient and MessageClient call.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceStub {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
	}

	// each user is "name:passwd"; port 0 takes any free port
	public static HttpServer start(int port, String... users) throws IOException {
		Map<String, String> mapAccount = pairs(users, ":");
		Map<String, String> mapCache = new HashMap<String, String>();
		// each message is {sender, text}, oldest first
		Map<String, List<String[]>> mapInbox = new HashMap<String, List<String[]>>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			// the query and the bodies are URL-encoded forms
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String strUser = q.get("username");
			String strPath = ex.getRequestURI().getPath();
			Map<String, String> b = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			StringBuilder answer = new StringBuilder();
			int code = 200;
			if (!mapAccount.containsKey(strUser) || !mapAccount.get(strUser).equals(q.get("passwd"))) {
				code = 401;
			} else if (strPath.equals("/SetData")) {
				mapCache.put(q.get("id"), b.get("data"));
			} else if (strPath.equals("/GetData")) {
				answer.append(mapCache.getOrDefault(q.get("id"), ""));
			} else if (strPath.equals("/RemoveData")) {
				code = mapCache.remove(q.get("id")) != null ? 200 : 404;
			} else if (strPath.equals("/send")) {
				String strTo = b.get("to");
				if (mapAccount.containsKey(strTo)) {
					mapInbox.computeIfAbsent(strTo, k -> new ArrayList<String[]>()).add(new String[] {strUser, b.get("message")});
				} else {
					code = 404;
				}
			} else if (strPath.equals("/receive") || strPath.equals("/receiveAll")) {
				// /receive answers one sender's messages, /receiveAll all of them as "sender:message"
				String strFrom = strPath.equals("/receive") ? b.get("from") : null;
				Iterator<String[]> it = mapInbox.getOrDefault(strUser, new ArrayList<String[]>()).iterator();
				while (it.hasNext()) {
					String[] msg = it.next();
					if (strFrom == null || strFrom.equals(msg[0])) {
						answer.append(strFrom == null ? msg[0] + ":" : "").append(msg[1]).append("\n");
						it.remove();
					}
				}
			} else {
				code = 404;
			}
			byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		return server;
	}

	private static Map<String, String> form(String strForm) {
		Map<String, String> map = pairs(strForm == null || strForm.isEmpty() ? new String[0] : strForm.split("&"), "=");
		map.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
		return map;
	}

	private static Map<String, String> pairs(String[] items, String strSep) {
		Map<String, String> map = new HashMap<String, String>();
		for (String item : items) {
			int at = item.indexOf(strSep);
			map.put(item.substring(0, at), item.substring(at + strSep.length()));
		}
		return map;
	}
}

/*
 * Stub: a small working replacement for the farm-stay REST service under
 * http://www.farmstay.example/api/ricerca/, which can't be had here. Own code, written from the
 * app's ManagerData. It serves get_full_text/ and get_offerte/ from farms.json beside it, and the
 * image URLs from img/. Reach it as an HTTP proxy: point http.proxyHost and http.proxyPort at it.
 * It reads the request line itself, so absolute-form targets and raw UTF-8 query values work.
 * Run by itself: mvn -q test-compile exec:java -Dexec.mainClass=farmstay.ApiServer
 *   -Dexec.classpathScope=test [-Dexec.args=PORT]
 */
package farmstay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	private static final String API = "/api/ricerca/";
	/** Keys of farms.json that describe a farm for the filters and are not part of a post. */
	private static final String[] ATTRIBUTES = { "servizi", "cani_ammessi", "alloggi", "offerte", "in_evidenza" };

	private final ServerSocket socket;
	private final JSONArray farms;

	public ApiServer(int port) throws IOException, JSONException {
		farms = new JSONArray(new String(read(ApiServer.class.getResourceAsStream("farms.json")), StandardCharsets.UTF_8));
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "farmstay-api");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Starts a server on a free port and points this JVM's HTTP proxy settings at it. */
	public static ApiServer startAsProxy() throws IOException, JSONException {
		ApiServer server = new ApiServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Farm-stay API replacement on 127.0.0.1:" + server.getPort()
				+ "; use it as the HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
		Thread.currentThread().join();
	}

	private void serve(Socket client) {
		try (Socket c = client; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
			String[] requestLine = readLine(in).split(" ");
			while (!readLine(in).isEmpty()) {
				// headers are not needed
			}
			String target = requestLine.length > 1 ? requestLine[1] : "/";
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', "http://".length());
				target = slash < 0 ? "/" : target.substring(slash);
			}
			int question = target.indexOf('?');
			String path = question < 0 ? target : target.substring(0, question);
			Map<String, String> query = parseQuery(question < 0 ? "" : target.substring(question + 1));
			boolean offerte = path.equals(API + "get_offerte/");
			if (requestLine[0].equals("GET") && (offerte || path.equals(API + "get_full_text/"))) {
				String answer;
				try {
					answer = search(query, offerte);
				} catch (NumberFormatException e) {
					answer = new JSONObject().put("status", "error").put("error", "not a number: " + e.getMessage()).toString();
				}
				respond(out, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
			} else if (requestLine[0].equals("GET") && path.matches("/img/[a-z]+\\.png")
					&& ApiServer.class.getResource(path.substring(1)) != null) {
				respond(out, 200, "image/png", read(ApiServer.class.getResourceAsStream(path.substring(1))));
			} else {
				respond(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException | IllegalArgumentException e) {
			// the client sees the connection close
		}
	}

	/** The answer for one query: the matching farms, paged. */
	String search(Map<String, String> query, boolean offerte) throws JSONException {
		List<JSONObject> matches = new ArrayList<>();
		for (int i = 0; i < farms.length(); i++) {
			if (matches(farms.getJSONObject(i), query, offerte))
				matches.add(farms.getJSONObject(i));
		}
		int perPage = query.containsKey("posts_per_page") ? Integer.parseInt(query.get("posts_per_page")) : 10;
		if (perPage < 0)
			perPage = Math.max(1, matches.size());
		int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
		int pages = (matches.size() + perPage - 1) / perPage;
		JSONArray posts = new JSONArray();
		for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(matches.size(), page * perPage); i++) {
			JSONObject post = new JSONObject(matches.get(i).toString());
			for (String attribute : ATTRIBUTES)
				post.remove(attribute);
			posts.put(post);
		}
		return new JSONObject().put("status", "ok").put("count", posts.length()).put("count_total", matches.size())
				.put("pages", pages).put("posts", posts).toString();
	}

	private static boolean matches(JSONObject farm, Map<String, String> query, boolean offerte) throws JSONException {
		String[] words = query.getOrDefault("term", "").trim().split("\\s+");
		if (offerte) {
			boolean anyOffer = false;
			for (String word : words)
				anyOffer |= contains(farm.getJSONArray("offerte"), word);
			if (!anyOffer)
				return false;
		} else {
			String text = plain(farm.getString("nome") + " " + farm.getString("descrizione") + " " + farm.getString("citta") + " "
					+ farm.getString("indirizzo"));
			for (String word : words) {
				if (!text.contains(plain(word)))
					return false;
			}
		}
		if (query.containsKey("post_id") && farm.getInt("post_id") != Integer.parseInt(query.get("post_id")))
			return false;
		if (query.containsKey("in_evidenza") && !farm.getBoolean("in_evidenza"))
			return false;
		if ("0".equals(query.get("cani_non_ammessi")) && !farm.getBoolean("cani_ammessi"))
			return false;
		for (String alloggio : new String[] { "stanza", "appartamento", "casa" }) {
			if ("1".equals(query.get(alloggio)) && !contains(farm.getJSONArray("alloggi"), alloggio))
				return false;
		}
		if (!containsAll(farm.get("servizi"), query.get("servizi[]")) || !containsAll(farm.get("lingue"), query.get("lingue[]")))
			return false;
		if (query.containsKey("radius")) {
			double distance = distanceKm(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")),
					farm.getDouble("lat"), farm.getDouble("lng"));
			if (distance > Double.parseDouble(query.get("radius")))
				return false;
		}
		return true;
	}

	/** Each comma-separated value must be in the farm's list; a farm without a list has none. */
	private static boolean containsAll(Object list, String values) throws JSONException {
		if (values == null)
			return true;
		for (String value : values.split(",")) {
			if (!(list instanceof JSONArray) || !contains((JSONArray) list, value))
				return false;
		}
		return true;
	}

	private static boolean contains(JSONArray list, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (plain(list.getString(i)).equals(plain(value)))
				return true;
		}
		return false;
	}

	/** Lower case without accents, so "Qualità" and "qualita" are the same. */
	private static String plain(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	/** Great-circle distance by the haversine formula. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "a=1&b&term=x+y" gives {a=1, b=, term=x y}; values are URL-decoded. */
	private static Map<String, String> parseQuery(String query) {
		Map<String, String> result = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int equals = pair.indexOf('=');
			String key = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return result;
	}

	/** One line of the request, its bytes decoded as UTF-8. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r')
				line.write(b);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}
}

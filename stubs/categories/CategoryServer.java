/*
 * Stand-in for the app category web service that AppCategoryQuery asks: a small working server that
 * answers a POST of the form field appids (package names joined by commas) with the category of each
 * package found in its catalog file, as {"errorcode":0,"apps":[{"id":...,"cid":...,"category":...}]}.
 * A request without appids gets errorcode 1.
 *
 * Run: java stubs/categories/CategoryServer.java [port [catalog]] (port 80 and
 * stubs/categories/catalog.csv by default).
 */
package categories;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CategoryServer {
	public static final String CATALOG = "stubs/categories/catalog.csv";

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : CATALOG);
		System.out.println("category server running");
	}

	/** Starts the server on the loopback address; it runs until the process ends. */
	public static HttpServer start(int port, String catalogFile) throws IOException {
		final Map<String, String[]> catalog = new HashMap<String, String[]>();
		for (String line : Files.readAllLines(Paths.get(catalogFile), StandardCharsets.UTF_8)) {
			String[] fields = line.split(",", 3);
			if (!line.startsWith("#") && fields.length == 3) {
				catalog.put(fields[0].trim(), new String[] {fields[1].trim(), fields[2].trim()});
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/webapi/getcategories", exchange -> answer(exchange, catalog));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Map<String, String[]> catalog) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String appids = null;
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2 && field[0].equals("appids")) {
				appids = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
			}
		}
		StringBuilder apps = new StringBuilder();
		if (appids != null) {
			for (String id : appids.split(",")) {
				String[] entry = catalog.get(id.trim());
				if (entry != null) {
					apps.append(apps.length() == 0 ? "" : ",").append("{\"id\":").append(quote(id.trim()))
							.append(",\"cid\":").append(quote(entry[0])).append(",\"category\":").append(quote(entry[1])).append("}");
				}
			}
		}
		byte[] reply = ("{\"errorcode\":" + (appids == null ? 1 : 0) + ",\"apps\":[" + apps + "]}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}

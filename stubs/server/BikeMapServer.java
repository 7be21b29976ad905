// Stand-in for the bike-map server (Constants.URL_*), which can't be had: a small HTTP server on the JDK alone.
// It reads stations and app versions from a data file at its start and answers the app's four actions at
// http://<this machine>:8080/map/, each as MsgThread reads it: a JSON string that holds a JSON array.
// Run: java stubs/server/BikeMapServer.java [data file]   (default: stubs/server/bikemap-data.txt)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BikeMapServer {
	// site: id, name, address, lon, lat, flag, version_id; version: app_version_id, change_list, app_url, created_date
	static final List<String[]> sites = new ArrayList<String[]>();
	static final List<String[]> versions = new ArrayList<String[]>();
	public static final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/server/bikemap-data.txt");
	}

	// data file: a line "site<TAB>id<TAB>name<TAB>address<TAB>lon<TAB>lat<TAB>flag<TAB>version_id"
	// or "version<TAB>app_version_id<TAB>change_list<TAB>app_url<TAB>created_date"; other lines are skipped
	public static HttpServer start(String dataFile) throws IOException {
		sites.clear();
		versions.clear();
		messages.clear();
		for (String line : Files.readAllLines(Path.of(dataFile))) {
			String[] f = line.split("\t");
			if (f[0].equals("site")) {
				sites.add(f);
			} else if (f[0].equals("version")) {
				versions.add(f);
			}
		}
		versions.sort(Comparator.comparingLong(v -> Long.parseLong(v[1])));
		HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
		server.createContext("/map/", BikeMapServer::answer);
		server.start();
		System.out.println("BikeMapServer: " + sites.size() + " stations, " + versions.size()
				+ " app versions, listening on :8080/map/");
		return server;
	}

	static synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String action = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
		List<String> rows = new ArrayList<String>();
		if (action.equals("queryBikeSiteAction.action")) {
			for (String[] s : sites) {
				if (Long.parseLong(s[1]) > Long.parseLong(p.getOrDefault("sStartBikeSiteID", "0"))) {
					rows.add(site(s, ""));
				}
			}
		} else if (action.equals("queryBikeSiteUpdateAction.action")) {
			for (String[] s : sites) {
				if (Long.parseLong(s[7]) > Long.parseLong(p.getOrDefault("sStartVersionID", "0"))) {
					rows.add(site(s, ",\"version_id\":" + s[7]));
				}
			}
		} else if (action.equals("queryAppVersionAction.action")) {
			for (String[] v : versions) {
				if (Long.parseLong(v[1]) > Long.parseLong(p.getOrDefault("sVersion", "0"))) {
					rows.add("{\"app_version_id\":" + v[1] + ",\"change_list\":\"" + v[2] + "\",\"app_url\":\"" + v[3]
							+ "\",\"created_date\":\"" + v[4] + "\"}");
				}
			}
		} else if (action.equals("addGuestMsgAction.action")) {
			messages.add(p);
			System.out.println("BikeMapServer: guest message " + p);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String array = "[" + String.join(",", rows) + "]";
		byte[] body = ("\"" + array.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static String site(String[] s, String more) {
		return "{\"id\":" + s[1] + ",\"name\":\"" + s[2] + "\",\"address\":\"" + s[3] + "\",\"lon\":" + s[4]
				+ ",\"lat\":" + s[5] + ",\"flag\":" + s[6] + more + "}";
	}

	// the query string and the form body, both UTF-8
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return p;
	}
}

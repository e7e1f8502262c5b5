/*
 * Stand-in for the vendor's servers (install/sign-in, token, catalog and save), which are not
 * reachable here. One HTTP server on 127.0.0.1 and a free port; SignInStandIn and
 * CatalogStandIn answer its paths. point() sets the app's install URLs to it; the install
 * response hands the app this server as its codURL.
 */
package standin;

import com.google.gson.Gson;
import com.seldenix.vinscanner.data.VinScannerUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VendorServer {

	static final Gson GSON = new Gson();

	private final HttpServer server;
	public final SignInStandIn signIn;
	public final CatalogStandIn catalog;

	private VendorServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		signIn = new SignInStandIn(this);
		catalog = new CatalogStandIn(this);
		server.createContext("/aesInstall/mobile", signIn::install);
		server.createContext("/codv1/token", signIn::token);
		server.createContext("/codv1/navigation", catalog::navigation);
		server.createContext("/codv1/save/codgrpvehicle", catalog::save);
		server.start();
	}

	/** Starts the stand-in and points the app's install URLs at it. */
	public static VendorServer start() throws IOException {
		VendorServer vendor = new VendorServer();
		String install = vendor.baseUrl() + "aesInstall/mobile";
		VinScannerUtils.PROD_AES_INSTALL_URL = install;
		VinScannerUtils.TEST_AES_INSTALL_URL = install;
		VinScannerUtils.BETA_AES_INSTALL_URL = install;
		return vendor;
	}

	public void stop() {
		server.stop(0);
	}

	String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Name/value pairs of a query string or form body. */
	static Map<String, String> parseForm(String text) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (text == null) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		return parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Sends the object as JSON with the given status, and the forceUpd header when one is set. */
	void send(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		if (signIn.forceUpdate != null) {
			exchange.getResponseHeaders().set("forceUpd", signIn.forceUpdate);
		}
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** 420 with the message body the app reads as a RestError. */
	void sendTokenError(HttpExchange exchange, String message) throws IOException {
		Map<String, String> error = new LinkedHashMap<String, String>();
		error.put("message", message);
		send(exchange, 420, error);
	}

	/** Rows of a tab-separated table in this folder: the first line after comments names the columns. */
	static List<Map<String, String>> readTable(String name) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (InputStream in = VendorServer.class.getResourceAsStream(name);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String[] header = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#") || line.isEmpty()) {
					continue;
				}
				String[] cells = line.split("\t");
				if (header == null) {
					header = cells;
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i], cells[i]);
				}
				rows.add(row);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + name, e);
		}
		return rows;
	}
}

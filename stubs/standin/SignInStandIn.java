/*
 * Stand-in for the vendor's install/sign-in and token services (a plain stand-in, not the real
 * service): a small accounts table (accounts.tsv), version bounds a test may set, and tokens
 * issued only for a correct partner credential.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignInStandIn {

	private final VendorServer vendor;
	private final List<Map<String, String>> accounts = VendorServer.readTable("accounts.tsv");
	/** Issued user token -> the account it was issued to. */
	final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<String, Map<String, String>>();
	private final SecureRandom random = new SecureRandom();

	public volatile String currentVersion = "1.1.1";
	public volatile String minimumVersion = "1.0.0";
	/** When set, every answer carries this forceUpd header (the token and catalog answers are read for it). */
	public volatile String forceUpdate;
	/** Install requests answered, for tests of the daily refresh. */
	public volatile int installCount;

	SignInStandIn(VendorServer vendor) {
		this.vendor = vendor;
	}

	/** GET ?passcode=PIN or ?userToken=token, with device and version. */
	void install(HttpExchange exchange) throws IOException {
		Map<String, String> query = VendorServer.parseForm(exchange.getRequestURI().getRawQuery());
		Map<String, String> account = null;
		if (query.containsKey("passcode")) {
			account = find("pin", query.get("passcode"));
		} else if (query.containsKey("userToken")) {
			account = tokens.get(query.get("userToken"));
		}
		if (account == null) {
			vendor.send(exchange, 401, new LinkedHashMap<String, String>());
			return;
		}
		installCount++;
		Map<String, Object> credentials = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "partnerId", "sellerId", "buyerId", "node", "licenseType" }) {
			credentials.put(key, account.get(key));
		}
		Map<String, Object> business = new LinkedHashMap<String, Object>();
		business.put("countryId", account.get("countryId"));
		business.put("state", account.get("state"));
		List<Map<String, String>> targets = new ArrayList<Map<String, String>>();
		targets.add(property("codURL", vendor.baseUrl() + "codv1"));
		targets.add(property("droidCell.current", currentVersion));
		targets.add(property("droidCell.minimum", minimumVersion));
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("credentials", credentials);
		response.put("businessInformation", business);
		response.put("targetConfigurations", targets);
		vendor.send(exchange, 200, response);
	}

	/**
	 * GET ?partnerId&buyerId&sellerId&requestedTimestamp&partnerCredential. The credential must be
	 * Base64(SHA-256(node + ":" + requestedTimestamp)) for the partner's node.
	 */
	void token(HttpExchange exchange) throws IOException {
		Map<String, String> query = VendorServer.parseForm(exchange.getRequestURI().getRawQuery());
		Map<String, String> account = find("partnerId", query.get("partnerId"));
		if (account == null || !credential(account.get("node"), query.get("requestedTimestamp"))
				.equals(query.get("partnerCredential"))) {
			vendor.sendTokenError(exchange, "Invalid partner credential");
			return;
		}
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		String token = Base64.getEncoder().encodeToString(bytes);
		tokens.put(token, account);
		Map<String, String> area = new LinkedHashMap<String, String>();
		area.put("userToken", token);
		area.put("version", "1.29");
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("applicationArea", area);
		vendor.send(exchange, 200, response);
	}

	static String credential(String node, String timestamp) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((node + ":" + timestamp).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private Map<String, String> find(String column, String value) {
		for (Map<String, String> account : accounts) {
			if (account.get(column).equals(value)) {
				return account;
			}
		}
		return null;
	}

	private static Map<String, String> property(String name, String value) {
		Map<String, String> property = new LinkedHashMap<String, String>();
		property.put("propertyName", name);
		property.put("propertyValue", value);
		return property;
	}
}

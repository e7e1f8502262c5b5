/*
 * Stand-in for the vendor's catalog and save services: a small working replacement with its own
 * data (makers.tsv, vehicles.tsv, plates.tsv). It decodes a VIN from its characters, lists a
 * VIN's details, looks plates up and keeps what the app sends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalogStandIn {

	/** VIN characters and, at the same place, the number each stands for in the check sum. */
	private static final String VIN_CHARACTERS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";
	private static final String VIN_VALUES = "012345678912345678123457923456789";
	private static final int[] WEIGHTS = { 8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2 };
	/** Model year codes (VIN position 10) of one 30-year cycle, starting at 1980 / 2010. */
	private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";

	private final VendorServer vendor;
	private final List<Map<String, String>> makers = VendorServer.readTable("makers.tsv");
	private final List<Map<String, String>> vehicles = VendorServer.readTable("vehicles.tsv");
	private final List<Map<String, String>> plates = VendorServer.readTable("plates.tsv");
	/** The saveHistorySelection JSON of every vehicle saved, in order. */
	public final List<JsonObject> saved = new CopyOnWriteArrayList<JsonObject>();

	CatalogStandIn(VendorServer vendor) {
		this.vendor = vendor;
	}

	/** POST form: userToken, version, catalogId, catalogIndexId, requestedIndexLevel, indexSelectionItems. */
	void navigation(HttpExchange exchange) throws IOException {
		Map<String, String> form = VendorServer.readForm(exchange);
		if (!vendor.signIn.tokens.containsKey(form.get("userToken"))) {
			vendor.sendTokenError(exchange, "Invalid token - date");
			return;
		}
		Map<String, String> inputs = new LinkedHashMap<String, String>();
		JsonObject selection = JsonParser.parseString(form.get("indexSelectionItems")).getAsJsonObject();
		for (JsonElement index : selection.getAsJsonArray("indexSelection")) {
			for (JsonElement input : index.getAsJsonObject().getAsJsonArray("indexInputItem")) {
				JsonObject item = input.getAsJsonObject();
				inputs.put(item.get("indexTermNodeTypeName").getAsString(),
						item.get("indexTermNodeValue").getAsString());
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		String catalogIndexId = form.get("catalogIndexId");
		if ("5".equals(catalogIndexId) && inputs.containsKey("VIN")) {
			Map<String, String> vehicle = decode(inputs.get("VIN"));
			if (vehicle != null) {
				addYmme(items, vehicle);
			}
		} else if ("9".equals(catalogIndexId) && inputs.containsKey("VININF")) {
			String vin = inputs.get("VININF").toUpperCase();
			Map<String, String> vehicle = decode(vin);
			if (vehicle != null) {
				items.add(item("VIN", vin));
				items.add(item("VIN_PATTERN", vin.substring(0, 8) + "*" + vin.substring(9, 11) + "******"));
				for (Map.Entry<String, String> detail : vehicle.entrySet()) {
					if (detail.getKey().equals(detail.getKey().toUpperCase())) {
						items.add(item(detail.getKey(), detail.getValue()));
					}
				}
			}
		} else if ("11".equals(catalogIndexId) && "2".equals(form.get("requestedIndexLevel"))) {
			String state = inputs.get("STATE");
			String plate = inputs.get("PLATENUMBER");
			String vin = null;
			for (Map<String, String> row : plates) {
				if (row.get("state").equalsIgnoreCase(state) && row.get("plate").equalsIgnoreCase(plate)) {
					vin = row.get("vin");
				}
			}
			Map<String, String> vehicle = vin == null ? null : decode(vin);
			if (vehicle == null) {
				items.add(item("MESSAGE", "No vehicle found for plate " + plate + " in " + state));
			} else {
				items.add(item("VIN", vin));
				addYmme(items, vehicle);
			}
		}
		vendor.send(exchange, 200, navigationResponse(catalogIndexId, items));
	}

	/** POST form: userToken, version, catalogId, saveHistorySelection. */
	void save(HttpExchange exchange) throws IOException {
		Map<String, String> form = VendorServer.readForm(exchange);
		if (!vendor.signIn.tokens.containsKey(form.get("userToken"))) {
			vendor.sendTokenError(exchange, "Invalid token - date");
			return;
		}
		JsonObject selection = JsonParser.parseString(form.get("saveHistorySelection")).getAsJsonObject();
		JsonElement vin = selection.getAsJsonObject("navigationItem").getAsJsonObject("vehicleHistory").get("vin");
		boolean hasVin = vin != null && !vin.isJsonNull() && vin.getAsString().length() > 0;
		if (hasVin) {
			saved.add(selection);
		}
		// The save status, then the VIN the group was saved under.
		List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
		values.add(value("save", hasVin ? "saved" : "failed: no VIN"));
		if (hasVin) {
			values.add(value("vin", vin.getAsString()));
		}
		Map<String, Object> category = new LinkedHashMap<String, Object>();
		category.put("cgsId", selection.get("saveGroupId").getAsInt());
		category.put("cgsName", selection.get("saveGroupName").getAsString());
		category.put("values", Collections.singletonMap("value", values));
		Map<String, Object> partHistory = Collections.singletonMap("catGroups",
				Collections.singletonMap("catGroup", Collections.singletonList(Collections.singletonMap("category", category))));
		Map<String, Object> navigationItem = Collections.singletonMap("partHistories",
				Collections.singletonMap("partHistory", Collections.singletonList(partHistory)));
		vendor.send(exchange, 200, Collections.singletonMap("navigationItems",
				Collections.singletonMap("navigationItem", Collections.singletonList(navigationItem))));
	}

	/**
	 * The vehicle a VIN describes: make from positions 1-3, model, engine and details from
	 * positions 1-8, model year from position 10. Null for a VIN of the wrong form, a wrong check
	 * digit (position 9) or an unknown maker or vehicle.
	 */
	Map<String, String> decode(String vin) {
		String upper = vin.trim().toUpperCase();
		if (upper.length() != 17 || checkDigit(upper) != upper.charAt(8)) {
			return null;
		}
		int yearIndex = YEAR_CODES.indexOf(upper.charAt(9));
		Map<String, String> maker = find(makers, "wmi", upper.substring(0, 3));
		Map<String, String> row = find(vehicles, "key", upper.substring(0, 8));
		if (yearIndex < 0 || maker == null || row == null) {
			return null;
		}
		// A letter in position 7 marks the 2010 cycle, a digit the 1980 one.
		int year = (Character.isLetter(upper.charAt(6)) ? 2010 : 1980) + yearIndex;
		Map<String, String> vehicle = new LinkedHashMap<String, String>();
		vehicle.put("year", String.valueOf(year));
		vehicle.put("make", maker.get("make"));
		vehicle.put("makeCode", maker.get("makeCode"));
		vehicle.putAll(row);
		vehicle.put("YEAR", String.valueOf(year));
		vehicle.put("MAKE", maker.get("make"));
		vehicle.put("SERIES_MODEL", row.get("model"));
		vehicle.put("ENGINE_VIN_CODE", String.valueOf(upper.charAt(7)));
		return vehicle;
	}

	/** The check digit a VIN must carry in position 9, or '?' when a character is not allowed. */
	static char checkDigit(String vin) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			int at = VIN_CHARACTERS.indexOf(vin.charAt(i));
			if (at < 0) {
				return '?';
			}
			sum += (VIN_VALUES.charAt(at) - '0') * WEIGHTS[i];
		}
		int check = sum % 11;
		return check == 10 ? 'X' : (char) ('0' + check);
	}

	private static void addYmme(List<Map<String, Object>> items, Map<String, String> vehicle) {
		items.add(item(vehicle.get("year"), vehicle.get("year")));
		items.add(item(vehicle.get("makeCode"), vehicle.get("make")));
		items.add(item(vehicle.get("modelCode"), vehicle.get("model")));
		// A vehicle with no engine on record gets no engine item.
		if (!vehicle.get("engine").isEmpty()) {
			items.add(item(vehicle.get("engineCode"), vehicle.get("engine")));
		}
	}

	private static Map<String, Object> value(String name, String value) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("name", name);
		entry.put("value", value);
		return entry;
	}

	private static Map<String, Object> item(String serverItemId, String value) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("serverItemId", serverItemId);
		item.put("itemValue", value);
		item.put("value", value);
		return item;
	}

	private static Map<String, Object> navigationResponse(String catalogIndexId, List<Map<String, Object>> items) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).put("navigationId", i + 1);
		}
		Map<String, Object> selection = new LinkedHashMap<String, Object>();
		selection.put("indexId", catalogIndexId);
		selection.put("navigationItems", Collections.singletonMap("navigationItem", items));
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("catalogId", 11);
		response.put("catalogIndexId", Integer.parseInt(catalogIndexId));
		response.put("indexSelections", Collections.singletonMap("indexSelection", Collections.singletonList(selection)));
		return response;
	}

	private static Map<String, String> find(List<Map<String, String>> table, String column, String value) {
		for (Map<String, String> row : table) {
			if (row.get(column).equals(value)) {
				return row;
			}
		}
		return null;
	}
}

/*
 * Searches the catalog by VIN. getIndexSelectionItem wraps one input, built from the VIN and the
 * given name, in an IndexSelectionItems object and writes it as URL-encoded JSON.
 * getNavigationResponse posts it with the token, version, and the caller's catalog and index ids,
 * asking for level 0, and keeps the reply in Globals.VINResponse. Globals.token and
 * Globals.tokenResponse must be set first, as TokenRequest.getToken does.
 */
package com.seldenix.vinscanner.navigations;

import android.content.Context;

import com.seldenix.vinscanner.data.IndexInputItem;
import com.seldenix.vinscanner.data.IndexSelection;
import com.seldenix.vinscanner.data.IndexSelectionItems;
import com.seldenix.vinscanner.data.NavigationResponse;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.HttpRequest;
import com.seldenix.vinscanner.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class VINSearch {
	
	public static NavigationResponse getNavigationResponse (String catId, String VINNumber, String name, int catIndexId, Context ctx) throws Exception{

		// The full VIN is written to the debug log.
		Utils.logD("VIN Search: "+VINNumber);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken", Globals.token));
		pairs.add(new BasicNameValuePair("version", Globals.tokenResponse.getApplicationArea().getVersion()));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		// Catalog and index come from the caller, while the state and plate lookups fix index 11.
		pairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(catIndexId)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(0)));
		pairs.add(new BasicNameValuePair("indexSelectionItems", getIndexSelectionItem(VINNumber,name)));
		Globals.VINResponse = (NavigationResponse) HttpRequest.makeHttpPost(Globals.codUrl +Constants.Navigation, pairs, NavigationResponse.class, ctx);
        return Globals.VINResponse;
	}
	private static String getIndexSelectionItem(String VINNumber,String name) {
		// The VIN fills the constructor's first two arguments and name the third.
		IndexInputItem inputVIN = new IndexInputItem(VINNumber, VINNumber,name);
		inputVIN.setIndexId(0);
		IndexSelection idxSelection = new IndexSelection();
		// Both the input and the selection use index id 0, and no level-selection list is set
		// here.
		idxSelection.setIndexId(0);
		List<IndexInputItem> idxIPItem = new ArrayList<IndexInputItem>();
		idxIPItem.add(inputVIN);
		idxSelection.setIndexInputItem(idxIPItem);
		// IndexSelectionItems, not RestQuery, wraps the selection list in this request.
		IndexSelectionItems query = new IndexSelectionItems();
		List<IndexSelection> indexSelection = new ArrayList<IndexSelection>();
		indexSelection.add(idxSelection);
		query.setIndexSelection(indexSelection);
		ObjectMapper objectMapper = new ObjectMapper();
		String output = null;
		try {
			output = objectMapper.writeValueAsString(query);
		} catch (JsonGenerationException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		} catch (JsonMappingException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		}
		return URLEncoder.encode(output);
	}
}

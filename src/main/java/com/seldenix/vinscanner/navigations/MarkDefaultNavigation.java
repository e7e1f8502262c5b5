/*
 * Asks the navigation service for index level 1 of catalog index 11, with a chosen state as the
 * only input. getIndexSelectionItem turns the state into URL-encoded JSON. getNavigationResponse
 * posts it with the token and version pairs, then stores the parsed reply in
 * Globals.defStateResponse and returns it. Globals.token and Globals.tokenResponse are read
 * directly, so TokenRequest.getToken must have filled them first.
 */
package com.seldenix.vinscanner.navigations;

import android.content.Context;

import com.seldenix.vinscanner.data.IndexInputItem;
import com.seldenix.vinscanner.data.IndexLevelSelection;
import com.seldenix.vinscanner.data.IndexSelection;
import com.seldenix.vinscanner.data.NavigationItem;
import com.seldenix.vinscanner.data.NavigationResponse;
import com.seldenix.vinscanner.data.RestQuery;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.HttpRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MarkDefaultNavigation {
	public static NavigationResponse getNavigationResponse(Context ctx,NavigationItem state) throws Exception  {
	
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken", Globals.token));
		// The version comes from the token reply, not from Constants.VERSION.
		pairs.add(new BasicNameValuePair("version", Globals.tokenResponse.getApplicationArea().getVersion()));
		pairs.add(new BasicNameValuePair("catalogId", Globals.CATALOG_PARTS));
		pairs.add(new BasicNameValuePair("catalogIndexId", "11"));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(1)));
		pairs.add(new BasicNameValuePair("indexSelectionItems", getIndexSelectionItem(state)));

		// The endpoint is a fixed base address joined with Constants.Navigation.
		Globals.defStateResponse = (NavigationResponse) HttpRequest.makeHttpPost(
				"https://test.catalog-service.example/aeswsrest1.29/codv1/"+Constants.Navigation, pairs, NavigationResponse.class, ctx);
        return Globals.defStateResponse;
	}
	/**
	 * Builds one IndexSelection with index id 1, holding a single level-0 input of type STATE
	 * whose value and server item id are copied from the given item, plus an empty level-selection
	 * list. It is wrapped in a RestQuery, written as JSON by Jackson and URL-encoded for the form
	 * field.
	 */
	private static String getIndexSelectionItem(NavigationItem state) {
		
		IndexSelection idxSelection = new IndexSelection();
		List<IndexInputItem> idxipitem = new ArrayList<IndexInputItem>();
		IndexInputItem indexInputItem = new IndexInputItem();
		indexInputItem.setIndexId(0);
		indexInputItem.setIndexTermNodeTypeName(Constants.STATE);
		indexInputItem.setIndexTermNodeValue(state.getValue());
		indexInputItem.setServerItemId(state.getServerItemId());
		idxipitem.add(indexInputItem);
		idxSelection.setIndexInputItem(idxipitem);
		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		idxSelection.setIndexLevelSelection(indexLevelSelection);
		idxSelection.setIndexId(1);
		RestQuery query = new RestQuery();
		List<IndexSelection> indexSelection = new ArrayList<IndexSelection>();
		indexSelection.add(idxSelection);
		query.setIndexSelection(indexSelection);
		ObjectMapper objectMapper = new ObjectMapper();
		String output = null;
		try {
			output = objectMapper.writeValueAsString(query);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return URLEncoder.encode(output);
	}
}

/*
 * Fetches the first level of the state index: level 0 of catalog index 11, sent with no inputs.
 * getIndexSelectionItem builds an empty selection as URL-encoded JSON. getNavigationResponse posts
 * it with the token and version pairs, then stores the parsed list in Globals.statesResponse and
 * returns it. Globals.token and Globals.tokenResponse must be set beforehand, as
 * TokenRequest.getToken does.
 */
package com.seldenix.vinscanner.navigations;

import android.content.Context;

import com.seldenix.vinscanner.data.IndexInputItem;
import com.seldenix.vinscanner.data.IndexLevelSelection;
import com.seldenix.vinscanner.data.IndexSelection;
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

public class StatesNavigation {

    public static NavigationResponse getNavigationResponse(Context ctx)
            throws Exception {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("userToken", Globals.token));
        pairs.add(new BasicNameValuePair("version", Globals.tokenResponse
                .getApplicationArea().getVersion()));
        pairs.add(new BasicNameValuePair("catalogId", Globals.CATALOG_PARTS));
        pairs.add(new BasicNameValuePair("catalogIndexId", "11"));
        // Level 0 with no inputs means no choice has been made yet.
        pairs.add(new BasicNameValuePair("requestedIndexLevel", String
                .valueOf(0)));
        pairs.add(new BasicNameValuePair("indexSelectionItems",
                getIndexSelectionItem()));

        // The endpoint is a fixed base address joined with Constants.Navigation.
        Globals.statesResponse = (NavigationResponse) HttpRequest
                .makeHttpPost("https://test.catalog-service.example/aeswsrest1.29/codv1/"+Constants.Navigation, pairs,
                        NavigationResponse.class, ctx);
        return Globals.statesResponse;
    }

    private static String getIndexSelectionItem() {
        IndexSelection idxSelection = new IndexSelection();
        // This id is overwritten by setIndexId(1) below, so the selection goes out with index id
        // 1, as in the state and plate queries.
        idxSelection.setIndexId(0);
        List<IndexInputItem> idxipitem = new ArrayList<IndexInputItem>();
        // Both lists are set empty rather than left null, so Jackson writes them as empty arrays.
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

/*
 * Sends a group selection for a catalog to the save-group endpoint. getSaveSelection writes the
 * SaveHistorySelection as JSON and URL-encodes it. getGroupsResponse posts it with the user token
 * and version, then keeps the parsed GroupsResponse in Globals.pushGroupResponse and returns it.
 */
package com.seldenix.vinscanner.navigations;

import android.content.Context;

import com.seldenix.vinscanner.data.GroupsResponse;
import com.seldenix.vinscanner.data.SaveHistorySelection;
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

public class SaveGroups {

    public static GroupsResponse getGroupsResponse(String catId, SaveHistorySelection selection, Context ctx)
            throws Exception {
        Utils.logD("Group List Navigation");
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("userToken", Globals.token));
        // Globals.tokenResponse must already be set, since its application area is read directly.
        pairs.add(new BasicNameValuePair("version", Globals.tokenResponse.getApplicationArea()
                .getVersion()));
        // The catalog id comes from the caller rather than Globals.CATALOG_PARTS.
        pairs.add(new BasicNameValuePair("catalogId", catId));
        pairs.add(new BasicNameValuePair("saveHistorySelection", getSaveSelection(selection)));
        Globals.pushGroupResponse = (GroupsResponse) HttpRequest.makeHttpPost(
                Globals.codUrl+Constants.saveGrp, pairs, GroupsResponse.class,ctx);
        return Globals.pushGroupResponse;

    }

    private static String getSaveSelection(SaveHistorySelection selection) {
        ObjectMapper objectMapper = new ObjectMapper();
        String output = null;
        try {
            // The selection is serialized as given, with no wrapper object.
            output = objectMapper.writeValueAsString(selection);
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

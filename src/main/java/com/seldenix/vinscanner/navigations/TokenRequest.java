/*
 * Obtains the user token that the other requests in this package send. getToken hashes
 * Globals.password joined to the current timestamp and Base64-encodes the digest as the partner
 * credential. It sends the credential with that same timestamp and the partner, buyer and seller
 * ids. It always assigns Globals.tokenResponse from the reply and sets Globals.token only when an
 * application area is present.
 */
package com.seldenix.vinscanner.navigations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.seldenix.vinscanner.data.TokenResponse;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.HttpRequest;
import com.seldenix.vinscanner.utils.MyPlaceForPartsException;
import com.seldenix.vinscanner.utils.Utils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.kobjects.base64.Base64;

@SuppressLint("SimpleDateFormat")
public class TokenRequest {

	public static String getToken(Context ctx) throws MyPlaceForPartsException, Exception {
		Log.d(Constants.LOG_TAG, "Token Request");
		// One timestamp string, formatted in Constants.timeZone, is both hashed and sent as
		// requestedTimestamp, so the two always match.
		SimpleDateFormat ISO8601UTC = new SimpleDateFormat(Constants.dateFormat);
		ISO8601UTC.setTimeZone(TimeZone.getTimeZone(Constants.timeZone));
		String now = ISO8601UTC.format(new Date());
		String token = null;

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(Constants.algorithm);
		} catch (NoSuchAlgorithmException e) {
			Utils.logD("No Such Algorithm Exception in Get Token: "
					+ e.getMessage());
		}

		// The digest input is the password, a colon, then the timestamp, as bytes in the platform
		// default charset.
		String mdBase = Globals.password+":"+now;
		byte[] mdbytes = mdBase.getBytes();
		md.update(mdbytes);
		byte[] mdDigest = md.digest(); 
		String partnerCredential = Base64.encode(mdDigest);


		String data = getRESTQueryString(partnerCredential, now);
		Globals.tokenResponse=(TokenResponse) HttpRequest.getDataObject(Globals.codUrl+Constants.Token+"?"+data, TokenResponse.class,ctx);
		if(Globals.tokenResponse!=null && Globals.tokenResponse.getApplicationArea()!=null){
			// The token is stored URL-encoded; without an application area, Globals.token is left
			// as it was and null is returned.
			Globals.token = URLEncoder.encode(Globals.tokenResponse.getApplicationArea().getUserToken());
			Utils.logD("Token Received");
			token=Globals.token;
		}
		return token;
	}

	private static String getRESTQueryString(String partnerCredential, String now) {
		String data = "partnerId="+Globals.partnerId;
		data = data+"&buyerId="+Globals.buyerId;
		data = data+"&sellerId="+Globals.sellerId;
		data = data+"&requestedTimestamp="+now;
		data = data+"&partnerCredential="+partnerCredential;
		// The whole query string, not each value, goes through encodeForTokenRequest.
		return HttpRequest.encodeForTokenRequest(data);
	}
}

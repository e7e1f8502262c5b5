/*
 * Sends the app's REST requests and turns their JSON replies into objects. GET requests go through
 * Apache HttpClient in makeHttpQuery and getDataObject, form POSTs go through makeHttpPost, and
 * aesUpdate sends its GET through an HttpURLConnection built by getCertificateHttp. Every request
 * carries the same headers: content type, "st", a semicolon-separated user-agent built from device
 * fields, and deviceUid. Replies other than 200 are sorted by status code. A 420 whose message
 * names an invalid or expired token leads to one token renewal and a single retry, and
 * 400-and-above codes either throw MyPlaceForPartsException or return null. Text meant for the
 * user goes into the shared Globals.lastErrMsg, so a caller that gets null has to read that field
 * to learn why.
 */
package com.seldenix.vinscanner.utils;

import android.content.Context;

import com.seldenix.vinscanner.R;
import com.seldenix.vinscanner.data.AesInstallError;
import com.seldenix.vinscanner.data.RestError;
import com.seldenix.vinscanner.navigations.AesInstallApi;
import com.seldenix.vinscanner.navigations.TokenRequest;
import com.google.gson.Gson;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;

public class HttpRequest {
	/**
	 * Sent only by makeHttpPost, whose body is a form string; every GET path sends CONTENT_TYPE
	 * instead.
	 */
	private static final String POST_CONTENT_TYPE = "application/x-www-form-urlencoded";
	/**
	 * A single Jackson mapper serves every parseResponse overload, while the Gson instance below
	 * is used only by aesUpdate.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	private static final Gson gson = new Gson();
	private static final String CONTENT_TYPE = "application/json";
	public static final String HTTP_PUT = "PUT";
	public static final String HTTP_POST = "POST";
	public static final String HTTP_GET = "GET";
	public static final String HTTP_HEAD = "HEAD";
	public static final String HTTP_OPTIONS = "OPTIONS";
	public static final String HTTP_DELETE = "DELETE";

	// status code the server answers with for token errors
	private static final int SC_TOKEN_ERROR = 420;

	/**
	 * Returns the raw response without checking its status, so the caller must read the status
	 * line and consume the entity. A new DefaultHttpClient is built on each call, so no
	 * connections are shared between calls.
	 */
	public static HttpResponse makeHttpQuery(String restAPIPath, String deviceId, Context context)
			throws MyPlaceForPartsException, Exception {
		Utils.logD("REST Request URL: " + restAPIPath);

		try {
			HttpClient httpclient = new DefaultHttpClient();
			final HttpGet httpGet = new HttpGet(restAPIPath);
			httpGet.setHeader("Content-type", CONTENT_TYPE);
			httpGet.setHeader("st", Constants.serviceType);
			String userAgent = "device=" + Constants.DEVICE + ";" + "make=" + Globals.deviceMake + ";" + "model="
					+ Globals.deviceModel + ";" + "screenResolution=" + Globals.screenDensity + ";" + "version=" + Globals.version;

			httpGet.setHeader("user-agent", userAgent);
			httpGet.addHeader("deviceUid", deviceId);
			// The header is read back only so it can be logged.
			Header header = httpGet.getFirstHeader("user-agent");
			Utils.logD(" Headers : " + header.getValue());
			HttpResponse response = httpclient.execute(httpGet);
			return response;
		} catch (UnknownHostException e) {

			// An unknown host keeps its exception type and only sets the shared message, while
			// both timeout kinds are wrapped in MyPlaceForPartsException with the network-check
			// text.
			Globals.lastErrMsg = context.getString(R.string.device_connectivity);
			throw e;

		} catch (SocketTimeoutException e) {
			throw new MyPlaceForPartsException(context.getString(R.string.check_network_connection), e.toString());
		} catch (ConnectTimeoutException e) {
			throw new MyPlaceForPartsException(context.getString(R.string.check_network_connection), e.toString());

		} catch (Exception e) {
			throw e;

		}

	}

	/**
	 * Maps the stream as it arrives: no gzip handling and no control-character stripping. Only
	 * JsonParseException is turned into the parse-error exception; mapping errors on well-formed
	 * JSON are rethrown as they are.
	 */
	public static Object parseResponse(InputStream response, Class classOfT, Context context) throws Exception {
		try {

			Object dataObject = mapper.readValue(response, classOfT);
			return dataObject;
		} catch (JsonParseException e) {
			throw new MyPlaceForPartsException(context.getString(R.string.parse_display_msg),
					context.getString(R.string.parse_detailed_msg));
		} catch (Exception e) {

			throw e;
		}

	}

	/**
	 * Reads the whole entity, so it can be called only once per response. The body is gunzipped
	 * when Content-Encoding is gzip (in any case), stripped of control characters, and then mapped
	 * to classOfT.
	 */
	public static Object parseResponse(HttpResponse response, Class classOfT, Context context) throws Exception {
		try {
			// getContentLength reports -1 when the length is unknown, for example with chunked
			// replies, so this log line is informational only.
			Utils.logD("Length of content: " + response.getEntity().getContentLength());
			InputStream is = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(is);
			}

			// The whole body is buffered as a UTF-8 string before parsing, which the stripping
			// step below requires.
			String s = IOUtils.toString(is, "UTF-8");
			// The range covers U+0000 to U+001F, including tab and newline. Letters such as U+00E9
			// stay.
			s = s.replaceAll("[\\x00-\\x1F]", "");// strip out
																// invalid json
																// control
																// chars
			Utils.logD("Parsed Response time");

			// Example: a raw body {"n":"a<TAB>b"} reaches this line as {"n":"ab"}, so the tab is
			// lost from the value rather than causing a parse failure.
			Object dataObject = mapper.readValue(s, classOfT);

			return dataObject;
		} catch (JsonParseException e) {
			throw new MyPlaceForPartsException(context.getString(R.string.parse_display_msg),
					context.getString(R.string.parse_detailed_msg));
		} catch (Exception e) {

			throw e;
		}

	}

	/**
	 * Maps a string that has already been read, with no stripping, for callers that hold the body
	 * themselves.
	 */
	public static Object parseResponse(String str, Class classOfT, Context context) throws Exception {
		try {

			Object dataObject = mapper.readValue(str, classOfT);
			return dataObject;
		} catch (JsonParseException e) {
			throw new MyPlaceForPartsException(context.getString(R.string.parse_display_msg),
					context.getString(R.string.parse_detailed_msg));
		} catch (Exception e) {

			throw e;
		}

	}

	/**
	 * Returns a Gson-parsed object on 200. It returns null on 401, on codes below 400 other than
	 * 200, and on a 420 that is not a token-date error or whose retry does not answer 200. Codes
	 * of 400 and above otherwise throw.
	 */
	public static Object aesUpdate(String restApiPath, Class classOfT, Context context)
			throws MyPlaceForPartsException, Exception, FileNotFoundException {
		Utils.logD("REST Request URL: " + restApiPath);
		Object dataObject = null;

		try {
			String deviceId = Utils.getUniqueDeviceId(context);

			HttpURLConnection conn = getCertificateHttp(restApiPath, deviceId, context);
			// getResponseCode is what actually sends the request on the connection opened by
			// getCertificateHttp, so network failures surface here.
			final int statusCode = conn.getResponseCode();
			Utils.logD(" Http Status Code : " + statusCode);
			if (statusCode != HttpStatus.SC_OK) {

				if (statusCode == SC_TOKEN_ERROR) {

					// HttpURLConnection throws from getInputStream for codes of 400 and above, so
					// the 420 body has to be read from the error stream.
					InputStream istream = conn.getErrorStream();

					String contentEncoding = conn.getRequestProperty("Content-Encoding");
					if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
						istream = new GZIPInputStream(istream);
					}

					Reader readr = new InputStreamReader(istream);
					AesInstallError error = gson.fromJson(readr, AesInstallError.class);

					Utils.logD("Token Error: " + error.toString());

					// If the error has no data or description, the shared message is left as it
					// was and the method falls through to return null.
					if (error.getData() != null && Utils.isValidString(error.getData().getDescription())) {
						Globals.lastErrMsg = error.getData().getDescription();
						boolean expiredToken = false;
						// The check is a case-sensitive substring test. Any other 420 description
						// stays in lastErrMsg and the method returns null without retrying.
						if (Globals.lastErrMsg.contains("Invalid token - date")
								|| Globals.lastErrMsg.contains("Expired token - date")) {
							expiredToken = true;
						}
						if (expiredToken) {

							Utils.logD("Expired Token");
							// The current token is captured before a new one is requested, so its
							// escaped form can be found and replaced in the URL.
							String oldToken = Globals.token;
							String newToken = TokenRequest.getToken(context);
							String newRestQuery = replaceToken(restApiPath, newToken, oldToken);
							Utils.logD("New query after renewing token: " + newRestQuery);

							String id = Utils.getUniqueDeviceId(context);

							// Only one retry is made; a non-200 answer here falls through to null,
							// with lastErrMsg still holding the token description.
							HttpURLConnection connection = getCertificateHttp(newRestQuery, id, context);
							final int stCode = connection.getResponseCode();
							Utils.logD("status code" + stCode);

							if (stCode == HttpStatus.SC_OK) {
								Globals.lastErrMsg = "";
								InputStream is = connection.getInputStream();
								String retryContentEncoding = conn.getRequestProperty("Content-Encoding");
								if (retryContentEncoding != null && retryContentEncoding.equalsIgnoreCase("gzip")) {
									is = new GZIPInputStream(is);
								}
								Reader reader = new InputStreamReader(is);
								return gson.fromJson(reader, classOfT);

							}
						}
					}

				} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					Globals.lastErrMsg = "Invalid Passcode";
					dataObject = null;
				} else if (statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					throw new MyPlaceForPartsException(context.getString(R.string.webservice_error),
							context.getString(R.string.server_error));
				} else if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
					Globals.lastErrMsg = context.getString(R.string.server_not_reachable);
					throw new MyPlaceForPartsException(context.getString(R.string.webservice_error),
							context.getString(R.string.server_not_reachable));
				} else {
					// Covers non-200 codes below 400, such as 204 or 302, which return null
					// without setting a message.
					dataObject = null;
				}

			} else {
				InputStream istr = conn.getInputStream();

				String contentEncoding = conn.getRequestProperty("Content-Encoding");
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					istr = new GZIPInputStream(istr);
				}

				Reader rdr = new InputStreamReader(istr);

				dataObject = gson.fromJson(rdr, classOfT);

			}

			return dataObject;

		} catch (UnknownHostException e) {
			Utils.logE(e.toString());
			Globals.lastErrMsg = context.getString(R.string.device_connectivity);
			throw e;

		} catch (ConnectException e) {
			Utils.logE(e.toString());
			Globals.lastErrMsg = context.getString(R.string.device_connectivity);
			throw e;

		} catch (SocketTimeoutException e) {
			Utils.logE(e.toString());
			throw new MyPlaceForPartsException(context.getString(R.string.device_connectivity),
					context.getString(R.string.server_not_reachable));
		} catch (IllegalStateException e) {
			if (e != null)
				Globals.lastErrMsg = e.getMessage();
			else
				Globals.lastErrMsg = "Unknown error occurred";

			Utils.logE(e.toString());
			throw e;

		} catch (FileNotFoundException e) {
			// A FileNotFoundException gets a fixed administrator message instead of a string
			// resource.
			Globals.lastErrMsg = "Please contact administrator. Error FileNotFound";
			throw e;
		}

		catch (Exception e) {

			if (e != null)
				Globals.lastErrMsg = e.toString();
			else
				Globals.lastErrMsg = "Unknown error occurred";
			Utils.logE(e.toString());
			throw e;
		}

	}

	/**
	 * Uses the same status mapping as aesUpdate, but sends the request through makeHttpQuery,
	 * parses with Jackson, and on 200 also honours the force-update header.
	 */
	public static Object getDataObject(String restApiPath, Class classOfT, Context context)
			throws MyPlaceForPartsException, Exception {
		Utils.logD("REST Request URL: " + restApiPath);
		Object dataObject = null;
		try {
			String deviceId = Utils.getUniqueDeviceId(context);
			HttpResponse response = makeHttpQuery(restApiPath, deviceId, context);

			Utils.logD(" Http Status Code : " + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

				final int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == SC_TOKEN_ERROR) {
					Globals.lastErrMsg = "";
					RestError error = (RestError) parseResponse(response, RestError.class, context);

					Utils.logD("Token Error: " + error.toString());
					// If the parsed error has no message, contains throws NullPointerException,
					// which the generic handler below records and rethrows.
					Globals.lastErrMsg = error.getMessage();
					boolean expiredToken = false;
					if (Globals.lastErrMsg.contains("Invalid token - date")
							|| Globals.lastErrMsg.contains("Expired token - date")) {
						expiredToken = true;
					}
					if (expiredToken) {
						// Unlike the other two request paths, this one also refreshes
						// Globals.aesResponse before requesting the new token.
						Globals.aesResponse = AesInstallApi.getResponse(context);
						Utils.logD("Expired Token");
						String oldToken = Globals.token;
						String newToken = TokenRequest.getToken(context);

						String newRestQuery = replaceToken(restApiPath, newToken, oldToken);

						Utils.logD("New query after renewing token: " + newRestQuery);

						String id = Utils.getUniqueDeviceId(context);
						// The retry builds a fresh client and response. The first response's
						// entity has already been consumed by the parse above.
						response = makeHttpQuery(newRestQuery, id, context);

						Utils.logD("status code" + response.getStatusLine().getStatusCode());

						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							Globals.lastErrMsg = "";
							return parseResponse(response, classOfT, context);

						}
					}

				} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					Globals.lastErrMsg = "Invalid Passcode";
					dataObject = null;
				} else if (statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					throw new MyPlaceForPartsException(context.getString(R.string.webservice_error),
							context.getString(R.string.server_error));
				} else if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
					Globals.lastErrMsg = context.getString(R.string.server_not_reachable);
					throw new MyPlaceForPartsException(context.getString(R.string.webservice_error),
							context.getString(R.string.server_not_reachable));
				} else {
					dataObject = null;
				}

			} else {
				// When the force-update header is present and its value equals Constants.VERSION
				// (ignoring case), the body is not parsed; the upgrade message is set and null is
				// returned.
				final Header header = response.getFirstHeader(Constants.FORCE_UPDATE_HEADER);
				if (header != null) {
					final String forceStatus = header.getValue();
					if (forceStatus != null && forceStatus != String.valueOf(0) && forceStatus.equalsIgnoreCase(Constants.VERSION))

					{
						Globals.lastErrMsg = context.getString(R.string.force_upgrade_msg);
						return null;
					}
					// Whether or not the header is present, a 200 whose force-update value does
					// not match is parsed the same way.
					dataObject = parseResponse(response, classOfT, context);

				} else {
					dataObject = parseResponse(response, classOfT, context);
					return dataObject;
				}

			}
			return dataObject;
		} catch (UnknownHostException e) {

			Globals.lastErrMsg = context.getString(R.string.device_connectivity);
			throw e;

		} catch (ConnectException e) {
			Utils.logE(e.toString());
			Globals.lastErrMsg = context.getString(R.string.device_connectivity);
			throw e;

		} catch (SocketTimeoutException e) {
			throw new MyPlaceForPartsException(context.getString(R.string.device_connectivity),
					context.getString(R.string.server_not_reachable));
		} catch (IllegalStateException e) {
			if (e != null)
				Globals.lastErrMsg = e.getMessage();
			else
				Globals.lastErrMsg = "Unknown error occurred";
			throw e;

		}

		catch (Exception e) {
			// Generic failures store toString, which includes the class name, while
			// IllegalStateException above stores only its message.
			if (e != null)
				Globals.lastErrMsg = e.toString();
			else
				Globals.lastErrMsg = "Unknown error occurred";
			throw e;
		}

	}

	/**
	 * POSTs the form string built from data and maps replies much like getDataObject. One
	 * difference: 401 gets no branch of its own, so it falls into the 400-and-above case and
	 * throws server_not_reachable.
	 */
	public static Object makeHttpPost(String restAPIPath, List<NameValuePair> data, Class classOfT, Context context)
			throws MyPlaceForPartsException, Exception {
		Utils.logD("REST Put URL: " + restAPIPath);
		Object dataObject = null;
		try {
			String deviceId = Utils.getUniqueDeviceId(context);
			String reqData = Utils.getStringFromList(data);
			Utils.logD("Query: " + reqData);
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			Utils.logD("uri: " + restAPIPath);
			HttpPost httpPost = new HttpPost(restAPIPath);
			httpPost.setHeader("Content-type", POST_CONTENT_TYPE);
			httpPost.setHeader("st", Constants.serviceType);
			String userAgent = "device=" + Constants.DEVICE + ";" + "make=" + Globals.deviceMake + ";" + "model="
					+ Globals.deviceModel + ";" + "screenResolution=" + Globals.screenDensity + ";" + "version=" + Globals.version;

			httpPost.setHeader("user-agent", userAgent);
			httpPost.addHeader("deviceUid", deviceId);
			// The body is encoded with the "UTF8" charset alias, which Java accepts as UTF-8.
			httpPost.setEntity(new ByteArrayEntity(reqData.getBytes("UTF8")));
			Utils.logD("Query time ");
			HttpResponse response = httpclient.execute(httpPost);

			Utils.logD("Response time");

			Utils.logD(" Http Status Code : " + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

				final int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == SC_TOKEN_ERROR) {

					RestError error = (RestError) parseResponse(response, RestError.class, context);
					Utils.logD("Token Error: " + error.toString());
					Globals.lastErrMsg = error.getMessage();
					boolean expiredToken = false;
					if (Globals.lastErrMsg.contains("Invalid token - date")
							|| Globals.lastErrMsg.contains("Expired token - date")) {
						expiredToken = true;
					}
					if (expiredToken) {

						Utils.logD("Expired Token");
						String newToken = TokenRequest.getToken(context);
						// Instead of editing the URL, the form body is rebuilt with the new token
						// through getStringFromListWithNewToken.
						String requestData = Utils.getStringFromListWithNewToken(data, newToken);

						Utils.logD("uri: " + restAPIPath);
						httpPost.setHeader("Content-type", POST_CONTENT_TYPE);
						httpPost.addHeader("deviceUid", Utils.getUniqueDeviceId(context));

						httpPost.setEntity(new ByteArrayEntity(requestData.getBytes("UTF8")));

						// The retry reuses the same client and request object, so the headers set
						// earlier stay on it and only the entity is replaced.
						HttpResponse resp = httpclient.execute(httpPost);
						Utils.logD(" Http Status Code : " + resp.getStatusLine().getStatusCode());
						final int stCode = resp.getStatusLine().getStatusCode();
						if (stCode == HttpStatus.SC_OK) {
							Globals.lastErrMsg = "";
							return parseResponse(resp, classOfT, context);
						}
					}

				} else if (statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					Globals.lastErrMsg = context.getString(R.string.server_error);
					throw new MyPlaceForPartsException(context.getString(R.string.webservice_error),
							context.getString(R.string.server_error));
				} else if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
					Globals.lastErrMsg = context.getString(R.string.server_not_reachable);
					throw new MyPlaceForPartsException(context.getString(R.string.webservice_error),
							context.getString(R.string.server_not_reachable));
				}

				// Reached for a 420 that gets no renewal or whose retry fails, and for non-200
				// codes below 400; the result is null.
				dataObject = null;

			} else {

				final Header header = response.getFirstHeader(Constants.FORCE_UPDATE_HEADER);
				if (header != null) {
					final String forceStatus = header.getValue();
					if (forceStatus != null && forceStatus != String.valueOf(0) && forceStatus.equalsIgnoreCase(Constants.VERSION)) {
						Globals.lastErrMsg = context.getString(R.string.force_upgrade_msg);
						return null;
					} else {
						dataObject = parseResponse(response, classOfT, context);
					}

				} else {
					dataObject = parseResponse(response, classOfT, context);
					return dataObject;

				}

			}

			return dataObject;

		} catch (ConnectTimeoutException e) {
			// Both timeout kinds here use a fixed English message rather than the string resource
			// the GET paths use.
			throw new MyPlaceForPartsException("Please check the network connection", e.toString());
		} catch (UnknownHostException e) {
			Globals.lastErrMsg = context.getString(R.string.device_connectivity);
			throw e;
		} catch (ConnectException e) {
			Utils.logE(e.toString());
			Globals.lastErrMsg = context.getString(R.string.device_connectivity);
			throw e;

		} catch (SocketTimeoutException e) {
			throw new MyPlaceForPartsException("Please check the network connection", e.toString());
		} catch (IllegalStateException e) {
			if (e != null)
				Globals.lastErrMsg = e.getMessage();
			else
				Globals.lastErrMsg = "Unknown error occurred";
			throw e;
		} catch (EOFException e) {
			if (e != null)
				Globals.lastErrMsg = e.getMessage();
			else
				Globals.lastErrMsg = "Unknown error occurred";
			throw e;

		} catch (Exception e) {

			// This path stores getMessage, which can be null, where the GET methods store
			// toString.
			if (e != null)
				Globals.lastErrMsg = e.getMessage();
			else
				Globals.lastErrMsg = "Unknown error occurred";
			throw e;

		}

	}

	private static String replaceToken(String restApiPath, String newToken, String oldToken) {
		String newQuery;

		// The URL carries the old token in its escaped form, so the token is escaped the same way
		// before searching; the new token goes in as given, since TokenRequest.getToken has
		// already URL-encoded it. If the escaped old token is not found, the path comes back
		// unchanged and the retry reuses it.
		newQuery = restApiPath.replace(encodeForExpiredTokenRequest(oldToken), newToken);

		return newQuery;
	}

	/**
	 * Escapes '+' first so that the '+' produced from spaces is not escaped again. Example: "a
	 * b+c/{d}" becomes "a b%2Bc/{d}", then "a+b%2Bc/{d}", and finally "a+b%2Bc%2F%7Bd%7D". Percent
	 * signs and all other characters pass through unchanged.
	 */
	public static String encodeForTokenRequest(String data) {
		return data.replaceAll("\\+", "%2B").replaceAll(" ", "+").replaceAll("/", "%2F").replaceAll("\\{", "%7B")
				.replaceAll("\\}", "%7D");

	}

	/**
	 * Works like encodeForTokenRequest but also escapes '='. Example: "x/y=" becomes "x%2Fy%3D".
	 * replaceToken searches with this form, so the URL must hold the token escaped this way for
	 * the swap to happen.
	 */
	public static String encodeForExpiredTokenRequest(String data) {
		return data.replaceAll("\\+", "%2B").replaceAll(" ", "+").replaceAll("/", "%2F").replaceAll("\\{", "%7B")
				.replaceAll("\\}", "%7D").replaceAll("=", "%3D");
	}

	/**
	 * Opens the connection and sets its headers but does not send anything; the first
	 * getResponseCode does that. Any failure, including a malformed URL, becomes a
	 * MyPlaceForPartsException with the network-error text and an empty detail.
	 */
	public static HttpURLConnection getCertificateHttp(String urlStr, String deviceId, Context context)
			throws MyPlaceForPartsException {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection http;
			if (url.getProtocol().toLowerCase().equals("https")) {
				// Runs on every https request and replaces the process-wide default socket factory
				// before this connection is opened.
				HttpRequest.useDefaultTrustStore();
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();

				https.setRequestProperty("Content-type", CONTENT_TYPE);
				https.setRequestProperty("st", Constants.serviceType);
				String userAgent = "device=" + Constants.DEVICE + ";" + "make=" + Globals.deviceMake + ";" + "model="
						+ Globals.deviceModel + ";" + "screenResolution=" + Globals.screenDensity + ";" + "version="
						+ Globals.version;
				https.setRequestProperty("user-agent", userAgent);
				https.setRequestProperty("deviceUid", deviceId);
				// Plain http connections get the same headers but no verifier, since no TLS is
				// involved.
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				http = https;
			} else {
				http = (HttpURLConnection) url.openConnection();
				http.setRequestProperty("Content-type", CONTENT_TYPE);
				http.setRequestProperty("st", Constants.serviceType);
				String userAgent = "device=" + Constants.DEVICE + ";" + "make=" + Globals.deviceMake + ";" + "model="
						+ Globals.deviceModel + ";" + "screenResolution=" + Globals.screenDensity + ";" + "version="
						+ Globals.version;
				http.setRequestProperty("user-agent", userAgent);
				http.setRequestProperty("deviceUid", deviceId);
			}

			return http;
		} catch (ConnectTimeoutException e) {
			throw new MyPlaceForPartsException(context.getString(R.string.check_network_connection),
					e.getMessage().toString());
		} catch (Exception e) {
			throw new MyPlaceForPartsException(context.getString(R.string.network_error), "");

		}

	}

	// verify host names with the platform's default verifier
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		// Looks up the platform default verifier on each check, so any later change to that
		// default applies to connections already configured with this object.
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Install a TLS socket factory that checks server certificates against the platform's trust store
	 */
	private static void useDefaultTrustStore() {

		// Install the platform's default trust managers
		try {
			// Passing null key and trust managers makes the TLS context use the provider's
			// defaults. setDefaultSSLSocketFactory affects every HttpsURLConnection created
			// afterward in the process, not only this class's.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// On failure the error is only printed, and later connections keep whatever default
			// factory was installed before.
			e.printStackTrace();
		}
	}

}

/*
 * Sends login, registration, device-check and file-upload requests to two web services as
 * form-encoded HTTP POSTs and reduces each JSON reply to a boolean, a status string or the parsed
 * object. The static SessionGuid and isAutoris fields are shared state: sendHTTPPost and
 * mymotosendHTTPPost overwrite them on every reply, and the upload methods read SessionGuid, so
 * authorization must run before an upload. Failures are logged and turned into false, null or a
 * message string rather than thrown.
 */
package com.ixlevio.mymoto.share;

import android.content.Context;
import android.util.Log;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.util.Logger;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportSendHTTPMess {
	@SuppressWarnings("unused")
	private static final String TAG = "SupportSendHTTPMess";

	/**
	 * Service ids passed as serviceId; authorization picks the URL and body format from them.
	 */
	public static final int INCARDOC = 0;
	public static final int MYMOTO = 1;

	private static final String incardocURLsend = "/api/file/upload";
	private static final String incardocURLauthentication = "/api/user/authentication";
	private static final String incardocURLreg = "/api/user/register";

	public static String incardocGeneralUrl = "http://obd-upload.example/OBDService";
	public static String mymotoGeneralUrl = "http://www.scan-service.example/webservice/";

	private static final String mymotoURLcreateaccount = "createaccount";
	
	private static final String mymotoURLauthentication = "auth";
	private static final String mymotoURLdevicecheck = "devicecheck";
	private static final String mymotoURLreg = "registerdevice";


	/**
	 * Session token from the last reply parsed by sendHTTPPost; the upload methods send it with
	 * each file, so a stale or null value goes out if authorization did not refresh it.
	 */
	private static String SessionGuid = "";
	/**
	 * Reset to false on each parsed reply, then set from the field named by chckResp.
	 */
	private static boolean isAutoris = false;

	

	/**
	 * Sends the three fields as plain form parameters; the result comes from sendHTTPPost, which
	 * counts a session_guid in the reply, or a true "emptyYet" field, as success.
	 */
	public static boolean registration(String login, String hashPassword,
			String nickName, Context context) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("email", login));
		nameValuePairs.add(new BasicNameValuePair("password", hashPassword));
		nameValuePairs.add(new BasicNameValuePair("nickname", nickName));
		Log.e("111222", login+":"+nickName);
		
		try {
			return sendHTTPPost(incardocGeneralUrl + incardocURLreg,
					new UrlEncodedFormEntity(nameValuePairs), context,
					"emptyYet");
		} catch (UnsupportedEncodingException e) {
			Logger.debug(context, TAG, "UnsupportedEncodingException", e);
			e.printStackTrace();
			return false;
		}
	}

	public static boolean authorization(String login, String hashPassword,
			Context context, int serviceId) {
		
		String url = "";
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			// The first service takes email and password as separate form fields; the second takes
			// one "json" field holding an object. Any other serviceId leaves url empty and the
			// list empty.
			if (serviceId == INCARDOC) {
				nameValuePairs.add(new BasicNameValuePair("email", login));
				nameValuePairs.add(new BasicNameValuePair("password",
						hashPassword));				
				url = incardocGeneralUrl
						+ incardocURLauthentication;
			} else if(serviceId == MYMOTO) {
				
				url = mymotoGeneralUrl	+ mymotoURLauthentication;
				JSONObject json = new JSONObject();
				json.put("login", login);
				json.put("pass", hashPassword);
				
				nameValuePairs.add(new BasicNameValuePair("json", json.toString()));				
				
				Logger.debug(context, TAG, "authorization->" + login);
			}

			// "auth" is the reply field sendHTTPPost reads into isAutoris; a true value or a
			// session_guid makes the result true.
			return sendHTTPPost(url, new UrlEncodedFormEntity(nameValuePairs),
					context, "auth");
		} catch (UnsupportedEncodingException e) {
			Logger.debug(context, TAG, "UnsupportedEncodingException", e);
			e.printStackTrace();			
		} catch (JSONException e) {
			Logger.debug(context, TAG, "JSONException", e);
			e.printStackTrace();			
		}
		
		return false;

	}
	
	public static String mymotoauthorization(String login, String hashPassword,
			Context context, int serviceId) {
		

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			String url = "";
			
		
				
				url = mymotoGeneralUrl	+ mymotoURLauthentication;
				JSONObject json = new JSONObject();
				json.put("login", login);
				json.put("pass", hashPassword);
				json.put("is_android", true);
				
				
				nameValuePairs.add(new BasicNameValuePair("json", json.toString()));				
				
				Logger.debug(context, TAG, "authorization->" + login);
			

			return mymotosendHTTPPost(url, new UrlEncodedFormEntity(nameValuePairs),
					context, "auth");
		} catch (UnsupportedEncodingException e) {
			Logger.debug(context, TAG, "UnsupportedEncodingException", e);
			e.printStackTrace();			
		} catch (JSONException e) {
			Logger.debug(context, TAG, "JSONException", e);
			e.printStackTrace();			
		}
		
		// Reached only when building the request body throws; network and parse failures are
		// handled inside mymotosendHTTPPost.
		return "Unknown error";

	}
	
	public static String chckDevice(String idDevice, Context context) {
		

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			String url = "";

			url = mymotoGeneralUrl	+ mymotoURLdevicecheck;
			JSONObject json = new JSONObject();
			json.put("device", idDevice);

			nameValuePairs.add(new BasicNameValuePair("json", json.toString()));				

			Logger.debug(context, TAG, "chckDevice=" + nameValuePairs +":json="+json);

			JSONObject jresp = sendHTTPPostReturnJson(url, new UrlEncodedFormEntity(nameValuePairs), context, "status");
			// Maps the two reply flags: status true and used false gives "success", status false
			// gives "Unknown device number", status true and used true gives "Device is already
			// used". A null reply falls through to the final return.
			if(jresp != null)

				if(jresp.getBoolean("status") && !jresp.getBoolean("used")) return "success";
				else if(!jresp.getBoolean("status")) return "Unknown device number";
				else if(jresp.getBoolean("used")) return "Device is already used";



		} catch (UnsupportedEncodingException e) {
			Logger.debug(context, TAG, "UnsupportedEncodingException", e);
			e.printStackTrace();			
		} catch (JSONException e) {
			Logger.debug(context, TAG, "JSONException", e);
			e.printStackTrace();			
		}

		// Returned for a null reply and for a missing status or used key (JSONException), not only
		// for encoding failures.
		return "Encoding problem";

	}
	
public static String registerdevice(String idDevice, String name, Context context) {
		

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			String url = "";

			url = mymotoGeneralUrl	+ mymotoURLreg;
			JSONObject json = new JSONObject();
			json.put("login", name);
			json.put("device", idDevice);			

			nameValuePairs.add(new BasicNameValuePair("json", json.toString()));				

			Logger.debug(context, TAG, "chckDevice=" + nameValuePairs +":json="+json);

			JSONObject jresp = sendHTTPPostReturnJson(url, new UrlEncodedFormEntity(nameValuePairs), context, "status");
			// A null reply, or one without a "status" key, reaches "Encoding problem" below.
			if(jresp != null)

				if(jresp.getBoolean("status")) return "success";
				else if(!jresp.getBoolean("status")) return "error";



		} catch (UnsupportedEncodingException e) {
			Logger.debug(context, TAG, "UnsupportedEncodingException", e);
			e.printStackTrace();			
		} catch (JSONException e) {
			Logger.debug(context, TAG, "JSONException", e);
			e.printStackTrace();			
		}

		return "Encoding problem";

	}
	
	public static String registrationMyMotoUser(String login, String password, String firstName, 
			String lastName, String numberPhone, String deviceCOde, Context context) {
		

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			String url = "";

			url = mymotoGeneralUrl	+ mymotoURLcreateaccount;
			JSONObject json = new JSONObject();
			json.put("login", login);
			json.put("pass", password);
			json.put("first", firstName);	
			json.put("last", lastName);	
			json.put("phone", numberPhone);	
			json.put("device", deviceCOde);
			json.put("is_android", true);

			nameValuePairs.add(new BasicNameValuePair("json", json.toString()));				

			Logger.debug(context, TAG, "registrationMyMotoUser=" + login);

			JSONObject jresp = sendHTTPPostReturnJson(url, new UrlEncodedFormEntity(nameValuePairs), context, "status");
			Logger.debug(context, TAG, "jresp=" + jresp);
			if(jresp != null)

				if(jresp.getBoolean("status")) return "success";
				else if(jresp.getBoolean("used")) return "Account already in use";
				else if(!jresp.getBoolean("status")) return "status false";



		} catch (UnsupportedEncodingException e) {
			Logger.debug(context, TAG, "UnsupportedEncodingException", e);
			e.printStackTrace();			
		} catch (JSONException e) {
			Logger.debug(context, TAG, "JSONException", e);
			e.printStackTrace();			
		}

		return "Encoding problem";

	}
	

	private static void addJsonForNameValuePair(
			List<NameValuePair> nameValuePairs, Object json) {

		String entityStr = json.toString().replaceAll("\\{", "")
				.replaceAll("\\}", "").replaceAll("\\[", "{")
				.replaceAll("\\]", "}");

		nameValuePairs.add(new BasicNameValuePair("json", entityStr));
	}

	@SuppressWarnings("unused")
	public static boolean sendHTTPPost(final String url,
			final HttpEntity entityObjSend, Context context, String chckResp) {		

		boolean success = false;
		
		try {
			
			String response;

			Logger.debug(context, TAG, "sendHTTPPost URL=" + url);
			response = HTTPClient.SendHttpPost(url, entityObjSend, context);
			JSONObject jsonObjRecv = new JSONObject(response);
			// Cleared before reading the reply so a token from an earlier call is not kept; if the
			// request or parse throws first, the old value stays.
			SessionGuid=null;
			
			if(jsonObjRecv.has("session_guid"))
				SessionGuid=jsonObjRecv.getString("session_guid");
			
			isAutoris=false;

			Logger.debug(context, TAG, "sendHTTPPost=" + jsonObjRecv);

			if (jsonObjRecv.has(chckResp))
				isAutoris = jsonObjRecv.getBoolean(chckResp);
			
			// Example: a reply {"auth":false,"session_guid":"x"} gives true because a token was
			// found even though the flag is false.
			if(SessionGuid!=null || isAutoris)
					success=true;
	


		} catch (Exception e) {	
			Logger.debug(context, TAG, "Exception", e);
			e.printStackTrace();
		}

		return success;
	}
	
	
	public static String mymotosendHTTPPost(final String url,
			final HttpEntity entityObjSend, Context context, String chckResp) {		

		String resp = "";
		
		try {
			
			String response;

			Logger.debug(context, TAG, "sendHTTPPost URL=" + url);
			response = HTTPClient.SendHttpPost(url, entityObjSend, context);
			// If the response is null the message is set first; parsing null then throws, and the
			// catch leaves this message as the result.
			if(response == null) resp = "Check internet connection";
			JSONObject jsonObjRecv = new JSONObject(response);
			
			
			isAutoris=false;

			Logger.debug(context, TAG, "sendHTTPPost=" + jsonObjRecv);

			if (jsonObjRecv.has(chckResp))
				isAutoris = jsonObjRecv.getBoolean(chckResp);
			
			// Only a true chckResp flag together with an "activated" key counts as a login; the
			// key's value picks "success" or "need_activated".
			if(isAutoris && jsonObjRecv.has("activated")){
				if(jsonObjRecv.getBoolean("activated"))
					resp	= "success";
				else resp = "need_activated";
			} else  {
				resp = "Invalid login or password";
				// Any "error" key in a failed reply replaces the generic message with the
				// suspension text.
				if(jsonObjRecv.has("error"))
					resp = "Your account has been suspended. An unauthorized number of login attempts has been detected indicating a violation of your terms of service. Please contact us at techsupport@scan-service.example to resolve this issue";
			}

		} catch (Exception e) {	
			Logger.debug(context, TAG, "Exception", e);
			e.printStackTrace();
		}

		return resp;
	}
	
	@SuppressWarnings("unused")
	public static JSONObject sendHTTPPostReturnJson(final String url,
			final HttpEntity entityObjSend, Context context, String chckResp) {		

		JSONObject jsonObjRecv = null;
		
		try {
			
			String response;
			
			response = HTTPClient.SendHttpPost(url, entityObjSend, context);
			jsonObjRecv = new JSONObject(response);
			
			

			Logger.debug(context, TAG, "sendHTTPPostReturnJson=" + jsonObjRecv);

		} catch (Exception e) {	
			Logger.debug(context, TAG, "Exception", e);
			e.printStackTrace();
			// Reset so a partly built object is never returned; callers treat null as failure.
			jsonObjRecv = null;
		}

		return jsonObjRecv;
	}
	
	public static	void sendHTTPAsyncPost(final int what,
			final File file, final Context context, final int serviceId) {
		
		// Without stored credentials nothing is authorized or uploaded. Authorization runs first
		// so SessionGuid holds a fresh token for the upload.
		if(!OBDCardoctorApplication.hashPass.equals("") && !OBDCardoctorApplication.service_login.equals("")){
			SupportSendHTTPMess.authorization(OBDCardoctorApplication.service_login, OBDCardoctorApplication.hashPass, context, serviceId);

		RequestParams requestParams = new RequestParams();

		Log.e("111", file.getName());

		try {
			// If the file cannot be opened the error is logged and the request is still sent
			// without the attachment.
			requestParams.put("attachment", file);
		} catch (FileNotFoundException e) {
			Logger.debug(context, TAG, "FileNotFoundException", e);			
			e.printStackTrace();
		}

		AsyncHTTPClient.SendHttpPost(incardocGeneralUrl
				+ incardocURLsend, requestParams, SessionGuid, context);
		}

	}
	
	public static	void sendHTTPAsyncPost(final int what,
			final ArrayList<File> files, final Context context, final int serviceId) {
		
		// The list version returns early when either credential is empty, then authorizes once for
		// all files.
		if(OBDCardoctorApplication.hashPass.equals("") || OBDCardoctorApplication.service_login.equals("")){
			return;
		}
			SupportSendHTTPMess.authorization(OBDCardoctorApplication.service_login, OBDCardoctorApplication.hashPass, context, serviceId);

		Iterator<File> it = files.iterator();
		
		while (it.hasNext()) {
		// A new RequestParams per file, so each upload carries exactly one attachment under the
		// same field name.
		RequestParams requestParams = new RequestParams();
		File file = it.next();
		Log.e("111", file.getName());

		try {
			requestParams.put("attachment", file);
		} catch (FileNotFoundException e) {
			Logger.debug(context, TAG, "FileNotFoundException", e);			
			e.printStackTrace();
		}

		AsyncHTTPClient.SendHttpPost(incardocGeneralUrl
				+ incardocURLsend, requestParams, SessionGuid, context);
		
		}

	}
	
	

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits, or "" if MD5 is unavailable.
	 */
	public final static String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0–255 so no sign-extended "ffffff"
				// prefix appears.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single digits: byte 0x0A gives "a", padded to "0a", keeping two characters
				// per byte.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

}

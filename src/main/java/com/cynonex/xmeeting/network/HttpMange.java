/*
 * Builds signed HTTP requests to the meeting API and web-conference servers through one shared
 * Volley queue, and turns their replies into shared meeting state. A join starts in joinMeeting,
 * which stores the caller's details and asks the location endpoint for the server set. On success,
 * logged-in users get a VoIP entity built from saved credentials, while others go through
 * getApiVersion and then voipTourist; either way the result reaches the caller's IRequestResult.
 * Every request method except getApiVersion signs a fresh parameter map, and on a timestamp error
 * it syncs the network time from the reply and issues itself again. State such as the API host,
 * mKServer, mWebrtcUrl and the MeetingData singleton is shared across calls, so resendEmail,
 * updateQA and uploadFile expect meeting info already stored by joinMeetingTouristInfo.
 */
package com.cynonex.xmeeting.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cynonex.xmeeting.common.HttpUtils;
import com.cynonex.xmeeting.json.entity.LocationEntity;
import com.cynonex.xmeeting.json.entity.MeetingInfoEntity;
import com.cynonex.xmeeting.json.entity.ProPanelists;
import com.cynonex.xmeeting.json.entity.UploadFileEntity;
import com.cynonex.xmeeting.json.entity.VoipEntity;
import com.cynonex.xmeeting.xml.entity.MessageItem;

import chat.ChatType;
import app.account.AccountStorage;
import app.client.ClientDatabase;
import app.client.ClientInfo;
import app.client.MessageDB;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.CodeEncoder;
import app.common.ErrorCodeUtil;
import app.common.Logger;
import app.audio.PhoneUtils;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.parse.JsonUtils;
import app.util.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance holds the queue and the join state, so every caller of instance() sees
 * the values set by earlier calls.
 */
public class HttpMange {
	private static final String TAG = "HttpMange";
	public static final String HTTPS = "https://";
	public static final String HTTP = "http://";
	/**
	 * Created on the first instance() call and kept afterwards; later calls reuse it and ignore
	 * the context they pass.
	 */
	private static HttpMange mHttpMange;
	/**
	 * Every request lands in this queue; cancel() drops only those tagged TAG, so updateQA
	 * requests, tagged "updateQA", are left running.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Sent as maxQTime by updateQA. joinMeeting resets it to "0", and each successful updateQA
	 * replaces it with the server's value, which becomes null when the reply's data lacks
	 * maxQTime.
	 */
	private String mMaxQTime = "0";
	
	private String mUrlAPIHost;
	/**
	 * Set by joinMeeting; when true, joinMeetingTouristInfo may follow up with checkHostCode.
	 */
	private boolean isHost = false;
	private Context mContext;
	/**
	 * Every request builder except getApiVersion assigns a new map here before signing it, so a
	 * request already queued keeps the map it was built with.
	 */
	private HashMap<String, String> mParamMap;
	private MeetingData mMeetingData;
	/**
	 * Replaced by the webrtc value from a successful proServerLocation; updateQA uses it as its
	 * base URL.
	 */
	private String mWebrtcUrl = "https://meetings.conference.example";
	private String mMeetingId;

	private String mDisplayName;

	private String mMail;

	/**
	 * Holds the host code as returned by CodeEncoder.encodeHostCode, not the raw input.
	 */
	private String mHostCode;

	/**
	 * Empty until proServerLocation succeeds or formatSipServer fills it; proServerLocation clears
	 * it at the start of each lookup.
	 */
	private String mKServer = "";

	/**
	 * Turned true only by getApiVersion and reset to false by proServerLocation; while true,
	 * voipTourist reuses and stores client rows keyed by email.
	 */
	private boolean mCanUseEmail = false;

	/**
	 * The stored client row found by email in voipTourist, used to choose between insert and
	 * update once the reply arrives.
	 */
	private ClientInfo mClientInfo;

	private HttpMange(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		mContext = context;
		mMeetingData = MeetingData.getInstance();
		
		String domain = AppPreferences.getApiServer(mContext);
		if(TextUtils.isEmpty(domain)){
			mUrlAPIHost = "https://api.conference.example";
		}else if(domain.startsWith(HTTPS) || domain.startsWith(HTTP)){
			mUrlAPIHost = domain;
		}else{
			mUrlAPIHost = HTTPS + domain;
		}
	}

	/**
	 * Passes the application context on, so the singleton does not hold a short-lived context.
	 */
	public static HttpMange instance(Context context) {
		if (mHttpMange == null) {
			mHttpMange = new HttpMange(context.getApplicationContext());
		}

		return mHttpMange;
	}

	public void setAPIDomain(String domain) {
		if(!TextUtils.isEmpty(domain) && (domain.startsWith(HTTP) || domain.startsWith(HTTPS))){
			mUrlAPIHost = domain;
		}else{
			domain = TextUtils.isEmpty(domain) ? "api.conference.example" : domain;
			mUrlAPIHost = HTTPS + domain;
		}
	}
	
	
	public String getAPIDomain(){
		return mUrlAPIHost;
	}

	public String getWebrtcUrl() {
		return mWebrtcUrl;
	}

	public String getKServer() {
		return mKServer;
	}

	public String getProServer() {
		return mUrlAPIHost + "/pro/server/location";
	}

	public void setMaxQTime(String maxQTime) {
		mMaxQTime = maxQTime;
	}

	/**
	 * Resets mMaxQTime and stores the join details that voipTourist, resendEmail and uploadFile
	 * read later, then starts the lookup with isJoin true so success continues into the account
	 * step.
	 */
	public void joinMeeting(String meetingId, String displayName, String mail, String hostCode, boolean isHost, IRequestResult callback){
		mMaxQTime = "0";
		mMeetingId = meetingId;
		mDisplayName = displayName;
		mMail = mail;
		mHostCode = CodeEncoder.encodeHostCode(hostCode);
		this.isHost = isHost;

		// The host code is logged only as "***" or an empty string.
		AppLog.infoFormat(TAG, "meetingId: %s, displayName: %s, email: %s, hostCode: %s, isHost: " + this.isHost,
				mMeetingId, mDisplayName, mMail, TextUtils.isEmpty(mHostCode) ? "" : "***");

		proServerLocation(getProServer(), true, callback);
	}

	/**
	 * 无需账号加入会议
	 * 
	 * @param meetingId
	 *            会议id
	 * @param email
	 *            邮箱
	 * @param callback
	 *            服务器返回数据的监听
	 */
	public void joinMeetingTouristInfo(final String meetingId,
			final String email, final IRequestResult callback) {
		// All parameters go in before getSignatureStr, and the signature is added last, so it
		// covers every other field but not itself.
		mParamMap = new HashMap<String, String>();
		mParamMap.putAll(HttpUtils.mHeaders);
		mParamMap.put("timeStamp", HttpUtils.getUTCTimeStr());
		mParamMap.put("meetingNum", meetingId);
		mParamMap.put("email", email);
		String signature = HttpUtils.getSignatureStr(mParamMap);
		mParamMap.put("signature", signature);

		String url = mUrlAPIHost + "/xmeeting/meeting/join_meeting_info";

		// Cleared first, so a failed or rejected join leaves no meeting info from an earlier
		// meeting.
		mMeetingData.setMeetingInfo(null);

		Request<JSONObject> request = new BaseRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						try {
							AppLog.infoFormat(TAG, "joinMeetingTouristInfo response %s", response.toString(1));
							// A reply without retCode reads as -1 and takes the non-zero branch.
							int retCode = response.optInt("retCode", -1);
							// After setNetTime takes the server's time from this reply, the same
							// call is issued again with the same arguments and callback.
							if (isRequestTimeError(retCode)) {
								Logger.error(TAG,"joinMeetingTouristInfo time error !");
								HttpUtils.setNetTime(response);
								joinMeetingTouristInfo(meetingId, email, callback);
							}else if (retCode == 0) {
								MeetingInfoEntity meetingInfoEntity = JsonUtils
										.fromJson(response.getString("data"),
												MeetingInfoEntity.class);
								// proPanelists arrives as a JSON array string, which fastjson
								// parses into ProPanelists objects kept beside the raw text.
								if(!TextUtils.isEmpty(meetingInfoEntity.getProPanelists())){
									meetingInfoEntity.setMyProPanelists(JSON.parseArray(meetingInfoEntity.getProPanelists(), ProPanelists.class));
								}

								mMeetingData.setMeetingInfo(meetingInfoEntity);
								// Hosts of a meeting whose status is not "0" and that needs a
								// password get a host-code check. That request is asynchronous, so
								// its result lands after the callback below has already run.
								if (isHost) {
									/*
									 * 原始状态为会议未开始
									 */
									String state = meetingInfoEntity.getStatus();
									AppLog.infoFormat(TAG, "joinMeetingTouristInfo state: %s  needPassword: %s hostCode: %s", state,
											meetingInfoEntity.getNeedPassword(), TextUtils.isEmpty(mHostCode) ? "" : "***");
									if ("0".equals(state)) {
									} else {
										if ("1".equals(meetingInfoEntity
												.getNeedPassword())) {
											checkHostCode(meetingInfoEntity.getSerialNum());
										}
									}
								}

								if(callback != null){
									callback.onRequestSuccess(response, retCode);
								}
							}else{
								if(callback != null){
									callback.onRequestSuccess(response, retCode);
								}
								Logger.debug(TAG, "joinMeetingTouristInfo error -->" + retCode);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							AppLog.errorFormat(TAG, "Exception: %s", e.toString());
							if(callback != null){
								callback.onRequestError(e.toString());
							}
						}
					}
				}, getErrorListener(callback, "joinMeetingTouristInfo"), mParamMap);
		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}

	/**
	 * onRequestSuccess also reports non-zero server codes, often with a null object, and
	 * onRequestError covers transport and parsing failures.
	 */
	public interface IRequestResult {
		void onRequestSuccess(JSONObject obj, int retCode);

		void onRequestError(String error);
	}

	/**
	 * Reads the serial number from stored meeting info without a null check, so meeting info must
	 * already be set, and the callback must be non-null. The caller gets only the retCode, with a
	 * null object.
	 */
	public void resendEmail(final IRequestResult callBack) {
		mParamMap = new HashMap<>();
		mParamMap.putAll(HttpUtils.mHeaders);
		// The format and charset headers are dropped before signing, so they are neither sent nor
		// part of the signature for this endpoint.
		mParamMap.remove("format");
		mParamMap.remove("charset");
		mParamMap.put("timeStamp", HttpUtils.getUTCTimeStr());
		mParamMap.put("meetingSerialNum", mMeetingData.getMeetingInfo()
				.getSerialNum());
		mParamMap.put("email", mMail);
		mParamMap.put("type", "0");

		String signature = HttpUtils.getSignatureStr(mParamMap);
		mParamMap.put("signature", signature);

		Logger.debug(TAG, "resendEmail : " + mParamMap);

		Request<JSONObject> request = new BaseRequest(mUrlAPIHost
				+ "/xmeeting/meeting/resend", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.debug(TAG, "resendEmail response -> " + response.toString());
				int retCode = response.optInt("retCode", -1);
				if (isRequestTimeError(retCode)) {
					Logger.warn(TAG,"resendEmail time error !");
					HttpUtils.setNetTime(response);
					resendEmail(callBack);
				} else{
					callBack.onRequestSuccess(null, retCode);
				}
			}
		}, getErrorListener(callBack, "resendEmail"), mParamMap);
		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}

	/**
	 * True only when mKServer is non-empty and equals the account server string exactly; e.g.
	 * "h:20001" against "h" gives false.
	 */
	public boolean isSameSipServer(){
		String sipServer = AccountStorage.getAccountServer();

		AppLog.infoFormat("HttpMange", "sipServer: %s, kServer: %s", sipServer, getKServer());

		if(!TextUtils.isEmpty(getKServer()) && getKServer().equals(sipServer)){
			return true;
		}

		return false;
	}

	/**
	 * Works only while mKServer is empty and replaces any port with 20001. An empty input gives
	 * the built-in default host, "h:5060" gives "h:20001", "h" gives "h:20001", and input with two
	 * or more colons leaves mKServer empty.
	 */
	private void formatSipServer(String sipServer){
		if(TextUtils.isEmpty(mKServer)){
			if(TextUtils.isEmpty(sipServer)){
				mKServer = "xmeetings.conference.example:20001";
			}else if(sipServer.split(":").length == 2) {
				mKServer = sipServer.split(":")[0] + ":20001";
			}else if(sipServer.split(":").length == 1){
				mKServer = sipServer + ":20001";
			}
		}
	}

	/**
	 * Clears mKServer, the location entity and the legacy API flag before the request, so none of them
	 * keep values from an earlier lookup.
	 */
	public void proServerLocation(final String url, final boolean isJoin, final IRequestResult callBack){
		mKServer = "";
		// Only the headers, timestamp and application type are signed. The request goes out
		// through GetObjectRequest rather than BaseRequest.
		mParamMap = new HashMap<String, String>();
		mParamMap.putAll(HttpUtils.mHeaders);
		mParamMap.put("timeStamp", HttpUtils.getUTCTimeStr());
		mParamMap.put("application", "APP");

		String signature = HttpUtils.getSignatureStr(mParamMap);
		mParamMap.put("signature", signature);

		mMeetingData.setLocationEntity(null);

		mMeetingData.setLegacyApi(false);

		AppLog.infoFormat(TAG, "url: %s,  parameter: %s", url ,mParamMap.toString());

		Request<JSONObject> request = new GetObjectRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							AppLog.infoFormat(TAG, "proServerLocation response: %s", response.toString(1));
							int retCode = response.optInt("retCode", -1);
							if (isRequestTimeError(retCode)) {
								Logger.warn(TAG,"proServerLocation time error !");
								HttpUtils.setNetTime(response);
								proServerLocation(url, isJoin, callBack);
							}else if (retCode == 0) {
								try {
									JSONObject jsonData = response.getJSONObject("data");
									// With APPAPIVersion present, a major version below 2 is legacy,
									// e.g. "1.9" is and "2.0" is not. Without it the server
									// is always legacy. A non-numeric major throws
									// NumberFormatException, which the outer catch reports through
									// onRequestError.
									boolean needsRefresh = jsonData.has("APPAPIVersion");
									if (needsRefresh) {
										String version = jsonData.optString("APPAPIVersion");
										AppLog.infoFormat(TAG, "version: %s", version);
										int value = Integer.parseInt(version.split("\\.")[0]);
										mMeetingData.setLegacyApi(value < 2);
									} else {
										mMeetingData.setLegacyApi(true);
									}
									// Records whether the server reported APPAPIVersion at all,
									// separately from the legacy flag derived from it.
									mMeetingData.setNeedsRefresh(needsRefresh);

									LocationEntity locationEntity = JsonUtils.fromJson(
											response.getString("data"), LocationEntity.class);
									mMeetingData.setLocationEntity(locationEntity);

									// The meeting-manage support flag is saved first. The login
									// state is dropped when the saved manage server differs from
									// the new web value or when supportWap is not "1", e.g. a
									// change of web host logs the user out.
									if(locationEntity != null){
										AppPreferences.setSupportMeetingManage(mContext, locationEntity.getSupportWap());

										if(!AppPreferences.getMeetingManageServer(mContext).equals(locationEntity.getWeb()) || !"1".equals(locationEntity.getSupportWap())){
											AppUtils.setLoginState(mContext, false);
										}

										AppPreferences.setMeetingManageServer(mContext, locationEntity.getWeb());
										AppLog.infoFormat(TAG, "proServerLocation locationEntity: %s", locationEntity.toString());
									}

									// Both webrtc and kserver are needed to go on. Without either,
									// the caller gets onRequestError, although the location entity
									// has already been saved.
									if(locationEntity == null || TextUtils.isEmpty(locationEntity.getWebrtc()) || TextUtils.isEmpty(locationEntity.getKserver())){
										callBack.onRequestError("webrtc is null");
									}else{
										mWebrtcUrl = locationEntity.getWebrtc();
										mKServer = locationEntity.getKserver();
										// Reset here so that only a fresh getApiVersion reply can
										// enable email-based client reuse for this join.
										mCanUseEmail = false;
										// With isJoin, the reply is held back until the account
										// step finishes: logged-in users go to loginAccountJoin,
										// others to getApiVersion and then voipTourist. Otherwise
										// the location reply goes straight to the caller.
										if(isJoin){
											if(AppPreferences.isLogin(mContext)){
												loginAccountJoin(response, retCode, callBack);
											}else{
												getApiVersion(callBack);
											}
										}else{
											callBack.onRequestSuccess(response, retCode);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									callBack.onRequestError("proServerLocation JSONException : " + e.getMessage());
								}
							}else{
								// Non-zero codes reach the caller with a null object.
								callBack.onRequestSuccess(null, response.optInt("retCode", -1));
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onRequestError("proServerLocation Exception: " + e.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						Logger.debug(TAG, "proServerLocation onErrorResponse : " + error);
						if(!"https://api.conference.example".equals(mUrlAPIHost) && !"https://api.conference.example".equals(mUrlAPIHost)){
							callBack.onRequestError("proServerLocation");
						}else{
							mWebrtcUrl = "https://meetings.conference.example";
							mCanUseEmail = false;

							if(AppPreferences.isLogin(mContext)){
								loginAccountJoin(null, -1, callBack);
							}else{
								getApiVersion(callBack);
							}

						}
					}
				}, mParamMap);

		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}

	/**
	 * Makes no request: it builds the VoIP entity from the saved SIP id and password with the
	 * current mKServer as the domain and passes the location reply through. If mKServer is still
	 * empty, as after the fallback path, formatSipServer turns the empty domain into the default
	 * host with port 20001.
	 */
	private void loginAccountJoin(JSONObject response, int retCode, IRequestResult callBack){
		AppLog.infoWithTag(TAG, "loginAccountJoin");
		String voipNum = AppPreferences.getSipId(mContext);
		String displayName = AppPreferences.getDisplayName(mContext);
		String password = AppPreferences.getSipPassword(mContext);
		VoipEntity voipEntity = new VoipEntity();
		voipEntity.setSipDomain(getKServer());
		voipEntity.setClientId("");
		voipEntity.setVoipNum(voipNum);
		voipEntity.setPassword(password);
		AppLog.infoFormat(TAG, "viopEntity %s", voipEntity.toString());
		mMeetingData.setVoipEntity(voipEntity);
		formatSipServer(voipEntity.getSipDomain());
		callBack.onRequestSuccess(response, retCode);
	}

	/**
	 * The result is not passed to any caller. On success, the server's "sn" value is stored as the
	 * passcode and the phone call is prepared with its encoded form; failures are only logged.
	 */
	private void checkHostCode(final String meetingSerialNum) {
		mParamMap = new HashMap<String, String>();
		mParamMap.putAll(HttpUtils.mHeaders);
		mParamMap.put("timeStamp", HttpUtils.getUTCTimeStr());
		mParamMap.put("meetingSerialNum", meetingSerialNum);
		mParamMap.put("hostCode", mHostCode);
		String signature = HttpUtils.getSignatureStr(mParamMap);
		mParamMap.put("signature", signature);

		Request<JSONObject> request = new BaseRequest(mUrlAPIHost + "/pro/meeting/host_code",new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				Logger.debug(TAG, "checkHostCode response -> " + response.toString());
				int retCode = response.optInt("retCode", -1);
				if (isRequestTimeError(retCode)) {
					Logger.warn(TAG,"joinMeetingTouristInfo time error !");
					HttpUtils.setNetTime(response);
					checkHostCode(meetingSerialNum);
				}else if (retCode == 0) {
					try {
						JSONObject obj = new JSONObject(
								response.getString("data"));
						// With no "sn" field, the passcode becomes null, and that null is both
						// stored and encoded.
						String passcodeStr = obj.optString("sn", null);
						mMeetingData.setPasscode(passcodeStr);
						PhoneCallData.getInstance(mContext).prepareCall(
								mMeetingId, CodeEncoder.encode(passcodeStr));
					} catch (JSONException e) {
						Logger.debug(TAG, "checkHostCode json e " + e.getMessage());
					}
				}else{
					int errorCode = response.optInt("retCode",
							1000001);

					AppLog.errorFormat(TAG, "error message %s",
							ErrorCodeUtil.getErrorResult(mContext, errorCode));
				}
			}
		}, getErrorListener("checkHostCode"), mParamMap);
		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}
	
	
	/**
	 * Only requests tagged TAG are removed, so updateQA requests stay in the queue.
	 */
	public void cancel() {
		if(mRequestQueue != null) {
			mRequestQueue.cancelAll(TAG);
			AppLog.infoWithTag(TAG, "cancel request all ");
		}
	}
	
	/**
	 * Purges expired client rows, then asks for a guest VoIP account using the stored email and
	 * display name. A clientId is sent only when email reuse is enabled and a matching stored row
	 * has one.
	 */
	private void  voipTourist(final IRequestResult callBack){
		mClientInfo = null;
		ClientDatabase.getInstance(mContext).deleteExpired();

		mParamMap = new HashMap<String, String>();
		mParamMap.putAll(HttpUtils.mHeaders);
		mParamMap.put("timeStamp", HttpUtils.getUTCTimeStr());
		mParamMap.put("email", mMail);
		mParamMap.put("firstName", mDisplayName);

		if(mCanUseEmail){
			mClientInfo = ClientDatabase.getInstance(mContext).getClientByEmail(mMail);
			if(mClientInfo != null && !TextUtils.isEmpty(mClientInfo.getClientId())){
				mParamMap.put("clientId", mClientInfo.getClientId());
			}
		}

		String signature = HttpUtils.getSignatureStr(mParamMap);
		mParamMap.put("signature", signature);
		String url = mUrlAPIHost + "/xmeeting/user/voip_tourist";
		AppLog.errorFormat(TAG, "api host url %s",url);
		Request<JSONObject> request = new BaseRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				try {
					AppLog.infoFormat(TAG, "voipTourist response: %s ", response.toString(1));
					int retCode = response.optInt("retCode", -1);
					if (isRequestTimeError(retCode)) {
						Logger.warn(TAG,"voipTourist time error !");
						HttpUtils.setNetTime(response);
						voipTourist(callBack);
					}else if(retCode == 0){
						VoipEntity entity = JsonUtils.fromJson(response.getString("data"), VoipEntity.class);
						AppLog.infoFormat(TAG, "viopEntity %s", entity.toString());
						mMeetingData.setVoipEntity(entity);

						ClientInfo clientInfo = new ClientInfo();
						clientInfo.setConfNumber(mMeetingId);
						clientInfo.setEmail(mMail);
						clientInfo.setUserName(mDisplayName);
						clientInfo.setClientId(entity.getClientId());
						AppLog.errorFormat(TAG, "ClientInfo %s", clientInfo.toString());
						// With email reuse, a missing row leads to an insert; otherwise the new
						// data keeps the old row id, so the update overwrites that row instead of
						// adding a second one.
						if(mCanUseEmail){
							if(mClientInfo == null){
								ClientDatabase.getInstance(mContext).insertClient(clientInfo);
							}else{
								clientInfo.setId(mClientInfo.getId());
								ClientDatabase.getInstance(mContext).updateClient(clientInfo);
							}
						}

						// After a successful lookup mKServer is already set, so this only fills it
						// when it is still empty.
						formatSipServer(entity.getSipDomain());

						callBack.onRequestSuccess(response, retCode);
					}else{
						callBack.onRequestSuccess(null, retCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.error(TAG, "voipTourist json e " + e.getMessage());
					callBack.onRequestError(e.getMessage());
				}
			}
		}, getErrorListener(callBack, "voipTourist"), mParamMap);
		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}

	/**
	 * Polls the web-conference server for question updates since mMaxQTime, using stored meeting
	 * info and the self id, so the meeting info must be set and the callback non-null.
	 */
	public void updateQA(final String userType, final IRequestResult callBack) {
		mParamMap = new HashMap<>();
		mParamMap.putAll(HttpUtils.mHeaders);
		mParamMap.put("timeStamp", HttpUtils.getUTCTimeStr());
		mParamMap.put("confSerNum", mMeetingData.getMeetingInfo().getSerialNum());
		mParamMap.put("userid", mMeetingData.getSelfId());
		mParamMap.put("userType", userType);
		mParamMap.put("maxQTime", mMaxQTime);

		AppLog.warn(TAG, "param map: " + mParamMap.toString());

		String signature = HttpUtils.getSignatureStr(mParamMap);
		mParamMap.put("signature", signature);

		Request<JSONObject> request = new BaseRequest(mWebrtcUrl + "/api/mqa/isupdate", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				Logger.debug(TAG, "updateQA response -> " + response.toString());
				int retCode = response.optInt("retCode", -1);
				if (isRequestTimeError(retCode)) {
					Logger.warn(TAG, "updateQA time error !");
					HttpUtils.setNetTime(response);
					updateQA(userType, callBack);
				} else if (retCode == 0) {
					try {
						// On success, the caller receives the parsed data object, not the whole
						// reply, and the next poll sends the new maxQTime.
						mMaxQTime = new JSONObject(response.getString("data")).optString("maxQTime", null);
						callBack.onRequestSuccess(new JSONObject(response.getString("data")), 0);
					} catch (JSONException e) {
						Logger.debug(TAG, "checkHostCode json e " + e.getMessage());
						callBack.onRequestError(e.getMessage());
					}
				} else {
					callBack.onRequestSuccess(null, retCode);
				}
			}
		}, getErrorListener(callBack, "updateQA"), mParamMap);
		request.setTag("updateQA");
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}

	/**
	 * Without stored meeting info or a serial number, the caller gets an error before any request
	 * is built; the attendee string is sent as given.
	 */
	public void inviteUserEmail(final String attendeeEmail, final IRequestResult callBack){
		if(mMeetingData.getMeetingInfo() == null || TextUtils.isEmpty(mMeetingData.getMeetingInfo().getSerialNum())){
			callBack.onRequestError("inviteUserEmail error !");
			return;
		}

		mParamMap = new HashMap<>();
		mParamMap.putAll(HttpUtils.mHeaders);
		mParamMap.put("timeStamp", HttpUtils.getUTCTimeStr());
		mParamMap.put("serialNum", mMeetingData.getMeetingInfo().getSerialNum());
		mParamMap.put("attendees", attendeeEmail);

		String signature = HttpUtils.getSignatureStr(mParamMap);
		mParamMap.put("signature", signature);

		Request<JSONObject> request = new BaseRequest(mUrlAPIHost + "/xmeeting/meeting/invitee_by_emails", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				int retCode = response.optInt("retCode", -1);
				if (isRequestTimeError(retCode)) {
					Logger.warn(TAG, "joinMeetingTouristInfo time error !");
					HttpUtils.setNetTime(response);
					inviteUserEmail(attendeeEmail, callBack);
				}else{
					callBack.onRequestSuccess(response, retCode);
				}

				// Logged after the callback or the retry has been started.
				Logger.debug(TAG, "inviteUserEmail response -> " + response.toString());
			}
		}, getErrorListener(callBack, "inviteUserEmail"), mParamMap);
		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}

	/**
	 * With islocal false, a loading chat row is first stored for the file. The time-error retry
	 * passes true, so that row is not inserted a second time. The call data is marked busy until
	 * the upload settles.
	 */
	@SuppressLint("NewApi")
	public void uploadFile(final ChatType chatType, final String to, final Map<String, String> multipartMap, boolean islocal) {
		String sendFilePath = "";
		String sendFileName="";
		if (!islocal) {
			if (multipartMap!=null && multipartMap.size()>0) {
				// Only the last entry the iteration yields becomes the stored message's path and
				// name.
				for (Map.Entry<String, String> entry : multipartMap.entrySet()) {
					sendFilePath = entry.getValue();
					sendFileName=entry.getKey();
				}
			}
			// isImage tries to decode the file as a bitmap; an image gets message type 2, anything
			// else a type derived from its file name.
			boolean isImg = isImage(sendFilePath);
			int messageType;
			if (isImg) {
				messageType = 2;
			} else {
				messageType=MessageItem.getFileType(sendFileName);
			}
			// The byte length is divided by 1024 with integer division, so 1536 bytes count as 1.
			long fileSize = new File(sendFilePath).length() / 1024L;
			String size = getFileSize(fileSize);
			MessageItem msgItem = new MessageItem(messageType, to, mDisplayName, System.currentTimeMillis(),
					"", false, chatType, 0, "",
					MessageItem.STATUS_LOADING, false, 0, 0,
					sendFilePath, size,sendFileName);

			MessageDB.getInstance(mContext).insertMsg(msgItem);
		}
		PhoneCallData.getInstance(mContext).setIdle(false);

		mParamMap = new HashMap<String, String>();
		mParamMap.putAll(HttpUtils.mHeaders);
		// Only charset is removed here, so format stays in both the request and the signature.
		mParamMap.remove("charset");
		mParamMap.put("timeStamp", HttpUtils.getUTCTimeStr());
		mParamMap.put("bizId", mMeetingData.getSelfId());
		mParamMap.put("bizType", "WEBRTC_CHAT");
		mParamMap.put("confNum", mMeetingId);
		mParamMap.put("confSernum", mMeetingData.getMeetingInfo().getSerialNum());

		String signature = HttpUtils.getSignatureStr(mParamMap);
		mParamMap.put("signature", signature);
		final String url = mUrlAPIHost + "/pro/file/uploadFile";

		Request<JSONObject> request = new MultiPartRequest(Request.Method.POST,url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				int retCode = response.optInt("retCode", -1);
				if (isRequestTimeError(retCode)) {
					HttpUtils.setNetTime(response);
					uploadFile(chatType, to, multipartMap, true);
				} else if (retCode == 0) {

					try {
						String fileUrl = "";
						List<UploadFileEntity> uploadFileEntities = JsonUtils.fromJsonArray(
								response.getString("data"), UploadFileEntity.class);
						Logger.debug(TAG, "list :"+uploadFileEntities);
						// For each uploaded file, a line such as "Share Image [ a.png (5Kb) ] "
						// followed by the file URL is built, stored as web-sent and sent as a chat
						// message to the same target.
						for (UploadFileEntity uploadFileEntity: uploadFileEntities) {
							// The local path is looked up by the file name the server returns, so
							// the image check depends on that name matching a key in multipartMap.
							boolean isImg=isImage(multipartMap.get(uploadFileEntity.getFileName()));
							String fileName=uploadFileEntity.getFileName();
							if(isImg) {
								fileName = "Share Image [ "+ fileName + " (";
							}else{
								fileName = "Share File [ "+ fileName + " (";
							}
							String fileSize =getFileSize(uploadFileEntity.getFileSize());

							fileUrl = fileName + fileSize + ") ] " + uploadFileEntity.getFileUrl();

							MessageDB.getInstance(mContext).updateWebSendSuccess(MessageItem.STATUS_SEND_WEB_SUCCESS,
									fileUrl,
									MessageItem.parseUrl(uploadFileEntity.getFileUrl(), mContext));

							PhoneCallData.getInstance(mContext).setIdle(false);
							PhoneUtils.sendChatMessage(to, mMeetingId, fileUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.debug(TAG, "uploadFile   : " + e);
						MessageDB.getInstance(mContext).updateSendSuccess(false);
						PhoneCallData.getInstance(mContext).setIdle(true);

					}

				} else {
					// Any non-zero code or exception marks the send as failed and sets the call
					// data back to idle.
					MessageDB.getInstance(mContext).updateSendSuccess(false);
					PhoneCallData.getInstance(mContext).setIdle(true);
				}
				Logger.error(TAG, "uploadFile : " + response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error(TAG, error.getMessage());
				MessageDB.getInstance(mContext).updateSendSuccess(false);
				PhoneCallData.getInstance(mContext).setIdle(true);
			}
		},mParamMap, multipartMap);
		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}

	/**
	 * The value is treated as kilobytes, with 1024 as the step: 500 gives "500Kb", 1536 gives
	 * "1.5Mb", and 2097152 gives "2.0Gb". String.format uses the default locale, so the decimal
	 * separator can be a comma.
	 */
	private String getFileSize(long fileSize) {
		Logger.debug("HttpMange", "getFileSize :"+fileSize);
		long kb=1024L;
		long mb=kb*1024;
		if(fileSize<kb){
			return fileSize+"Kb";
		}else if(fileSize>=kb &&fileSize<mb){
			return String.format("%.1f", fileSize/((double)kb)) +"Mb";
		}else
		{
			return String.format("%.1f", fileSize/((double)mb)) +"Gb";
		}
	}
	
	/**
	 * Returns false for any path BitmapFactory cannot decode, including a missing file.
	 */
	private boolean isImage(String filePath){
		return BitmapFactory.decodeFile(filePath) == null ? false : true;
	}

	/**
	 * Only logs the failure; used by checkHostCode, which has no caller to notify.
	 */
	private Response.ErrorListener getErrorListener(final String tag) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(final VolleyError error) {
				Logger.error(TAG, "tag: %s, error message :%", tag, error.toString());
			}
		};
	}

	/**
	 * Forwards VolleyError.getMessage(), which can be null, to a non-null callback.
	 */
	private Response.ErrorListener getErrorListener(final IRequestResult callBack,final String tag) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(final VolleyError error) {
				Logger.error(TAG, tag + " : --> " + error.toString());
				if(callBack != null){
					callBack.onRequestError(error.getMessage());
				}
			}
		};
	}

	// the server rejected the request's timestamp; callers sync the clock and retry
	private boolean isRequestTimeError(int retCode) {
		return 10007 == retCode ||
				20005 == retCode;
	}
	/**
	 * An unsigned request with no parameters whose outcome never stops the join, since voipTourist
	 * runs after success, bad data or a network error. Email reuse is turned on only for a
	 * two-part numeric version: "3.1" enables it, while "3", "3.1.2" or "a.b" do not.
	 */
	private void getApiVersion(final IRequestResult callBack){
		String url = mUrlAPIHost + "/pro/getApiVersion";
		Request<JSONObject> request = new BaseRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				Logger.debug(TAG, "getApiVersion response -> " + response.toString());
				try {
					String version = response.optString("api_version", null);
					if(!TextUtils.isEmpty(version) && version.contains(".")){
						String parts[] = version.split("\\.");
						if(parts.length == 2){
							int branch = Integer.parseInt(parts[0]);
							int patch = Integer.parseInt(parts[1]);
							Logger.debug(TAG, "branch :" + branch + " , version :" + patch);
							mCanUseEmail = true;
							Logger.debug(TAG, "mCanUseEmail :" + mCanUseEmail);
						}
					}
				}catch(Exception e){
					Logger.debug(TAG, "getApiVersion json e " + e.getMessage());
				}

				voipTourist(callBack);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.debug(TAG, "getApiVersion VolleyError : " + error);
				voipTourist(callBack);
			}
		}, null);

		request.setTag(TAG);
		request.setRetryPolicy(new DefaultRetryPolicy());
		mRequestQueue.add(request);
	}
}

/*
 * Supplies the pieces of a signed API request: a shared header map, UTC timestamps corrected by a
 * server clock offset, a signature over sorted parameters and the app secret, a matching query
 * string, and an HTTPS client. setAppKeyAndAppSecret must run before getSignatureStr, since the
 * signature appends the stored secret. setNetTime records the gap between server and device
 * clocks, and getUTCTimeStr adds that gap to every later timestamp. All state is static and shared
 * by every caller.
 */
package com.cynonex.xmeeting.common;

import android.annotation.SuppressLint;

import app.common.CodeEncoder;
import util.DigestUtil;
import app.common.Logger;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

import okhttp3.OkHttpClient;

@SuppressLint("SimpleDateFormat")
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static String APP_SECRET;

    public final static String API_DOMAIN = "api.ipvideotalk.com";
    public final static String MEETINGS_DOMAIN = "meetings.ipvideotalk.com";

    public final static String URL_JION_MEETING_INFO = "/xmeeting/meeting/join_meeting_info";
    public final static String URL_VOIP_TOURIST = "/xmeeting/user/voip_tourist";
    public final static String URL_INVITE_USER = "/xmeeting/meeting/invitee_by_emails";
    public final static String URL_MAIL_RESEND = "/xmeeting/meeting/resend";
    public final static String URL_CHECK_HOST_CODE = "/pro/meeting/host_code";
    public final static String URL_PRO_SERVER_LOCATION = "/pro/server/location";
    public final static String URL_QA_QUESTION = "/api/mqa/access";
    public final static String URL_QA_UPDATE = "/api/mqa/isupdate";
    public final static String URL_API_VERSION = "/pro/getApiVersion";
    public final static String URL_UPLOAD_FILE = "/pro/file/uploadFile";


    /**
     * Seeded with four fixed entries by the static block; setAppKeyAndAppSecret adds appID. Every
     * caller gets this same map instance, so a change made through it is seen everywhere.
     */
    public static HashMap<String, String> mHeaders = new HashMap<>();

    /**
     * 14 digits: four-digit year, then two digits each for month, day, hour, minute and second.
     * mDateOnlyFormat keeps only the eight-digit date part.
     */
    private static DateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static DateFormat mDateOnlyFormat = new SimpleDateFormat("yyyyMMdd");

    static {
        mHeaders.put("source", "ANDROID");
        mHeaders.put("version", "1.0");
        mHeaders.put("charset", "UTF-8");
        mHeaders.put("format", "JSON");
    }

    /**
     * The key is stored in encoded form under "appID", while the secret is kept raw and encoded
     * only when getSignatureStr builds a signature. A second call overwrites both.
     */
    public static void setAppKeyAndAppSecret(final String appKey, final String appSecret) {
        mHeaders.put("appID", CodeEncoder.encode(appKey));
        APP_SECRET = appSecret;
    }

    /**
     * Subtracting the zone and daylight offsets makes the local calendar fields read as UTC; at
     * UTC+8 with no daylight saving, local 10:00:00 becomes 02:00:00. Returns null only if
     * formatting throws.
     */
    public static String getTime() {
        Calendar cal = Calendar.getInstance();
        // shift local time back to UTC (zone offset + DST offset)
        cal.add(Calendar.MILLISECOND,
                -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
        try {
            return mDateFormat.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same shift as getTime but keeps only the date, so near midnight it can differ from the local
     * date: local 03:00 at UTC+8 gives the previous day.
     */
    public static String getUTCTimeDateStr() {
        Calendar cal = Calendar.getInstance();
        // shift local time back to UTC (zone offset + DST offset)
        cal.add(Calendar.MILLISECOND,
                -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
        try {
            return mDateOnlyFormat.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Server-minus-device offset in milliseconds, 0 until setNetTime succeeds; mNetTime stays null
     * until setNetTime is first called.
     */
    private static long mTime = 0;
    private static String mNetTime = null;
    /**
     * Expects "timeStamp" in the 14-digit format. mNetTime is assigned before parsing, so a
     * missing or malformed value still marks the offset as set while mTime keeps its previous
     * value. Example: server 120000 against device 115930 on the same day gives mTime 30000.
     */
    public static void setNetTime(JSONObject timejson) {
        mNetTime = timejson.optString("timeStamp");
        try {
            Date serverDate = mDateFormat.parse(mNetTime);
            Date deviceDate = mDateFormat.parse((getTime()));
            mTime = serverDate.getTime() - deviceDate.getTime();
        } catch (Exception e) {
            Logger.debug(TAG, "setNetTime error:"+e.getMessage());
        }
    }

    /**
     * Returns the device's UTC time until setNetTime has run, then shifts it by mTime: device
     * 11:59:30 plus 30000 ms yields 12:00:00. Milliseconds are dropped by the first formatting,
     * before the offset is added.
     */
    public static String getUTCTimeStr() {

        if (mNetTime == null) {
            return getTime();
        }
        String mNowDate;
        Date nowDate;
        try {
            mNowDate = getTime();
            nowDate = mDateFormat.parse(mNowDate);

            Date date = new Date(nowDate.getTime() + mTime);
            mNowDate = mDateFormat.format(date);
            Logger.debug(TAG, "getUTCTimeStr ==>" + mNowDate);
            return mNowDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Initialising with a null KeyStore loads the platform's default trusted certificates and the
     * hostname verifier is the platform default, so certificate and host checks follow the
     * system's rules. A new client is built on each call; any setup failure is rethrown unchecked.
     */
    public static OkHttpClient getOkHttpClient() {
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Install the platform default trust managers
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            // Create an ssl socket factory with the default trust managers
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            builder.hostnameVerifier(defaultVerifier);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sorting
     */
    public static String getSignatureStr(final Map<String, String> maps) {
        // Keys are ordered by String.compareTo, which is case-sensitive, so uppercase keys sort
        // first. Each pair is appended as "&key=value" without URL encoding, then "&", the encoded
        // secret and a final "&" are added before digesting: {b=2, a=1} gives "&a=1&b=2&S&" with S
        // the encoded secret, and an empty map gives "&S&".
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(maps.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(final Map.Entry<String, String> o1, final Map.Entry<String, String> o2) {
                return (o1.getKey().toString().compareTo(o2.getKey()));
            }
        });
        String str = "";
        for (Map.Entry<String, String> m : infoIds) {
            str += "&" + m.getKey() + "=" + m.getValue();
        }
        str += "&" + CodeEncoder.encode(APP_SECRET) + "&";
        return DigestUtil.digest(str);
    }

    /**
     * Uses the same key order as getSignatureStr but omits the leading "&" and the secret, so
     * {b=2, a=1} gives "a=1&b=2" and an empty map gives an empty string.
     */
    public static String getUrlStr(final Map<String, String> maps) {
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(maps.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(final Map.Entry<String, String> o1, final Map.Entry<String, String> o2) {
                return (o1.getKey().toString().compareTo(o2.getKey()));
            }
        });
        String str = "";
        int ii = 0;
        for (Map.Entry<String, String> m : infoIds) {
            if (ii == 0) {
                str += m.getKey() + "=" + m.getValue();
            } else {
                str += "&" + m.getKey() + "=" + m.getValue();
            }
            ii++;
        }
        return str;
    }

    /*
        Remove the given keys from the map
     */
    public static HashMap<String, String> removeMap(
            final HashMap<String, String> paramsJson, final String... keys) {
        // Mutates and returns the map that was passed in; absent keys are skipped, and a null or
        // empty key list leaves it unchanged.
        if (keys == null || keys.length == 0) {
            return paramsJson;
        }
        for (String key : keys) {
            if (paramsJson.containsKey(key)) {
                paramsJson.remove(key);
            }
        }
        return paramsJson;
    }
}

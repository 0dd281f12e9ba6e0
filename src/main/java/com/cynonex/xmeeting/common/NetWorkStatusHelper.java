/*
 * Classifies the active connection two ways, as none, Wi-Fi or mobile and as a network class from
 * 2G to Ethernet, and keeps other parts of the app informed of changes. After init, each
 * connectivity broadcast produces an app broadcast carrying the current state, then setLocalIpType
 * checks whether a matching interface has a usable IPv4 address, writes the result to the
 * "ip_type" nvram key and passes reachability and two GUI events to the native PhoneJNI layer.
 * Every method reads live ConnectivityManager state; nothing is cached here.
 */
package com.cynonex.xmeeting.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cynonex.xmeeting.connect.PhoneJNI;

import app.common.Logger;
import app.common.NvramUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetWorkStatusHelper {

    private static final String TAG = "NetWorkStatusHelper";
    /**
     * Extra key in the change broadcast; its value is one of the NETWORK_STATE_* codes.
     */
    public static final String MSG_NET_STATE = "net_state";

    public static final int NETWORK_STATE_NONET = 0;
    public static final int NETWORK_STATE_WIFI = 1;
    public static final int NETWORK_STATE_MOBILE = 2;

    /**
     * Codes returned by getNetWorkClass; UNKNOWN also covers a disconnected network and connection
     * types other than Wi-Fi, mobile and Ethernet.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;
    public static final int NETWORK_CLASS_WIFI = 4;
    public static final int NETWORK_CLASS_ETHERNET = 5;

    /**
     * Telephony subtype numbers; getNetworkClass compares the last three directly against the
     * subtype reported by NetworkInfo.
     */
    public static final int NETWORK_TYPE_GSM = 16;
    public static final int NETWORK_TYPE_TD_SCDMA = 17;
    public static final int NETWORK_TYPE_IWLAN = 18;
    public static final int NETWORK_TYPE_LTE_CA = 19;

    /**
     * Each call registers another receiver, and none is ever unregistered. Calling it twice
     * doubles every broadcast. The receiver uses this outer context rather than the one it is
     * handed, so it should be long-lived.
     */
    public static void init(final Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context receiverContext, final Intent intent) {
                Logger.info(TAG, "net change!");
                Intent changeIntent = new Intent();
                changeIntent.setAction("com.action.xmeeting.network.change");
                // State is computed at receive time from the captured context, and this broadcast
                // goes out before setLocalIpType runs, so a listener can see the new state before
                // "ip_type" is updated.
                changeIntent.putExtra(NetWorkStatusHelper.MSG_NET_STATE, NetWorkStatusHelper.getNetWorkState(context));
                context.sendBroadcast(changeIntent);
                NetWorkStatusHelper.setLocalIpType(context);
            }
        };
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * wifi/mobile network
     */
    public static int getNetWorkState(final Context context) {
        // Anything available but not classed as Wi-Fi reports MOBILE, Ethernet included.
        // isNetAvailable checks availability while getNetWorkClass needs a connected network, so
        // an available Wi-Fi link that is not yet connected also reports MOBILE.
        if (isNetAvailable(context)) {
            return isWifiNetWork(context) ? NETWORK_STATE_WIFI : NETWORK_STATE_MOBILE;
        }
        return NETWORK_STATE_NONET;
    }

    public static boolean isWifiNetWork(final Context context) {
        return getNetWorkClass(context) == NETWORK_CLASS_WIFI;
    }

    /**
     * Groups a TelephonyManager subtype by generation, e.g. NETWORK_TYPE_HSPAP gives
     * NETWORK_CLASS_3_G and NETWORK_TYPE_IWLAN gives NETWORK_CLASS_4_G; any value not listed,
     * NETWORK_TYPE_UNKNOWN included, gives NETWORK_CLASS_UNKNOWN.
     */
    public static int getNetworkClass(final int networkType) {
        Logger.info("Build.MODEL:" + Build.MODEL + "  networkType:" + networkType);
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:// LTE
            case NETWORK_TYPE_LTE_CA:
            case NETWORK_TYPE_IWLAN:// VoWIFI
                return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * Scans every interface and returns true if at least one address on an interface matching the
     * network kind is IPv4, not loopback and not link-local. A SocketException is logged and the
     * result found so far is returned.
     */
    private static boolean isIPV4(final boolean isWifi) {
        boolean flag = false;
        Logger.debug(TAG, "isWifi : " + isWifi);
        try {

            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
                    enNetI.hasMoreElements(); ) {
                NetworkInterface networkInterface = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    Logger.debug(TAG, "network  : " + inetAddress.getHostAddress() + "//" + networkInterface.getName());
                    String name = networkInterface.getName();
                    boolean nameMatches = false;
                    // Wi-Fi accepts only "wlan0"; otherwise a name containing "rmnet" or "ccmn",
                    // or equal to "eth0", matches, but names starting with "v4-rmnet" are
                    // rejected, so "rmnet_data0" matches while "v4-rmnet_data0" does not.
                    if (isWifi) {
                        if (name.equals("wlan0")) {
                            nameMatches = true;
                        }
                    } else if (name.contains("rmnet") || name.equals("eth0") || name.contains("ccmn")) {
                        nameMatches = true;
                        if (name.startsWith("v4-rmnet")) {
                            nameMatches = false;
                        }
                    }
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && nameMatches
                            && inetAddress instanceof Inet4Address) {
                        flag = true;
                    }
                }
            }

        } catch (SocketException ex) {
            Logger.error(TAG, "isWifi_IPV4 error : " + ex.toString());
        }
        return flag;
    }

    public static void setLocalIpType(final Context context) {
        if (isNetAvailable(context)) {
            boolean flag;
            flag = isIPV4(isWifiNetWork(context));
            // Writes "1" when an IPv4 address was found and "2" otherwise; "0" below means no
            // network.
            NvramUtil.set("ip_type", flag ? "1" : "2");
            PhoneJNI.instance().setNetworkReachable(true);
        } else {
            NvramUtil.set("ip_type", "0");
            PhoneJNI.instance().setNetworkReachable(false);
        }
        Logger.debug(TAG, "ip_type : " + NvramUtil.get("ip_type"));
        // Both events are sent after the nvram write and reachability update, in either branch.
        PhoneJNI.instance().handleGuiEvent("cfupdated");
        PhoneJNI.instance().handleGuiEvent("notify_link");
    }

    public static boolean isNetAvailable(final Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean flag = false;
            // Only isAvailable is checked, not isConnected. Any exception, such as a missing
            // ConnectivityManager, is logged and yields false.
            if (networkInfo != null && networkInfo.isAvailable()) {
                flag = true;
            }
            if (networkInfo != null) {
                Logger.debug(TAG, "networkType: " + networkInfo.getType() + ", typeName: " + networkInfo.getTypeName()
                        + ", networkSubType: " + networkInfo.getSubtype() + ", subtypeName: "
                        + networkInfo.getSubtypeName());
            }
            Logger.debug(TAG, "isNetAvailable :" + flag);
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "isNetAvailable Exception :" + e);
        }
        return false;
    }

    public static int getNetWorkClass(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int ret = NETWORK_CLASS_UNKNOWN;

        // Requires a connected network, a stricter test than isNetAvailable. Mobile links are
        // graded by subtype through getNetworkClass; unlike isNetAvailable there is no exception
        // handling here.
        if (networkInfo != null && networkInfo.isConnected()) {
            int netType = networkInfo.getType();
            if (ConnectivityManager.TYPE_WIFI == netType) {
                Logger.info(TAG, "NET TO WIFI ");
                ret = NETWORK_CLASS_WIFI;
            } else if (ConnectivityManager.TYPE_MOBILE == netType) {
                Logger.info(TAG, "NET TO MOBILE");
                int networkType = networkInfo.getSubtype();
                int networkId = getNetworkClass(networkType);
                Logger.info("networkId:" + networkId);
                ret = networkId;
            } else if (ConnectivityManager.TYPE_ETHERNET == netType) {
                Logger.info(TAG, "NET TO ETHERNET");
                ret = NETWORK_CLASS_ETHERNET;
            }
        }

        return ret;
    }

}

/*
 * Turns numeric phone events from the UI into named signals for the native phone layer, which
 * receives them through PhoneJNI's handleGuiEvent. dispatch picks the signal name for each code,
 * and sendSignal logs the arguments and forwards them. Codes with no case are only logged. Most
 * codes pass their arguments on untouched; some key events replace them with a fixed key name, and
 * a few send none. DTMF events (code 42) are the only stateful path: the static dtmfKey and
 * dtmfFlag fields keep the last key and its press state between calls for every caller.
 */
package app.audio;

import com.cynonex.xmeeting.connect.PhoneJNI;

import app.common.Logger;

public class PhoneEventDispatcher {

    /**
     * Always returns null whatever the code, so callers get no result from the native side through
     * this method.
     */
    public static Object dispatch(int eventType, Object... args) {
        Logger.debug("PhoneEventHandler", "eventType:" + eventType);
        switch (eventType) {
            case 1:
                sendSignal("line", args);
                break;
            case 2:
                sendSignal("endcall", args);
                break;
            case 3:
                // Codes 3 and 4 ignore args and send one fixed key name, so the native side
                // receives a single element such as "END".
                sendSignal("key", "END");
                break;
            case 4:
                sendSignal("key", "MUTE");
                break;
            case 21:
                sendSignal("reject_ringing", args);
                break;

            /* Dial */
            case 11:
                sendSignal("dial_full", args);
                break;
            case 13:
                sendSignal("ipcall_full", args);
                break;
            case 12:
                sendSignal("page", args);
                break;

            /* Transfer */
            case 31:
                sendSignal("transferline2", args);
                break;
            case 32:
                sendSignal("transferline", args);
                break;
            case 33:
                sendSignal("auto_attended_trnf", args);
                break;
            case 34:
                sendSignal("trnf_split");
                break;
            case 80:
                sendSignal("conf_uri_trnf");
                break;

            /* Media */
            case 41:
                sendSignal("key", "HOLD");
                break;
            case 43:
                sendSignal("change_hold", args);
                break;
            case 72:
                sendSignal("key", "ACPT");
                break;
            case 71:
                sendSignal("key", "ACPT_AUDIO");
                break;
            case 73:
                sendSignal("acpt", args);
                break;
            case 74:
                sendSignal("sca_action", args);
                break;
            case 5:
                sendSignal("endconf");
                break;
            case 61:
                sendSignal("cfupdated");
                break;
            /* DTMF */
            case 42:
                //这里再做一次key值记录
                if (!dtmfKey.equals("") && !((String) args[0]).equals(dtmfKey)) {
                    // This branch runs only once a key has been recorded and the new event names a
                    // different key. args[0] must be a String and args[1] a Boolean, or a
                    // ClassCastException is thrown. A false state drops the event, with nothing
                    // sent and nothing recorded. A true state while the recorded key is still down
                    // first sends that key with false, so the native side sees it released before
                    // the new one.
                    Boolean key = (Boolean) args[1];
                    if (!key)
                        break;
                    else if (key && dtmfFlag)
                        sendSignal("dtmf", dtmfKey, false);
                }
                // Example: after ("1", true), the event ("2", true) sends dtmf "1" false and then
                // dtmf "2" true, and the fields then hold "2" and true; the event ("2", false)
                // would instead send nothing and leave "1" recorded.
                dtmfKey = (String) args[0];
                dtmfFlag = (Boolean) args[1];
                sendSignal("dtmf", args);
                break;

            /* AVS */
            case 121:
                sendSignal("avs_mode", args);
                break;
            case 122:
                sendSignal("sound_channel_changed",args);
                break;

            /* Conference */
            case 52:
                sendSignal("conf_add_line", args);
                break;
            case 51:
                sendSignal("conf_add_user", args);
                break;

            /* Video */
            case 110:
                sendSignal("video_on", args);
                break;
            case 111:
                sendSignal("video_off", args);
                break;
            case 112:
                sendSignal("video_invite_res", args);
                break;
            case 113:
                // Because there is no break, case 113 falls into case 120, and both signals carry
                // the same args.
                sendSignal("mic_block", args);
                // mic_block is followed by an avsapi signal
            case 120:
                sendSignal("avsapi", args);
                break;
            case 100:
                sendSignal("ipc_control_action", args);
                break;
            case 130:
                sendSignal("local_video_on", args);
                break;
            case 131:
                sendSignal("local_video_off", args);
                break;
            case 140:
                sendSignal("local_presentation_on", args);
                break;
            case 141:
                sendSignal("local_presentation_off", args);
                break;
            case 1001:
                sendSignal("vanke_open_door",args);
                break;
            /* recorder */
            case 81:
                sendSignal("record_start");
                break;
            case 82:
                sendSignal("record_stop");
                break;

            /* call center client */
            case 90:
                sendSignal("bs_call_center_dispcode", args);
                break;
            case 91:
                sendSignal("bs_call_center_emergescl", args);
                break;
            case 92:
                sendSignal("bs_call_center_customertrace", args);
                break;
            case 93:
                sendSignal("bs_call_center_hoteling_guest", args);
                break;
            case 94:
                sendSignal("bs_call_center_agent_status", args);
                break;

            default:
                break;
        }
        return null;
    }

    /**
     * Last DTMF key seen by case 42; the empty start value means no key yet, which skips the
     * release check on the first event.
     */
    private static String dtmfKey = "";
    /**
     * Press state that came with dtmfKey; only a true value makes case 42 send a release for the
     * old key.
     */
    private static Boolean dtmfFlag = false;

    /**
     * Builds a log line such as "{   args[0]=HOLD   }" before forwarding, or "{   }" when args is
     * empty. An Object[] passed through from dispatch arrives here as the varargs array itself, so
     * it reaches handleGuiEvent without being wrapped again.
     */
    private static void sendSignal(String signal, Object... args) {
        if (signal != null) {
            int length = args.length;
            StringBuffer sb = new StringBuffer();
            sb.append("{   ");
            for (int i = 0; i < length; i++) {
                sb.append("args[" + i + "]=" + args[i] + "   ");
            }
            sb.append("}");
            Logger.info("PhoneJNI", "----SEND Event Invite ---signal[" + signal + "]---------" + sb.toString());
            PhoneJNI.instance().handleGuiEvent(signal, args);
        }
    }


}

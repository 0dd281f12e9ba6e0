/*
 * Turns a numeric result or status code into a user-facing message taken from the app's string
 * resources, looking each code up in one switch. Several codes share a message by sharing a
 * resource id. Only code 1022 gets its number appended, and any code without a case falls to the
 * generic unknownerror string. The method keeps no state, so any caller holding a Context can use
 * it; every branch calls context.getString, so a null Context throws NullPointerException for
 * every code.
 */
package app.common;

import android.content.Context;

import com.cynonex.xmeeting.R;

public class ErrorCodeUtil {

    /**
     * Returns a non-null message for iValue: the initial empty string is overwritten on every
     * path, because each case and the default assign code from a resource. Case labels are not
     * sorted, and their order does not affect the lookup. Java rejects a duplicate label at
     * compile time, so search for a code before adding it.
     */
    public static String getErrorResult(Context context, int iValue) {

        // Logs each lookup at debug level through DebugLog, which joins the two arguments with
        // spaces, so the raw number reaches logcat even when the shown text is shared or generic.
        DebugLog.debug("ErrorCodeUtil", "getErrorResult :" + iValue);
        String code = "";
        switch (iValue) {
            // Codes below 1000 each get their own error_code_N resource, with no fallthrough
            // between them.
            case 6:
                code = context.getString(R.string.error_code_6);
                break;
            case 7:
                code = context.getString(R.string.error_code_7);
                break;
            case 22:
                code = context.getString(R.string.error_code_22);
                break;
            case 28:
                code = context.getString(R.string.error_code_28);
                break;
            case 901:
                code = context.getString(R.string.error_code_901);
                break;
            case 902:
                code = context.getString(R.string.error_code_902);
                break;
            case 1022:
                code = context.getString(R.string.error_code_1022);
                // Only this branch appends the code itself: for 1022 the result is the
                // error_code_1022 text followed by "(", the errer_code string, a space, "1022" and
                // ")". Every other code returns the resource text alone.
                code += "(" + context.getString(R.string.errer_code) + " " + iValue + ")";
                break;
            case 1025:
                code = context.getString(R.string.error_code_1025);
                break;
            case 1026:
                code = context.getString(R.string.error_code_1026);
                break;
            // 1028 has no resource of its own and falls through to the 1031 text, so both codes
            // show the same message.
            case 1028:
            case 1031:
                code = context.getString(R.string.error_code_1031);
                break;
            case 1035:
                code = context.getString(R.string.error_code_1035);
                break;
            // Four consecutive codes, 1000 to 1003, collapse into one message. 1004 below uses a
            // code_ resource rather than an error_code_ one.
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                code = context.getString(R.string.error_code_1000);
                break;
            case 1004:
                code = context.getString(R.string.code_1004);
                break;
            // 1008 and 1009 share error_code_1008, which 3051 also reuses further down.
            case 1008:
            case 1009:
                code = context.getString(R.string.error_code_1008);
                break;
            case 1010:
                code = context.getString(R.string.error_code_1010);
                break;
            // The 3000 range mostly maps code N to error_code_N one to one. Gaps such as 3005,
            // 3042 or 3058 have no case and end in the default message, even where a resource
            // named after them exists and serves other codes (error_code_3005 serves 8035 and
            // 8036).
            case 3000:
                code = context.getString(R.string.error_code_3000);
                break;
            case 3001:
                code = context.getString(R.string.error_code_3001);
                break;
            case 3002:
                code = context.getString(R.string.error_code_3002);
                break;
            case 3003:
                code = context.getString(R.string.error_code_3003);
                break;
            case 3004:
                code = context.getString(R.string.error_code_3004);
                break;
            case 3006:
                code = context.getString(R.string.error_code_3006);
                break;
            case 3007:
                code = context.getString(R.string.error_code_3007);
                break;
            case 3008:
                code = context.getString(R.string.error_code_3008);
                break;

            // 3016 and 3017 borrow error_code_5008, so they read the same as code 5008.
            case 3016:
            case 3017:
                code = context.getString(R.string.error_code_5008);
                break;
            case 3018:
                code = context.getString(R.string.error_code_3018);
                break;
            case 3028:
                code = context.getString(R.string.error_code_3028);
                break;
            case 3029:
                code = context.getString(R.string.error_code_3029);
                break;
            case 3030:
                code = context.getString(R.string.error_code_3030);
                break;
            case 3034:
                code = context.getString(R.string.error_code_3034);
                break;
            case 3035:
                code = context.getString(R.string.error_code_3035);
                break;
            case 3036:
                code = context.getString(R.string.error_code_3036);
                break;
            case 3037:
                code = context.getString(R.string.error_code_3037);
                break;
            case 3038:
                code = context.getString(R.string.error_code_3038);
                break;
            case 3039:
                code = context.getString(R.string.error_code_3039);
                break;
            case 3040:
                code = context.getString(R.string.error_code_3040);
                break;
            case 3041:
                code = context.getString(R.string.error_code_3041);
                break;

            case 3043:
                code = context.getString(R.string.error_code_3043);
                break;
            case 3044:
                code = context.getString(R.string.error_code_3044);
                break;
            case 3045:
                code = context.getString(R.string.error_code_3045);
                break;
            case 3046:
                code = context.getString(R.string.error_code_3046);
                break;
            // From 3051 to 3055 the codes reuse resources named after other codes. 3051, 3052 and
            // 3053 match the texts for 1008, 1010 and 1004. 3054 and 3055 use error_code_1034 and
            // error_code_1014, and no case maps 1034 or 1014 themselves.
            case 3051:
                code = context.getString(R.string.error_code_1008);
                break;
            case 3052:
                code = context.getString(R.string.error_code_1010);
                break;
            case 3053:
                code = context.getString(R.string.code_1004);
                break;
            case 3054:
                code = context.getString(R.string.error_code_1034);
                break;
            case 3055:
                code = context.getString(R.string.error_code_1014);
                break;
            case 3057:
                code = context.getString(R.string.error_code_3057);
                break;

            case 3061:
                code = context.getString(R.string.error_code_3061);
                break;
            case 3063:
                code = context.getString(R.string.error_code_3063);
                break;
            case 3066:
                code = context.getString(R.string.error_code_3066);
                break;
            case 3067:
                code = context.getString(R.string.error_code_3067);
                break;
            case 3069:
                code = context.getString(R.string.error_code_3069);
                break;


            case 3070:
                code = context.getString(R.string.error_code_3070);
                break;
            case 3071:
                code = context.getString(R.string.error_code_3071);
                break;
            case 3072:
                code = context.getString(R.string.error_code_3072);
                break;
            case 3073:
                code = context.getString(R.string.error_code_3073);
                break;
            case 3074:
                code = context.getString(R.string.error_code_3074);
                break;
            case 3082:
                code = context.getString(R.string.error_code_3082);
                break;
            case 3096:
                code = context.getString(R.string.error_code_3096);
                break;
            case 3098:
                code = context.getString(R.string.error_code_3098);
                break;
            case 3099:
                code = context.getString(R.string.error_code_3099);
                break;
            case 3901:
                code = context.getString(R.string.error_code_3901);
                break;
            // 5004 to 5007 share one message, error_code_5004.
            case 5003:
                code = context.getString(R.string.error_code_5003);
                break;
            case 5004:
            case 5005:
            case 5006:
            case 5007:
                code = context.getString(R.string.error_code_5004);
                break;
            case 5008:
                code = context.getString(R.string.error_code_5008);
                break;
            case 5009:
                code = context.getString(R.string.error_code_5009);
                break;
            case 5010:
                code = context.getString(R.string.error_code_5010);
                break;
            case 5011:
                code = context.getString(R.string.error_code_5011);
                break;
            case 5012:
            case 5013:
                code = context.getString(R.string.error_code_5012);
                break;
            case 5015:
                code = context.getString(R.string.error_code_5015);
                break;
            case 5016:
                code = context.getString(R.string.error_code_5016);
                break;
            case 5017:
                code = context.getString(R.string.error_code_5017);
                break;
            // 5022 reuses the 3037 message, and 5023 to 5025 below fall to the same text as 5009.
            case 5022:
                code = context.getString(R.string.error_code_3037);
                break;
            case 5023:
            case 5024:
            case 5025:
                code = context.getString(R.string.error_code_5009);
                break;
            case 5026:
                code = context.getString(R.string.error_code_5026);
                break;
            case 5027:
                code = context.getString(R.string.error_code_5027);
                break;
            case 5028:
                code = context.getString(R.string.error_code_5028);
                break;
            case 5029:
                code = context.getString(R.string.error_code_5029);
                break;
            case 5030:
                code = context.getString(R.string.error_code_5030);
                break;

            // 8001 shows the same text as 3057. Below, 8034 uses error_code_1015, and 8035 and
            // 8036 use error_code_3005; neither 1015 nor 3005 has a case of its own.
            case 8001:
                code = context.getString(R.string.error_code_3057);
                break;
            case 8014:
                code = context.getString(R.string.error_code_8014);
                break;
            case 8019:
                code = context.getString(R.string.error_code_8019);
                break;
            case 8034:
                code = context.getString(R.string.error_code_1015);
                break;
            case 8035:
            case 8036:
                code = context.getString(R.string.error_code_3005);
                break;
            case 8037:
                code = context.getString(R.string.error_code_8037);
                break;
            case 8038:
                code = context.getString(R.string.error_code_8038);
                break;

            // 8039 reuses code_20012, the same message as 20012 and 30015.
            case 8039:
                code =context.getString(R.string.code_20012);
                break;
            // The 10000 range uses code_N resources. 10002 and 10006 share code_10002, and 10004
            // and 10005 share code_10004. 10035 and 10063 switch back to error_code_N names.
            case 10001:
                code = context.getString(R.string.code_10001);
                break;
            case 10003:
                code = context.getString(R.string.code_10003);
                break;
            case 10002:
            case 10006:
                code = context.getString(R.string.code_10002);
                break;
            case 10004:
            case 10005:
                code = context.getString(R.string.code_10004);
                break;
            case 10007:
                code = context.getString(R.string.code_10007);
                break;
            case 10008:
                code = context.getString(R.string.code_10008);
                break;
            case 10035:
                code = context.getString(R.string.error_code_10035);
                break;

            case 10063:
                code = context.getString(R.string.error_code_10063);
                break;
            // 20040 shows code_20009, which is also the message for 20009 and 1000012.
            case 20040:
                code = context.getString(R.string.code_20009);
                break;
            case 20007:
                code = context.getString(R.string.code_20007);
                break;
            case 20052:
                code = context.getString(R.string.error_code_20052);
                break;
            // Labels from different ranges can share a branch: 50057 sits with 20008, and 30015
            // with 20012. Grouping follows the message, not the numeric range.
            case 20008:
            case 50057:
                code = context.getString(R.string.code_20008);
                break;
            case 20012:
            case 30015:
                code = context.getString(R.string.code_20012);
                break;
            case 20013:
                code = context.getString(R.string.code_20013);
                break;
            case 20015:
                code = context.getString(R.string.code_20015);
                break;
            case 20016:
                code = context.getString(R.string.code_20016);
                break;
            // 30022 reads the same as 20036.
            case 20036:
            case 30022:
                code = context.getString(R.string.error_code_20036);
                break;
            case 50054:
                code = context.getString(R.string.error_code_50054);
                break;
            case 20010:
                code = context.getString(R.string.code_20010);
                break;
            case 50001:
                code = context.getString(R.string.code_50001);
                break;
            case 20009:
                code = context.getString(R.string.code_20009);
                break;
            case 40006:
                code = context.getString(R.string.code_40006);
                break;
            // 20001 and 20002 reuse the 10008 message.
            case 20001:
            case 20002:
                code = context.getString(R.string.code_10008);
                break;
            case 50002:
                code = context.getString(R.string.code_50002);
                break;
            case 50003:
                code = context.getString(R.string.code_50003);
                break;
            case 50007:
                code = context.getString(R.string.error_code_50007);
                break;
            // 100017 and 100018 use descriptively named strings instead of code-numbered ones.
            case 100017:
                code = context.getString(R.string.local_busy);
                break;
            case 100018:
                code = context.getString(R.string.other_is_demo);
                break;

            // Values from 1000001 upward are not paired with error_code_N resources; each maps to
            // its own named string. 1000012 is the one exception, reusing code_20009.
            case 1000001:
                code = context.getString(R.string.host_code_input_error);
                break;
            case 1000003:
                code = context.getString(R.string.local_call_inuse);
                break;
            case 1000004:
                code = context.getString(R.string.join_meeting_fail);
                break;
            case 1000005:
                code = context.getString(R.string.empty_id);
                break;
            case 1000006:
                code = context.getString(R.string.empty_hostcode);
                break;
            case 1000007:
                code = context.getString(R.string.empty_name);
                break;
            case 1000008:
                code = context.getString(R.string.name_not_illegal);
                break;
            case 1000009:
                code = context.getString(R.string.empty_email);
                break;


            case 1000010:
                code = context.getString(R.string.email_incorrect);
                break;
            case 1000011:
                code = context.getString(R.string.user_has_regist);
                break;
            case 1000012:
                code = context.getString(R.string.code_20009);
                break;
            case 1000013:
                code = context.getString(R.string.no_network);
                break;
            case 1000014:
                code = context.getString(R.string.resend_mail_success);
                break;
            case 1000015:
                code = context.getString(R.string.resend_mail_fail);
                break;
            case 1000016:
                code = context.getString(R.string.exit);
                break;
            // The 1000100 to 1000114 block is numbered without gaps, one string per value. Values
            // 1000115 to 1000200 have no case and return the default.
            case 1000100:
                code = context.getString(R.string.mute_self_fail);
                break;
            case 1000101:
                code = context.getString(R.string.unmute_self_fail);
                break;
            case 1000102:
                code = context.getString(R.string.hand_up_fail);
                break;
            case 1000103:
                code = context.getString(R.string.hand_down_fail);
                break;
            case 1000104:
                code = context.getString(R.string.hand_up_success);
                break;
            case 1000105:
                code = context.getString(R.string.mute_conf_fail);
                break;
            case 1000106:
                code = context.getString(R.string.unmute_conf_fail);
                break;
            case 1000107:
                code = context.getString(R.string.mute_conf_success);
                break;
            case 1000108:
                code = context.getString(R.string.unmute_conf_success);
                break;
            case 1000109:
                code = context.getString(R.string.host_mute_user_fail);
                break;
            case 1000110:
                code = context.getString(R.string.host_unmute_user_fail);
                break;
            case 1000111:
                code = context.getString(R.string.host_mute_sbody);
                break;
            case 1000112:
                code = context.getString(R.string.host_unmute_sbody);
                break;
            case 1000113:
                code = context.getString(R.string.stop_recording);
                break;
            case 1000114:
                code = context.getString(R.string.start_recording);
                break;

            // 1000201 to 1000205 likewise map one to one, and 1000206 and above return the
            // default.
            case 1000201:
                code = context.getString(R.string.new_user);
                break;
            case 1000202:
                code = context.getString(R.string.new_host);
                break;
            case 1000203:
                code = context.getString(R.string.user_leave_meeting);
                break;
            case 1000204:
                code = context.getString(R.string.me_new_host);
                break;
            case 1000205:
                code = context.getString(R.string.me_set_panelist);
                break;

            // Any code without a case, including zero and negative values, lands here, so callers
            // get displayable text rather than an empty string.
            default:
                code = context.getString(R.string.unknownerror);
                break;

        }
        return code;
    }

}

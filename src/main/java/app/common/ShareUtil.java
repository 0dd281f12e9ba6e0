/*
 * Helpers for the meeting screens. They build a plain-text meeting invitation from the MeetingData
 * and PhoneCallData singletons and offer it through the system share chooser. They also choose
 * host and self labels, and add page indicator dots to a layout.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.json.entity.MeetingInfoEntity;

import app.meeting.MeetingData;
import app.meeting.PhoneCallData;

public class ShareUtil {

    public static void addPageDots(LinearLayout gridPageDots, Context context) {
        // The decoded bitmap is used only for its size, which sets each dot's layout width and
        // height.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.page_dot_base);
        // Always adds exactly two dots, each with 4 dp of margin and padding on both sides.
        for (int i = 0; i < 2; i++) {
            Button dot = new Button(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            lp.setMargins(AppUtils.dpToPx(context, 4), 0, AppUtils.dpToPx(context, 4), 0);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(R.drawable.page_dot_base);
            dot.setPadding(AppUtils.dpToPx(context, 4), 0, AppUtils.dpToPx(context, 4), 0);
            gridPageDots.addView(dot);
        }
    }

    private static String buildMeetingInfo(Context context) {
        Resources resources = context.getResources();
        String owner =  MeetingData.getInstance().getMeetingInfo().getMaster() ==  null?"":MeetingData.getInstance().getMeetingInfo().getMaster();
        MeetingInfoEntity meetingInfoEntity = MeetingData.getInstance().getMeetingInfo();
        String password = PhoneCallData.getInstance(context).getPassword();
        // The password line is left out entirely when no password is set.
        String passwordLine = TextUtils.isEmpty(password) ? "" : (resources.getString(R.string.conf_password) + password + '\n');
        String pstn = "";

        // A pstn value of "0" is handled the same as an empty one: no phone line is produced.
        if (!("0".equals(meetingInfoEntity.getPstn())) && !TextUtils.isEmpty(meetingInfoEntity.getPstn())) {
            pstn = resources.getString(R.string.meeting_phone) + meetingInfoEntity.getPstn() + '\n';
        }
        String theme = resources.getString(R.string.meeting_name) + meetingInfoEntity.getTheme() + '\n';
        String agenda = TextUtils.isEmpty(meetingInfoEntity.getAgenda()) ? "" : (resources.getString(R.string.meeting_agenda) + meetingInfoEntity.getAgenda() + '\n');
        // showPstn is true when pstn is empty or "0", so the block below runs only when a number
        // exists, and it then replaces the single-line pstn built above.
        boolean showPstn = TextUtils.isEmpty(meetingInfoEntity.getPstn()) || ("0".equals(meetingInfoEntity.getPstn()));
        if (!showPstn) {
            StringBuilder pstnStringBuilder = new StringBuilder();
            // Each ';'-separated number gets its own line; for example "111;222" becomes
            // "111\n222\n" after the phone label, followed by the URL line if one is set.
            String[] pstns = meetingInfoEntity.getPstn().split(";");
            for (String newPstn : pstns) {
                pstnStringBuilder.append(newPstn).append("\n");
            }
            String pstnUrl = TextUtils.isEmpty(meetingInfoEntity.getPstnUrl()) ? "" : (resources.getString(R.string.pstn_url) + meetingInfoEntity.getPstnUrl() + '\n');
            pstn = resources.getString(R.string.meeting_phone) + pstnStringBuilder.toString() + pstnUrl;
        }
        // Fields appear in a fixed order: name, room number, optional password, creator, URL,
        // time, optional dial-in block and optional agenda, each ending in a newline.
        return theme + resources.getString(R.string.room_id)
                + PhoneCallData.getInstance(context).getConfNumber()  +'\n'+ passwordLine
                + resources.getString(R.string.creator) + owner + '\n'
                + resources.getString(R.string.url) + meetingInfoEntity.getUrl() + '\n'
                +resources.getString(R.string.time)+meetingInfoEntity.getShowMeetingTime()+'\n'
                + pstn + agenda;
    }

    /**
     * Host and self gives host_me, host only gives chat_host, self only gives chat_me, and neither
     * gives an empty string.
     */
    public static String getHostOrChatLabel(boolean isHost, boolean isCoHost, boolean isMe, Context context){
        String name = "";
        if(isHost){
            if(isMe){
                name = context.getString(R.string.host_me);
            }else{
                name = context.getString(R.string.chat_host);
            }
        } else{
            if(isMe ){
                name = context.getString(R.string.chat_me);
            }
        }

        return name;
    }

    public static String getHostLabel(boolean isHost, boolean isCoHost, boolean isMe, Context context){
        // Returns the host label when isHost is set and an empty string in every other case.
        String name = isHost?context.getString(R.string.host): "";
        return name;
    }

    public static void  shareText(Context context, String subject, String text){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system show the app picker each time rather than going straight
        // to a default handler.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_title)));

    }

    public static void shareMeetingInfo(Context context, String subject) {
        // Reads the meeting state at call time, so the text reflects whatever MeetingData and
        // PhoneCallData hold at that moment.
        String shareContent = buildMeetingInfo(context);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_title)));
    }

}

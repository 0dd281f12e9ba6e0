/*
 * Backs a participant list view in which each row shows a user's terminal icon, name, role label
 * and microphone, hand and camera indicators. What a row shows depends on whether it is the local
 * user and whether the local user can manage the meeting. updateList replaces the rows, the search
 * keyword and the webinar flag, then triggers a redraw. getView reuses row views through a holder
 * and tags the three clickable layouts with the row's User. The click listeners read that tag back
 * to change mute, hand or video state, after rejecting rapid repeat clicks and users without a
 * microphone.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.xml.entity.User;

import app.common.AppUtils;
import app.common.TextHighlight;
import app.common.ToastUtil;
import app.common.ShareUtil;

import app.meeting.MeetingData;
import app.meeting.PhoneCallData;

import app.audio.PhoneAudioManager;
import app.audio.PhoneEventDispatcher;
import app.audio.PhoneUtils;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {

    private Context context;

    /**
     * The adapter owns this list and updateList refills it; the caller's items are copied in, so
     * later changes to the caller's list do not reach the rows until the next update.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Fixed at construction. In search mode, names are highlighted against keyword and webinar
     * regular users lose the mic control.
     */
    private boolean searchMode;
    private String keyword = "";

    /**
     * Re-read from the meeting on each updateList, so it reflects webinar viewer state as of the
     * last update.
     */
    private boolean webinar = false;
    /**
     * Read once in the constructor and never re-read; every phone call made by the listeners
     * passes this value.
     */
    private String confNumber;
    /**
     * Colour used both to highlight search matches and to mark the local user's own row.
     */
    private int myColor;
    private MeetingData meeting;

    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row's User set by getView, so this cast works only after getView has
            // bound the layout.
            User user = (User) v.getTag();
            if (AppUtils.isDoubleClick() || !user.hasMic()) {
                return;
            }
            User self = meeting.getSelf();
            // While a phone call is active, every mute click is refused with a busy toast.
            if (PhoneAudioManager.getInstance().isInCall()) {
                ToastUtil.showToast(R.string.local_busy, context);
                return;
            }
            // The local user toggles their own mute. For anyone else, only a host may act, and the
            // host sends the opposite of the current host mute: a user already muted by the host
            // gets 0, any other user gets 1.
            if (isSelf(user)) {
                PhoneUtils.toggleUserMute(user, confNumber);
            } else {
                if (self.isHost()) {
                    PhoneUtils.setMuteStatus(user.getEntity(), confNumber, !user.isMuteByHost() ? 1 : 0);
                }
            }
        }
    };

    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = (User) v.getTag();
            if (AppUtils.isDoubleClick() || !user.hasMic()) {
                return;
            }
            // For the local user, an event is dispatched. For other users, a manager sets
            // receive-only video; a non-manager's click does nothing.
            if (isSelf(user)) {
                PhoneEventDispatcher.dispatch(131, 0);
            } else {
                if (canManage()) {
                    PhoneUtils.setReceiveOnlyVideo(user.getEntity(), confNumber);
                }
            }
        }
    };

    private View.OnClickListener handClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = (User) v.getTag();
            if (AppUtils.isDoubleClick() || !user.hasMic()) {
                return;
            }
            // Managers may toggle any user's hand, other users only their own; the value sent is
            // the inverse of the current isHand.
            if (canManage() || isSelf(user)) {
                PhoneUtils.raiseHand(user.getEntity(), confNumber, !user.isHand());
            }
        }
    };

    public MemberAdapter(boolean searchMode, Context context) {
        this.searchMode = searchMode;
        this.context = context;
        meeting = MeetingData.getInstance();
        confNumber = PhoneCallData.getInstance(context).getConfNumber();
        myColor = context.getResources().getColor(R.color.participant_me);
    }

    /**
     * Host status is read fresh on each call, so icons and permissions follow host changes at the
     * next redraw or click.
     */
    private boolean canManage() {
        return meeting.confirmHost();
    }

    private boolean isSelf(User user) {
        // Users are matched by entity id against the meeting's self id, not by object identity.
        return user.getEntity().equals(meeting.getSelfId());
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // When there is no view to reuse, the row is inflated and its child views are cached in a
        // holder stored as the view's tag; recycled rows get the holder back from that tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.user_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.chat_item_name);
            holder.photo = (ImageView) view.findViewById(R.id.chat_item_photo);
            holder.voice = (ImageView) view.findViewById(R.id.chat_item_voice);
            holder.hand = (ImageView) view.findViewById(R.id.chat_item_hand);
            holder.camera = (ImageView) view.findViewById(R.id.chat_item_camera);
            holder.access = (TextView) view.findViewById(R.id.chat_item_access);
            holder.voiceLayout = (RelativeLayout) view.findViewById(R.id.chat_item_voice_layout);
            holder.shareCameraLayout = (RelativeLayout) view.findViewById(R.id.chat_item_share_camera);
            holder.shareHandLayout = (RelativeLayout) view.findViewById(R.id.chat_item_share_hand);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        User user = users.get(position);
        if (user != null) {
            // 设置view的标签
            holder.voiceLayout.setTag(user);
            holder.shareHandLayout.setTag(user);
            holder.shareCameraLayout.setTag(user);
            // 判断该用户是否为本地用户
            boolean self = isSelf(user);
            holder.voiceLayout.setOnClickListener(muteClickListener);
            // The mic control is hidden only when all three conditions hold: search mode, a
            // webinar viewer, and a webinar regular user.
            holder.voiceLayout.setVisibility(searchMode && webinar
                    && user.isWebinarRegular() ? View.GONE : View.VISIBLE);
            holder.shareHandLayout.setOnClickListener(handClickListener);
            holder.shareCameraLayout.setOnClickListener(cameraClickListener);
            if (self) {
                holder.photo.setImageResource(R.drawable.participant_list_terminal_orange_android);
            } else {
                int resId = getTerminalIcon(user.getType());
                holder.photo.setImageResource(resId);
            }
            // Search rows only highlight the name; the name and role label colours are set only
            // outside search mode.
            if (searchMode) {
                TextHighlight.highlightMatch(holder.name, user.getDisplay(), keyword, false, myColor);
            } else {
                holder.name.setTextColor(context.getResources().getColor(
                        self ? R.color.participant_me : R.color.input_title));
                holder.access.setTextColor(context.getResources().getColor(
                        self ? R.color.participant_me : R.color.input_title));
                holder.name.setText(user.getDisplay());
            }
            holder.shareCameraLayout.setVisibility(user.isCameraShare() ?
                    View.VISIBLE : View.GONE);

            AppLog.infoFormat(TAG, "username: %s", user.getDisplay());
            AppLog.infoFormat(TAG, "canHandup: %s", user.canHandup());
            AppLog.infoFormat(TAG, "isHand: %s", user.isHand());

            // The local user's hand button shows when raising a hand is possible; another user's
            // shows only when their hand is up.
            boolean isHand = self ? user.canHandup() : user.isHand();
            holder.shareHandLayout.setVisibility(isHand ? View.VISIBLE : View.GONE);
            holder.access.setText(ShareUtil.getHostLabel(user.isHost(), user.isPresenter(), self, context));
            // Measuring with unspecified specs gives the role label's natural width before layout,
            // so that width can be subtracted below.
            holder.access.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // 根据显示的图标数量计算名称的最大宽度(dp)
            int nameWidth = 250;
            // The name's width budget drops by 42 dp for each visible icon: 250 with none, 208
            // with one, 166 with both camera and hand. For example, both icons and a 40 px label
            // give dpToPx(166) minus 40 px.
            if (user.isCameraShare() && isHand) {
                nameWidth = 166;
            } else if (user.isCameraShare() || isHand) {
                nameWidth = 208;
            }
            holder.name.setMaxWidth(AppUtils.dpToPx(context, nameWidth) - holder.access.getMeasuredWidth());

            // 判断是否为主持人
            if (canManage() || self) {
                // Managers and the local user get active selectors; other users get disabled
                // variants, and their hand image changes only when that hand is up.
                holder.hand.setImageResource(user.isHand() ? R.drawable.participant_list_hands_up_selector :
                        R.drawable.participant_list_hands_down_normal);
                holder.camera.setImageResource(R.drawable.participant_list_camera_selector);
            } else {
                if (user.isHand()) {
                    holder.hand.setImageResource(R.drawable.participant_list_hands_up_disable);
                }
                holder.camera.setImageResource(R.drawable.participant_list_camera_on_icon_disable);
            }
            // Cleared first, so a recycled row whose user has no S value or no mic shows no mic
            // icon.
            holder.voice.setImageDrawable(null);
            if (!TextUtils.isEmpty(user.getS()) && user.hasMic()) {
                boolean canControl = canManage() || self;
                // Four mute states each map to an icon: muted by both self and host, by self only,
                // by host only, or not muted. canControl chooses between an active selector and a
                // disabled image.
                if (user.isMuteBySelf() && user.isMuteByHost()) {
                    holder.voice.setImageResource(canControl ? R.drawable.list_unmute_double_icon_selector :
                            R.drawable.participant_list_mute_disable_double);
                } else if (user.isMuteBySelf()) {
                    holder.voice.setImageResource(canControl ?
                            R.drawable.list_unmute_icon_selector : R.drawable.participant_list_mute_disable);
                } else if (user.isMuteByHost()) {
                    holder.voice.setImageResource(canControl ?
                            R.drawable.list_unmute1_icon_selector : R.drawable.participant_list_mute_disable_host);
                } else {
                    holder.voice.setImageResource(canControl ? R.drawable.list_mute_icon_selector :
                            R.drawable.participant_list_unmute_disable);
                }
            }
        }
        return view;
    }

    // 根据标志位的值获取相应终端类型的图标
    private int getTerminalIcon(int type) {
        // Any type not listed, including zero, falls to the default icon; types 1 and 7 share one
        // icon.
        int resId = 0;
        switch (type) {
            // GVC终端
            case 1:
            case 7:
                resId = R.drawable.participant_list_terminal_blue_gvc;
                break;
            // WEB终端
            case 2:
                resId = R.drawable.participant_list_terminal_blue_web;
                break;
            // Android手机
            case 3:
                resId = R.drawable.participant_list_terminal_blue_android;
                break;
            // IOS手机
            case 4:
                resId = R.drawable.participant_list_terminal_blue_ios;
                break;
            // Telephone
            case 5:
                resId = R.drawable.participant_list_terminal_blue_pstn;
                break;
            // 其他
            default:
                resId = R.drawable.participant_list_terminal_blue_other;
                break;
        }

        return resId;
    }

    public void updateList(List<User> userList, String keyword) {
        this.keyword = keyword;
        // The list is cleared and refilled rather than replaced, so the adapter keeps reading the
        // same list object.
        users.clear();
        users.addAll(userList);
        webinar = meeting.isWebinarViewer();
        // Notified last, so the redraw sees the new list, keyword and webinar flag together.
        super.notifyDataSetChanged();
    }

    /**
     * Child views of one row, looked up once at inflation and reused whenever that row is
     * recycled.
     */
    private static class ViewHolder {

        RelativeLayout voiceLayout;
        RelativeLayout shareHandLayout;
        RelativeLayout shareCameraLayout;
        ImageView voice;
        ImageView hand;
        ImageView camera;
        TextView name;
        ImageView photo;
        TextView access;
    }

    private static final String TAG = "MemberAdapter";
}

/*
 * Feeds a two-group expandable participant list for webinars. Group 0 holds the work group. Group
 * 1 holds the waiting room for viewers, or the remaining audience otherwise, and can end with a
 * summary row that counts other participants. refreshData copies both user lists and takes a
 * snapshot of host rights and meeting flags. getChildrenCount also refreshes the total user count
 * that the summary row reads. Each user row stores its User in the tags of its mic, hand and
 * camera areas, and shared click listeners read it back to send requests for the conference number
 * captured at construction.
 */
package com.cynonex.xmeeting.ui.meeting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.User;

import app.audio.PhoneAudioManager;
import app.audio.PhoneEventDispatcher;
import app.audio.PhoneUtils;
import app.common.AppUtils;
import app.common.ShareUtil;
import app.common.ToastUtil;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of webinar expandable-list view.
 */
public class WebinarExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Cached views of one participant row, kept in the row's tag.
	 */
	static class ChildViewHolder {
		ImageView photo;
		ImageView hand;
		ImageView camera;
		ImageView voice;
		TextView name;
		TextView access;
		RelativeLayout voiceLayout;
		RelativeLayout shareHandLayout;
		RelativeLayout shareCameraLayout;
	}

	static class GroupViewHolder {
		TextView title;
	}

	private Context context;
	private List<User> participants = new ArrayList<User>();
	private List<User> waitingUsers = new ArrayList<User>();
	/**
	 * True when the meeting data confirms host rights; this enables the interactive icons and hand
	 * toggling for other users' rows.
	 */
	private boolean hostControlsEnabled = false;
	/**
	 * Set for webinar viewers; it turns group 1 into the waiting room and hides the mic area in
	 * that group.
	 */
	private boolean isWaitingRoom = false;
	private boolean hasViewList = false;
	private boolean participantCountAllowed = false;
	/**
	 * Total users reported by the meeting, refreshed in getChildrenCount; while it is 0 the
	 * summary row falls back to the waiting list size.
	 */
	private int totalUserCount = 0;
	/**
	 * True only when refreshData was last given role 1; together with participantCountAllowed it
	 * decides the summary row.
	 */
	private boolean showWaitingGroup = true;

	private String selfEntity;
	private String localRoomId;

	public WebinarExpandableAdapter(Context context) {
		this.context = context;
		// The self id and conference number are read once here; later changes to them are not seen
		// by this adapter.
		this.selfEntity = MeetingData.getInstance().getSelfId();
		this.localRoomId = PhoneCallData.getInstance(context).getConfNumber();
	}

	/**
	 * The user's entity must be non-null, since equals is called on it.
	 */
	private boolean isSelf(User user) {
		return user.getEntity().equals(selfEntity);
	}

	/**
	 * Returns 0 while the meeting has no user summary.
	 */
	private int getUserCount() {
		AllUser allUser = MeetingData.getInstance().getAllUser();
		return null == allUser ? 0 : allUser.getUsercount();
	}

	/**
	 * The lists are copied, so later changes by the caller only show after the next call; role
	 * affects only the summary row.
	 */
	public void refreshData(List<User> participants, List<User> waitings, int role) {
		this.hostControlsEnabled = MeetingData.getInstance().confirmHost();

		this.participants.clear();
		this.participants.addAll(participants);

		this.waitingUsers.clear();
		this.waitingUsers.addAll(waitings);

		this.isWaitingRoom = MeetingData.getInstance().isWebinarViewer();
		this.hasViewList = MeetingData.getInstance().canViewParticipants();
		this.participantCountAllowed = MeetingData.getInstance().isParticipantCountAllowed();

		// Only role 1 enables the extra summary row in group 1.
		this.showWaitingGroup = (role == 1);

		super.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_item,null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.name = (TextView) convertView.findViewById(R.id.chat_item_name);
			childViewHolder.photo = (ImageView) convertView.findViewById(R.id.chat_item_photo);
			childViewHolder.voice = (ImageView) convertView.findViewById(R.id.chat_item_voice);
			childViewHolder.hand = (ImageView) convertView.findViewById(R.id.chat_item_hand);
			childViewHolder.camera = (ImageView) convertView.findViewById(R.id.chat_item_camera);
			childViewHolder.access = (TextView) convertView.findViewById(R.id.chat_item_access);
			childViewHolder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_voice_layout);
			childViewHolder.shareCameraLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_share_camera);
			childViewHolder.shareHandLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_share_hand);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		User userItem = null;
		// Viewers get the mic area only in group 0, others in every group. This is set before the
		// user is known, so a recycled view is always reset.
		if (isWaitingRoom) {
			if (groupPosition == 0) {
				childViewHolder.voiceLayout.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.voiceLayout.setVisibility(View.GONE);
			}
		} else {
			childViewHolder.voiceLayout.setVisibility(View.VISIBLE);
		}
		// In group 1, a child index past the waiting list is the summary row and leaves userItem
		// null; with 3 waiting users plus the summary row, index 3 is the summary.
		if (groupPosition == 0) {
			userItem = participants.get(childPosition);
		} else if (groupPosition == 1) {
			if (childPosition < waitingUsers.size()) {
				userItem = waitingUsers.get(childPosition);
			}
		}
		if (userItem != null) {
			// The click listeners read the user back from these tags.
			childViewHolder.voiceLayout.setTag(userItem);
			childViewHolder.shareHandLayout.setTag(userItem);
			childViewHolder.shareCameraLayout.setTag(userItem);
			boolean isSelf = userItem.getEntity().equals(this.selfEntity);

			childViewHolder.voiceLayout.setOnClickListener(micClickListener);
			childViewHolder.shareHandLayout.setOnClickListener(handClickListener);
			childViewHolder.shareCameraLayout.setOnClickListener(cameraClickListener);

			// Self gets its own icon and colour; other users get the prepare variants of the art
			// when they are waiting in a viewer's waiting room.
			if (isSelf) {
				childViewHolder.photo.setImageResource(R.drawable.participant_list_terminal_orange_android);

				int color = context.getResources().getColor(R.color.participant_me);
				childViewHolder.name.setTextColor(color);
				childViewHolder.access.setTextColor(color);
			} else {
				boolean isWaiting = isWaitingRoom && (groupPosition == 1);
				int color = context.getResources().getColor(isWaiting ? R.color.prepare_list_name : R.color.input_title);
				childViewHolder.name.setTextColor(color);
				childViewHolder.access.setTextColor(color);

				// Type codes pick the terminal icon: 1 and 7 share one, and any code other than 1
				// to 5 or 7 uses the generic icon.
				int type = userItem.getType();
				int iconRes = R.drawable.participant_list_terminal_blue_other;
				if (type == 1 || type == 7) {
					iconRes = isWaiting ? R.drawable.participant_list_prepare_terminal_blue_gvc : R.drawable.participant_list_terminal_blue_gvc;
				} else if (type == 2) {
					iconRes = isWaiting ? R.drawable.participant_list_prepare_terminal_blue_web : R.drawable.participant_list_terminal_blue_web;
				} else if (type == 3) {
					iconRes = isWaiting ? R.drawable.participant_list_prepare_terminal_blue_android : R.drawable.participant_list_terminal_blue_android;
				} else if (type == 4) {
					iconRes = isWaiting ? R.drawable.participant_list_prepare_terminal_blue_ios : R.drawable.participant_list_terminal_blue_ios;
				} else if (type == 5) {
					iconRes = isWaiting ? R.drawable.participant_list_prepare_terminal_blue_pstn : R.drawable.participant_list_terminal_blue_pstn;
				} else {
					iconRes = isWaiting ? R.drawable.participant_list_prepare_terminal_blue_other : R.drawable.participant_list_terminal_blue_other;
				}
				childViewHolder.photo.setImageResource(iconRes);
			}
			// This width is replaced below once the access label has been measured.
			childViewHolder.name.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.chat_item_name_max_width));
			childViewHolder.name.setText(userItem.getDisplay());

			boolean isCameraShare = userItem.isCameraShare();
			childViewHolder.shareCameraLayout.setVisibility(isCameraShare ? View.VISIBLE : View.GONE);

			boolean showHand = false;
			// For self the hand shows whether raising is possible; for others it shows whether
			// their hand is up.
			showHand = isSelf ? userItem.canHandup() : userItem.isHand();
			childViewHolder.shareHandLayout.setVisibility(showHand ? View.VISIBLE : View.GONE);

			String accessStr = ShareUtil.getHostOrChatLabel(userItem.isHost(), userItem.isPresenter(), isSelf, context);
			childViewHolder.access.setText(accessStr);

			// Measures the label with no limit, so its natural width can be taken out of the
			// name's budget.
			childViewHolder.access.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// The name budget shrinks with each visible icon: 250 dp with none, 208 with one, 166
			// with both. For example, 208 dp converted to pixels, minus a label measured at 60 px,
			// is the name's maximum width.
			int itemMax = (isCameraShare && showHand ? 166 : (!isCameraShare && !showHand ? 250 : 208));
			childViewHolder.name.setMaxWidth(AppUtils.dpToPx(context, itemMax) - childViewHolder.access.getMeasuredWidth());
			// Without host rights, other users get disabled art; their hand image is only changed
			// while their hand is up.
			if (!hostControlsEnabled && !isSelf) {
				if (userItem.isHand()) {
					childViewHolder.hand.setImageResource(R.drawable.participant_list_hands_up_disable);
				}
				childViewHolder.camera.setImageResource(R.drawable.participant_list_camera_on_icon_disable);
			} else {
				childViewHolder.hand.setImageResource(userItem.isHand() ? R.drawable.participant_list_hands_up_selector : R.drawable.participant_list_hands_down_normal);
				childViewHolder.camera.setImageResource(R.drawable.participant_list_camera_selector);
			}

			// The mic icon is set only for users with a non-empty getS() and a mic; others show none.
			// canControl picks the interactive selectors for hosts and self, and disabled art otherwise.
			childViewHolder.voice.setImageDrawable(null);
			if (!TextUtils.isEmpty(userItem.getS())) {
				boolean canControl = hostControlsEnabled || isSelf;
				if (userItem.hasMic()) {
					// Both mute flags together take precedence, so the checks give four distinct
					// states.
					if (userItem.isMuteBySelf() && userItem.isMuteByHost()) {
						childViewHolder.voice.setImageResource(canControl ? R.drawable.list_unmute_double_icon_selector : R.drawable.participant_list_mute_disable_double);
					} else if (userItem.isMuteBySelf()) {
						childViewHolder.voice.setImageResource( canControl ? R.drawable.list_unmute_icon_selector : R.drawable.participant_list_mute_disable);
					} else if (userItem.isMuteByHost()) {
						childViewHolder.voice.setImageResource( canControl ? R.drawable.list_unmute1_icon_selector : R.drawable.participant_list_mute_disable_host);
					} else {
						childViewHolder.voice.setImageResource( canControl ? R.drawable.list_mute_icon_selector : R.drawable.participant_list_unmute_disable);
					}
				}
			}
		} else {
			// Summary row: it has no user, so the user controls are hidden and the label is
			// cleared.
			childViewHolder.photo.setTag("Other");
			childViewHolder.name.setTag("Other");
			childViewHolder.photo.setImageResource(R.drawable.participant_list_other);
			// A view a user's row showed before keeps none of that user's controls or label.
			childViewHolder.voiceLayout.setVisibility(View.GONE);
			childViewHolder.shareHandLayout.setVisibility(View.GONE);
			childViewHolder.shareCameraLayout.setVisibility(View.GONE);
			childViewHolder.access.setText("");

			// Example: a total of 50 with 10 participants gives 39. A total of 0 falls back to the
			// waiting count, and a negative result is clamped to 0 below.
			int otherNumber = totalUserCount > 0 ? totalUserCount-participants.size()-1 : waitingUsers.size();

			childViewHolder.name.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.margin_150));
			childViewHolder.name.setText(String.format(
					context.getResources().getString(R.string.participant_other_number),
					String.valueOf(Math.max(otherNumber, 0))));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Refreshes the total as a side effect, so getChildView reads the value from the latest
		// count query.
		totalUserCount = getUserCount();
		if (groupPosition == 0) {
			return participants.size();
		} else {
			// The summary row is added only when role was 1 and the participant count is allowed.
			if (showWaitingGroup && participantCountAllowed) {
				// one extra row showing how many other participants there are
				return waitingUsers.size() + 1;
			}
			return waitingUsers.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// Always two groups, even when one of them is empty.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.webinar_group,null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.title = (TextView) convertView.findViewById(R.id.webinar_group_title);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		AppLog.infoFormat("WebinarAdapter", "mIsPrepare: %b, mHasViewList: %b,isViewNumber: %b",
				isWaitingRoom, hasViewList, participantCountAllowed);
		// The group 0 title appends the participant count, for example "(4)".
		if (groupPosition == 0) {
			String workGroupStr = context.getString(R.string.work_goup) + "("
					+ participants.size() + ")";
			groupViewHolder.title.setText(workGroupStr);
		} else if (groupPosition == 1) {
			String normalGroupStr = context.getString(R.string.normal_group);
			// Viewers see the waiting count. Others see total users minus participants only when
			// they may view the list or the count; otherwise the title is shown without a number.
			if (isWaitingRoom) {
				normalGroupStr = context.getString(R.string.waiting_home) + "("
						+ waitingUsers.size() + ")";
			} else if (hasViewList || participantCountAllowed) {
				normalGroupStr = normalGroupStr + "("
						+ (getUserCount() - participants.size()) + ")";
			}
			groupViewHolder.title.setText(normalGroupStr);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions and change as the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The mic tap returns early on a double tap, when the user has no mic, or when this user or
	 * self has an empty getS(). While the phone is in a call it only shows the busy toast.
	 */
	private View.OnClickListener micClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = (User) v.getTag();
			if (AppUtils.isDoubleClick()) {
				return;
			}

			if (!user.hasMic()) {
				return;
			}
			// The meeting's self user must be non-null here, since it is read for getS().
			User self = MeetingData.getInstance().getSelf();
			if (TextUtils.isEmpty(user.getS())
					|| TextUtils.isEmpty(self.getS())) {
				return;
			}
			if (PhoneAudioManager.getInstance().isInCall()) {
				ToastUtil.showToast(R.string.local_busy,context
				);
				return;
			}

			// Self toggles its own mute; a host sets the other user's host mute, and a non-host
			// tapping another user does nothing.
			if (isSelf(user)) {
				PhoneUtils.toggleUserMute(user, localRoomId);
			} else if (self.isHost()) {
				// Sends 0 when the user is host-muted now, so the tap unmutes them; otherwise it
				// sends 1.
				PhoneUtils.setMuteStatus(user.getEntity(), localRoomId, user.isMuteByHost() ? 0 : 1);
			}
		}
	};

	/**
	 * The camera tap applies the same double-tap and mic checks. For self it dispatches phone
	 * event 131 with argument 0; for a host tapping another user it requests receive-only video
	 * for that user.
	 */
	private View.OnClickListener cameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = (User) v.getTag();
			if (AppUtils.isDoubleClick()) {
				return;
			}
			if (!user.hasMic()) {
				return;
			}

			User self = MeetingData.getInstance().getSelf();
			if (isSelf(user)) {
				PhoneEventDispatcher.dispatch(131, 0);
			} else if (self.isHost()) {
				PhoneUtils.setReceiveOnlyVideo(user.getEntity(), localRoomId);
			}
		}
	};

	/**
	 * The hand tap flips the user's hand state by sending the opposite of isHand, but only for a
	 * host or for the user's own row.
	 */
	private View.OnClickListener handClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = (User) v.getTag();
			if (AppUtils.isDoubleClick()) {
				return;
			}

			if (!user.hasMic()) {
				return;
			}

			if (hostControlsEnabled || isSelf(user)) {
				PhoneUtils.raiseHand(user.getEntity(), localRoomId, !user.isHand());
			}
		}
	};
}

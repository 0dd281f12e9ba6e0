/*
 * Shows a drop-up menu of numbered item types above a button and reports the chosen type to a
 * MoreMenuListener. show counts the types into two groups for divider placement, inflates the list
 * once, sizes the popup to the widest row and places it above the button using an estimated
 * height. The inner adapter draws each row from its type code, reading live meeting state from
 * MeetingData plus the unread count and Q&A flag held by the popup, and tags every row with its
 * type so the click handler can read it back. updateItems swaps the rows of a visible menu and
 * repositions it.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.User;

import app.common.Logger;
import app.meeting.MeetingData;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reused across show calls: the content view, list and adapter are created on the first show and
 * kept afterwards.
 */
public class MoreMenuPopup extends PopupWindow {

    private MoreMenuAdapter menuAdapter;

    /**
     * Screen position and width saved by show so updateItems can reposition without measuring
     * again.
     */
    private int popupX = 0;
    private int popupY = 0;
    private int popupWidth = 0;
    /**
     * Height of the first row, measured in show; zero until show has run.
     */
    private int mListItemHeight = 0;
    private View moreView;
    private ListView moreList;

    /**
     * Both values are read by the adapter only when rows are drawn, so their setters take effect
     * on the next setItems or show.
     */
    private boolean qaEnabled = false;
    private int unreadChatCount = 0;
    private MoreMenuListener listener;
    private Context context;

    /**
     * Counts of type codes in the first group (2, 3, 4) and the second group (1, 5, 8), set by
     * countItemTypes and used to place the large dividers.
     */
    private int primaryItemCount;
    private int secondaryItemCount;


    public MoreMenuPopup(Context context, MoreMenuListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Builds row 0 with no recycled view and measures it unconstrained, so the adapter must hold
     * at least one item or items.get(0) throws.
     */
    private int measureFirstItemHeight(ListView listView) {
        View firstItem = listView.getAdapter().getView(0, null, listView);
        firstItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return firstItem.getMeasuredHeight();
    }


    /**
     * Inflates a fresh row for each position, measures it unconstrained and keeps the widest; zero
     * items give zero.
     */
    private int measureMaxItemWidth(ListView listView, int itemCount) {
        int maxWidth = 0;
        for (int i = 0; i < itemCount; i++) {
            View positionItem = listView.getAdapter().getView(i, null, listView);
            positionItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (positionItem.getMeasuredWidth() > maxWidth) {
                maxWidth = positionItem.getMeasuredWidth();
            }
        }
        return maxWidth;
    }

    /**
     * Returns 0 when no user list has been received.
     */
    private int getUserCount() {
        MeetingData session = MeetingData.getInstance();
        AllUser alluser = session.getAllUser();
        return alluser == null ? 0 : alluser.getUsercount();
    }


    /**
     * Codes 6, 7 and 9, and any unknown code, fall into neither group. Example: [2, 3, 4, 1, 5, 6]
     * gives 3 primary and 2 secondary.
     */
    private void countItemTypes(List<Integer> moreTypes) {

        primaryItemCount = secondaryItemCount = 0;
        for (int i = 0; i < moreTypes.size(); i++) {
            switch (moreTypes.get(i)) {
                case 1:
                    secondaryItemCount++;
                    break;
                case 2:
                case 3:
                case 4:
                    primaryItemCount++;
                    break;
                case 5:
                case 8:
                    secondaryItemCount++;
                    break;
            }
        }

        AppLog.debugFormat("MorePop", "count1 %d, count2 %d", primaryItemCount, secondaryItemCount);
    }


    public void show(List<Integer> moreTypes, final ImageButton button) {

        // Counting runs before any row is built because getView reads both counts.
        countItemTypes(moreTypes);

        button.setImageResource(R.drawable.icon_more_normal_pressed);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflation and the click listener happen only once; later calls reuse moreView and
        // moreList.
        if (moreView == null) {
            moreView = inflater.inflate(R.layout.more_list, null);
            moreList = (ListView) moreView.findViewById(R.id.more_list);
            menuAdapter = new MoreMenuAdapter(context);

            moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The type comes from the row's keyed tag set in getView, not from the
                    // position.
                    Integer moreType = (Integer) view
                            .getTag(R.id.more_list_icon);
                    Logger.debug("MorePop", "moreType:" + moreType);
                    listener.onMoreItemSelected(moreType);
                    dismiss();
                }
            });
        }
        // The adapter is filled before measuring, since both measure helpers call its getView.
        moreList.setAdapter(menuAdapter);
        menuAdapter.setItems(moreTypes);

        if (moreView != null) {
            this.popupWidth = this.measureMaxItemWidth(moreList, moreTypes.size());
            Logger.debug("MorePop", "aaaaaaaaaaaaa :" + popupWidth);

            // The width is the widest row alone, with no padding added here.
            setWidth(popupWidth);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(moreView);
            setFocusable(true);
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            update();
            // Restores the button's normal icon whenever the menu closes, whether by selection,
            // outside touch or back key.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    button.setImageResource(R.drawable.icon_more_off_selector);
                }
            });

            // measure(0, 0) passes unspecified specs; these two sizes are only logged and do not
            // drive placement.
            moreView.measure(0, 0);
            int measuredHeight = moreView.getMeasuredHeight();
            int measuredWidth = moreView.getMeasuredWidth();

            int[] location = new int[2];
            button.getLocationOnScreen(location);


            Logger.debug("MorePop", "measuredHeight :" + measuredHeight);
            Logger.debug("MorePop", "measuredWidth :" + measuredWidth);

            mListItemHeight = measureFirstItemHeight(moreList);
            Logger.debug("MorePop", "mListItemHeight :" + mListItemHeight);

            // estimated popup height, used to place the popup above the button
            int popupHeight = (mListItemHeight + 3) * moreTypes.size() + 49;
            // Right-aligns the popup 12 px inside the button's right edge. Example: a button at x
            // 900 with width 100 and popup width 300 gives 900 + 100 - 300 - 12 = 688.
            popupX = location[0] + button.getWidth() - popupWidth - 12;
            popupY = location[1];
            // NO_GRAVITY makes x and y absolute screen offsets. The estimate is padded by 5% and
            // truncated. Example: item height 40 and 5 items give 43 * 5 + 49 = 264, so a button
            // top of 1000 yields y = (int) (1000 - 277.2) = 722.
            showAtLocation(button, Gravity.NO_GRAVITY, popupX, (int) (popupY - popupHeight * 1.05));

        }
    }

    /**
     * Only stored; a visible menu shows the new count once its rows are rebound.
     */
    public void setUnreadChatCount(int unread) {
        this.unreadChatCount = unread;
    }

    /**
     * Does nothing unless the menu is showing. It keeps the width from show and does not recount
     * groups, so dividers still follow the counts from the last show. The height estimate here has
     * no 5% padding: 4 rows of height 40 give 43 * 4 + 49 = 221, so y = popupY - 221.
     */
    public void updateItems(List<Integer> moreTypes) {
        if (menuAdapter != null && isShowing()) {
            menuAdapter.setItems(moreTypes);
            int height = (mListItemHeight + 3) * moreTypes.size() + 49;
            update(popupX, popupY - height, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setQaEnabled(boolean isQaEnabled) {
        qaEnabled = isQaEnabled;
    }

    private class MoreMenuAdapter extends BaseAdapter {
        private List<Integer> items = new ArrayList<>();
        private Context context;
        private MeetingData session;

        public MoreMenuAdapter(Context context) {
            this.context = context;
            this.session = MeetingData.getInstance();
        }

        /**
         * The last row shows no divider; every other row shows either the large or the small one,
         * never both.
         */
        private void updateDividers(MoreMenuViewHolder holder, int position, final boolean largeDivier) {

            final int lastNum = getCount() - 1;
            if (position == lastNum) {
                holder.dividerLarge.setVisibility(View.GONE);
                holder.dividerSmall.setVisibility(View.GONE);
                return;
            }
            holder.dividerLarge.setVisibility(largeDivier ? View.VISIBLE : View.GONE);
            holder.dividerSmall.setVisibility(largeDivier ? View.GONE : View.VISIBLE);
            holder.dividerSmall.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        /**
         * Copies the list, so later changes to the caller's list do not reach the adapter until
         * setItems is called again.
         */
        public void setItems(List<Integer> moreList) {
            items.clear();
            items.addAll(moreList);
            Logger.debug("MorePop", "list++++++++++++++" + moreList);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; the type is read from the row tag instead, and the item id is simply
            // the position.
            return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row gets its child views cached in its default tag; recycled rows reuse that
            // holder.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.more_list_item, null);
                MoreMenuViewHolder holder = new MoreMenuViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.more_list_icon);
                holder.text = (TextView) view.findViewById(R.id.more_list_text);
                holder.qaTag = (ImageView) view
                        .findViewById(R.id.more_list_qa_tag);
                holder.unreadTag = (TextView) view
                        .findViewById(R.id.more_list_unread_tag);
                holder.dividerLarge = view.findViewById(R.id.more_list_divider_large);
                holder.dividerSmall = view.findViewById(R.id.more_list_divider_small);

                view.setTag(holder);
            }

            MoreMenuViewHolder holder = (MoreMenuViewHolder) view.getTag();
            // The keyed tag carries the type code read by the click handler in show.
            view.setTag(R.id.more_list_icon, items.get(position));

            // Positions come from the counts only, so they match group ends when moreTypes lists
            // the 2 to 4 codes first and the 1, 5 and 8 codes next. Example: 3 primary and 2
            // secondary give large dividers after rows 2 and 4.
            int primaryDividerPosition = primaryItemCount - 1;
            int secondaryDividerPosition = secondaryItemCount + primaryItemCount - 1;
            updateDividers(holder, position, position == primaryDividerPosition || position == secondaryDividerPosition);

            // Each case sets the icon, text and both tags because rows are recycled; a code with
            // no case keeps whatever the recycled row last showed.
            switch (items.get(position)) {
                case 2:
                    holder.icon
                            .setImageResource(R.drawable.more_menu_participant_icon);
                    boolean viewlistAllow = session.isViewListAllowed();
                    boolean viewPresenterlistAllow = session.isParticipantCountAllowed();

                    // Role 1 sees the count only when either permission is on; any other role
                    // always sees it. Example: role 1 with both off shows the plain label.
                    boolean isNormal = session.getSelfRole() == 1;

                    String participant = context.getResources().getString(
                            R.string.participant);

                    AppLog.infoFormat("MorePop", "[viewList: %b, allow: %b, isNormal: %b, usercount:%d ]", viewlistAllow, viewPresenterlistAllow, isNormal, getUserCount());
                    if (isNormal) {
                        if (viewlistAllow || viewPresenterlistAllow) {
                            participant += "(" + getUserCount() + ")";
                        }
                    } else {
                        participant += "(" + getUserCount() + ")";
                    }
                    holder.text.setText(participant);
                    holder.qaTag.setVisibility(View.INVISIBLE);
                    holder.unreadTag.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.icon
                            .setImageResource(R.drawable.more_menu_chat_icon);
                    holder.text.setText(R.string.chat);
                    holder.qaTag.setVisibility(View.INVISIBLE);
                    // Counts above 99 show as "99+", and zero or less hides the badge. Example:
                    // 150 gives "99+", 7 gives "7".
                    String unread = unreadChatCount > 99 ? "99+"
                            : String.valueOf(unreadChatCount);
                    holder.unreadTag.setText(unread);
                    holder.unreadTag
                            .setVisibility(unreadChatCount > 0 ? View.VISIBLE
                                    : View.GONE);
                    break;
                case 4:
                    holder.icon.setImageResource(R.drawable.more_menu_q_a_icon);
                    holder.text.setText(R.string.qa);
                    holder.qaTag
                            .setVisibility(qaEnabled ? View.VISIBLE : View.INVISIBLE);
                    holder.unreadTag.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    holder.icon.setImageResource(R.drawable.more_menu_voice_channel_icon);
                    holder.text.setText(R.string.voice_channel);
                    holder.qaTag.setVisibility(View.INVISIBLE);
                    holder.unreadTag.setVisibility(View.INVISIBLE);
                    break;

                case 9:
                    holder.icon.setImageResource(R.drawable.more_menu_video_settings_icon);
                    holder.text.setText(R.string.meeting_video_settings);
                    holder.qaTag.setVisibility(View.INVISIBLE);
                    holder.unreadTag.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    holder.icon.setImageResource(R.drawable.more_menu_hands_up_icon);

                    // With no self user the text is not set, so a recycled row keeps its previous
                    // label.
                    User user = session.getSelf();
                    if (user != null) {
                        if (user.isHand()) {
                            holder.text.setText(R.string.more_hand_down);
                        } else {
                            holder.text.setText(R.string.more_hand_up);
                        }
                    }


                    holder.qaTag.setVisibility(View.INVISIBLE);
                    holder.unreadTag.setVisibility(View.INVISIBLE);
                    break;

                case 5: {
                    // Icon and label follow the current recording state each time the row is
                    // drawn.
                    if (session.isMeetingRecording()) {
                        holder.icon.setImageResource(R.drawable.more_menu_recording_end_icon);
                        holder.text.setText(R.string.more_stop_recording);
                    } else {
                        holder.icon.setImageResource(R.drawable.more_menu_recording_icon);
                        holder.text.setText(R.string.more_recording);
                    }

                    holder.qaTag.setVisibility(View.INVISIBLE);
                    holder.unreadTag.setVisibility(View.INVISIBLE);
                }
                break;
                case 8:
                    holder.icon.setImageResource(R.drawable.more_menu_host_icon);
                    holder.text.setText(R.string.more_host_meeting);
                    holder.qaTag.setVisibility(View.INVISIBLE);
                    holder.unreadTag.setVisibility(View.INVISIBLE);
                    break;


                case 7:
                    holder.icon.setImageResource(R.drawable.more_menu_control_settings_icon);
                    holder.text.setText(R.string.more_control);
                    holder.qaTag.setVisibility(View.INVISIBLE);
                    holder.unreadTag.setVisibility(View.INVISIBLE);
                    break;
            }

            return view;
        }

        class MoreMenuViewHolder {
            ImageView icon;
            TextView text;
            ImageView qaTag;
            TextView unreadTag;
            View dividerLarge;
            View dividerSmall;

        }

    }

    /**
     * Receives the type code of the tapped row; the popup dismisses itself right after this call
     * returns.
     */
    public interface MoreMenuListener {
        void onMoreItemSelected(Integer type);
    }
}

/*
 * Feeds a horizontal list of chat targets: one or two fixed group rows, then one row per message
 * item. refreshData copies the items and takes a snapshot of meeting state from the meeting
 * singleton: host and panelist ids, name visibility and viewer mode. It then asks the list to
 * redraw. getCount and getView read only that snapshot. Each row shows an unread badge or a
 * send-failure icon, using values queried from the message store, plus a check mark when the row
 * matches the selected target string.
 */
package com.cynonex.xmeeting.ui.meeting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.xml.entity.MessageItem;

import chat.ChatType;
import app.client.MessageDB;
import app.common.Logger;
import app.meeting.MeetingData;

import java.util.ArrayList;
import java.util.List;

public class ChatHorizontalListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Copy of the list passed to refreshData; rows after the fixed group rows map onto it in
     * order.
     */
    private List<MessageItem> messageItems = new ArrayList<MessageItem>();
    private MessageDB chatMessageManager;
    private List<String> sipNumbers = new ArrayList<String>();
    private boolean showNames = false;
    /**
     * Host and panelist ids; when names are hidden, only items whose sip number is listed here
     * show their own name.
     */
    private List<String> onlineSipNumbers = new ArrayList<String>();
    private boolean hasWorkGroup = false;
    private boolean isPanelistMode = false;
    private MeetingData meetingSession;

    /**
     * Selected target: "all", "panelist" or an item's sip number, compared in getView to place the
     * check mark; starts as "all", so row 0 is checked before the first refresh for a non-viewer.
     */
    private String selectedTarget = "all";

    public ChatHorizontalListViewAdapter(Context context) {
        this.context = context;
        this.meetingSession = MeetingData.getInstance();
        chatMessageManager = MessageDB.getInstance(context);
    }

    /**
     * Replaces the items and re-reads all meeting flags before notifying, so the counts and rows
     * come from one snapshot. list must be non-null, since its size is logged first. hasWorkGroup
     * only adds a row when the user is not a webinar viewer.
     */
    public void refreshData(List<MessageItem> list, String selectNumber, boolean hasWorkGroup) {
        Logger.debug("ChatHorizontalListViewAdapter", "notifyDataSetChanged size :" + list.size());
        Logger.debug("ChatHorizontalListViewAdapter", "selectNumber :" + selectNumber);
        messageItems.clear();
        messageItems.addAll(list);
        sipNumbers.clear();
        sipNumbers.addAll(meetingSession.getHostIds());
        onlineSipNumbers.clear();
        onlineSipNumbers.addAll(meetingSession.getHostAndPanelistIds());
        showNames = meetingSession.canViewParticipants();
        this.hasWorkGroup = hasWorkGroup;
        isPanelistMode = meetingSession.isWebinarViewer();
        selectedTarget = selectNumber;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 3 items with a work group and not a viewer gives 5 rows (group, work group, 3
        // items); otherwise it gives 4.
        if(hasWorkGroup && !isPanelistMode){
            return messageItems.size() + 2;
        }
        return messageItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from position alone, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its holder in the view tag, which skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_chat_history_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.chat_history_item_name);
            holder.photo = (ImageView) convertView.findViewById(R.id.chat_history_item_photo);
            holder.unread = (TextView) convertView.findViewById(R.id.chat_history_item_unread);
            holder.error = (ImageView) convertView.findViewById(R.id.chat_history_item_error);
            holder.checkIndex = (ImageView) convertView.findViewById(R.id.chat_history_check_index);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int count = 0;
        int lastSendSuccess = 0;
        // Row 0 is the group row; for a webinar viewer it stands for the panelist work group
        // instead of everyone, with the matching chat type and selection key.
        if (position == 0) {
            holder.name.setText(isPanelistMode ? R.string.work_goup : R.string.group_chat);
            count = chatMessageManager.getUnReadCount("", isPanelistMode ? ChatType.TYPE_PANELIST : ChatType.TYPE_ALL);
            lastSendSuccess = chatMessageManager.getLastSendSuccess("", isPanelistMode ? ChatType.TYPE_PANELIST : ChatType.TYPE_ALL);

            boolean isChecked = (!isPanelistMode ? "all" : "panelist").equals(selectedTarget);
            holder.photo.setImageResource(isChecked ? R.drawable.participants_head_portrait2_selected : R.drawable.participants_head_portrait2_unselected);
            holder.checkIndex.setVisibility(isChecked ? ImageView.VISIBLE : ImageView.INVISIBLE);
        }else  if(hasWorkGroup && !isPanelistMode&&position == 1){
            holder.name.setText(R.string.work_goup);
            count = MessageDB.getInstance(context).getUnReadCount("", ChatType.TYPE_PANELIST);
            lastSendSuccess = MessageDB.getInstance(context).getLastSendSuccess("", ChatType.TYPE_PANELIST);

            boolean isChecked = "panelist".equals(selectedTarget);
            holder.photo.setImageResource(isChecked ? R.drawable.participants_head_portrait2_selected : R.drawable.participants_head_portrait2_unselected);
            holder.checkIndex.setVisibility(isChecked ? ImageView.VISIBLE : ImageView.INVISIBLE);

        }else{
            // Subtracts the fixed rows: with the work group row present, position 2 maps to item
            // 0; without it, position 1 does.
            MessageItem item = messageItems.get(position - ((hasWorkGroup && !isPanelistMode)?2:1));
            // Names show when the viewer may see participants; otherwise only hosts and panelists
            // are named and everyone else gets the generic attendee label.
            if (showNames) {
                holder.name.setText(item.getName());
            } else {
                boolean isOnline = onlineSipNumbers.contains(item.getSipNumber());
                holder.name.setText(isOnline ? item.getName() : context.getString(R.string.attendee));
            }

            count = chatMessageManager.getUnReadCount(item.getSipNumber(), ChatType.TYPE_NORMAL);
            lastSendSuccess = chatMessageManager.getLastSendSuccess(messageItems.get(position - ((hasWorkGroup && !isPanelistMode)?2:1)).getSipNumber(), ChatType.TYPE_NORMAL);

            // The item's sip number must be non-null here, because equals is called on it.
            boolean isChecked = item.getSipNumber().equals(selectedTarget);
            holder.photo.setImageResource(R.drawable.participants_head_portrait1_unselected);
            holder.photo.setImageResource(isChecked ? R.drawable.participants_head_portrait1_selected : R.drawable.participants_head_portrait1_unselected);
            holder.checkIndex.setVisibility(isChecked ? ImageView.VISIBLE : ImageView.INVISIBLE);
        }

        // Counts of 100 or more show as "99+"; for example, 150 shows "99+" and 42 shows "42".
        if (count > 0) {
            holder.unread.setText(count < 100 ? count + "" : "99+");
        }
        // A zero send result shows the error icon and hides the badge; a non-zero result hides the
        // error and shows the badge only when the unread count is positive.
        holder.unread.setVisibility(lastSendSuccess != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.error.setVisibility(lastSendSuccess != 0 ? View.INVISIBLE : View.VISIBLE);
        if (lastSendSuccess != 0) holder.unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * Cached child views of one row, stored in that row's tag.
     */
    class ViewHolder {
        TextView name;
        ImageView photo;
        ImageView error;
        ImageView checkIndex;
        TextView  unread;
    }
}

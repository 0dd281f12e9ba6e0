/*
 * Shows a list of option strings as a full-width drop-down below an anchor view. The popup and its
 * list are built once in the constructor and reused, while each showOptions call replaces the
 * strings, the arrow icon and the label. A tap reports the row index, writes that row's text into
 * the label and dismisses. Showing points the arrow up, and any dismiss points it back down.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.common.AppUtils;
import app.util.AppLog;

import com.cynonex.xmeeting.R;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtils;

public class VideoOptionPopup extends PopupWindow {
    /**
     * Owns the list created in the constructor; setItems refills it on each showOptions.
     */
    private VideoOptionAdapter adapter;
    /**
     * Taken from the latest showOptions call and may be null, as both uses check.
     */
    private ImageView arrowIcon;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int optionIndex);
    }

    /**
     * May be null; the item click checks it before reporting.
     */
    private OnOptionSelectedListener listener;
    private TextView selectedText;


    private static class VideoOptionAdapter extends BaseAdapter {
        Context context;
        List<String> items;

        /**
         * Caches the row's text view on the recycled view, so getView looks it up only once per
         * inflated row.
         */
        private static class ViewHolder {
            TextView titleView;

            private ViewHolder() {
            }
        }

        VideoOptionAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
        }

        /**
         * The adapter keeps its own list: the incoming strings are copied into it, so later
         * changes to the caller's list structure do not reach it. Because the constructor passes a
         * non-null list, the copy branch is the one taken here. For example, three items followed
         * by a call with two leaves exactly those two.
         */
        public void setItems(List<String> data) {
            if (items != null) {
                items.clear();
                items.addAll(data);
            } else {
                items = data;
            }
            AppLog.debugFormat("MeetingVideoOptionPop", "data size %d", items.size());
        }

        /**
         * Returns 0 when no list is set.
         */
        public int getCount() {
            AppLog.debugFormat("MeetingVideoOptionPop", "getCount: %d", items == null ? 0 : items.size());
            return items != null ? items.size() : 0;
        }

        /**
         * The position must be between 0 and getCount minus 1.
         */
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The row position doubles as its id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; attachToRoot is false
            // because the ListView adds the row itself.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.more_video_options_item, viewGroup, false);
                viewHolder.titleView = convertView.findViewById(R.id.video_setting_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppLog.debugFormat("MeetingVideoOptionPop", "position: %s", items.get(position));
            viewHolder.titleView.setText(items.get(position));
            return convertView;
        }
    }

    public VideoOptionPopup(Context context, OnOptionSelectedListener listener) {
        this.listener = listener;
        // Starts with an empty list that setItems copies into.
        adapter =  new VideoOptionAdapter(context, new ArrayList<>());
        View contentView = LayoutInflater.from(context).inflate(R.layout.more_video_options, null, false);
        ListView listView =  contentView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is in the current items. The listener runs before the text update and the
            // dismiss.
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    listener.onOptionSelected(position);
                }
                if (selectedText != null) {
                    // The label gets the text of the tapped row, read from the adapter's current
                    // items.
                    selectedText.setText(adapter.getItem(position).toString());
                }
                VideoOptionPopup.this.dismiss();
            }
        });
        // The width is measured once here.
        setWidth(AppUtils.getScreenWidth(context));
        // The height follows the number of options.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(ColorUtils.getColor(context, R.color.transparent)));
        // Runs on every dismiss, whether from an item tap or a touch outside, and points the arrow
        // back down.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (arrowIcon != null) {
                    arrowIcon.setImageResource(R.drawable.icon_arrow_down);
                }
            }
        });
    }

    /**
     * optionsItem must be non-null because its size is logged first. arrowIcon and selectedText
     * may be null, and the popup then skips them.
     */
    public void showOptions(View anchor, List<String> optionsItem, ImageView arrowIcon, TextView selectedText) {
        AppLog.debugFormat("MeetingVideoOptionPop", "data size %d", optionsItem.size());
        this.arrowIcon = arrowIcon;
        this.selectedText = selectedText;
        adapter.setItems(optionsItem);
        // showAsDropDown throws BadTokenException when the anchor's window token is no longer
        // valid. The exception is caught and printed, and the method carries on to flip the arrow.
        try {
            showAsDropDown(anchor, 0, 0);
            AppLog.debug("MeetingVideoOptionPop", "show pop");
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        if (arrowIcon != null) {
            arrowIcon.setImageResource(R.drawable.icon_arrow_up);
        }
    }
}

/*
 * A base for meeting activities that offers a dropdown popup for choosing the audio output route.
 * onCreate records the screen width for the popup and registers a receiver. When a channel-change
 * broadcast arrives while the popup is showing, the adapter is refreshed so the rows reflect the
 * new route. showVoiceChannelPopup builds a new adapter and popup on each call, maps the tapped
 * row to a PhoneAudioManager routing call and dismisses the popup. onDestroy unregisters the
 * receiver and closes any popup still open.
 */
package com.cynonex.xmeeting.ui.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynonex.xmeeting.BaseActivity;
import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.ui.settings.SoundChannelAdapter;

import app.audio.PhoneAudioManager;

import app.common.AppUtils;

import app.util.AppLog;

public abstract class BaseConfActivity extends BaseActivity {

    private SoundChannelAdapter channelAdapter;
    private PopupWindow popupWindow;
    /**
     * Screen width in pixels, read once in onCreate and used as the popup window's width.
     */
    private int popupWidth;

    /**
     * Registered for both channel-change and login-state-change actions, but only channel-change
     * is acted on. The isShowing check also ensures channelAdapter has already been created by
     * showVoiceChannelPopup.
     */
    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.action.xmeeting.channel.change".equals(action)
                    && popupWindow != null && popupWindow.isShowing()) {
                channelAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupWidth = AppUtils.getScreenWidth(this);
        registerChannelReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerChannelReceiver in onCreate; unregistering a receiver that was never
        // registered throws, so the two calls must stay matched.
        unregisterReceiver(channelReceiver);
        // Closes the popup so it does not stay attached to a window that is being destroyed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns the largest measured width among the adapter rows, or 0 when the adapter is empty.
     * UNSPECIFIED specs let each row report its natural size.
     */
    private int measureContentWidth(ListView listView) {
        int maxWidth = 0;
        // getView is called without a convertView, so each row is built anew just for measuring.
        // With rows of 80, 120, 95 and 110 px, maxWidth moves 0 to 80 to 120 and the method
        // returns 120.
        for (int i = 0; i < channelAdapter.getCount(); i++) {
            View item = channelAdapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = item.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        AppLog.infoFormat("BaseConfActivity", "width: %d", maxWidth);
        return maxWidth;
    }

    private void registerChannelReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.xmeeting.channel.change");
        intentFilter.addAction("com.action.xmeeting.login.state.change");
        registerReceiver(channelReceiver, intentFilter);
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Each call creates a new adapter and popup and overwrites the fields, so dismissPopup,
     * isPopupShowing and the receiver act on the most recent popup.
     */
    public void showVoiceChannelPopup(final Context context, View parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.voice_channel, null);
        ListView listView = contentView.findViewById(R.id.voice_channel_list);
        channelAdapter = new SoundChannelAdapter(context);
        listView.setAdapter(channelAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row positions are fixed. 0 silences the speaker and broadcasts the
                // channel-change action that channelReceiver listens for; 1 routes audio to the
                // speaker, 2 to a headset and 3 to Bluetooth, and these three then refresh
                // playout. Any other position only dismisses the popup.
                switch (position) {
                    case 0:
                        PhoneAudioManager.getInstance().setSpeakerSilenced(true);
                        context.sendBroadcast(new Intent("com.action.xmeeting.channel.change"));
                        break;
                    case 3:
                        PhoneAudioManager.getInstance().routeAudioToBluetooth();
                        PhoneAudioManager.getInstance().refreshAudioPlayout();
                        break;
                    case 2:
                        PhoneAudioManager.getInstance().routeAudioToHeadset();
                        PhoneAudioManager.getInstance().refreshAudioPlayout();
                        break;
                    case 1:
                        PhoneAudioManager.getInstance().routeAudioToSpeakerOn();
                        PhoneAudioManager.getInstance().refreshAudioPlayout();
                        break;
                }
                popupWindow.dismiss();
            }
        });
        // The content view gets the widest row width, while the popup window itself spans
        // popupWidth.
        int width = measureContentWidth(listView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
        popupWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable, outside-touchable popup with a background drawable set is dismissed by a
        // touch outside it or by Back.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // The background is fully transparent (alpha 0), so only the content view's own drawing
        // shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x00, 0x00, 0x00, 0x00)));
        popupWindow.update();
        // The margin_44 dimension, converted to pixels, places the popup that far below the
        // anchor's bottom edge, with no horizontal offset.
        int yoff = getResources().getDimensionPixelSize(R.dimen.margin_44);
        popupWindow.showAsDropDown(parent, 0, yoff);
    }
}

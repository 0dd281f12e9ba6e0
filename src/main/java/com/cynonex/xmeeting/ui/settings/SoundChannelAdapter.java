/*
 * Shows the audio output choices as a list: silent, speaker, and earpiece or wired headset, plus a
 * Bluetooth row while the headset query reports a Bluetooth headset connected. The position alone
 * picks each row's text and icon. Each time a row is bound, its selection mark is recomputed from
 * the current PhoneAudioManager state. getItem returns null, so callers work only with positions.
 */
package com.cynonex.xmeeting.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.xmeeting.R;

import app.audio.PhoneAudioManager;

public class SoundChannelAdapter extends BaseAdapter {

	private Context context;

	public SoundChannelAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is read again on every call, so the row count follows the Bluetooth connection
		// state whenever the list asks for it.
		if (PhoneAudioManager.getInstance().isBluetoothHeadsetConnected()) {
			return 4;
		} else {
			return 3;
		}
	}

	@Override
	public Object getItem(int position) {
		// No item objects back the rows; a row is known only by its position, which getItemId also
		// returns.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Recycled rows reach this method with earlier content, so every view below is set
			// again on each call, including the selection mark.
			convertView = LayoutInflater.from(context).inflate(R.layout.soundchannel_item, null);
		}

		ImageView item_icon = convertView.findViewById(R.id.channel_icon);
		ImageView item_select = convertView.findViewById(R.id.channel_select);
		TextView item_text = convertView.findViewById(R.id.channel_name);

		String title = "";
		switch (position) {
		case 0:// Silent
			title = context.getResources().getString(R.string.voice_silent);
			item_icon.setImageResource(R.drawable.ic_voice_channel_slient);
			break;
		case 1:// Speaker
			title = context.getResources().getString(R.string.voice_speaker);
			item_icon.setImageResource(R.drawable.ic_voice_channel_speaker);
			break;
		case 2:// Earpiece or Headset
			// The wired-headset query runs on every bind, so this row switches between earpiece
			// and headset without the row count changing.
			boolean conn = PhoneAudioManager.getInstance().isWiredHeadsetOn();
			title = context.getResources().getString(conn ? R.string.headset : R.string.earpiece);
			item_icon.setImageResource(conn ? R.drawable.ic_voice_channel_headset : R.drawable.ic_voice_channel_earpiece);
			break;
		case 3:// Bluetooth
			title = context.getResources().getString(R.string.voice_bluetooth);
			item_icon.setImageResource(R.drawable.ic_voice_channel_headset_bluetooth);
			break;
		default:
			break;
		}
		item_text.setText(title);

		boolean bluetoothScoOn = PhoneAudioManager.getInstance().isBluetoothScoOn();

		// The four conditions exclude each other for one audio state. Silenced marks row 0.
		// Speakerphone without silence marks row 1. No speakerphone, no SCO and no silence marks
		// row 2. SCO without speakerphone or silence marks row 3. Example: speakerphone on, SCO
		// on, not silenced marks row 1.
		if (position == 0 && PhoneAudioManager.getInstance().isSpeakerSilenced()) {
			item_select.setSelected(true);
		} else if (PhoneAudioManager.getInstance().isSpeakerphoneOn() && !PhoneAudioManager.getInstance().isSpeakerSilenced() && position == 1) {
			item_select.setSelected(true);
		} else if (!bluetoothScoOn && !PhoneAudioManager.getInstance().isSpeakerphoneOn()
				&& !PhoneAudioManager.getInstance().isSpeakerSilenced() && position == 2) {
			item_select.setSelected(true);
		} else if (bluetoothScoOn && !PhoneAudioManager.getInstance().isSpeakerSilenced()
				&& !PhoneAudioManager.getInstance().isSpeakerphoneOn() && position == 3) {
			item_select.setSelected(true);
		} else {
			// Clearing the mark is needed because a recycled row may still show the selection from
			// its earlier position.
			item_select.setSelected(false);
		}
		return convertView;
	}

}

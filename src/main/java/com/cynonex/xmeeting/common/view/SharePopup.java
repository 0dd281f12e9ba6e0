package com.cynonex.xmeeting.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.ui.meeting.fragment.MeetingFragment;

/**
 * Popup of the share button with two rows: share the screen, share a document. A row only tells
 * the listener; the listener decides whether the popup closes. The document row is handed to the
 * listener, which sets its text.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {

    private final ShareListener listener;
    private final TextView documentItem;

    public SharePopup(Activity activity, ShareListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_share, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        getContentView().findViewById(R.id.pop_share_screen).setOnClickListener(this);
        documentItem = (TextView) getContentView().findViewById(R.id.pop_share_document);
        documentItem.setOnClickListener(this);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The document row offers to stop while the owner shares a document.
     */
    public void show(ImageButton anchor, MeetingFragment owner) {
        documentItem.setText(owner.isShareDocument ? R.string.close_document : R.string.item_shared_document);
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pop_share_screen) {
            listener.onScreenShareClick();
        } else {
            listener.onDocumentShareClick(documentItem);
        }
    }

    public interface ShareListener {
        void onDocumentShareClick(TextView docItem);

        void onScreenShareClick();
    }
}

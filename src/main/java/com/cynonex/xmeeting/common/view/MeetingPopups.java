/*
 * Builds and tracks the meeting screen's stand-alone popups through static methods: a full-screen
 * image preview with a send action, and a meeting-details panel filled from the MeetingData and
 * PhoneCallData singletons. Each show method inflates a fresh layout, wires its listeners, creates
 * a new PopupWindow and stores it in a static field, which the matching dismiss method later
 * checks and closes. The image preview hands its picture to loadImage, which fetches it through
 * Glide. The details panel marks a shadow view and an option view as open while it is visible and
 * restores both from its dismiss listener.
 */
package com.cynonex.xmeeting.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.view.photoview.PhotoView;
import com.cynonex.xmeeting.json.entity.MeetingInfoEntity;

import app.common.AppUtils;
import app.common.ShareUtil;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import compat.ColorUtils;

@SuppressLint("NewApi")
public class MeetingPopups {
    /**
     * meetingInfoPopup and imageConfirmPopup are replaced on every show call without closing an
     * earlier one, so the dismiss methods only reach the latest popup of each kind.
     */
    private static PopupWindow meetingInfoPopup;
    private static PopupWindow secondaryPopup;
    private static PopupWindow imageConfirmPopup;


    /**
     * Returns true only when a visible image preview was closed, and false when none was created
     * or it is already hidden.
     */
    public static boolean dismissImageConfirm() {
        if (imageConfirmPopup != null && imageConfirmPopup.isShowing()) {
            imageConfirmPopup.dismiss();
            return true;
        }
        return false;
    }


    /**
     * Does nothing when no popup has been created yet or it is already hidden.
     */
    public static void dismissMeetingInfo() {

        if (meetingInfoPopup != null && meetingInfoPopup.isShowing()) {
            meetingInfoPopup.dismiss();
        }
    }


    public static void dismissSecondaryPopup() {

        if (secondaryPopup != null && secondaryPopup.isShowing()) {
            secondaryPopup.dismiss();
        }
    }


    /**
     * Loads url as a bitmap into img, caching both the source and the decoded result on disk
     * (DiskCacheStrategy.ALL) and showing the loading drawable until the image arrives.
     */
    public static void loadImage(Context context, String url, final ProgressBar bar, final PhotoView img) {

        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.iamge_loading_icon)
                .listener(new RequestListener<String, Bitmap>() {

                    // Returning false in both callbacks lets Glide continue its default handling,
                    // so the target still receives the bitmap or the failure.
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target,
                                     boolean isFirstResource) {
                        return false;
                    }

                })
                .into(img);
    }

    public static void showImageConfirm(String url, Activity activity,
                                        View anchor, final View.OnClickListener onClickListener) {
        // Hides the keyboard first so it does not remain over the full-screen preview.
        AppUtils.hideSoftKeyboard(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image_confirm, null);
        ChatSimpleOptionView actionBar = (ChatSimpleOptionView) view
                .findViewById(R.id.image_confirm_actionbar);
        actionBar.setTitle(activity.getString(R.string.chat));
        actionBar.setTitleColor(ColorUtils.getColor(activity, R.color.color_222222));
        actionBar.setRightTitleColor(ColorUtils.getColor(activity, R.color.color_222222));
        actionBar.setBackIcon(R.drawable.nav_back_icon_grey, new ChatSimpleOptionView.OnClickCallback() {

            @Override
            public void onClick(View v) {
                // Closes through the static field, which already holds this popup by the time the
                // icon can be tapped because it is assigned below before the popup is shown.
                imageConfirmPopup.dismiss();
            }
        });
        actionBar.setRightText(R.string.chat_send);
        // The caller's listener handles the send tap; this method does not dismiss the preview
        // when it fires.
        actionBar.setRightTextListener(onClickListener);
        PhotoView img = (PhotoView) view
                .findViewById(R.id.image_confirm_image);
        // The progress bar argument is null here; the loading state comes only from the Glide
        // placeholder.
        loadImage(activity, url, null, img);
        // Takes the full window width and height and slides in with the AnimBottom style.
        imageConfirmPopup = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageConfirmPopup.setAnimationStyle(R.style.AnimBottom);
        imageConfirmPopup.setOutsideTouchable(true);
        imageConfirmPopup.showAsDropDown(anchor, 0, 0);
    }


    /**
     * Requires meeting info to be set in MeetingData, because entity is used without a null check.
     * isTablet controls both the horizontal offset and the width.
     */
    public static void showMeetingInfo(boolean isTablet, Context context, final View shadow,
                                       final SimpleOptionView2 optionView) {
        MeetingData session = MeetingData.getInstance();
        PhoneCallData data = PhoneCallData.getInstance(context);
        // On phones the popup is shifted 67 dp right of optionView's left edge and made 134 dp
        // narrower than the screen, which leaves 67 dp on each side; tablets get offset 0 and full
        // width. Example: a 1080 px screen at 3 px per dp gives x = 201 and width 1080 - 402 =
        // 678.
        int x = 0;
        if (!isTablet) {
            x = AppUtils.dpToPx(context, 67.0F);
        }
        // The shadow and the open arrow are set before showing and are reverted only by the
        // dismiss listener at the end.
        shadow.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_meeting_info, null);
        TextView title = (TextView) view
                .findViewById(R.id.meeting_info_title);
        final TextView id = (TextView) view
                .findViewById(R.id.meeting_info_id);
        final TextView creater = (TextView) view
                .findViewById(R.id.meeting_info_creater);
        TextView time = (TextView) view
                .findViewById(R.id.meeting_info_time);
        TextView psd = (TextView) view
                .findViewById(R.id.meeting_info_psd);
        final TextView pstn = (TextView) view
                .findViewById(R.id.meeting_info_pstn);
        TextView agenda = (TextView) view
                .findViewById(R.id.meeting_info_agenda);
        TextView url = (TextView) view
                .findViewById(R.id.meeting_info_url);
        TextView viewall = (TextView) view
                .findViewById(R.id.meeting_info_viewall);
        TextView region = (TextView) view
                .findViewById(R.id.meeting_info_region);

        LinearLayout layoutPsd = (LinearLayout) view
                .findViewById(R.id.meeting_info_layout_psd);
        RelativeLayout layoutPstn = (RelativeLayout) view
                .findViewById(R.id.meeting_info_layout_pstn);
        LinearLayout layoutAgenda = (LinearLayout) view
                .findViewById(R.id.meeting_info_layout_agenda);

        final TextView share = (TextView) view
                .findViewById(R.id.meeting_info_share);
        // The region keeps the layout's default text when there is no user list or its region is
        // empty.
        if (session.getAllUser() != null) {
            String regionStr = session.getAllUser().getRegion();
            if (!TextUtils.isEmpty(regionStr)) {
                region.setText(regionStr);
            }
        }
        final MeetingInfoEntity entity = session.getMeetingInfo();

        optionView.setArrowImage(R.drawable.nav_arrow_open_icon);
        String sPsd = "";
        // The password row shows only when the meeting needs one ("1") and PhoneCallData holds a
        // non-empty password; otherwise the whole row layout is hidden.
        if ("1".equals(entity.getNeedPassword())) {
            sPsd = data.getPassword();
        }
        if (TextUtils.isEmpty(sPsd)) {
            layoutPsd.setVisibility(View.GONE);
        } else {
            psd.setText(sPsd);
        }
        title.setText(session.getTheme());
        id.setText(data.getConfNumber());
        String master = entity.getMaster();
        if (!TextUtils.isEmpty(master)) {
            creater.setText(master);
        }


        url.setText(entity.getUrl());
        String ageStr = entity.getAgenda();
        layoutAgenda.setVisibility(TextUtils.isEmpty(ageStr) ? View.GONE : View.VISIBLE);
        agenda.setText(TextUtils.isEmpty(ageStr) ? "" : ageStr);
        // canPstn is true when there is no dial-in data (empty or "0"), and in that case the
        // dial-in row is hidden; otherwise the numbers are shown after
        // replaceSemicolonsWithNewlines.
        boolean canPstn = TextUtils.isEmpty(entity.getPstn()) ||
                "0".equals(entity.getPstn());
        // The view-all link depends only on the PSTN URL, separately from whether the dial-in row
        // is visible.
        viewall.setVisibility(TextUtils.isEmpty(entity.getPstnUrl()) ?
                View.GONE : View.VISIBLE);
        layoutPstn.setVisibility(canPstn ? View.GONE : View.VISIBLE);
        if (!canPstn) {
            String pstnStr = entity.getPstn();
            pstn.setText(AppUtils.replaceSemicolonsWithNewlines(pstnStr));
        }
        String showTime = entity.getShowMeetingTime();
        if (!TextUtils.isEmpty(showTime)) {
            time.setText(showTime);
        }
        int popWidth = AppUtils.getScreenWidth(context);
        if (!isTablet) {
            popWidth -= AppUtils.dpToPx(context, 134.0F);
        }
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isDoubleClick drops rapid repeat taps; the panel closes before the share flow
                // starts.
                if (AppUtils.isDoubleClick()) {
                    return;
                }
                if (meetingInfoPopup != null && meetingInfoPopup.isShowing()) {
                    meetingInfoPopup.dismiss();
                }
                ShareUtil.shareMeetingInfo(context, session.getTheme());
            }
        });


        viewall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.openBrowser(context, entity.getPstnUrl());
            }
        });

        meetingInfoPopup = new PopupWindow(view,
                popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the panel take back key presses, and the transparent background lets
        // outside touches dismiss it on older platform versions.
        meetingInfoPopup.setFocusable(true);
        meetingInfoPopup.setOutsideTouchable(true);
        meetingInfoPopup.setBackgroundDrawable(new ColorDrawable(Color
                .argb(0, 0, 0, 0)));
        meetingInfoPopup.showAsDropDown(optionView, x, 0);
        // Registered after showing, which is enough because dismissal can only happen later; it
        // restores the closed arrow icon and hides the shadow.
        meetingInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                optionView.setArrowImage(R.drawable.nav_arrow_icon);
                shadow.setVisibility(View.GONE);
            }
        });
    }

}

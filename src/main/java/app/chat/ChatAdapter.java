/*
 * Drives a chat list: it turns each message into a text, image or file row and shows the popups
 * those rows open (copy bubble, full-screen image, file details). setMessages fills the message
 * list and host numbers. getCount, getItemViewType and getView then decide which layout each
 * position gets, with an optional trailing footer row. Image saves and file downloads run off the
 * UI thread. They report back through saveHandler by result code, which shows toasts or updates
 * the file-detail popup only while that popup still shows the same file.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.HttpUtils;
import com.cynonex.xmeeting.common.view.ChatSimpleOptionView;
import com.cynonex.xmeeting.common.view.photoview.PhotoView;
import com.cynonex.xmeeting.xml.entity.MessageItem;

import app.common.AppUtils;
import app.common.FileOpenUtils;
import app.common.Logger;
import app.common.ShareUtil;
import app.common.ToastUtil;

import app.meeting.MeetingData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Adapter for the chat list view.
 * 
 * Handles both regular messages (incoming/outgoing) and file messages.
 * Supports image preview, file download, copy-to-clipboard,
 * and image save-to-gallery operations.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Container inside the copy popup; its background is swapped between up and down bubbles each
     * time showCopyPopup places it.
     */
    private LinearLayout popLayout;
    private PopupWindow copyPopup;
    private Context context;
    /**
     * This field and downloadText point at the views of the most recently opened file-detail
     * popup; showFileDetail reassigns them, and the download button and handler read them later.
     */
    private ProgressBar loadingBar;
    private TextView downloadText;

    /**
     * Backing list for all message rows; setMessages clears and refills it, and getCount and
     * getView index into it directly.
     */
    private List<MessageItem> messages = new ArrayList<>();
    /**
     * Host numbers copied from MeetingData on each setMessages call; an incoming message whose sip
     * number is in this list shows its real name and the access label.
     */
    private List<String> participantNumbers = new ArrayList<>();

    /**
     * Pixel cap applied to every text bubble in getView, computed once in the constructor. For
     * example, 1080 px minus 80dp at density 3 (240 px) gives 840 px.
     */
    private int maxTextWidth = 0;
    private int maxImageWidth;
    private int maxImageHeight;

    /**
     * When false, getCount adds one extra position after the last message, and that position is
     * rendered with the footer layout.
     */
    private boolean footerShown = true;
    private View parentView;

    /**
     * Holds only the latest full-screen image popup; each showImageDetail call replaces it, and
     * the dismiss helpers and isPopupShowing check this reference.
     */
    private PopupWindow imagePopup = null;

    /**
     * Created with the default Handler constructor, so it runs on the looper of the thread that
     * builds the adapter. Background save and download work posts here so that toasts and view
     * changes happen on that thread. Codes: 0 is a successful save with the path in obj, 1 is a
     * failed save, 2 and 3 are a download that succeeded or failed for the path in obj.
     */
    private Handler saveHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            case 0:
                String destStr = String.valueOf(msg.obj);
                Toast.makeText(context, context.getString(R.string.sava_success) + destStr,
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(context, R.string.sava_fail, Toast.LENGTH_SHORT).show();
                break;
            case 2:
            case 3:
                String destPath = String.valueOf(msg.obj);
                // Code 2 means success and 3 means failure; updateFileDetailState ignores paths
                // that no longer match the popup being shown.
                updateFileDetailState(destPath, msg.what == 2);
                break;
            default:
                break;
            }
        }
    };

    private OnChatActionListener listener;

    private PopupWindow fileDetailPopup = null;
    /** Local cache path for the file currently downloading/viewing */
    private String downloadPath = null;

    /**
     * Callback interface for chat actions that need to be handled by the fragment.
     */
    public interface OnChatActionListener {
        /** Called when user taps re-send on a failed message */
        void onResendClick(MessageItem message);
        /** Called to change the status bar color (e.g. when image detail is open) */
        void setStatusBarColor(int colorResId);
    }

    /**
     * @param context  Activity context
     * @param view     Root view used to anchor PopupWindow
     * @param listener Callback for chat actions
     */
    public ChatAdapter(Context context, View view, OnChatActionListener listener) {
        // The context must be assigned before initCopyPopup, because that method converts dp sizes
        // through it.
        this.context = context;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initCopyPopup(inflater);

        // Max message width = screen width minus 80dp
        maxTextWidth = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 80.0F);
        parentView = view;
        // These two dimensions become the Glide override size for thumbnail rows, so thumbnails
        // are decoded no larger than this box.
        maxImageWidth = (int) context.getResources().getDimension(R.dimen.chat_item_image_max_width);
        maxImageHeight = (int) context.getResources().getDimension(R.dimen.chat_item_image_max_height);
        Logger.debug("ChatAdapter", "mMaxImageWidth :" + maxImageWidth);
        Logger.debug("ChatAdapter", "mMaxImageHight :" + maxImageHeight);
    }

    /** Initializes the "Copy" popup window shown on long-press of a text message. */
    private void initCopyPopup(LayoutInflater inflater) {
        View popView = inflater.inflate(R.layout.pop_item_layout, null);
        copyPopup = new PopupWindow(popView, AppUtils.dpToPx(context, 70.0F),
                AppUtils.dpToPx(context, 37.0F));
        
        popLayout = (LinearLayout) popView.findViewById(R.id.pop_item_layout);
    }
    
    /**
     * Called from a message's long-press. It places the 70x37dp copy bubble centred over the
     * pressed view. For example, with the view at x=40 and width 300, and a 140 px popup, x = 40 +
     * 150 - 70 = 120.
     */
    private void showCopyPopup(View view) {
        copyPopup.setFocusable(false);
        copyPopup.setOutsideTouchable(true);
        copyPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Decide whether to show popup above or below the message
        int y = location[1] - copyPopup.getHeight();
        // If the bubble would sit within the status bar plus 60dp of the top, it flips below the
        // view. Example: top at 100, popup 74 px gives y=26; with a 50 px status bar and 120 px
        // margin, 26 < 170, so y becomes 100 plus the view height.
        boolean showDown = y < AppUtils.getStatusBarHeight(context) + AppUtils.dpToPx(context, 60.0F);
        if(showDown) {
            y = location[1] + view.getHeight();
        }
        popLayout.setBackgroundResource(showDown ? R.drawable.copy_down_selector : R.drawable.copy_up_selector);
        // Gravity 0 with screen coordinates from getLocationOnScreen places the bubble at absolute
        // x and y.
        copyPopup.showAtLocation(view, 0,
                location[0] + view.getWidth()/2 - copyPopup.getWidth()/2,
                y);
    }
 
    /**
     * The copy bubble is tracked apart from isPopupShowing, so callers can treat the long-press
     * bubble separately from the full-screen popups.
     */
    public boolean isCopyPopupShowing(){
        return copyPopup != null && copyPopup.isShowing();
    }
    
    /** @return true if any popup (image, file detail) is currently showing */
    public boolean isPopupShowing() {
        return (imagePopup != null && imagePopup.isShowing())
                || (fileDetailPopup != null && fileDetailPopup.isShowing());
    }

    /** Replaces the message list with a new set of messages */
    public void setMessages(List<MessageItem> list) {

        // A null or empty list leaves the adapter with no message rows; the host numbers are still
        // reloaded below.
        messages.clear();
        participantNumbers.clear();

        if (list != null && list.size() != 0) {
            messages.addAll(list);
        }
        participantNumbers.clear();
        // Host ids are read at this moment, so host changes show only after the next setMessages
        // call.
        participantNumbers.addAll(MeetingData.getInstance().getHostIds());
        super.notifyDataSetChanged();
    }

    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
    }

    @Override
    public int getCount() {
        // Example: with 5 messages and footerShown false, the count is 6 and position 5 is the
        // footer row.
        return footerShown ? messages.size() : messages.size() + 1;
    }

    // View types: 0=outgoing, 1=incoming, 2=footer
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        boolean incoming = false;
        // The extra position past the last message is the footer, and it is checked before any
        // list lookup.
        if (!footerShown && position == messages.size()) {
            return 2;
        }
        try {
            incoming = messages.get(position).isComMeg();
        } catch (Exception e) {
            return -1;
        }
        return incoming ? 1 : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // The type chosen here picks both the layout to inflate and, when recycling, which kind of
        // holder the convertView carries.
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.chat_to, null);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.chat_from, null);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.chat_foot, null);
                break;
            default:
                break;
            }

            // Only message rows fill the holder; the footer's holder stays empty because the
            // footer branch below looks up its text view directly.
            if (type == 0 || type == 1) {
                holder.messageText = (TextView) view.findViewById(R.id.chat_textView);
                holder.datetimeText = (TextView) view.findViewById(R.id.chat_datetime);
                holder.nameText = (TextView) view.findViewById(R.id.chat_name);
                holder.sendFailIcon = (ImageView) view.findViewById(R.id.chat_send_fail);
                holder.accessText = (TextView)view.findViewById(R.id.chat_access);
                holder.sendLoading = (ProgressBar) view.findViewById(R.id.chat_send_loading);
                holder.photoView = (ImageView) view.findViewById(R.id.chat_photo);
                holder.fileLayout = view.findViewById(R.id.chat_file_layout);
                holder.fileNameText = (TextView) view.findViewById(R.id.chat_file_name);
                holder.fileSizeText = (TextView) view.findViewById(R.id.chat_file_size);
                holder.fileIcon = (ImageView) view.findViewById(R.id.chat_file_image);
            }

            if (view != null) {
                view.setTag(holder);
            }

        } else {
            // Recycled views keep the holder set when they were inflated, so the cached child
            // views are reused without new lookups.
            holder = (ViewHolder) view.getTag();
        }

        // The footer text depends on whether participants can be viewed: one string when they can,
        // the other string otherwise.
        if (!footerShown && position == messages.size()) {
            try {
                TextView footText = (TextView) view.findViewById(R.id.chat_foot_tv_foot);
                footText.setText(MeetingData.getInstance().canViewParticipants()
                        ? R.string.chat_user_leave
                        : R.string.participant_not_support_chat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        } else {
            final MessageItem message = messages.get(position);

            // Anonymous senders get the generic attendee label, unless the incoming sender is one
            // of the hosts, as checked next.
            String name = null;
            if(message.getAnonymous() == 0) {
                name = message.getName();
            } else {
                name = context.getString(R.string.attendee);
            }
            // A host's real name is shown even when the message is flagged anonymous.
            if(message.isComMeg() && participantNumbers.contains(message.getSipNumber())) {
                name = message.getName();
            }
            // The failure icon applies only to the user's own messages that failed to send.
            boolean isShowError = message.getSendState() == MessageItem.STATUS_FAIL
                    && message.isComMeg() == false;
            // The spinner shows for own messages still sending, and for any message in
            // STATUS_SEND_WEB_SUCCESS whichever direction it came from.
            boolean isShowLoading = (message.isComMeg() == false
                    && message.getSendState() == MessageItem.STATUS_LOADING)
                    || message.getSendState() == MessageItem.STATUS_SEND_WEB_SUCCESS;

            // Matches the host check above, so the access label appears exactly on incoming host
            // messages.
            boolean showAccess = message.isComMeg() && participantNumbers.contains(message.getSipNumber());

            int type_file = message.getMsgType();
            // Decide rendering based on message type
            if (3 == type_file
                    || 9 == type_file
                    || 5 == type_file
                    || 6 == type_file
                    || 8 == type_file
                    || 4 == type_file
                    || 7 == type_file) {
                // Type codes 3 through 9 all render as a file card. Each branch sets all three
                // content views' visibility, because a recycled row may last have shown a
                // different kind.
                holder.photoView.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.VISIBLE);
                holder.fileNameText.setText(message.getFileName());
                holder.fileSizeText.setText(message.getFileSize());
                // The listener is rebuilt on every bind so that it captures this position's
                // message and not the one that last used the recycled view.
                holder.fileLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!AppUtils.isDoubleClick()) {
                            showFileDetail(message);
                        }
                    }
                });
                // Codes 9, 7, 5, 8 and 6 get their own icons; 3, 4 and any other code get the
                // unknown icon.
                holder.fileIcon.setImageResource(getFileIconRes(type_file));
            } else if (2 == type_file) {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.GONE);
                // Incoming images always load from the web path. Outgoing ones switch to the local
                // path only when that file still exists on disk.
                String filePath = message.getWebFilePath();
                // Prefer the local file for own images
                if (!message.isComMeg()) {
                    // new File throws on a null path, so an outgoing image message is expected to
                    // carry a non-null local path here.
                    File file = new File(message.getLocalPath());
                    if (file.exists()) {
                        filePath = message.getLocalPath();
                    }
                }
                holder.photoView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!AppUtils.isDoubleClick()) {
                            showImageDetail(message);
                        }
                    }
                });
                // Glide caches both the source and the resized bitmap, and it shows a placeholder
                // while loading and an error icon if loading fails.
                Glide.with(holder.photoView.getContext()).load(filePath).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.iamge_loading_icon)
                .error(R.drawable.image_load_failure_icon)
                .override(maxImageWidth,maxImageHeight)
                .into(holder.photoView);
            } else {
                holder.photoView.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.fileLayout.setVisibility(View.GONE);

            }
            // Text is set for every type, even when the text view is hidden; the long-press copy
            // reads message text, not the view.
            holder.messageText.setText(message.getMessage());

            holder.datetimeText.setText(AppUtils.formatHourMinute(message.getDate()));
            holder.messageText.setMaxWidth(maxTextWidth);
            // A display name that is just the sender's sip number is swapped for the generic
            // attendee label.
            name = name.equals(message.getSipNumber()) ?
                    context.getString(R.string.attendee)
                    : name;
            // The user's own messages always show the "me" label, whatever name was worked out
            // above.
            String userName = message.isComMeg() ? name : context.getString(R.string.chat_me);
            holder.nameText.setText(userName);
            holder.sendFailIcon.setVisibility(isShowError ? View.VISIBLE : View.GONE);
            holder.sendLoading.setVisibility(isShowLoading ? View.VISIBLE : View.GONE);
            holder.accessText.setVisibility(showAccess ? View.VISIBLE: View.GONE);
            holder.accessText.setText(ShareUtil.getHostOrChatLabel(showAccess, false, false, context));

            // This runs after setText, so URL spans are added to the current message's text and
            // not to the text of the view's previous row.
            Linkify.addLinks(holder.messageText, Linkify.WEB_URLS);
            // Resending is handed to the fragment through the listener; the adapter does not
            // change the message state itself.
            holder.sendFailIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onResendClick(message);
                }
            });
            // Returning true consumes the long-press. The copy bubble is then armed with this
            // message's text, so a recycled popup never copies an older message.
            holder.messageText.setOnLongClickListener(new View.OnLongClickListener(){

                @Override
                public boolean onLongClick(View v) {
                    showCopyPopup(v);
                    popLayout.setOnTouchListener(new CopyTouchListener(message.getMessage()));
                    return true;
                }});
            
            // This works with the long-press: a release after more than 400ms is consumed, so it
            // does not also count as a tap or open a link.
            holder.messageText.setOnTouchListener(new PressDurationTouchListener());
        }
        return view;
    }

    /**
     * Dismisses image/file detail popups that are currently showing.
     */
    public void disMissFilePop() {

        // Dismisses only the image and file popups; dismissing the image popup also resets the
        // status bar through its dismiss listener.
        Logger.debug("ChatAdapter", "disMissFilePop");
        if (imagePopup != null && imagePopup.isShowing()) {
            imagePopup.dismiss();
            Logger.debug("ChatAdapter", "disMissFilePop2");
        }
        if (fileDetailPopup != null && fileDetailPopup.isShowing()) {
            fileDetailPopup.dismiss();
        }

    }
    
    /**
     * Called separately from disMissFilePop because the copy bubble is not counted by
     * isPopupShowing.
     */
    public void dismissCopyPopup() {
        if(copyPopup != null && copyPopup.isShowing()) {
            copyPopup.dismiss();
        }
    }

    /** ViewHolder pattern -- caches child views to avoid repeated findViewById calls */
    class ViewHolder {
        /**
         * All fields stay null for footer rows, because getView fills them only for message
         * layouts.
         */
        TextView messageText;
        TextView datetimeText;
        TextView nameText;
        ImageView sendFailIcon;
        TextView accessText;
        ProgressBar sendLoading;
        ImageView photoView;
        View fileLayout;
        TextView fileNameText;
        TextView fileSizeText;
        ImageView fileIcon;
    }

    /**
     * Shows a full-screen image preview in a PopupWindow.
     * The status bar is temporarily set to black while the image is displayed.
     */
    private void showImageDetail(final MessageItem message) {

        String filePath ;
        String mImageName;
        // The source path is chosen in order: a local path that exists, otherwise the web URL. The
        // image name comes from the last path segment of the decoded URL, for example
        // ".../a%20b.png" gives "a b.png".
        if (TextUtils.isEmpty(message.getLocalPath())) {
            filePath = message.getWebFilePath();
            try {
                // If decoding throws, the raw URL's last segment is used, so a name is always
                // produced.
                String tempFileName = URLDecoder.decode(filePath, "UTF-8");
                mImageName = tempFileName.substring(tempFileName.lastIndexOf("/") + 1);
            } catch (Exception e) {
                Logger.debug("ChatAdapter", "showImageDetail decode : " + e);
                mImageName = filePath.substring(filePath.lastIndexOf("/") + 1);
            }
        } else {
            File file = new File(message.getLocalPath());
            if(file.exists()) {
                filePath = message.getLocalPath();
                mImageName = message.getFileName();
            } else {
                filePath = message.getWebFilePath();
                try {
                    String tempFileName = URLDecoder.decode(filePath, "UTF-8");
                    mImageName = tempFileName.substring(tempFileName.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    Logger.debug("ChatAdapter", "showImageDetail decode : " + e);
                    mImageName = filePath.substring(filePath.lastIndexOf("/") + 1);
                }
            }
        }
        // Final copies are needed because the click listeners below capture them.
        final String path = filePath;
        final String imageName = mImageName;

        Logger.debug("ChatAdapter", "showImageDetail :" + path + "            " + imageName);
        // The cast requires an Activity context.
        AppUtils.hideSoftKeyboard((Activity)context);

        // The status bar turns black for the preview; the dismiss listener below restores it.
        listener.setStatusBarColor(R.color.black);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.image_detail, null);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.image_detail_image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.image_detail_loading);
        final View mainView = view.findViewById(R.id.image_detail_main);
        progressBar.setVisibility(View.VISIBLE);
        final ImageView reLoadImage = (ImageView) view.findViewById(R.id.image_detail_reload);
        mainView.setBackgroundColor(context.getResources().getColor(R.color.image_detail_bg_loading));
        // Reload restores the loading background and spinner, then repeats the same load.
        // loadImage's failure callback shows this button again if the retry fails too.
        reLoadImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainView.setBackgroundColor(context.getResources().getColor(
                        R.color.image_detail_bg_loading));
                reLoadImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadImage(path, progressBar, photoView, reLoadImage, mainView);
            }
        });
        final ImageView mSaveImage = (ImageView) view.findViewById(R.id.image_detail_save);

        loadImage(path, progressBar, photoView, reLoadImage, mainView);
        boolean isComMsg = message.isComMeg();
        AppLog.infoFormat("ChatAdapter", "is come message : %b", isComMsg);

        // Saving is offered only for incoming images; INVISIBLE keeps the button's space in the
        // layout.
        mSaveImage.setVisibility(isComMsg ? View.VISIBLE : View.INVISIBLE);
        mSaveImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImageToGallery(path, imageName);
            }
        });

        // Tapping the image closes the preview; this reads the imagePopup field, which is assigned
        // just below before any tap can happen.
        photoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                imagePopup.dismiss();
            }
        });
        // A full-screen popup anchored to the root view passed in the constructor and sliding in
        // from the bottom.
        imagePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imagePopup.setAnimationStyle(R.style.AnimBottom);
        imagePopup.setOutsideTouchable(true);
        imagePopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // Every way of closing the preview runs through here, so the action-bar colour is always
        // restored.
        imagePopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                resetStatusBar();

            }
        });

    }

    /**
     * Returns the status bar to the action-bar colour after the image preview closes.
     */
    private void resetStatusBar() {

        listener.setStatusBarColor(R.color.backgroud_actionbar);

    }

    /** Loads an image from URL into a PhotoView using Glide */
    private void loadImage(String imageUrl, final ProgressBar progressBar,
            PhotoView photoView, final ImageView imageView, final View background) {
        // Both callbacks return false, so Glide still puts the bitmap or error result into the
        // PhotoView. The callbacks only hide the spinner and switch the background to black, and
        // on failure they also show the reload button.
        Glide.with(context)
        .load(imageUrl)
        .asBitmap()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.iamge_loading_icon)
        .listener(new RequestListener<String,Bitmap>(){

            @Override
            public boolean onException(Exception e, String model,
                    Target<Bitmap> target,
                    boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                background.setBackgroundColor(context.getResources().getColor(R.color.black));
                return false;

            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model,
                    Target<Bitmap> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                background.setBackgroundColor(context.getResources().getColor(R.color.black));
                return false;
            }})
        .into(photoView);
    }

    /**
     * Fetches the image file through Glide and copies it to the device's
     * public DCIM/Camera directory.
     */
    private void saveImageToGallery(final String mUrl, final String mFileName) {

        // Glide's get() blocks until the file is ready, so the fetch and the copy run on a new
        // thread, and results go to saveHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Glide returns a file from its own download cache, either for the local path
                    // or for the URL; that file is the copy source.
                    File file = Glide.with(context)
                            .load(mUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    if (file != null) {
                        String destPath = Environment.getExternalStorageDirectory() + File.separator
                                + Environment.DIRECTORY_DCIM
                                + File.separator + "Camera";
                        // Makes sure the DCIM/Camera folder exists before the target file is
                        // opened, since opening it inside a missing folder would throw.
                        AppUtils.ensureDirectory(destPath);
                        File saveFile = new File(destPath + File.separator + mFileName);// 保存的路径
                        // copyFile reports success or failure itself, so no message is sent from
                        // here on that path.
                        copyFile(file, saveFile);
                    } else {
                        saveHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    Logger.debug("ChatAdapter", "saveFile Exception: " + e);
                    saveHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Puts the path in obj so the handler's String.valueOf gets the file path for its toast or
     * state check.
     */
    private void sendMessageWhat(String dest, int what, Handler handler) {
        Message msg = new Message();
        msg.obj = dest;
        msg.what = what;

        handler.sendMessage(msg);
    }

    /**
     * Shows a file detail popup page with file name, size, and a download/open button.
     * If the file is already cached locally, the button changes to "Open with...".
     */
    private void showFileDetail(final MessageItem message) {
        // The web URL both starts the download and names the cached copy, so reopening the same
        // file finds the same cache entry.
        final String filePath = message.getWebFilePath();
        String fileName = message.getFileName();
        String fileSize = message.getFileSize();
        AppUtils.hideSoftKeyboard((Activity)context);

        Logger.debug("ChatAdapter", "showFileDetail :" + filePath + "            " + fileName);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.file_detail, null);

        TextView mFileNameText = (TextView) view.findViewById(R.id.file_detail_file_name);
        TextView mFileSizeText = (TextView) view.findViewById(R.id.file_detail_file_size);
        loadingBar = (ProgressBar) view.findViewById(R.id.file_detail_loading);
        View downloadLayout = view.findViewById(R.id.file_detail_download_layout);
        downloadText = (TextView) view.findViewById(R.id.file_detail_download);
        ChatSimpleOptionView titleView = (ChatSimpleOptionView) view
                .findViewById(R.id.file_detail_title);
        // Decode URL to get the local file name for cache check
        String decodedPath;
        // If URL decoding fails, the raw URL is used, so the cache name keeps any percent-escapes.
        try {
            decodedPath = URLDecoder.decode(filePath, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            decodedPath = filePath;
        }
        // This string must equal file.getPath() from downloadFile, because updateFileDetailState
        // matches the two. Both join the Chat cache folder and the last URL segment with a
        // separator.
        downloadPath = getChatCacheDir(context) + "/"
                + decodedPath.substring(decodedPath.lastIndexOf("/") + 1);
        Logger.debug("ChatAdapter", "mDownLoadFilePath :" + downloadPath);

        titleView.setBackTintedIcon(R.drawable.nav_back_icon, new ChatSimpleOptionView.OnClickCallback() {
            @Override
            public void onClick(View v) {
                dismissFileDetail(v);

            }
        });
        // Clears the title, so only the back icon appears in the header.
        titleView.setTitle("");

        mFileNameText.setText(fileName);
        mFileSizeText.setText(fileSize);
        // This listener is replaced further down before the popup can be tapped.
        downloadLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onFileDetailOpen(filePath, v);
            }
        });

        fileDetailPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fileDetailPopup.setAnimationStyle(R.style.AnimBottom);
        fileDetailPopup.setOutsideTouchable(true);
        fileDetailPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // The same cache location as downloadPath, but as a File, so that it can be checked for
        // existence.
        File file = new File(getChatCacheDir(context), decodedPath.substring(decodedPath.lastIndexOf("/") + 1));
        // An existing local file wins over the cache. downloadPath then points at it, so "open
        // with" uses it, and cache-download results no longer match this popup.
        if (!TextUtils.isEmpty(message.getLocalPath())) {
            File localFile = new File(message.getLocalPath());
            if (localFile.exists()) {
                downloadPath = message.getLocalPath();
                file = localFile;
            }
        }
        // When a copy is already on disk, the spinner is hidden and the button offers to open the
        // file.
        if (file.exists()) {
            loadingBar.setVisibility(View.GONE);
            downloadText.setText(R.string.file_open_other);

        } else {
            // With no copy on disk, opening the detail starts a download at once; the spinner
            // stays visible until the handler reports 2 or 3.
            downloadFile(filePath);
        }
        // Replaces the earlier listener, so button taps go through onDownloadButtonClick.
        downloadLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onDownloadButtonClick(filePath, v);
            }
        });

    }
    
    /**
     * Closes the file-detail popup from its back icon; the view argument is not used.
     */
    private void dismissFileDetail(View v) {
        fileDetailPopup.dismiss();
    }
    
    /**
     * Starts a download of the given URL; only the first listener set on the download button
     * called this, and that listener is replaced before use.
     */
    private void onFileDetailOpen(String url, View v) {
        downloadFile(url);
    }
    
    private void onDownloadButtonClick(String url, View v) {
        // Taps are ignored while a download is in progress, which stops the same file being
        // requested twice.
        if(loadingBar.getVisibility() == View.VISIBLE){
            return;
        }
        // The button's current text stands for the state. The download label means the last
        // attempt failed, so tapping starts again; any other label means the file is ready to
        // open.
        if (downloadText.getText().toString().equals(context.getString(R.string.download))) {
            loadingBar.setVisibility(View.VISIBLE);
            downloadText.setText(R.string.downloading);
            downloadFile(url);
        } else {
            // Opens whichever path showFileDetail or the local-file check left in downloadPath.
            FileOpenUtils.openFile(context, downloadPath);
        }
    }

    /** Updates the file detail popup button after download completes or fails */
    private void updateFileDetailState(String path, boolean success) {

        // Results for other files, or for a popup already closed, are dropped; only the download
        // matching the popup on screen changes its button.
        if (fileDetailPopup != null && fileDetailPopup.isShowing()
                && path.equals(downloadPath)) {
            loadingBar.setVisibility(View.GONE);
            if (success) {
                downloadText.setText(R.string.file_open_other);
            } else {
                downloadText.setText(R.string.download);
            }
        }
    }

    /**
     * Maps a file message type code to its card icon; used only by the file branch of getView.
     */
    private int getFileIconRes(int type) {
        if (9 == type) {
            return R.drawable.chat_icon_file_text;
        } else if (7 == type) {
            return R.drawable.chat_icon_file_xls;
        } else if (5 == type) {
            return R.drawable.chat_icon_file_doc;
        } else if (8 == type) {
            return R.drawable.chat_icon_file_ppt;
        } else if (6 == type) {
            return R.drawable.chat_icon_file_pdf;
        } else {
            return R.drawable.chat_icon_file_unknown;
        }
    }

    /** Copies source file to target file, sends a media-scanner broadcast
     * so it appears in the gallery, and shows a toast on the result. */
    private void copyFile(File sourceFile, File targetFile) {

        // Runs on the save thread. It streams in 1 KB chunks, then asks the media scanner to index
        // the new file and posts the outcome to saveHandler.
        FileInputStream inBuff = null;
        FileOutputStream outBuff = null;
        try {
            inBuff = new FileInputStream(sourceFile);

            outBuff = new FileOutputStream(targetFile);

            byte[] b = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, so the loop stops there; a read of 0 would
            // also end it.
            while ((len = inBuff.read(b)) > 0) {
                outBuff.write(b, 0, len);
            }
            Logger.debug("ChatAdapter", "target getAbsolutePath:" + targetFile.getAbsolutePath()
                    + "   ,getPath:" + targetFile.getPath());
            // Broadcast media scanner to make the saved image visible in the gallery
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            // A file URI for the saved image is what the scan broadcast needs to find it.
            Uri uri = Uri.fromFile(targetFile);
            intent.setData(uri);
            context.sendBroadcast(intent);
            // Success posts code 0 with the saved path, which the handler adds to its toast.
            sendMessageWhat(targetFile.getPath(), 0, saveHandler);
        } catch (Exception e) {
            e.printStackTrace();
            saveHandler.sendEmptyMessage(1);
            Logger.debug("ChatAdapter", "save1111 : " + e);
        } finally {
            // Both streams are closed whether the copy worked or not; a close failure is only
            // logged.
            try {
                if (inBuff != null)
                    inBuff.close();
                if (outBuff != null)
                    outBuff.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("ChatAdapter", "copyFile IOException: " + e);
            }
        }
    }

    /**
     * Creates a single folder level with mkdir; downloadFile calls it with the cache folder that
     * getChatCacheDir has already made.
     */
    private void ensureDirectory(String path) {

        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Downloads a file from the server URL to the local chat cache directory
     * and reports success (2) or failure (3) to the handler.
     */
    private void downloadFile(final String url) {
        // Used only for the elapsed-time log when the download succeeds.
        final long beginTime = System.currentTimeMillis();
        Logger.info("ChatAdapter", "downloadFile start :" + url);
        try {
            // Exceptions from building the request or decoding the URL reach the outer catch and
            // are printed; nothing is posted to the handler in that case.
            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = HttpUtils.getOkHttpClient();
            // The local file name is taken from the decoded URL
            String fileName = URLDecoder.decode(url, "UTF-8");
            // The target path matches downloadPath in showFileDetail, so the handler can link the
            // result to the open popup.
            final File file = new File(getChatCacheDir(context),
                    fileName.substring(fileName.lastIndexOf("/") + 1));
            // enqueue runs the call asynchronously, and both callbacks run off the UI thread,
            // which is why results go through saveHandler.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    BufferedSink sink = null;
                    try {
                        // Non-2xx replies are sent into the failure path, so an error page is
                        // never saved as the file.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // Makes sure the cache folder exists before Okio opens the file, since
                        // opening a file in a missing folder throws.
                        ensureDirectory(getChatCacheDir(context));
                        sink = Okio.buffer(Okio.sink(file));
                        // Copies the whole response body into the cache file through the buffered
                        // sink.
                        sink.writeAll(response.body().source());
                        sink.close();
                        Logger.info("ChatAdapter", "downloadFile success totalTime=" + (System.currentTimeMillis() - beginTime));
                        sendMessageWhat(file.getPath(), 2, saveHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("ChatAdapter", "downloadFile fail: " + e);
                        // A partial or empty file is deleted on failure, so a later showFileDetail
                        // does not mistake it for a finished download.
                        file.delete();
                        sendMessageWhat(file.getPath(), 3, saveHandler);
                    } finally {
                        if (sink != null) {
                            sink.close();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Logger.debug("ChatAdapter", "downloadFile onFailure: " + e);
                    // Network failures, where no response arrives, report the same failure code
                    // with the same path.
                    sendMessageWhat(file.getPath(), 3, saveHandler);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the absolute path of the Chat folder under the app's external cache, creating it if
     * needed; both the cache checks and the downloads build their paths from it.
     */
    private String getChatCacheDir(Context context) {
        File chatFile =  context.getExternalCacheDir();
        File mFile = new File(chatFile, "Chat");
        // mkdirs creates any missing parents; its result is only logged.
        if (!mFile.exists()) {
            Logger.debug("ChatAdapter", "chat dir mk is ", mFile.mkdirs());
        }
        return mFile.getAbsolutePath();
    }

    /**
     * Touch listener for the copy text on long press. 
     */
    private class CopyTouchListener implements OnTouchListener {
        /**
         * The message text captured when the long-press armed the popup.
         */
        private String content;

        public CopyTouchListener(String content) {
            this.content = content;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            // The copy happens on the finger's release over the bubble; then the bubble closes.
            if(action == MotionEvent.ACTION_UP) {
                AppUtils.copyToClipboard(context, content);
                ToastUtil.showToast(R.string.copy_success, context);
                if(copyPopup != null){
                    copyPopup.dismiss();
                }
            }
            // Returning true consumes every touch event, so the bubble handles its own touches and
            // no other click fires.
            return true;
        }
    }

    /** Touch listener that consumes the release of a press held longer than 400ms */
    private class PressDurationTouchListener implements OnTouchListener {
        /**
         * Time of the last ACTION_DOWN; each listener instance belongs to one text view and is
         * replaced on every bind.
         */
        private long startTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Returning false on down lets the view's own long-press and link handling run as
            // normal.
            if (action == MotionEvent.ACTION_DOWN) {
                startTime = System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Example: a press held for 450ms returns true on release, so it is consumed; a
                // 200ms tap falls through as a normal click.
                if(System.currentTimeMillis() - startTime > 400) {
                    return true;
                }
            }
            return false;
        }
    }
}

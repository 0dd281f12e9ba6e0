/*
 * Static helpers for an Android meeting client: meeting-form validation, runtime permission checks
 * chosen by SDK level, click throttling, formatting of durations, percentages and codec names, and
 * screen, keyboard, clipboard and browser utilities. Every member is static and most take a
 * Context or Activity from the caller. The only mutable state is lastClickTime. It is shared by
 * isDoubleClick and isWithinInterval, and through isDoubleClick also by openBrowser, so a call to
 * any one of them can throttle the others. validateMeetingInput reports problems through the
 * InputCallback and uses buildEscapeSuffix to list the forbidden characters found in a subject.
 */
package app.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;

import app.audio.PhoneAudioManager;
import app.callback.InputCallback;
import app.util.AppLog;

import com.cynonex.xmeeting.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Decodes the whole file into a Bitmap just to test it; a missing or undecodable file yields
     * null and so false.
     */
    public static boolean isValidImage(String path){
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return false;
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each reporting one code through
     * the callback: empty number, then empty password for new meetings only, then empty subject,
     * then forbidden subject characters, then an ongoing phone call. Returns true only when every
     * check passes.
     */
    public static boolean validateMeetingInput(Context context, InputCallback callback, String pic, String pwd, String subject, String notice, boolean isNew)
    {
        if(TextUtils.isEmpty(pic))
        {
            callback.onCodeError(1000005);
            return false;
        }

        // strip leading zeros from the number
        if (pic.startsWith("0"))
        {
            // A value starting with "0" must be all digits and fit in a long, or it is refused
            // like an empty one. "00123" becomes "123" and "000" becomes "0". The caller gets the
            // normalized value through setMeetingNum.
            try {
                pic = String.valueOf(Long.parseLong(pic));
            } catch (NumberFormatException e) {
                callback.onCodeError(1000005);
                return false;
            }
            callback.setMeetingNum(pic);
        }
        if(isNew)
        {
            if(TextUtils.isEmpty(pwd))
            {
                callback.onCodeError(1000006);
                return false;
            }
        }

        if(TextUtils.isEmpty(subject))
        {
            callback.onCodeError(1000007);
            return false;
        }

        // A subject holding a backslash, colon, carriage return, line feed, double quote or
        // ampersand is refused; the message is the localized text for the code followed by the
        // characters found, as built by buildEscapeSuffix.
        if(subject.contains("\\")
                || subject.contains(":")
                || subject.contains("\r")
                ||subject.contains("\n")
                ||subject.contains("\"")
                ||subject.contains("&"))
        {
            callback.onError(ErrorCodeUtil.getErrorResult(context,1000008)+buildEscapeSuffix(subject));
            return false;
        }

        // Checked last, so form errors are reported before the in-call state.
        if(PhoneAudioManager.getInstance().isInCall())
        {
            callback.onCodeError(1000003);
            return false;
        }

        return true;
    }

     /**
      * Requested below API 31; the API 31 set adds Bluetooth connect, and the API 33 set swaps
      * storage write for the three granular media-read permissions.
      */
     public final static String[] legacyPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    public final static String[] permissionsApi33 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH_CONNECT,
    };
    public final static String[] permissionsApi31 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Returns true when a request dialog was started for the missing permissions with request code
     * 1, whose answer arrives in the activity's permission-result callback; false means all needed
     * permissions are already granted. requestPermissions needs API 23, hence the lint
     * suppression.
     */
    @SuppressLint("NewApi")
    public static boolean requestMissingPermissions(Activity context)
    {
        List<String> list = getMissingPermissions(context);
        if(list.size() != 0)
        {
            context.requestPermissions(list.toArray(new String[0]), 1);
            return true;
        }

        return false;
    }

    /**
     * Picks the array for the running SDK level (33 and up, 31 and 32, or older) and keeps, in
     * array order, each permission not yet granted.
     */
    private static List<String> getMissingPermissions(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        String[] permissions;
        if(sdkInt >= Build.VERSION_CODES.TIRAMISU)
        {
            permissions = permissionsApi33;
        }
        else if(sdkInt >= Build.VERSION_CODES.S)
        {
            permissions = permissionsApi31;
        }
        else
        {
            permissions = legacyPermissions;
        }

        List<String> list = new ArrayList<>();
        for(String permission :permissions)
        {
            if(context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                list.add(permission);
        }

        DebugLog.debug("Common", "checkRequestPermissions sdkInt :" + sdkInt + ", list : " + list);
        return list;
    }

    /**
     * Time of the last accepted click in epoch milliseconds; it starts at 0, so the first call to
     * either throttle method is always accepted.
     */
    private static long lastClickTime;
    /**
     * A call within 800 ms after the last accepted click returns true and leaves lastClickTime
     * unchanged, so repeated fast taps do not extend the window. Example: accepted at t, calls at
     * t+500 and t+900 give true then false. A negative gap, as after a clock change, counts as
     * accepted.
     */
    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;
        if (0 <= timeInterval && timeInterval < 800) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Same rule as isDoubleClick with a caller-chosen window in milliseconds, sharing the same
     * lastClickTime.
     */
    public static boolean isWithinInterval(long timeInterval) {
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastClickTime;
        if (0 <= intervalTime && intervalTime < timeInterval) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Compares the fully qualified class name of the top activity in the most recent task; a null
     * context or empty name gives false without a system call.
     */
    public static boolean isTopActivity(Context mContext, String activityName) {
        if (mContext == null || TextUtils.isEmpty(activityName)){
            return false;
        }

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size()>0) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            DebugLog.debug("Common","top++++++++++++++++++++"+ runningTaskInfos.get(0).topActivity);
            if (activityName.equals(topActivity.getClassName())){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The pattern allows zero digits, so an empty string counts as numeric; signs, decimal points
     * and spaces fail.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static boolean isDisabled() {
        return false;
    }
    /**
     * True only when errorMsg equals the localized unknownerror string exactly.
     */
    public static boolean isUnknownError(Context context,String errorMsg){

        boolean ret = false;
        if (context.getString(R.string.unknownerror).equals(errorMsg)) {
            ret = true;
        }
        AppLog.infoWithTag("Common","unknown: "+ret);

        return ret;
    }

    /**
     * Matching is by substring of the device's language code, and the device code itself is
     * returned rather than the list entry; a language with no match falls back to "en".
     */
    public static String getSupportedLanguage() {
        String language = Locale.getDefault().getLanguage();
        AppLog.debug("Common","default language: "+language);

        String support = "en,zh,ja,de,es,fr,pt,ru";
        String[] supportLang = support.split(",");
        boolean isSupport = false;
        for (String lang :supportLang){
            if(language.contains(lang)) {
                isSupport = true;
                break;
            }
        }

        // fall back to the first supported language
        if(!isSupport) {
            language = supportLang[0];
        }

        AppLog.debug("Common","support language :"+language);
        return language;
    }

    /**
     * Ignored when it arrives within the isDoubleClick window. Starts an ACTION_VIEW intent only
     * if some activity resolves it; parse or start failures are logged, not thrown.
     */
    public static void openBrowser(Context context,String uri) {
        if(isDoubleClick()) {
            DebugLog.debug("Common", "fast double click :" + uri);
            return;
        }

        DebugLog.debug("Common", "openBrowser uri : " + uri);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            if (componentName != null) {
                context.startActivity(intent);
            } else {
                DebugLog.debug("Common", "openBrowser can not open !");
            }
        } catch(Exception e) {
            DebugLog.debug("Common", "openBrowser exception :" + e.getMessage());
        }
    }

    /**
     * On logout the stored login info is cleared before the broadcast, so receivers reacting to
     * isLogin false already see it empty.
     */
    public static void setLoginState(Context context, boolean isLogin) {
        if(!isLogin) {
            AppPreferences.setLoginInfo(context, "");
        }
        Intent intent = new Intent("com.action.xmeeting.login.state.change");
        intent.putExtra("isLogin",isLogin);
        context.sendBroadcast(intent);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        view.setClickable(enabled);
        view.setEnabled(enabled);
    }

    /**
     * Sets or clears the fullscreen flag and translucent navigation together; the changed flags
     * take effect only once setAttributes passes the params back to the window.
     */
    public static void setFullScreen(Activity activity, boolean enabled) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (enabled) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Pads to two characters only: 5 becomes "05", 12 stays "12", 125 stays "125".
     */
    private static String formatTwoDigits(long runTime) {
        String timeValue = "" + runTime;
        if (timeValue.length() < 2) {
            timeValue = "0" + runTime;
        }

        return timeValue;
    }

    /**
     * Uses the text-only clipboard API and trims surrounding whitespace before copying.
     */
    public static void copyToClipboard(Context context, String text)
    {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text.trim());
    }

    /**
     * Creates missing parent directories too; a failure to create them is not reported.
     */
    public static void ensureDirectory(String dirPath)
    {
        File file = new File(dirPath);
        if(!file.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
    }

    /**
     * Scales by display density and truncates toward zero: 10 dp at density 1.5 gives 15, and 3 dp
     * at 1.5 gives 4 because 4.5 is cut.
     */
    public static int dpToPx(Context context, float f)
    {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                f,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Takes a fraction and always prints two decimals: 0.1234 gives "12.34%", and 1 gives
     * "100.00%".
     */
    public static String formatPercent(double number) {
        DecimalFormat df = new DecimalFormat("0.00");
        number *= 100;
        return df.format(number) + "%";
    }

    /**
     * Expects two yyyyMMddHHmmss stamps joined by an underscore and returns the second minus the
     * first in whole seconds, so stamps one minute thirty seconds apart give 90. A missing part or
     * a parse failure returns 0.
     */
    public static long getTimeDiffSeconds(String timeStamp) {
        long time = 0;

        try {
            long start = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).parse(timeStamp.split("_")[1]).getTime();
            long end = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).parse(timeStamp.split("_")[0]).getTime();
            time = (start - end) / 1000;
            DebugLog.debug("Common","time=============="+time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Any MIME type, limited to content that can be opened as a stream.
     */
    public static Intent createFilePickIntent(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
    /**
     * Picks from images in shared external media storage.
     */
    public static Intent createImagePickIntent(){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return intent;
    }

    /**
     * Turns a count of seconds into hours:minutes:seconds. For 3725, hour is 1, minutes are 62
     * minus 60 = 2 and seconds are 5, giving "01:02:05". Hours are not wrapped, so 360000 gives
     * "100:00:00".
     */
    public static String formatDuration(long runTime) {
        String timeValue;
        long hour;
        long min;
        long second;

        hour = runTime / 3600;
        min = runTime / 60 - hour * 60;
        second = runTime % 60;

        timeValue = formatTwoDigits(hour) + ':';
        timeValue += formatTwoDigits(min) + ':';
        timeValue += formatTwoDigits(second);

        return timeValue;
    }

    /**
     * Returns a space followed by the characters found in the subject, each listed at most once.
     * The two-character sequences backslash-n and backslash-r are checked first and removed, so
     * their backslash does not also trigger the lone backslash marker; a literal a\nb: yields "
     * \n:".
     */
    public static String buildEscapeSuffix(String str) {
        String escapeStr = " ";
        if (str.contains("\\n")) {
            escapeStr += "\\n";
            str = str.replaceAll("\\\\n","");
            DebugLog.debug("Common","nnnnnnn====="+str);
        }
        if (str.contains("\\r")) {
            escapeStr += "\\r";
            str = str.replaceAll("\\\\r","");
            DebugLog.debug("Common","rrrrrrr====="+str);
        }
        if (str.contains("\\")) {
            escapeStr += "\\";
        }
        if (str.contains(":")) {
            escapeStr += ":";
        }
        if (str.contains("\"")) {
            escapeStr += "\"";
        }
        if (str.contains("&")) {
            escapeStr += "&";
        }
        return escapeStr;
    }

    /**
     * Reads the platform's navigation_bar_height dimension resource rather than measuring an
     * inset, and returns 0 when the lookup fails.
     */
    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            height = resources.getDimensionPixelSize(resourceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppLog.infoFormat("Common", "navigationBar height %d", height);
        return height;
    }

    /**
     * String.split drops trailing empty parts, so "a;b;" gives "a\nb", while "a;;b" keeps the
     * blank line as "a\n\nb".
     */
    public static String replaceSemicolonsWithNewlines(String input) {
        String[] parts = input.split(";");
        String newtext = "";
        for (int i = 0; i < parts.length; i++){
            newtext += parts[i] + (i == parts.length - 1? "" : "\n");
        }
        return newtext;
    }

    /**
     * Pixel height of the default display as reported by getMetrics.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Pixel width of the default display as reported by getMetrics.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * From API 30 it reads the top status bar inset of the current window, using the activity's
     * own window manager when an Activity is given. Older versions fall back to the platform
     * status_bar_height dimension, and any lookup failure leaves 0.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API 30
            WindowManager windowManager;
            if (context instanceof Activity) {
                windowManager = ((Activity) context).getWindowManager();
            } else {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            height = metrics.getWindowInsets().getInsets(WindowInsets.Type.statusBars()).top;
        } else {
            try {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                height = resources.getDimensionPixelSize(resourceId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return height;
    }

    /**
     * Formats epoch milliseconds as 24-hour time in the device time zone.
     */
    public static String formatHourMinute(long timestamp)
    {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return fmt.format(new Date(timestamp));
    }

    /**
     * Returns an empty string if the package info cannot be read.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    /**
     * The delay is in milliseconds from now; the handler receives what and arg1 on its own looper
     * thread.
     */
    public static void sendDelayedMessage(Handler handler, int what, int arg1, long delay)
    {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Does nothing when no view holds focus, since the window token comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                IBinder ibinder = view.getWindowToken();
                imm.hideSoftInputFromWindow(ibinder, 0);
            }
        } catch (Exception e) {
            DebugLog.error("Common", "hideSoft Exception :" + e);
        }
    }

    public static boolean isValidEmail(String email) {
        String rule = "^[^<> @,;]*@(?:[^<> @,;]+\\.)+(?:[-\\w]){2,32}$";
        Pattern pattern = Pattern.compile(rule);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    /**
     * Thresholds on pixel height: 1080 and above is FHD, 720 to 1079 is HD, and anything below is
     * SD.
     */
    public static String getResolutionLabel(int height) {
        String label;
        if (height >= 1080) {
            label = "FHD";
        } else if (height >= 720) {
            label = "HD";
        } else {
            label = "SD";
        }
        return label;
    }
    /**
     * Each known value is a single bit. Zero, combined bits or any other value fall to the
     * default, which is lower-case "opus", unlike the upper-case 2048 entry.
     */
    public static String getAudioCodecName(int audioCodec) {
        String audioCodecName;
        switch (audioCodec) {
            case 1:
                audioCodecName = "G723";
                break;
            case 2:
                audioCodecName = "G729_AB";
                break;
            case 4:
                audioCodecName = "MLAW";
                break;
            case 8:
                audioCodecName = "ALAW";
                break;
            case 16:
                audioCodecName = "MLAW_VBD";
                break;
            case 32:
                audioCodecName = "ALAW_VBD";
                break;
            case 64:
                audioCodecName = "G726_32";
                break;
            case 128:
                audioCodecName = "ILBC";
                break;
            case 256:
                audioCodecName = "G722_64";
                break;
            case 512:
                audioCodecName = "CN";
                break;
            case 1024:
                audioCodecName = "GSMFR";
                break;
            case 2048:
                audioCodecName = "OPUS";
                break;
            case 4096:
                audioCodecName = "SPEEX";
                break;
            default:
                audioCodecName = "opus";
                break;
        }
        return audioCodecName;
    }
}

/*
 * Checks when the app asks for permissions: notifications at launch, and camera plus microphone
 * only when a meeting is joined from the home page. A refusal leads to a PermissionDialog whose OK
 * opens the app's system settings page, while a grant lets the join go on until the engine dials.
 * Permission results are delivered by hand through onRequestPermissionsResult.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.cynonex.xmeeting.common.view.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionPromptTest {

    /**
     * The join request carries the meeting number, name and email and no password.
     */
    private static final String JOIN = "{\"meetingNum\":\"8001\",\"name\":\"Ann\",\"email\":\"ann@example.org\"}";

    @Test
    public void notificationsAskedAtStartAndMeetingPermissionsBeforeAJoin() throws Exception {
        AppDriver driver = new AppDriver();
        String[] meeting = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // All three permissions are denied before launch, so every check the app makes at this
        // point fails and it has to ask.
        shadowOf(driver.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS, meeting[0], meeting[1]);
        MainActivity main = driver.launch();

        // At launch only POST_NOTIFICATIONS is requested; camera and microphone are left for the
        // join.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // denied at the prompt: the dialog that leads to the app's settings
        driver.post(main, "JoinMeeting", JOIN);
        // The meeting permissions are asked with request code 1, and the result below is sent back
        // under the same code.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(meeting, asked.requestedPermissions);
        main.onRequestPermissionsResult(1, meeting, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = AppDriver.shownDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        // OK on the dialog opens the application-details settings for this package through a
        // package: URI.
        dialog.findViewById(R.id.dialog_toast_btn_ok).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // granted at the prompt: the join goes on
        Thread.sleep(1000); // a user's taps are more than the app's double-tap guard (800 ms) apart
        driver.post(main, "JoinMeeting", JOIN);
        // The second wait spaces the result from the join request by the same margin.
        Thread.sleep(1000);
        // The grant is applied to the shadow application as well, so any later permission check
        // inside the join also passes.
        shadowOf(driver.app).grantPermissions(meeting);
        main.onRequestPermissionsResult(1, meeting, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The join counts as done once the engine's last dialed string equals "8001*AAAAAA"; the
        // wait allows up to 20 seconds.
        driver.waitFor(() -> "8001*AAAAAA".equals(driver.engine.lastDialed()), 20);
    }
}

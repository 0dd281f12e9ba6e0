/*
 * Checks that ErrorCodeUtil maps code 3016 to the same text as error_code_5008, and an unmapped
 * code to the unknown-error string.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.cynonex.xmeeting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorCodeUtilTest {

    @Test
    public void codesSharingAMessageAndUnknownCodes() {
        // Expected strings are read from the same context the utility gets, so both sides follow
        // the same locale.
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(context.getString(R.string.error_code_5008), ErrorCodeUtil.getErrorResult(context, 3016));
        assertEquals(context.getString(R.string.unknownerror), ErrorCodeUtil.getErrorResult(context, 424242));
    }
}

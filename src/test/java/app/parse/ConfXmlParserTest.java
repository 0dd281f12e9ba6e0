/*
 * Robolectric tests of ConfXmlParser on small conference-info XML strings. A roster keeps user
 * order, drops a user whose type attribute is invalid, and reads its count, flags and a user's
 * reason. A conference update carries its action, info and refresh values. A user's reason does
 * not replace the action's reason. Truncated XML gives an empty user list instead of an exception.
 */
package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.ConfConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfXmlParserTest {

    /**
     * Three users; Bob, with type x, is the one expected to be dropped.
     */
    private static final String ROSTER = "<conference-info entity=\"8001\" s=\"00100001000\" options=\"1\" usercount=\"2\">"
            + "<users>"
            + "<user entity=\"7001\" display=\"Ann\" role=\"host\" type=\"3\" s=\"1\"/>"
            + "<user entity=\"7002\" display=\"Bob\" type=\"x\"/>"
            + "<user entity=\"7003\" display=\"Cy\" type=\"2\"><reason text=\"left\" cause=\"3\"/></user>"
            + "</users></conference-info>";

    @Test
    public void rosterKeepsDocumentOrderAndDropsAUserWithABadType() {
        AllUser all = ConfXmlParser.parseAllUser(ROSTER);

        // Two users remain, Ann then Cy, in document order.
        assertEquals(2, all.getUsers().size());
        assertEquals("7001", all.getUsers().get(0).getEntity());
        assertEquals("Ann", all.getUsers().get(0).getDisplay());
        assertEquals("7003", all.getUsers().get(1).getEntity());
        assertEquals("left", all.getUsers().get(1).getReason().getText());
        assertEquals(2, all.getUsercount());
        // s flags by position: 2 record, 7 lock, 6 meeting mute
        assertTrue(all.isMeetingRecord());
        assertTrue(all.isMeetingLock());
        assertFalse(all.isMeetingMute());
        assertTrue(all.canMeetingChat());
    }

    @Test
    public void confUpdateCarriesActionReasonAndInfo() {
        ConfConfig config = ConfXmlParser.parseConfConfig("<conference-info entity=\"8001\" refresh=\"4\">"
                + "<action type=\"leave\"><reason text=\"kicked\" cause=\"2\"/></action>"
                + "<info code=\"20039\" text=\"ends soon\" time_left=\"300\"/>"
                + "<users><user entity=\"7001\" type=\"3\"/></users></conference-info>");

        assertEquals("leave", config.getAction().getType());
        assertEquals("kicked", config.getAction().getReason().getText());
        assertEquals(20039, config.getInfo().getCode());
        // time_left stays a string, while code is read as an int.
        assertEquals("300", config.getInfo().getTime_left());
        // The refresh attribute is read as an int.
        assertEquals(4, config.getRefreshValue());
        assertEquals(1, config.getUsers().size());
    }

    @Test
    public void aUsersReasonLeavesTheActionsReason() {
        ConfConfig config = ConfXmlParser.parseConfConfig("<conference-info entity=\"8001\">"
                + "<action type=\"leave\"><reason text=\"kicked\" cause=\"2\"/></action>"
                + "<users><user entity=\"7001\" type=\"3\"><reason text=\"left\" cause=\"3\"/></user></users></conference-info>");

        // The user's nested reason must not overwrite the action's reason text or cause.
        assertEquals("kicked", config.getAction().getReason().getText());
        assertEquals(2, config.getAction().getReason().getCause());
        assertEquals("left", config.getUsers().get(0).getReason().getText());
    }

    @Test
    public void malformedXmlGivesAnEmptyRoster() {
        AllUser all = ConfXmlParser.parseAllUser("<conference-info><users><user");

        // A parse failure does not throw; the result still has a non-null, empty user list.
        assertTrue(all.getUsers().isEmpty());
    }
}

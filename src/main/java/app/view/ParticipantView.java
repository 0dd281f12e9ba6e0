package app.view;

import com.cynonex.xmeeting.xml.entity.User;

import java.util.List;

/**
 * What ParticipantPresenter asks of the participant page.
 */
public interface ParticipantView {
    /** Shows a toast with the given string resource. */
    void handleParticipantAction(int action);

    /** Webinar: the host/panelist group and the attendee group. */
    void refreshUserLists(List<User> hostList, List<User> participantList);

    String getSearchText();

    /** Search results, with the keyword to highlight. */
    void filterSearchResults(List<User> searchResults, String keyword);

    /** True when the search keyword is empty. */
    void setSearchListVisible(boolean keywordEmpty);

    /** Plain meeting: the flat list. */
    void refreshParticipantList(List<User> users);

    void setTitle(String title);

    boolean isSearchFocused();
}

/*
 * Shows the meeting's participants and lets the user search them, open a chat with one, or act on
 * one through a context menu. In webinar mode an expandable two-group list is built; otherwise a
 * flat list is built, and a separate search list is used in both modes. ParticipantPresenter owns
 * the data and the decisions, and it calls back through the ParticipantView methods here to fill
 * adapters, toggle search views and show toasts. Focus on the search input is the switch for
 * search mode: gaining focus enters it and losing focus leaves it. onCreateView must run
 * initViews, which creates the presenter, before onResume asks that presenter to reload the users.
 */
package com.cynonex.xmeeting.ui.meeting.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.view.ConfirmDialog;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;
import com.cynonex.xmeeting.ui.meeting.view.MeetingToastView;
import com.cynonex.xmeeting.ui.meeting.view.WebinarExpandableAdapter;
import com.cynonex.xmeeting.xml.entity.User;

import app.chat.MemberAdapter;
import app.common.AppUtils;
import app.common.Logger;
import app.common.ToastUtil;
import app.common.ViewAnimator;
import app.meeting.MeetingData;
import app.meeting.main.ParticipantPresenter;
import app.util.AppLog;

import app.view.ParticipantView;

import java.util.List;

public class ParticipantFragment extends Fragment implements ParticipantView {
    private static final String TAG = "ParticipantFragment";
    private View rootView;
    private EditText searchInput;
    private ImageView clearButton;
    private ListView participantList;
    private ListView searchList;
    private View emptyView;
    private ExpandableListView expandList;
    private MemberAdapter participantAdapter;
    private MemberAdapter searchAdapter;
    private WebinarExpandableAdapter webinarAdapter;
    private ConfirmDialog setPanelistDialog;
    private ConfirmDialog removeUserDialog;
    private MeetingToastView toastView;
    /**
     * Read once when the fragment instance is created, from the MeetingData singleton. It decides
     * which list (expandable or flat) is built, shown and restored for the fragment's whole life.
     */
    private boolean webinarMode = MeetingData.getInstance().isWebinar();
    /**
     * Overwritten from MeetingData on each updateAddButton call and by setRole, then passed to the
     * webinar adapter when the lists are refreshed.
     */
    private int role;
    private ParticipantPresenter presenter;
    private View dimView, searchAllView;
    private TextView titleLeft;
    private View searchLayout;
    private ImageButton leftButton, rightButton, addButton;

    /**
     * Shows the search bar and focuses the input, which makes the focus listener call
     * setSearchMode(true); only then is the soft keyboard requested for the focused field.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSearchLayoutVisible(true);
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, 0);
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text set while the input is unfocused never reaches the presenter. For example,
            // setSearchMode(false) sets the text to "" after focus is gone, so that change is
            // ignored, whereas clearSearch sets "" while still focused, so the empty query is
            // forwarded.
            if (!isSearchFocused()) {
                return;
            }
            // The clear button is shown only while there is text to clear.
            clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            presenter.onSearchTextChanged(s);
        }
    };

    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            presenter.openChatFromSearch(position);
        }
    };

    private AdapterView.OnItemClickListener participantItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            presenter.openChat(position);
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Logger.debug(TAG, "onChildClick groupPosition : " + "groupPosition//" + childPosition);
            // The presenter's boolean is returned as is and tells the list whether the child click
            // was consumed.
            return presenter.openChatFromList(groupPosition, childPosition);
        }
    };

    public View.OnClickListener panelistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The presenter performs the grant first, and only then is the confirm dialog closed.
            presenter.grantPanelist();
            setPanelistDialog.dismiss();
        }
    };

    public View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.removeUser();
            removeUserDialog.dismiss();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While searching, back first leaves search mode; only when search is inactive does it
            // return the activity to page 0.
            if (!searchInput.hasFocus()) {
                ((ConfActivity) getActivity()).switchPage(0);
            } else {
                clearSearch();
            }
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The input is still focused here, so the text watcher hides the clear button and
            // sends the empty query to the presenter.
            searchInput.setText("");
        }
    };

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On every show, the screen is locked to portrait, a 200 ms enter animation plays, and the
        // add button is re-evaluated in case the role changed while the fragment was hidden.
        if (!hidden) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewAnimator.playEnterAnimation(rootView, 200);
            updateAddButton();
        }
    }

    private void initViews() {
        // The presenter is created first because the adapters and listeners set up below route
        // their work to it.
        presenter = new ParticipantPresenter(getActivity(), this);
        participantList = (ListView) rootView.findViewById(R.id.participant_list);
        expandList = (ExpandableListView) rootView.findViewById(R.id.participant_expand);
        clearButton = (ImageView) rootView.findViewById(R.id.participant_clear);
        toastView = (MeetingToastView) rootView.findViewById(R.id.participant_toast_view);

        //search
        searchAllView = rootView.findViewById(R.id.participant_search_allview);
        searchList = (ListView) rootView.findViewById(R.id.participant_list_search);
        emptyView = rootView.findViewById(R.id.empty);
        // The search list starts with no empty view, so the empty-result view appears only after
        // setSearchListVisible attaches it.
        searchList.setEmptyView(null);
        searchInput = (EditText) rootView.findViewById(R.id.participant_search);
        dimView = rootView.findViewById(R.id.viewdark);
        //host panelist click handler
        setPanelistDialog = new ConfirmDialog(getActivity(), panelistClickListener, null, true).setTitleResId(R.string.set_panelist_content);
        // Both dialogs are built once and reused; their confirm buttons run removeClickListener
        // and panelistClickListener.
        removeUserDialog = new ConfirmDialog(getActivity(), removeClickListener, null, true).setTitleResId(R.string.remove_user_content);
        titleLeft = (TextView) rootView.findViewById(R.id.chat_option_textview_title_left);
        searchLayout = rootView.findViewById(R.id.participant_layout_search);
        leftButton = (ImageButton) rootView.findViewById(R.id.chat_option_imageview_left);
        rightButton = (ImageButton) rootView.findViewById(R.id.chat_option_imageview_right);
        addButton = (ImageButton) rootView.findViewById(R.id.chat_option_btn_add);
        // addButton was assigned just above, so the null check inside updateAddButton passes here.
        updateAddButton();
        addButton.setOnClickListener(((ConfActivity) getActivity()).inviteClickListener);
        rightButton.setOnClickListener(searchClickListener);
        if (webinarMode) {
            participantList.setVisibility(View.GONE);
            webinarAdapter = new WebinarExpandableAdapter(getActivity());
            expandList.setAdapter(webinarAdapter);
            // Expands the first two groups, matching the two lists (hosts and participants) that
            // refreshUserLists hands to the webinar adapter.
            for (int i = 0; i < 2; i++) {
                expandList.expandGroup(i);
            }

            expandList.setOnChildClickListener(childClickListener);
            registerForContextMenu(expandList);
            expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // consume group clicks so the groups stay expanded
                    return true;
                }
            });
        } else {
            expandList.setVisibility(View.GONE);
            participantAdapter = new MemberAdapter(false, getActivity());
            participantList.setAdapter(participantAdapter);
            participantList.setOnItemClickListener(participantItemClickListener);
            registerForContextMenu(participantList);
        }
        // The search adapter is created with true and the main list's adapter with false, and it
        // is built in both modes.
        searchAdapter = new MemberAdapter(true, getActivity());
        searchList.setAdapter(searchAdapter);
        clearButton.setOnClickListener(clearClickListener);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug(TAG, "setOnFocusChangeListener hasFocus :" + hasFocus);
                setSearchMode(hasFocus);
            }
        });

        dimView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed: it hides the keyboard and exits search so the
                // touch does not reach the list under the dim layer. Other actions return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppUtils.hideSoftKeyboard(getActivity());
                    clearSearch();
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(searchTextWatcher);
        leftButton.setOnClickListener(backClickListener);
        Logger.debug(TAG, "init =========");
        searchList.setOnItemClickListener(searchItemClickListener);
        // The search results get the same context menu as the main list, so menu actions also work
        // on a search hit.
        registerForContextMenu(searchList);
    }

    /**
     * Entering search shows the search bar, the dim layer and searchAllView. Leaving search also
     * clears the text, hides the clear button, restores the mode's main list, hides the search
     * list and removes its empty view. The emptyView is hidden in both cases.
     */
    private void setSearchMode(boolean hasFocus) {
        Logger.debug(TAG, "setSearchMode :" + hasFocus);
        setSearchLayoutVisible(hasFocus);
        dimView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(View.GONE);
        searchAllView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        if (!hasFocus) {
            searchInput.setText("");
            clearButton.setVisibility(View.GONE);
            (webinarMode ? expandList : participantList).setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
            dimView.setVisibility(View.GONE);
            searchList.setEmptyView(null);
        }
    }

    private void setSearchLayoutVisible(boolean mode) {
        searchLayout.setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleParticipantAction(int action) {
        ToastUtil.showToast(action, getActivity());
    }

    @Override
    public void refreshUserLists(List<User> hostList, List<User> participantList) {
        // webinarAdapter is created in initViews only when webinarMode is true.
        webinarAdapter.refreshData(hostList, participantList, role);
    }

    @Override
    public String getSearchText() {
        return searchInput.getText().toString();
    }

    @Override
    public void filterSearchResults(List<User> searchResults, String charSequence) {
        searchAdapter.updateList(searchResults, charSequence);
    }

    /**
     * Maps the flag to views as follows. With true, searchAllView and the search list are hidden,
     * the main list and dim layer are shown, and there is no empty view. With false, it is the
     * opposite, and emptyView is attached so an empty search list shows it.
     */
    @Override
    public void setSearchListVisible(boolean hasResults) {
        searchAllView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
        (webinarMode ? expandList : participantList).setVisibility(hasResults ? View.VISIBLE : View.GONE);
        dimView.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        searchList.setVisibility(hasResults ? View.GONE : View.VISIBLE);
        searchList.setEmptyView(hasResults ? null : emptyView);
    }

    @Override
    public void refreshParticipantList(List<User> users) {
        // participantAdapter exists only when webinarMode is false; the empty string is passed as
        // the filter text.
        participantAdapter.updateList(users, "");
    }

    @Override
    public void setTitle(String title) {
        titleLeft.setText(title);
    }

    @Override
    public boolean isSearchFocused() {
        return searchInput.hasFocus();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids handled are 1 (confirm setting a panelist), 0 (request camera) and 2 (confirm
        // removal). Items built by presenter.onCreateContextMenu act only if they use these ids.
        switch (item.getItemId()) {
            case 1:
                setPanelistDialog.show();
                break;
            case 0:
                // The host/panelist request is tried first. The plain camera request runs only
                // when the presenter reports that it was not sent.
                if (!presenter.requestCamera()) {
                    presenter.openCamera();
                }
                break;
            case 2:
                removeUserDialog.show();
                break;
        }
        // After any handled id, the call still falls through to the superclass and returns its
        // result.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        presenter.onCreateContextMenu(menu, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated against the container without attaching it. rootView must be set
        // before initViews looks views up in it.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.new_participant_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume===============");
        // Reloads users on every resume. The presenter exists by now because onCreateView runs
        // before onResume.
        presenter.updateUserList();
    }

    public void setRole(int role) {
        // This value lasts only until the next updateAddButton call, which reads the role from
        // MeetingData again.
        this.role = role;
    }

    public MeetingToastView getToastView() {
        return toastView;
    }

    public void refreshList() {
        presenter.refreshList();
    }

    public void refreshPresenter() {
        presenter.updateUserList();
    }

    public boolean clearSearch() {
        // Returns true only when search was active, so a caller can tell whether a back press was
        // used up. The text is cleared while still focused, so the presenter gets the empty query,
        // and clearFocus then triggers setSearchMode(false).
        if (searchInput.hasFocus()) {
            searchInput.setText("");
            clearButton.setVisibility(View.GONE);

            searchInput.clearFocus();
            AppUtils.hideSoftKeyboard(getActivity());
            return true;
        }
        return false;
    }

    public void dismissSearchFocus() {
        // Unlike clearSearch, it does not clear the text first; the focus listener's
        // setSearchMode(false) still resets the text, but the presenter is not told.
        if (searchInput.hasFocus()) {
            searchInput.clearFocus();
            AppUtils.hideSoftKeyboard(getActivity());
        }
    }

    public void updateAddButton() {
        // The role is refreshed before the null check, so it is updated even when views are not
        // built yet.
        role = MeetingData.getInstance().getSelfRole();
        AppLog.warn(TAG, "imageAddBtn: " + addButton);
        if (addButton == null) {
            return;
        }
        User self = MeetingData.getInstance().getSelf();
        // getActivity() may return null when the fragment is detached; in that case only
        // self.isHost() counts toward hostRole.
        ConfActivity confActivity = (ConfActivity) getActivity();
        boolean hostRole = false;
        if (confActivity != null) {
            if (confActivity.getRole() == 0) {
                hostRole = true;
            }
        }
        AppLog.warn(TAG, "hostRole: " + hostRole);
        // The button is visible only when self is known and is either a host or the activity
        // reports role 0. For example, self null with activity role 0 still hides it.
        if (self == null || !(self.isHost() || hostRole)) {
            addButton.setVisibility(View.GONE);
        } else {
            AppLog.warn(TAG, "me host:" + self.isHost());
            addButton.setVisibility(View.VISIBLE);
        }
    }
}

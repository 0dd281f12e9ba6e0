/*
 * Inflates a search action bar into this layout, holding a title, a search field and a clear
 * button. Tapping the left area closes the search when it is showing: it hides the field, empties
 * it, hides the clear button, drops focus and hides the soft keyboard. The clear button only
 * empties the text.
 */
package com.cynonex.xmeeting.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;

import com.cynonex.xmeeting.R;

public class SearchActionBar extends LinearLayout {

    private RelativeLayout leftParent, rightParent;
    private ImageView leftIcon, rightIcon;
    private TextView titleView;
    private EditText searchInput;
    private View searchContainer;
    private ImageView clearButton;

    public SearchActionBar(Context context) {
        this(context, null);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public SearchActionBar(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchActionBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_actionbar, this, true);
leftIcon = (ImageView) this.findViewById(R.id.chat_option_imageview_left);
rightIcon = (ImageView) this.findViewById(R.id.chat_option_imageview_right);
titleView = (TextView) this.findViewById(R.id.chat_option_title);
leftParent = (RelativeLayout) this.findViewById(R.id.chat_left_parent);
rightParent = (RelativeLayout) this.findViewById(R.id.chat_right_parent);
// Both fields look up the same id, so searchContainer and searchInput are one view, and hiding the
// container hides the field itself.
searchContainer = findViewById(R.id.participant_search);
searchInput = (EditText) findViewById(R.id.participant_search);
clearButton = (ImageView) findViewById(R.id.participant_clear);
clearButton.setOnClickListener(clearTextListener);
        leftParent.setOnClickListener(closeSearchListener);
    }

    private OnClickListener closeSearchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap while the search field is not visible has no effect.
            if (searchContainer.getVisibility() == View.VISIBLE) {
                searchContainer.setVisibility(View.GONE);
                searchInput.setText("");
                // The clear button is hidden here, but clearTextListener leaves its visibility
                // alone.
                clearButton.setVisibility(View.GONE);
                searchInput.clearFocus();
                // The cast requires this bar to be created with an Activity as its context.
                AppUtils.hideSoftKeyboard((Activity) getContext());
            }
        }
    };

    private OnClickListener clearTextListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            searchInput.setText("");
        }
    };

    public void setTitle(String searchTitle) {
        titleView.setText(searchTitle);
    }

}

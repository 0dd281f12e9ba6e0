/*
 * Holds the result of one dial-plan check: the raw bit key, the replaced digits and the state
 * DialPlan derives. The two-argument constructor leaves the state 0; the one-argument form leaves
 * the key 0 and the digits null.
 */
package com.cynonex.xmeeting.phone.base;

public class DialPlanStateValue {
    public static final int STATE_DP_MATCH_ERROR = -1;
    public static final int STATE_DP_PARTIAL_MATCH = 0;
    public static final int STATE_DP_ENTER_MORE_MATCH = 1;
    public static final int STATE_DP_PM_SUCCESS_MATCH = 2;

    /**
     * The default of 0 equals STATE_DP_PARTIAL_MATCH until the state is assigned.
     */
    public int mState;

    public int mKey;
    public String mDtmfReplaced;

    public DialPlanStateValue(int key, String dtmfReplaced) {
        mKey = key;
        mDtmfReplaced = dtmfReplaced;
    }

    public DialPlanStateValue(int state){
        this.mState = state;
    }

}

/*
 * Declares an empty final class that holds no constants or members.
 */
package com.cynonex.xmeeting.common.view;

public final class PopupConstants {
}

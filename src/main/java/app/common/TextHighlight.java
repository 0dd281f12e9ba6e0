/*
 * Colors part of a TextView's text. highlightMatch finds a search term in a text without regard to
 * case and colors its first occurrence, otherwise showing the plain text. showColoredLabel colors
 * a leading label.
 */
package app.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextHighlight {

    /**
     * Finds the match in the upper-cased copy but colors the same span in originalText, so the
     * copy is upper-cased char by char to keep its length. Only the first occurrence is colored.
     */
    private static CharSequence buildHighlighted(String originalText, String bigText, String smallText,int color) {
        int indexOfBig = bigText.indexOf(smallText);
        int smallTextLength = smallText.length();
        int lengthOfBig = indexOfBig + smallTextLength;

        SpannableString text = new SpannableString(originalText);

        ForegroundColorSpan foregroundColorSpanOrange = new ForegroundColorSpan(color);
        text.setSpan(foregroundColorSpanOrange, indexOfBig, lengthOfBig, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return text;
    }

    public static void highlightMatch(TextView textView, CharSequence textOriginal, CharSequence termTemp, boolean removeWhiteSpaces,int color) {
        if (!TextUtils.isEmpty(termTemp) && !TextUtils.isEmpty(textOriginal)) {

            // With removeWhiteSpaces, the displayed text loses all whitespace. Example: text "Ab
            // Cd" and term "bc" become "AbCd" and "bc"; the match is at index 1, so "bC" in "AbCd"
            // is colored.
            String term = removeWhiteSpaces ? termTemp.toString().replaceAll("\\s", "") : termTemp.toString().trim();
            String text = removeWhiteSpaces ? textOriginal.toString().replaceAll("\\s", "") : textOriginal.toString().trim();

            // Compares the raw lengths, before trimming or stripping.
            if (termTemp.length() <= textOriginal.length()) {
                String bigText = toUpperSameLength(text);
                String smallText = toUpperSameLength(term);
                if (bigText.contains(smallText)) {
                    // A term made only of spaces becomes empty, and contains of an empty string
                    // always matches, so this guard sends it to the plain-text fallback.
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(term)) {
                        textView.setText(TextHighlight.buildHighlighted(text, bigText, smallText, color));
                        return;
                    }
                }
            }
        }

        textView.setText(textOriginal);
    }

    /** Upper-cases each char alone, so "ß" stays one char and indices match the original. */
    private static String toUpperSameLength(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }

    public static void showColoredLabel(String labelA,String textB,TextView textview,int color) {
        String str = labelA + " " + textB;
        SpannableString spanText = new SpannableString(str);
        // Only labelA is colored; the space and textB keep the view's color.
        spanText.setSpan(new ForegroundColorSpan(color), 0, labelA.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textview.setText(spanText);
    }
}

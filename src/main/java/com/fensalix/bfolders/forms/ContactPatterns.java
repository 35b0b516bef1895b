/*
 * Regular expressions for spotting links, e-mail addresses and phone numbers in text, plus a digit
 * count that keeps short numeric runs from counting as phone numbers.
 */
package com.fensalix.bfolders.forms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactPatterns {

    public static Pattern URL_PATTERN = Pattern.compile("(\\bhttps?://\\S+)|(\\b\\S+@\\S+)");
    public static final Pattern PHONE_PATTERN = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])");
    public static Pattern EMAIL_PATTERN = Pattern.compile("\\S+@\\S+");
    private static final int MIN_DIGITS = 5;

    public static boolean hasEnoughDigits(CharSequence text, int start, int end) {
        int digits = 0;
        for (int i=start; i < end; i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits++;
                if (digits >= MIN_DIGITS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The whole string must match PHONE_PATTERN and hold at least MIN_DIGITS digits. "555-1234"
     * passes with seven digits, while "1-2-3" matches the pattern but has only three.
     */
    public static boolean isPhoneNumber(String text) {
        Matcher matcher = PHONE_PATTERN.matcher(text);
        if (!matcher.matches()) return false;
        return hasEnoughDigits(text, matcher.start(), matcher.end());
    }
}

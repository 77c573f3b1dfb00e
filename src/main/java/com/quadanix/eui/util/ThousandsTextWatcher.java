package com.quadanix.eui.util;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.StringTokenizer;

public class ThousandsTextWatcher implements TextWatcher {

    /**
     * Input must be non-empty. "1234567.89" gives "1,234,567.89". A trailing dot, as in "12.", is
     * kept while typing, and only the first two dot-separated parts are kept.
     */
    public static String addThousandsSeparators(String input) {
        StringTokenizer tokenizer = new StringTokenizer(input, ".");
        int partCount = tokenizer.countTokens();
        String integerPart = input;
        String fractionalPart = "";
        if (partCount > 1) {
            integerPart = tokenizer.nextToken();
            fractionalPart = tokenizer.nextToken();
        }
        int separatorCount = 3;
        String reversed = "";
        int idx = integerPart.length() - 1;
        if (integerPart.charAt(integerPart.length() - 1) == '.') {
            idx--;
            reversed = ".";
        }
        for (int i = 0; idx >= 0; i++, idx--) {
            if (i == separatorCount) {
                reversed = "," + reversed;
                i = 0;
            }
            reversed = integerPart.charAt(idx) + reversed;
        }
        if (fractionalPart.length() > 0) {
            return reversed + "." + fractionalPart;
        }
        return reversed;
    }

    /**
     * Removes every comma, so "1,234.5" gives "1234.5".
     */
    public static String stripThousandsSeparators(String input) {
        if (input.contains(",")) {
            return input.replace(",", "");
        }
        return input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}

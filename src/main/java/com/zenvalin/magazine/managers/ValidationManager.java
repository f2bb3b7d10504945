/*
 * Static checks on reader input; both return false for null text rather than throwing.
 */
package com.zenvalin.magazine.managers;

import android.util.Patterns;

/**
 * Validates what the reader types.
 */
public class ValidationManager {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidLength(String text, int minimumLength) {
        // Counts chars, so minimumLength 6 accepts "abcdef" and rejects "abcde".
        return text != null && text.length() >= minimumLength;
    }
}

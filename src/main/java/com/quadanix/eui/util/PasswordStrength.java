package com.quadanix.eui.util;

public class PasswordStrength {

    /**
     * Returns 1 to 5, and anything under six characters is always 1. "abc12345" scores 4: digit,
     * letter and length of eight each add one.
     */
    public static int passwordStrength(String password) {
        int strength = 1;
        if (password.length() >= 6) {
            if (password.matches(".*\\d+.*")) {
                strength = 2;
            }
            if (password.matches(".*[a-zA-Z]+.*")) {
                strength++;
            }
            if (password.matches(".*\\W+.*")) {
                strength++;
            }
            if (password.length() >= 8) {
                strength++;
            }
        }
        return strength;
    }

}

package com.telraria.magicbox.common.validation;

import android.util.Patterns;

/**
 * Checks of user input.
 */
public class ValidationUtil {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}

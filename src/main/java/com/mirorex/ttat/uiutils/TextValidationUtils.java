package com.mirorex.ttat.uiutils;

import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this class is used to validate the employee email and mobile no which in turn reduce the network calls
 */

public class TextValidationUtils {

    /**
     * @param etEmail at which employee put the email
     * @return true if email is valid else false
     */
    public static boolean isEmailValid(EditText etEmail) {
        String inputStr = etEmail.getText().toString();
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * @param etPhone the phone number to be validated
     * @return true if a valid phone number is valid else false if it is invalid
     */
    public static boolean isPhoneNoValid(EditText etPhone) {
        String phoneNo = etPhone.getText().toString();
        String regexStr = "[0-9]+";
        return phoneNo.matches(regexStr) && phoneNo.length() >= 7;
    }
}

/*
 * Static format checks for phone numbers, QQ numbers, email addresses and 18-digit ID card
 * numbers; each check returns false for null.
 */
package com.qm.marry.module.application;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Regular {

    public static boolean validateMobile(String mobile) {
        // Eleven digits: a 1 followed by a digit from 3 to 9. So 13812345678 passes and
        // 12812345678 fails.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean validateQQ(String qq) {
        // Five to eleven digits with no leading zero.
        return qq != null && Pattern.matches("^[1-9]\\d{4,10}$", qq);
    }

    public static boolean validateEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 18位身份证：格式 + 校验位
     */
    public static boolean validIdCard(String idCard) {
        if (idCard == null || !Pattern.matches("^\\d{17}[\\dXx]$", idCard)) {
            return false;
        }
        // One weight for each of the first 17 digits; the weighted sum modulo 11 picks the
        // expected check character.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        // A remainder r picks character r of the lookup string: r=0 gives '1' and r=2 gives 'X'. A
        // lowercase x also passes because the last character is upper-cased first.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}

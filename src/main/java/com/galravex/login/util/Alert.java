/*
 * Shows two one-button dialogs: a reminder to bind a phone and a warning about an easy password.
 */
package com.galravex.login.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

public class Alert {

    /**
     * 提示绑定手机号
     */
    public static void alertBindPhone(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("绑定手机号")
                .setMessage("为了您的账号安全，请尽快绑定手机号")
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 保存的密码过于简单（纯数字或与账号相同）时提示修改；没有保存密码时不提示
     */
    public static void alertPasswordEasy(Activity activity, String password, String account) {
        // Example: "123456", or a password equal to the account, shows the dialog. "abc123" for
        // account "tom" does not, and a null or empty password never does.
        if (!TextUtils.isEmpty(password) && (password.matches("\\d+") || password.equals(account))) {
            new AlertDialog.Builder(activity)
                    .setTitle("密码过于简单")
                    .setMessage("您的密码过于简单，请尽快修改密码")
                    .setPositiveButton("确定", null)
                    .show();
        }
    }
}

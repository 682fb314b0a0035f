/*
 * Forwards payment and user-center requests to AndroidSdk from static entry points, choosing the
 * social action by the numeric TYPE_ code.
 */
package com.android.client;

import android.content.Context;

import com.android.common.SdkEnv;

/**
 * UnityPlayerActivity
 */
public class Unity3dPlayerActivity {

    public static final int TYPE_LIKE = 1;// 点赞
    public static final int TYPE_CHALLENGE = 2;// 挑战
    public static final int TYPE_INVITE = 3;// 邀请
    public static final int TYPE_LOGIN = 4;// 登录
    public static final int TYPE_SHARE = 5;// 分享图片


    /**
     * The context is not used; billId goes straight to AndroidSdk.pay.
     */
    public static void launch(Context activity, int billId) {
        AndroidSdk.pay(billId);
    }

    /**
     * Challenge reads args[0] and args[1], share reads args[0]; fewer arguments throw
     * ArrayIndexOutOfBoundsException, and unknown types do nothing.
     */
    public static void launchUserCenter(Context activity, int type, String... args) {
        switch (type) {
            case TYPE_INVITE:
                AndroidSdk.invite();
                break;
            case TYPE_CHALLENGE:
                AndroidSdk.challenge(args[0], args[1]);
                break;
            case TYPE_LIKE:
                AndroidSdk.like();
                break;
            case TYPE_LOGIN:
                AndroidSdk.login();
                break;
            case TYPE_SHARE: {
                boolean r = AndroidSdk.shareBitmap(args[0]);
                // Toasts the argument and the shareBitmap result, e.g. "share pic.png success"
                // when it returned true.
                SdkEnv.toast("share " + args[0] + " " + (r ? "success" : "fails"));
                break;
            }
            default:
                break;
        }
    }
}

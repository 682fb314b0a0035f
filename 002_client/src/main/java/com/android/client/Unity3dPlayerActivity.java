/*
 * Static entry points that pass a purchase id, or a user-center type code, to the matching
 * AndroidSdk call.
 */
package com.android.client;

import android.content.Context;

// Unity 直接调用该类的函数
public class Unity3dPlayerActivity {
	
	public static final int TYPE_LIKE = 1;
	
	public static final int TYPE_CHALLENGE = 2;
	
	public static final int TYPE_INVITE = 3;
	
	public static final int TYPE_LOGIN = 4;

	public static void launch(Context context, int id) {
		AndroidSdk.pay(id);
	}

	public static void launchUserCenter(Context context, int type, String...args) {
		// Type codes other than the four constants match no case and do nothing.
		switch (type) {
		case TYPE_LIKE:
			AndroidSdk.like();
			break;
		case TYPE_INVITE:
			AndroidSdk.invite();
			break;
		case TYPE_LOGIN:
			AndroidSdk.login();
			break;
		case TYPE_CHALLENGE:
			// A challenge needs at least two args, used in order; with fewer, this throws
			// ArrayIndexOutOfBoundsException.
			AndroidSdk.challenge(args[0], args[1]);
			break;
		}
	}

}

package com.galratro.shellsdk.h5.specialweb;

import android.app.Activity;

/**
 * What sets one game apart from the others; this game needs nothing of its own.
 */
public class GameDifCommonImp {
	public GameDifCommonImp(Activity activity) {
	}
}

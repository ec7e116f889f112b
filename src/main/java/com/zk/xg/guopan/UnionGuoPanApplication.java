package com.zk.xg.guopan;

import android.app.Application;

/**
 * The GuoPan channel's application; the project's application extends it.
 */
public class UnionGuoPanApplication extends Application {
}

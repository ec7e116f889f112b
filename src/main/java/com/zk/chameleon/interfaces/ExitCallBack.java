/*
 * A single no-argument notification, onExitGame, passed to IUnionYSdk.exit.
 */
package com.zk.chameleon.interfaces;

public interface ExitCallBack {
    void onExitGame();
}

/*
 * Declares one callback reporting whether a check succeeded, with a message.
 */
package com.dalmetix.video.manager;

public interface IPlayCallback {
    void checkResult(boolean success, String msg);
}

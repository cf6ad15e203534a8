/*
 * Single-method interface; implementers supply a no-argument, void stopRun.
 */
package com.alrelor.android.tools.util;

public interface RunThread {
    void stopRun();
}

/*
 * Empty marker interface with no methods; RXJ_Cfg_info implements it.
 */
package com.alrelor.android.tools.util;

public interface KeepProGuard {
}

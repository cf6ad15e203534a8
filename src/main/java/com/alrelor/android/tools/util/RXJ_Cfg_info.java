/*
 * Mutable data holder pairing a public string with public icon bytes.
 */
package com.alrelor.android.tools.util;

public class RXJ_Cfg_info implements KeepProGuard{
    public String strCfgInfo;
    public byte[] byIconData;
}

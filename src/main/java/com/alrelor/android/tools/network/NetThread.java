package com.alrelor.android.tools.network;

import com.alrelor.android.tools.util.RunThread;

/**
 * 可停止的网络线程, run() 中循环检查 down
 */
public abstract class NetThread extends Thread implements RunThread
{
    protected volatile boolean down = false;

    public void stopRun()
    {
        down = false;
    }
}

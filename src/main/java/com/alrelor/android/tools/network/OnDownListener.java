package com.alrelor.android.tools.network;

import com.alrelor.android.tools.util.RunThread;

/**
 * 下载过程的回调
 */
public interface OnDownListener
{
    /** 开始连接, runThread 可用来停止下载 */
    void downStart(RunThread runThread, String url, String filePath);

    /** 下载中: 已下载 / 总大小 */
    void downIng(String url, long downSize, long allSize);

    /** 出错, errCode 为错误代码 */
    void downErr(String url, String filePath, Exception e, int errCode);

    /** 完成: getUrlData 为 HttpDataBean, downFile 为文件路径 */
    void downDone(String url, Object result);
}

package com.alrelor.android.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alrelor.android.tools.util.RunThread;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;

/**
 * 同步的网络请求, 以及网络类型、连接的取得
 */
public class NetworkData
{

    /**
     * 获取 URL 的数据(在当前线程执行), 参数同 NetworkThread.getUrlData; 失败返回 null
     */
    public static HttpDataBean getUrlData(Context context, String url, HashMap<String, String> httpHead, byte[] postData, String postContentType, long downSize, final OnDownListener downListener)
    {
        final HttpDataBean[] result = new HttpDataBean[1];
        NetworkThread.getUrlData(context, url, httpHead, postData, postContentType, downSize, new OnDownListener()
        {
            public void downStart(RunThread runThread, String url, String filePath)
            {
                if (downListener != null) downListener.downStart(runThread, url, filePath);
            }

            public void downIng(String url, long downSize, long allSize)
            {
                if (downListener != null) downListener.downIng(url, downSize, allSize);
            }

            public void downErr(String url, String filePath, Exception e, int errCode)
            {
                if (downListener != null) downListener.downErr(url, filePath, e, errCode);
            }

            public void downDone(String url, Object object)
            {
                result[0] = (HttpDataBean) object;
                if (downListener != null) downListener.downDone(url, object);
            }
        }).run();
        return result[0];
    }

    /**
     * 当前网络的名称: wifi, 或移动网络的接入点(如 cmnet、cmwap); 没有网络返回 null
     */
    public static String getNetworkName(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return "wifi";
        }
        String name = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
        return name != null ? name.toLowerCase() : "mobile";
    }

    /**
     * wap 接入点要通过代理 10.0.0.172 连接
     */
    public static boolean isWapProxy(String netName)
    {
        return netName != null && netName.endsWith("wap");
    }

    public static HttpURLConnection getConnection(String netName, URL url) throws IOException
    {
        if (isWapProxy(netName))
        {
            return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
        }
        return (HttpURLConnection) url.openConnection();
    }
}

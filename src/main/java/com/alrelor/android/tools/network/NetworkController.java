package com.alrelor.android.tools.network;

import android.content.Context;

import com.alrelor.android.tools.util.Util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 自动跟随跳转(HTTP 跳转、页面 refresh、wap 页面 onenterforward)的请求
 */
public class NetworkController
{

    /**
     * 请求 url, 遇到跳转时等待 sleepTime 毫秒后请求新地址, 最多 maxForward 次
     */
    public static HttpDataBean getWapDataAutoForward(Context context, String url, HashMap<String, String> httpHead, byte[] postData, String postContentType, long downSize, List<String> regexList, long sleepTime, int maxForward)
    {
        HttpDataBean hdb = null;
        for (int i = 0; i <= maxForward; i++)
        {
            hdb = NetworkData.getUrlData(context, url, httpHead, postData, postContentType, downSize, null);
            if (hdb == null)
            {
                return null;
            }
            String forward = hdb.getHcode() / 100 == 3 ? hdb.getLocation() : null;
            for (int j = 0; forward == null && regexList != null && j < regexList.size(); j++)
            {
                forward = Util.getPatternValue(hdb.getBody(), regexList.get(j), Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 1);
            }
            if (forward == null)
            {
                return hdb;
            }
            try
            {
                url = new URL(new URL(hdb.getUrl()), forward.replace("&amp;", "&")).toString();
                Thread.sleep(sleepTime);
            }
            catch (Exception e)
            {
                return hdb;
            }
        }
        return hdb;
    }

    /**
     * 页面跳转的正则, 第1组为跳转地址
     */
    public static List<String> getForwardRegexList()
    {
        List<String> list = new ArrayList<String>();
        list.add("<meta[^>]+http-equiv\\s*=\\s*[\"']?refresh[^>]+url\\s*=\\s*([^\"'>\\s]+)");
        list.add("<onevent[^>]+onenterforward[^>]*>\\s*<go[^>]+href\\s*=\\s*[\"']([^\"']+)");
        return list;
    }
}

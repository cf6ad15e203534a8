package com.alrelor.android.tools.network;

import java.util.HashMap;

/**
 * HTTP 请求的返回结果
 */
public class HttpDataBean
{
    private String url;
    private String location;
    private HashMap<String, String> headMap;
    private String headString;
    private int hcode;
    private byte[] data;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setHeadMap(HashMap<String, String> headMap)
    {
        this.headMap = headMap;
    }

    public void setHeadString(String headString)
    {
        this.headString = headString;
    }

    public int getHcode()
    {
        return hcode;
    }

    public void setHcode(int hcode)
    {
        this.hcode = hcode;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    /** 按 UTF-8 取得内容 */
    public String getBody()
    {
        return getBody("UTF-8");
    }

    public String getBody(String charset)
    {
        try
        {
            return data == null ? null : new String(data, charset);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}

/*
 * Runs HTTP requests on background threads: each static method returns a NetThread whose run()
 * fetches a URL either into memory or into a file, and reports through OnDownListener callbacks
 * (downStart, downIng, downDone, downErr with a negative code for each failure point). The network
 * name from NetworkData decides whether a request is made at all, and it is passed to
 * NetworkData.getConnection to build the connection. A non-empty postData turns the request into a
 * POST. The resumable downFile appends to a partial file using a Range header, and while the file
 * is still short it sleeps 10 seconds and starts a fresh thread of itself.
 */
package com.alrelor.android.tools.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 本文件是 NetworkData 扩展文件，封装一个多线程类
 */
public class NetworkThread
{

    /**
     * 获取 URL 的数据，成功调用 downDone 函数，失败调用 downErr 函数
     */
    public static NetThread getUrlData(final Context context, final String url, final HashMap<String, String> httpHead, final byte[] postData, final String postContentType, final long downSize, final OnDownListener downListener)
    {
        // Work happens only once the caller starts the returned thread; results are never returned
        // or thrown, they arrive only through downListener.
        return new NetThread()
        {
            public void run()
            {
                // Declared outside the try so the finally block can release them on every exit
                // path; isDown stays false unless the full read succeeds.
                HttpURLConnection connection = null;
                HttpDataBean hdb = null;
                ByteArrayOutputStream data = null;
                boolean isDown = false;
                try
                {
                    data = new ByteArrayOutputStream();
                    hdb = new HttpDataBean();
                    // The inherited down flag is checked before every read, so clearing it from
                    // another thread ends the read early; isDown then copies false and neither
                    // downDone nor downErr is sent.
                    down = true;
                    URL u = null;
                    try
                    {
                        u = new URL(url);
                        // Set again after the response arrives, from connection.getURL(), so the
                        // bean ends up holding the URL the connection finally used.
                        hdb.setUrl(u.toString());
                    }
                    catch (MalformedURLException e)
                    {
                        // Each early failure reports its own code and returns; the finally block
                        // still closes the buffer and disconnects.
                        if (downListener != null) downListener.downErr(url, null, e, -120);
                        return;
                    }
                    String netWorkType = NetworkData.getNetworkName(context);
                    // A null or empty network name is treated as no connectivity and ends with
                    // code -121 below, without contacting the server.
                    if ((netWorkType != null) && (netWorkType.length() > 0))
                    {
                        // Passes this thread, so the listener gets a handle it can use to clear
                        // down and stop the transfer.
                        if (downListener != null) downListener.downStart(this, url, null);
                        try
                        {
                            connection = NetworkData.getConnection(netWorkType, u);
                        }
                        catch (IOException ioe)
                        {
                            if (downListener != null) downListener.downErr(url, null, ioe, -122);
                            return;
                        }
                        if (connection != null)
                        {
                            // Caller headers are applied before the method and body are set; a
                            // later "Content-Type" set for POST overrides one given here.
                            if ((httpHead != null) && (httpHead.size() > 0))
                            {
                                Set<Map.Entry<String, String>> entries = httpHead.entrySet();
                                final Iterator<Map.Entry<String, String>> iter = entries.iterator();
                                while (iter.hasNext())
                                {
                                    Map.Entry<String, String> aHead = iter.next();
                                    connection.setRequestProperty(aHead.getKey(), aHead.getValue());
                                }
                            }
                            // 设置超时设置
                            connection.setConnectTimeout(30 * 1000);
                            // Both the connect and the read limit are 30 * 1000 = 30000 ms.
                            connection.setReadTimeout(30 * 1000);

                            // 判断是否是post请求
                            if ((postData != null) && (postData.length > 0))
                            {
                                // POST is chosen only when postData has at least one byte; an
                                // empty array takes the GET branch with an explicit connect().
                                try
                                {
                                    connection.setRequestMethod("POST");
                                }
                                catch (ProtocolException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -132);
                                    return;
                                }
                                connection.setDoOutput(true);
                                try
                                {
                                    connection.setRequestProperty("Content-Type", postContentType);
                                    // Writing the body opens the connection by itself, which is
                                    // why this branch has no connect() call.
                                    connection.getOutputStream().write(postData);
                                }
                                catch (IOException ioe)
                                {
                                    if (downListener != null) downListener.downErr(url, null, ioe, -133);
                                    return;
                                }
                            }
                            else
                            {
                                try
                                {
                                    connection.connect();
                                }
                                catch (SocketTimeoutException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -123);
                                    return;
                                }
                                catch (IOException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -124);
                                    return;
                                }
                            }

                            // getInputStream sends the request if it is not yet sent; for an error
                            // status HttpURLConnection throws an IOException here, which lands in
                            // the -126 branch.
                            InputStream is = null;
                            try
                            {
                                is = connection.getInputStream();
                            }
                            catch (SocketTimeoutException e)
                            {
                                if (downListener != null) downListener.downErr(url, null, e, -125);
                                return;
                            }
                            catch (IOException e)
                            {
                                if (downListener != null) downListener.downErr(url, null, e, -126);
                                return;
                            }

                            if (is != null)
                            {
                                StringBuilder response = new StringBuilder();
                                // HttpURLConnection lists the status line under a null key, so it
                                // appears in headString as "null : HTTP/1.1 200 OK" but is kept
                                // out of headMap by the null check.
                                Set<String> header = connection.getHeaderFields().keySet();
                                HashMap<String, String> headMap = new HashMap<String, String>();
                                for (final Iterator<String> i = header.iterator(); i.hasNext(); )
                                {
                                    final String key = i.next();
                                    final String value = connection.getHeaderField(key);
                                    response.append(key).append(" : ").append(value).append("\r\n");
                                    if ((key != null) && (value != null))
                                    {
                                        // One value per header name: getHeaderField returns a
                                        // single value, so repeated headers keep only one entry.
                                        headMap.put(key.trim(), value.trim());
                                    }
                                    // equalsIgnoreCase returns false for the null status-line key,
                                    // so no extra null check is needed here.
                                    if ("location".equalsIgnoreCase(key))
                                    {
                                        hdb.setLocation(connection.getHeaderField(key));
                                    }
                                }
                                hdb.setHeadMap(headMap);
                                hdb.setHeadString(response.toString());
                                hdb.setHcode(connection.getResponseCode());
                                hdb.setUrl(connection.getURL().toString());
                                // getContentLength gives -1 when the server sends no length, and
                                // that -1 is passed to downIng as the total, so listeners must
                                // accept it.
                                long fileAsize = connection.getContentLength();
                                long fileSize = 0;
                                byte[] buffer = new byte[1272];
                                int length;
                                try
                                {
                                    while (down && (length = is.read(buffer)) != -1)
                                    {
                                        data.write(buffer, 0, length);
                                        fileSize += length;
                                        if (downListener != null) downListener.downIng(url, fileSize, fileAsize);
                                        // A positive downSize caps the body, checked only after
                                        // each chunk, so the data can overshoot by up to one
                                        // buffer; with downSize 2000 and full 1272-byte reads,
                                        // 1272 passes and the loop stops at 2544. Zero or less
                                        // reads to the end.
                                        if ((downSize > 0) && (fileSize > downSize)) break;
                                    }
                                }
                                catch (IOException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -127);
                                    return;
                                }

                                try
                                {
                                    hdb.setData(data.toByteArray());
                                }
                                catch (Exception e)
                                {
                                    // Any failure while copying the buffered bytes is reported as
                                    // -200 with a fixed message instead of the caught exception.
                                    if (downListener != null) downListener.downErr(url, null, new Exception("赋值 hdb.setData(baos.toByteArray()); 出错！"), -200);
                                    return;
                                }
                                // 完成通知在释放连接之后发出
                                isDown = down;
                                // The return runs the finally block first, so the connection is
                                // already disconnected when downDone is called.
                                return;
                            }
                            // Reached only if the connection returned a null stream without
                            // throwing.
                            if (downListener != null) downListener.downErr(url, null, new Exception("读取不到数据，InputStream 为null！"), -128);
                            return;
                        }
                        // getConnection returned null without throwing for this network name.
                        if (downListener != null) downListener.downErr(url, null, new Exception("获取 connection 失败！"), -129);
                        return;
                    }
                    if (downListener != null) downListener.downErr(url, null, new Exception("没有网络连接，请检查您的网络设置！"), -121);
                    return;
                }
                catch (Exception e)
                {
                    // Catches everything not handled above, including runtime exceptions, and
                    // reports -200.
                    if (downListener != null) downListener.downErr(url, null, e, -200);
                    return;
                }
                finally
                {
                    if (data != null)
                    {
                        try
                        {
                            data.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Disconnect happens before downDone, so the listener gets hdb after the
                    // socket is released.
                    if (connection != null)
                    {
                        connection.disconnect();
                    }
                    if (data != null)
                    {
                        try
                        {
                            data.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Sent only on the success path; hdb then carries status code, headers,
                    // redirect location, final URL and body.
                    if (isDown && downListener != null) downListener.downDone(url, hdb);
                }
            }
        };
    }

    /**
     * 断点续传下载文件，下载完成自动调用 downDone 函数。失败调用 downErr 函数，未完成则 10 秒后重试
     */
    public static NetThread downFile(final Context context, final String url, final String toFile, final HashMap<String, String> httpHead, final byte[] postData, final String postContentType, final long fileSize, final OnDownListener downListener)
    {
        // Unlike the other methods, errors in this body are mostly reported and then passed over
        // rather than ending it, so the length check after the finally block decides between done,
        // a size error, or a retry.
        return new NetThread()
        {
            public void run()
            {
                InputStream is = null;
                HttpURLConnection connection = null;
                FileOutputStream out = null;
                FileInputStream fis = null;
                // Each attempt is a new thread with its own down flag; the retry below starts a
                // fresh one, which announces itself through downStart.
                down = true;
                URL u = null;
                long downLength = 0;
                // Defaults to retrying; only a bad URL, a FileNotFoundException, a complete file
                // or an oversized file clear it.
                boolean isAgain = true;
                try
                {
                    // fileSize is the target the download is measured against, so values below 1
                    // are refused with -134; this return also skips the retry logic after the
                    // finally block.
                    if (fileSize < 1)
                    {
                        if (downListener != null)
                            downListener.downErr(url, null, new Exception("下载文件的时候必须要能获取文件大小.要不会出很多问题.如果文件大小小于1则报改错"), -134);
                        return;
                    }

                    File file = new File(toFile);
                    // Parent folders and the file are created only when missing, so an existing
                    // partial file survives and is resumed.
                    if (file.getParentFile() != null && !file.getParentFile().exists())
                    {
                        file.getParentFile().mkdirs();
                    }
                    if (!file.exists())
                    {
                        file.createNewFile();
                    }

                    // Append mode puts newly received bytes after those already on disk.
                    out = new FileOutputStream(file, true);
                    fis = new FileInputStream(file);

                    // For a local file available() gives the bytes left from the start, which is
                    // the on-disk length; 40000 bytes here with fileSize 100000 means the request
                    // resumes at byte 40000.
                    downLength = fis.available();
                    // A file already as long as fileSize or longer skips the network entirely and
                    // goes straight to the size check after the finally block.
                    if (downLength < fileSize)
                    {
                        try
                        {
                            u = new URL(url);
                        }
                        catch (MalformedURLException e)
                        {
                            if (downListener != null) downListener.downErr(url, null, e, -120);
                            // A malformed URL is reported and retries are turned off, since a new
                            // attempt would fail the same way.
                            isAgain = false;
                        }

                        String netWorkType = NetworkData.getNetworkName(context);
                        if ((netWorkType != null) && (netWorkType.length() > 0))
                        {
                            if (downListener != null) downListener.downStart(this, url, null);
                            try
                            {
                                connection = NetworkData.getConnection(netWorkType, u);
                            }
                            catch (IOException ioe)
                            {
                                // A failure here leaves connection null, which leads to -129
                                // below, and retrying stays on.
                                if (downListener != null) downListener.downErr(url, null, ioe, -122);
                            }
                            if (connection != null)
                            {
                                // Requests everything from the current length on, e.g.
                                // "bytes=40000-".
                                String sRangePropertyValue = "bytes=" + downLength + "-";
                                if (NetworkData.isWapProxy(netWorkType))
                                {
                                    // On a WAP proxy each request covers at most 204800 bytes past
                                    // downLength: with 40000 on disk and fileSize 1000000 it sends
                                    // "bytes=40000-244800"; the shortfall then triggers a retry
                                    // that asks for the next slice.
                                    sRangePropertyValue = "bytes=" + downLength + "-" + Math.min((fileSize > 0 ? fileSize : 268435454L), (204800L + downLength));
                                }
                                // Sent before the caller's headers, so a caller-supplied "range"
                                // header replaces this one.
                                connection.setRequestProperty("range", sRangePropertyValue);

                                // 设置超时设置
                                connection.setConnectTimeout(NetworkData.isWapProxy(netWorkType) ? 3 * 60 * 1000 : 60 * 1000);
                                // Both limits are 3 * 60 * 1000 = 180000 ms on a WAP proxy and
                                // 60000 ms otherwise.
                                connection.setReadTimeout(NetworkData.isWapProxy(netWorkType) ? 3 * 60 * 1000 : 60 * 1000);
                                if ((httpHead != null) && (httpHead.size() > 0))
                                {
                                    Set<Map.Entry<String, String>> entries = httpHead.entrySet();
                                    final Iterator<Map.Entry<String, String>> iter = entries.iterator();
                                    while (iter.hasNext())
                                    {
                                        Map.Entry<String, String> aHead = iter.next();
                                        connection.setRequestProperty(aHead.getKey(), aHead.getValue());
                                    }
                                }

                                // 判断是否是post请求
                                if ((postData != null) && (postData.length > 0))
                                {
                                    try
                                    {
                                        // Unlike getUrlData, POST failures here are only reported,
                                        // and the attempt goes on to getInputStream.
                                        connection.setRequestMethod("POST");
                                    }
                                    catch (ProtocolException e)
                                    {
                                        if (downListener != null) downListener.downErr(url, null, e, -132);
                                    }
                                    connection.setDoOutput(true);
                                    try
                                    {
                                        connection.setRequestProperty("Content-Type", postContentType);
                                        connection.getOutputStream().write(postData);
                                    }
                                    catch (IOException ioe)
                                    {
                                        if (downListener != null) downListener.downErr(url, null, ioe, -133);
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        connection.connect();
                                    }
                                    catch (SocketTimeoutException e)
                                    {
                                        if (downListener != null) downListener.downErr(url, null, e, -123);
                                    }
                                    catch (IOException e)
                                    {
                                        if (downListener != null) downListener.downErr(url, null, e, -124);
                                    }
                                }

                                try
                                {
                                    is = connection.getInputStream();
                                }
                                catch (SocketTimeoutException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -125);

                                }
                                catch (FileNotFoundException e)
                                {
                                    if (downListener != null)
                                    {
                                        if (downListener != null) downListener.downErr(url, null, new Exception("文件已经下载完毕,但是文件大小似乎不正确!"), -135);
                                    }
                                    isAgain = false;
                                }
                                catch (IOException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -126);
                                }

                                if (is != null)
                                {
                                    // A 200 reply to a resume means the server ignored Range and
                                    // is sending the whole file, so the partial file is reopened
                                    // in truncate mode and the count reset; e.g. 40000 bytes on
                                    // disk get overwritten from byte 0. A 206 keeps appending.
                                    if (downLength > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                                    {
                                        out.close();
                                        out = new FileOutputStream(file, false);
                                        downLength = 0;
                                    }
                                    byte[] buffer = new byte[1272];
                                    int length;
                                    try
                                    {
                                        // Progress counts bytes on disk, previous attempts
                                        // included, against fileSize.
                                        while (down && (length = is.read(buffer)) != -1)
                                        {
                                            out.write(buffer, 0, length);
                                            downLength += length;
                                            if (downListener != null) downListener.downIng(url, downLength, fileSize);
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        // A broken read keeps what was written and leaves isAgain
                                        // true, so the next attempt resumes from the new length.
                                        if (downListener != null) downListener.downErr(url, null, e, -127);
                                    }
                                }
                                else
                                {
                                    if (downListener != null) { downListener.downErr(url, null, new Exception("读取不到数据，InputStream 为null！"), -128); }
                                }
                            }
                            else
                            {
                                if (downListener != null) downListener.downErr(url, null, new Exception("获取 connection 失败！"), -129);
                            }
                        }
                        else
                        {
                            if (downListener != null) downListener.downErr(url, null, new Exception("没有网络连接，请检查您的网络设置！"), -121);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Also reached when file creation or opening fails; the size check below still
                    // runs with whatever downLength holds.
                    if (downListener != null) downListener.downErr(url, null, e, -200);
                }
                finally
                {
                    // All streams are closed before the size check, so the file is complete on
                    // disk before downDone or before a retry reopens it.
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (out != null)
                    {
                        try
                        {
                            out.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Exact equality is required for success; downDone receives the file path, not the
                // data.
                if (downLength == fileSize)
                {
                    if (downListener != null && downListener != null) downListener.downDone(url, toFile);
                    isAgain = false;
                }
                else if (downLength > fileSize)
                {
                    if (downListener != null && downListener != null)
                        downListener.downErr(url, null, new Exception("文件已经下载完毕,但是文件大小似乎不正确!"), -135);
                    isAgain = false;
                }
                // A stopped thread (down cleared) never retries; otherwise this thread waits 10000
                // ms and then starts a new attempt with the same arguments, which measures the
                // file again.
                if (down && isAgain)
                {
                    try
                    {
                        Thread.sleep(10000);
                    }
                    catch (Exception e)
                    {
                        // An interrupted sleep is only printed, and the retry still starts.
                        e.printStackTrace();
                    }
                    NetworkThread.downFile(context, url, toFile, httpHead, postData, postContentType, fileSize, downListener).start();
                }
            }
        };
    }

    /**
     * 下载文件，下载完成自动调用 downDone 函数。失败调用 downErr 函数
     */
    public static NetThread downFile(final Context context, final String url, final String toFile, final HashMap<String, String> httpHead, final byte[] postData, final String postContentType, final OnDownListener downListener)
    {
        // Always starts from an empty file and sends no Range header; there is no retry, and
        // progress uses the server's Content-Length as the total.
        return new NetThread()
        {
            public void run()
            {
                InputStream is = null;
                HttpURLConnection connection = null;
                FileOutputStream out = null;
                FileInputStream fis = null;
                down = true;
                URL u = null;
                long downLength = 0;
                try
                {
                    File file = new File(toFile);
                    if (file.getParentFile() != null && !file.getParentFile().exists())
                    {
                        file.getParentFile().mkdirs();
                    }
                    // Deleting and recreating the file makes every call overwrite earlier content,
                    // so append mode below writes into an empty file.
                    if (file.exists())
                    {
                        file.delete();
                    }
                    if (!file.exists())
                    {
                        file.createNewFile();
                    }

                    out = new FileOutputStream(file, true);
                    fis = new FileInputStream(file);

                    try
                    {
                        u = new URL(url);
                    }
                    catch (MalformedURLException e)
                    {
                        // Unlike getUrlData, a failure here is reported without ending the body,
                        // as are the POST and connect failures below.
                        if (downListener != null) downListener.downErr(url, null, e, -120);
                    }

                    String netWorkType = NetworkData.getNetworkName(context);
                    if ((netWorkType != null) && (netWorkType.length() > 0))
                    {
                        if (downListener != null) downListener.downStart(this, url, null);
                        try
                        {
                            connection = NetworkData.getConnection(netWorkType, u);
                        }
                        catch (IOException ioe)
                        {
                            if (downListener != null) downListener.downErr(url, null, ioe, -122);
                        }
                        if (connection != null)
                        {
                            // 设置超时设置
                            connection.setConnectTimeout(NetworkData.isWapProxy(netWorkType) ? 3 * 60 * 1000 : 60 * 1000);
                            // Same limits as the resumable download: 180000 ms on a WAP proxy,
                            // 60000 ms otherwise.
                            connection.setReadTimeout(NetworkData.isWapProxy(netWorkType) ? 3 * 60 * 1000 : 60 * 1000);
                            if ((httpHead != null) && (httpHead.size() > 0))
                            {
                                Set<Map.Entry<String, String>> entries = httpHead.entrySet();
                                final Iterator<Map.Entry<String, String>> iter = entries.iterator();
                                while (iter.hasNext())
                                {
                                    Map.Entry<String, String> aHead = iter.next();
                                    connection.setRequestProperty(aHead.getKey(), aHead.getValue());
                                }
                            }

                            // 判断是否是post请求
                            if ((postData != null) && (postData.length > 0))
                            {
                                try
                                {
                                    connection.setRequestMethod("POST");
                                }
                                catch (ProtocolException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -132);
                                }
                                connection.setDoOutput(true);
                                try
                                {
                                    connection.setRequestProperty("Content-Type", postContentType);
                                    connection.getOutputStream().write(postData);
                                }
                                catch (IOException ioe)
                                {
                                    if (downListener != null) downListener.downErr(url, null, ioe, -133);
                                }
                            }
                            else
                            {
                                try
                                {
                                    connection.connect();
                                }
                                catch (SocketTimeoutException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -123);
                                }
                                catch (IOException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -124);
                                }
                            }

                            try
                            {
                                is = connection.getInputStream();
                            }
                            catch (SocketTimeoutException e)
                            {
                                if (downListener != null) downListener.downErr(url, null, e, -125);

                            }
                            catch (FileNotFoundException e)
                            {
                                if (downListener != null)
                                {
                                    if (downListener != null) downListener.downErr(url, null, new Exception("文件已经下载完毕,但是文件大小似乎不正确!"), -135);
                                }
                            }
                            catch (IOException e)
                            {
                                if (downListener != null) downListener.downErr(url, null, e, -126);
                            }

                            if (is != null)
                            {
                                byte[] buffer = new byte[1272];
                                int length;
                                try
                                {
                                    while (down && (length = is.read(buffer)) != -1)
                                    {
                                        out.write(buffer, 0, length);
                                        downLength += length;
                                        // getContentLength is -1 when the server gives no length,
                                        // so the total reported to downIng can be -1.
                                        if (downListener != null) downListener.downIng(url, downLength, connection.getContentLength());
                                    }
                                    // downDone fires only if the stream reached its end with down
                                    // still true; a stop from outside leaves the partial file with
                                    // no done or error callback.
                                    if (down && downListener != null && downListener != null) downListener.downDone(url, toFile);
                                }
                                catch (IOException e)
                                {
                                    if (downListener != null) downListener.downErr(url, null, e, -127);
                                }
                            }
                            else
                            {
                                if (downListener != null) { downListener.downErr(url, null, new Exception("读取不到数据，InputStream 为null！"), -128); }
                            }
                        }
                        else
                        {
                            if (downListener != null) downListener.downErr(url, null, new Exception("获取 connection 失败！"), -129);
                        }
                    }
                    else
                    {
                        if (downListener != null) downListener.downErr(url, null, new Exception("没有网络连接，请检查您的网络设置！"), -121);
                    }
                }
                catch (Exception e)
                {
                    if (downListener != null) downListener.downErr(url, null, e, -200);
                }
                finally
                {
                    // Streams are closed in the finally block on every path, but no disconnect is
                    // called on the connection.
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (out != null)
                    {
                        try
                        {
                            out.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

}

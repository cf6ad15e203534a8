/*
 * Runs a local HTTP proxy on a loopback port that rewrites a media URL to point at itself. One
 * player connection at a time, it either serves the requested byte range from a local cache file
 * or forwards the GET to the remote host and relays the response. run() binds the socket,
 * publishes the rewritten URL that getNewUrl() waits for, and enters the blocking accept loop in
 * asynStartProxy(). While a 2xx response is relayed, its body is also pushed through a circular
 * buffer to a WriteCacheThread that writes it into a preallocated cache file. A bitmap config file
 * then marks the fully written 8 KB blocks, and a fully marked file is renamed to the finished
 * cache name.
 */
package com.alrelor.android.tools.media;

import android.text.TextUtils;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

// 本地HTTP代理: 把播放器的请求转发到原地址, 同时把视频数据缓存到本地文件.
public class HttpGetProxy implements Runnable
{
/**
 * Remote port used when the original URL has no explicit port.
 */
private static final int HTTP_PORT = 80;
/**
 * init() tries this address first and falls back to the next one only if binding here throws.
 */
private static final String LOCAL_IP_ADDRESS_1 = "127.0.0.1";
private static final String LOCAL_IP_ADDRESS_2 = "10.0.2.2";

/**
 * Blank line ending an HTTP header block; used to find the end of both the player request and the
 * server response headers.
 */
private static final String HTTP_END = "\r\n\r\n";
/**
 * Ports claimed by instances in this process; a port stays here from construction until stop()
 * closes that instance's server socket.
 */
private static HashSet<Integer> hashSet = new HashSet<Integer>();

private ServerSocket localServer = null;

/**
 * Set by stop(); checked at the top of each accept iteration and inside every copy loop.
 */
private boolean stop = false;

/**
 * Set by initServerSocket; replaced by remoteHost when the request is forwarded.
 */
private String localHost;
private String remoteHost;
/**
 * Empty string means the original URL had no explicit port, so the local port is stripped from
 * forwarded requests instead of replaced.
 */
private String original_ip_port;
private int proxy_ip_port;
private SocketAddress address;
private boolean serverSocketOk = false;

/**
 * Polled by getNewUrl(); set after run() has tried to bind, whether or not it succeeded.
 */
private boolean newUrlOk = false;
private int localport = 9454;

private String oldUrl = null;
private String newUrl = null;
/**
 * Its md5 names all three cache files, so requests with the same cacheUrl share one cache.
 */
private String cacheUrl = null;
private String videoCacheDir = null;
private HashMap<String, String> httpHead = null;
/**
 * Carries body bytes from the network loop to the WriteCacheThread; one buffer per instance,
 * cleared after each forwarded connection.
 */
private CircularByteBuffer cob = null;

/**
 * The port is registered in the shared set here, before any socket is bound.
 */
private HttpGetProxy(int localport, String videoCacheDir, String oldUrl, String cacheUrl, HashMap<String, String> httpHead)
{
	hashSet.add(localport);
	this.localport = localport;
	this.videoCacheDir = videoCacheDir;
	this.oldUrl = oldUrl;
	this.cacheUrl = cacheUrl;
	this.httpHead = httpHead;

	cob = new CircularByteBuffer();
}

/**
 * Synchronized so the port check and the registration in the constructor happen as one step.
 * Example: with 9454 and 9455 taken, a request for 9454 yields 9456.
 */
public synchronized static HttpGetProxy getInstance(int port, String videoCacheDir, String oldUrl, String cacheUrl,
		HashMap<String, String> httpHead)
{
	port = checkPort(port);
	return new HttpGetProxy(port, videoCacheDir, oldUrl, cacheUrl, httpHead);
}
/**
 * Recurses upward until a port not in the set is found; only this process's set is consulted, not
 * whether the OS port is free.
 */
private static int checkPort(int port)
{
	if (hashSet.contains(port))
	{
		MLog.i("端口:" + port + " 不可用.");
		port = checkPort(port + 1);
	}else MLog.i("端口:" + port + " 可用.");

	return port;
}
/**
 * Blocks inside asynStartProxy() until stop() is called, so it needs its own thread.
 */
public void run()
{
	// 初始化本地端口
	serverSocketOk = init();

	if (serverSocketOk)
	{
		MLog.i("ServerSocket 已成功启动.端口:" + proxy_ip_port);
		newUrl = getLocalURL();
		newUrlOk = true;
		asynStartProxy();
	} else
	{
		MLog.i("ServerSocket 启动失败.端口:" + proxy_ip_port);
	}

	// Set again so getNewUrl() returns (with null) even when binding failed.
	newUrlOk = true;
}

/**
 * Spins in 10 ms steps until run() has attempted to bind; returns null if binding or URL parsing
 * failed.
 */
public String getNewUrl()
{
	MLog.i("获取新的地址:开始");

	while (!newUrlOk)
	{
		try
		{
			Thread.sleep(10);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	MLog.i("获取新的地址:成功");
	return newUrl;
}

/**
 * Closing the server socket makes a blocked accept() throw, so the loop then sees stop and
 * returns.
 */
public void stop()
{
	stop = true;

	if (localServer != null)
	{
		try
		{
			MLog.i("关闭端口监听....");
			localServer.close();
			hashSet.remove(localport);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

/**
 * Returns false only when binding fails on both addresses.
 */
private boolean init()
{
	boolean result = true;
	try
	{
		initServerSocket(LOCAL_IP_ADDRESS_1, localport);
	} catch (Exception e)
	{
		MLog.i(LOCAL_IP_ADDRESS_1 + "???" + e.toString());

		try
		{
			initServerSocket(LOCAL_IP_ADDRESS_2, localport);
		} catch (Exception e1)
		{
			MLog.i(LOCAL_IP_ADDRESS_2 + "???" + e.toString());
			result = false;
		}
	}

	return result;
}

private void initServerSocket(String ipAddress, int localport) throws UnknownHostException, IOException
{
	proxy_ip_port = localport;
	MLog.i("打开端口:" + proxy_ip_port);
	// Backlog of 1, listening only on the given local address.
	localServer = new ServerSocket(localport, 1, InetAddress.getByName(ipAddress));
	MLog.i("打开端口: 成功");
	localHost = ipAddress;
}

public String getLocalURL()
{
	String result = null;
	try
	{
		String targetUrl = oldUrl;

		URI originalURI = URI.create(targetUrl);
		remoteHost = originalURI.getHost();
		if (originalURI.getPort() != -1)
		{
			address = new InetSocketAddress(remoteHost, originalURI.getPort());
			original_ip_port = originalURI.getPort() + "";
			result = targetUrl.replace(remoteHost + ":" + originalURI.getPort(), localHost + ":" + proxy_ip_port);
		} else
		{
			address = new InetSocketAddress(remoteHost, HTTP_PORT);
			original_ip_port = "";
			result = targetUrl.replace(remoteHost, localHost + ":" + proxy_ip_port);
		}
	} catch (Exception ex)
	{
		ex.printStackTrace();
	}
	return result;
}

/**
 * Finished cache file; its existence with nonzero length means the whole media is cached.
 */
private File getCacheDoneFile()
{
	return new File(videoCacheDir + File.separator + Util.md5(cacheUrl));
}

/**
 * Partial data file, written at the byte offsets the server reports.
 */
private File getCacheFile()
{
	return new File(videoCacheDir + File.separator + Util.md5(cacheUrl) + ".ccf");
}

/**
 * Bitmap where byte k is 0xFF when bytes k*8192 to (k+1)*8192-1 of the data file are written.
 */
private File getCacheConfigFile()
{
	return new File(videoCacheDir + File.separator + Util.md5(cacheUrl) + ".ccg");
}

/**
 * Returns 0 for a complete cache, -1 when the network must be used, or a positive exclusive end
 * offset of cached data starting at range. Example: range 100000 gives configSeek 12; if bytes
 * 12..40 are 0xFF and byte 41 is not, the scan stops after byte 41, configEnd is 41 and the result
 * is 41*8192 = 335872.
 */
public long isCacheFile(long range)
{
	long end = -1;
	RandomAccessFile raf = null;
	RandomAccessFile rafConfig = null;
	try
	{
		// 先检查是否已经下载完毕了.
		File cacheDoneFile = getCacheDoneFile();
		// Creates the cache directory on first use so later file opens can succeed.
		if (!cacheDoneFile.getParentFile().exists())
		{
			cacheDoneFile.getParentFile().mkdirs();
		}
		if (cacheDoneFile.exists() && cacheDoneFile.isFile() && cacheDoneFile.length() > 0)
		{
			return 0;
		} else
		{
			if (getCacheConfigFile().exists())
			{
				// Opening the data file read-only throws when it is missing, which the catch turns
				// into -1.
				raf = new RandomAccessFile(getCacheFile(), "r");
				rafConfig = new RandomAccessFile(getCacheConfigFile(), "r");

				// 读取配置文件检查是否包含了Range中的数据. 每1024 Byte = 1 Kb为单位, config file 的1位能表示8Kb , 采用强转丢失精度的方式.
				long configSeek = range / 1024 / 8;
				rafConfig.seek(configSeek);
				while (rafConfig.read() == 0xFF);
				// 得到文件结束位置,检查是否可以从range之后读取10个标识位以上的有效数据.如果有. 则以配置文件为准.否则返回缓存失败.
				long configEnd = rafConfig.getFilePointer() - 1;
				// More than 10 flagged bytes (over 80 KB) past the block holding range are needed;
				// shorter runs go to the network.
				if (configEnd > configSeek && (configEnd - configSeek) > 10)
				{
					// 得到返回范围.
					end = configEnd * 1024 * 8;
				} else return -1;
			} else return -1;
		}

	} catch (Exception ex)
	{
		return -1;
	} finally
	{
		if (rafConfig != null)
		{
			try
			{
				rafConfig.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (raf != null)
		{
			try
			{
				raf.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	return end;
}

/**
 * Consumer of cob; writes at raf's current pointer, which the network loop seeks to the response
 * start before it puts the first body bytes into cob.
 */
private class WriteCacheThread implements Runnable
{
	private boolean write = true;
	private RandomAccessFile raf = null;

	public WriteCacheThread(RandomAccessFile raf)
	{
		this.raf = raf;
	}
	public void run()
	{
		MLog.i(">>>>>>>>>>>>>> 写入缓存的线程已经开启 ：：：：：");

		byte buf[] = new byte[1024];
		try
		{
			int len = -1;
			// Ends on -1 from the buffer or after stop() clears write; the network loop closes the
			// buffer's output side and then joins this thread.
			while (write && (len = cob.getInputStream().read(buf)) != -1)
			{
				try
				{
					// A failing write is logged and the loop keeps draining the buffer.
					raf.write(buf, 0, len);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			MLog.i(">>>>>>>>>>>>>> 写入缓存的线程已经结束。。。。");
		}
	}
	public void stop()
	{
		write = false;
	}
}

/**
 * Serves one player connection per iteration, in sequence; each socket pair is closed before the
 * next accept.
 */
public void asynStartProxy()
{
	stop = false;
	byte inBuf[] = new byte[1024];
	byte outBuf[] = new byte[1024];
	while (true)
	{

		if (stop) return;

		Socket sckPlayer = null;
		Socket sckServer = null;

		try
		{
			MLog.i(">>>>>>>>>>>>>> 启动监听 <<<<<<<<<<<<<<<<<<");
			sckPlayer = localServer.accept();

			StringBuilder sb = new StringBuilder();
			int bufLen = 0;
			// Reads only until the text holds GET and the blank line; bytes are decoded with the
			// platform charset.
			while ((bufLen = sckPlayer.getInputStream().read(inBuf)) != -1)
			{
				byte tmpBuffer[] = new byte[bufLen];
				System.arraycopy(inBuf, 0, tmpBuffer, 0, bufLen);
				String str = new String(tmpBuffer);
				sb.append(str);
				if (sb.indexOf("GET") > -1 && sb.indexOf(HTTP_END) > -1) break;
			}

			String requestStr = sb.toString();

			requestStr = requestStr.replace(localHost, remoteHost);

			if (TextUtils.isEmpty(original_ip_port))
			{
				requestStr = requestStr.replace(":" + proxy_ip_port, "");
			} else
			{
				requestStr = requestStr.replace(":" + proxy_ip_port, ":" + original_ip_port);
			}

			// Start offset from "Range: bytes=N-", 0 when the header is absent.
			long range = Util.objToLong(Util.getPatternValue(requestStr, "Range: bytes=(\\d+)-",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 1), 0);

			long endIndexCache = isCacheFile(range);
			MLog.i("读取文件位置:" + range + " 结束位置:" + endIndexCache);
			if (endIndexCache > -1)
			{
				MLog.i("读取缓存数据 >>>>>>>>>>>>>>>>>> ");
				RandomAccessFile cache = null;

				try
				{
					// A positive end reads the partial file; 0 reads the finished file.
					if (endIndexCache > 0)
					{
						cache = new RandomAccessFile(getCacheFile(), "r");
					} else
					{
						cache = new RandomAccessFile(getCacheDoneFile(), "r");
					}

					StringBuilder headBuffer = new StringBuilder();
					// Example: range 100000 and end 335872 give Content-Length 235872 and
					// Content-Range 100000-335871 over the preallocated file length.
					if (endIndexCache > 0)
					{
						headBuffer.append("HTTP/1.1 206 OK").append("\r\n");

						headBuffer.append("Date: ").append(new Date()).append("\r\n");
						headBuffer.append("Server: RXJ for Android").append("\r\n");
						headBuffer.append("Accept-Ranges: bytes").append("\r\n");
						headBuffer.append("Content-Length: ").append(endIndexCache - range).append("\r\n");
						headBuffer.append("Content-Range: bytes ").append(range).append("-").append(endIndexCache - 1).append("/")
								.append(cache.length()).append("\r\n");
						headBuffer.append("Connection: close").append("\r\n");
						headBuffer.append("Content-Type: video/mp4").append("\r\n\r\n");
					} else if (range > 0)
					{
						headBuffer.append("HTTP/1.1 206 Partial Content").append("\r\n");

						headBuffer.append("Date: ").append(new Date()).append("\r\n");
						headBuffer.append("Server: RXJ for Android").append("\r\n");
						headBuffer.append("Accept-Ranges: bytes").append("\r\n");
						headBuffer.append("Content-Length: ").append(cache.length() - range).append("\r\n");
						headBuffer.append("Content-Range: bytes ").append(range).append("-").append(cache.length() - 1).append("/")
								.append(cache.length()).append("\r\n");
						headBuffer.append("Connection: close").append("\r\n");
						headBuffer.append("Content-Type: video/mp4").append("\r\n\r\n");
					} else
					{
						headBuffer.append("HTTP/1.1 200 OK").append("\r\n");

						headBuffer.append("Date: ").append(new Date()).append("\r\n");
						headBuffer.append("Server: RXJ for Android").append("\r\n");
						headBuffer.append("Accept-Ranges: bytes").append("\r\n");
						headBuffer.append("Content-Length: ").append(cache.length()).append("\r\n");
						headBuffer.append("Connection: close").append("\r\n");
						headBuffer.append("Content-Type: video/mp4").append("\r\n\r\n");
					}

					sckPlayer.getOutputStream().write(headBuffer.toString().getBytes());

					cache.seek(range);

					// 只发送到缓存有效数据的结束位置为止.
					long limits = endIndexCache - range;
					long lengthAlerady = 0;
					while (!stop && (bufLen = cache.read(outBuf)) != -1)
					{
						lengthAlerady += bufLen;
						if (limits <= 0 || lengthAlerady <= limits)
						{
							sckPlayer.getOutputStream().write(outBuf, 0, bufLen);
							sckPlayer.getOutputStream().flush();
						} else
						{
							// Example: limits 235872, bufLen 1024 and lengthAlerady 236544
							// overshoot by 672, so only the first 352 bytes are sent.
							int writeLength = (int) (bufLen - (lengthAlerady - limits));
							sckPlayer.getOutputStream().write(outBuf, 0, writeLength);
							sckPlayer.getOutputStream().flush();
							break;
						}
					}

				} catch (Exception ex)
				{
					ex.printStackTrace();
				} finally
				{
					if (cache != null)
					{
						try
						{
							cache.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			} else
			{
				MLog.i("读取网络数据 >>>>>>>>>>>>>>>>>> ");

				// Both offsets feed the bitmap update in the finally block.
				long startIndexWrite = 0; // 写入起始位置
				long endIndexWrite = 0; // 写入完毕位置.
				boolean firstLine = false;
				String httpHead = "";
				RandomAccessFile rafWriteCache = null;
				WriteCacheThread wct = null;
				Thread wctThread = null;
				try
				{
					// 打开缓存文件. 准备写入数据
					/**
					 * 该类的实例支持对随机访问文件的读取和写入。 随机访问文件的行为类似存储在文件系统中的一个大型 byte 数组。存在指向该隐含数组的光标或索引，称为文件指针；输入操作从文件指针开始读取字节，并随着对字节的读取而前移此文件指针。
					 * “rws”: 同步给文件内容和更新同步 OS 的即时有形附近经常发生的更改级别。
					 */
					rafWriteCache = new RandomAccessFile(getCacheFile(), "rws");

					// 针对写入. 专门开启一个线程去写入.
					wct = new WriteCacheThread(rafWriteCache);
					// Started before connecting so it is already waiting on cob when body bytes
					// arrive.
					wctThread = new Thread(wct);
					wctThread.start();

					// Each configured header is merged into the forwarded request.
					if (this.httpHead != null && this.httpHead.size() > 0)
					{
						Iterator<Map.Entry<String, String>> iter = this.httpHead.entrySet().iterator();
						while (iter.hasNext())
						{
							Map.Entry<String, String> entry = iter.next();
							requestStr = Util.putHttpHead(requestStr, entry.getKey(), entry.getValue());
						}
					}

					MLog.i(requestStr);

					sckServer = new Socket();
					sckServer.connect(address);

					sckServer.getOutputStream().write(requestStr.getBytes());
					// Until the header block is complete, chunks accumulate in httpHead;
					// afterwards they go straight to cob.
					while (!stop && (bufLen = sckServer.getInputStream().read(outBuf)) != -1)
					{
						// 先对数据进行简单判断是否是否是OK的.
						if (!firstLine)
						{
							String str = new String(outBuf, 0, bufLen);
							httpHead += str;
							if (httpHead.contains("HTTP/") && httpHead.contains("\r\n\r\n"))
							{
								firstLine = true;
								int endIndex = httpHead.indexOf("\r\n\r\n", 0);
								// 过滤出正确的Head.
								httpHead = httpHead.substring(0, endIndex);
								MLog.i(httpHead);
								// Example: "HTTP/1.1 206 Partial Content" gives 206; a missing
								// code gives 0 and is treated as non-2xx.
								int statusCode = Util.objToInt(Util.getPatternValue(httpHead, "HTTP/\\S+\\s+(\\d+)\\s+",
										Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 1), 0);
								MLog.i("状态码:" + statusCode);
								if (statusCode >= 200 && statusCode <= 299)
								{
									long dataLength = Util.objToLong(Util.getPatternValue(httpHead, "Content-Length:\\s*(\\d+)",
											Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 1), 0);
									MLog.i("数据大小:" + dataLength);
									// Example: "Content-Range: bytes 100000-335871/5000000" gives
									// start 100000, end 335871, size 5000000.
									long start = Util.objToLong(Util.getPatternValue(httpHead,
											"Content-Range:\\D*(\\d+)-(\\d+)/(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 1), 0);
									long end = Util.objToLong(Util.getPatternValue(httpHead,
											"Content-Range:\\D*(\\d+)-(\\d+)/(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 2), 0);
									long sieze = Util.objToLong(Util.getPatternValue(httpHead,
											"Content-Range:\\D*(\\d+)-(\\d+)/(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL, 3), 0);
									MLog.i("数据范围: " + start + "-" + end + "/" + sieze);
									// Preallocated once to the full size: Content-Length for a
									// 200, the total after the slash for a 206.
									if (rafWriteCache.length() == 0)
									{
										rafWriteCache.setLength(Math.max(dataLength, sieze)); // 设定缓存文件的大小.
									}

									// Places this response's bytes at their true offset; a new
									// file's pointer is already at 0.
									if (start > 0)
									{
										rafWriteCache.seek(start);
									}

									startIndexWrite = rafWriteCache.getFilePointer();

									// The blank line is searched only within the current chunk.
									int headTailOffest = str.indexOf(HTTP_END);

									// 对数据进行初步处理,防止第一个包也有HTTP头数据的情况.
									if (headTailOffest > -1)
									{
										// Only the body after the blank line goes to the cache;
										// the whole chunk, headers included, still goes to the
										// player below.
										cob.getOutputStream().write(outBuf, headTailOffest + HTTP_END.length(),
												bufLen - headTailOffest - HTTP_END.length());
										cob.getOutputStream().flush();
									}
								} else
								{
									// 非2xx响应直接转发给Player, 不写入缓存.
									do
									{
										// Non-2xx bytes are relayed as they come and nothing is
										// put into cob.
										sckPlayer.getOutputStream().write(outBuf, 0, bufLen);
										sckPlayer.getOutputStream().flush();
									} while (!stop && (bufLen = sckServer.getInputStream().read(outBuf)) != -1);
									break;
								}
							}

						} else
						{
							cob.getOutputStream().write(outBuf, 0, bufLen);
							cob.getOutputStream().flush();
						}

						// 直接写入数据给Player.
						sckPlayer.getOutputStream().write(outBuf, 0, bufLen);
						sckPlayer.getOutputStream().flush();
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
				} finally
				{
					try
					{
						// 关闭输出, 等写缓存线程写完剩下的数据并结束后, 再清空以便下次使用.
						cob.getOutputStream().close();
						// Output is closed first so the writer can finish, and the join comes
						// before clear() so the next connection does not start on a buffer still
						// being drained.
						if (wctThread != null) wctThread.join();
						cob.clear();
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}

					if (wct != null) wct.stop();
					// 记录写入完毕的位置.
					endIndexWrite = rafWriteCache.getFilePointer();

					// 对标识位文件进行处理操作.
					RandomAccessFile rafForConfigFile = null;
					try
					{
						// Created if missing; mode rw allows both the marking and the completeness
						// scan.
						rafForConfigFile = new RandomAccessFile(getCacheConfigFile(), "rw");

						if (rafForConfigFile.length() == 0)
						{
							MLog.i("配置文件不存在。准备中.....");
						}

						MLog.i("BBBBBBB 缓存文件写入起始位置:" + startIndexWrite + " 结束位置:" + endIndexWrite);

						long startIndex = 0;
						// Rounds the start up and the end down to whole KB, so partly written
						// kilobytes are not counted.
						if (startIndexWrite % 1024 == 0)
						{
							startIndex = startIndexWrite / 1024;
						} else
						{
							startIndex = startIndexWrite / 1024 + 1;
						}

						long endIndex = endIndexWrite / 1024;

						MLog.i("BBBBBBBB 对应第几块:" + startIndex + " 结束位置:" + endIndex);

						// Rounds again to 8 KB so only fully written bitmap blocks are flagged.
						// Example: start 100000 gives KB 98 and byte 13; end 335872 gives KB 328
						// and byte 41, so bytes 13..40 are set.
						long startRafIndex = (startIndex + 7) / 8;
						long endRafIndex = endIndex / 8;

						rafForConfigFile.seek(startRafIndex);
						for (long p = startRafIndex; p < endRafIndex; p++)
						{
							rafForConfigFile.writeByte(0xFF);
						}

						// 检测所有的配置文件的标识位..看是否与总大小一致.一致的话..更新文件名称..
						// rafForConfigFile.length()1个点位对应1024*8 byte = 8K
						if (endIndexWrite == rafWriteCache.length() && rafWriteCache.length() > 0)
						{
							MLog.i("BBBBBBBB 文件已经写入完毕了.重头到尾检测一下看看是否完整.");
							rafForConfigFile.seek(0);
							while (rafForConfigFile.read() == 0xFF);
							// Completion is taken as the scan reaching the bitmap's length.
							if (rafForConfigFile.getFilePointer() == rafForConfigFile.length())
							{
								// 变更下载完毕后的文件名称..
								getCacheFile().renameTo(getCacheDoneFile());
								// The bitmap is no longer needed once the finished file exists;
								// isCacheFile checks that file first.
								getCacheConfigFile().delete();
								MLog.i("BBBBBBBBB 文件是完整的.");
							} else
							{
								MLog.i("BBBBBBBBB 文件还不是完整的.");
							}
						}
					} catch (Exception ex)
					{
						ex.printStackTrace();
					} finally
					{
						if (rafForConfigFile != null)
						{
							try
							{
								rafForConfigFile.close();
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}

					if (rafWriteCache != null)
					{
						try
						{
							rafWriteCache.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				// Pushes any buffered response bytes out before the finally block closes the
				// socket.
				sckPlayer.getOutputStream().flush();
			}
		} catch (IOException ex)
		{
			ex.printStackTrace();
		} finally
		{
			MLog.i("..........关闭本次 Socket 连接..........");
			// Both sockets are closed after every request, matching the Connection: close sent for
			// cached responses.
			if (sckPlayer != null)
			{
				try
				{
					sckPlayer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (sckServer != null)
			{
				try
				{
					sckServer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}

}

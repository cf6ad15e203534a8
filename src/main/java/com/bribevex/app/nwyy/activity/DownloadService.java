/*
 * Runs a background service that caches a book's MP4 media files to local storage, with at most
 * three downloads at a time. Start intents carry an add or remove action and '#'-separated book
 * ids. Adding queues one worker thread per unfinished media item in an insertion-ordered map keyed
 * by media id. Each start request and each finished worker calls startDown to fill free slots. A
 * worker first fetches a JSON download config, then streams the file with a byte-range resume into
 * a ".ccd" partial file, which is renamed to its final name when complete; bound clients poll
 * progress through the AIDL binder.
 */
package com.bribevex.app.nwyy.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.controller.MediaFileByRXJ;
import com.bribevex.app.nwyy.data.MediaData;
import com.alrelor.android.tools.network.HttpDataBean;
import com.alrelor.android.tools.network.NetworkData;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class DownloadService extends Service {

	public final static String PARAMS_KEY_ACTION_TYPE = "ActionType";
	public final static int ACTION_TYPE_ADD = 1;
	public final static int ACTION_TYPE_REMOVE = 2;

	public final static String PARAMS_KEY_BOOK_IDS_STRING = "BookIds";

	private final static int HANDLER_DOWN_STATUS_CHANGER = 0x1001;

	/**
	 * Upper bound on workers running at once; startDown counts alive threads against it.
	 */
	private final static int START_THREAD_NUMBER = 3;

	private AndroidUtil androidUtil = null;

	/**
	 * Workers keyed by media id; the LinkedHashMap keeps insertion order, so startDown starts
	 * queued media in the order they were added. Finished or failed workers stay in the map, so
	 * status queries can still report their result; only removeDownByBookId deletes entries.
	 */
	private LinkedHashMap<Long, DownCacheThread> linkedHashMap = new LinkedHashMap<Long, DownCacheThread>();

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.i("创建 service ");
		androidUtil = new AndroidUtil(this);
		MLog.i("androidUtil:" + androidUtil);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLog.i("运行 service ");

		if (intent != null) {
			int actionType = intent.getIntExtra(PARAMS_KEY_ACTION_TYPE, 0);
			String idsString = intent.getStringExtra(PARAMS_KEY_BOOK_IDS_STRING);
			MLog.i("actionType:"+actionType+" idsString:"+idsString);
			// Ids are joined with '#', e.g. "12#34" queues books 12 and 34; pieces that convert to
			// 0 or less are skipped.
			if(idsString!=null && idsString.length()>0){
				if (actionType == ACTION_TYPE_ADD) {
					String[] ids = idsString.split("#");
					for (int i = 0; ids != null && i < ids.length; i++) {
						long bookId = Util.objToLong(ids[i], 0);
						if (bookId > 0) {
							addDownList(bookId);
						}
					}
				} else if (actionType == ACTION_TYPE_REMOVE) {
					String[] ids = idsString.split("#");
					for (int i = 0; ids != null && i < ids.length; i++) {
						long bookId = Util.objToLong(ids[i], 0);
						if (bookId > 0) {
							removeDownByBookId(bookId);
						}
					}
				}
			}
		}

		// Called even for a null intent or empty id string, so any queued workers still get
		// started.
		startDown();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	private AidlDownloadService.Stub binder = new AidlDownloadService.Stub() {

		// Returns the worker's own status while its thread is alive, -300 when it is not alive
		// (not yet started or already finished), and -404 for a media id that is not queued.
		public int getMediaDownStatus(long mediaId) throws RemoteException {
			int result = 0;
			if (linkedHashMap.containsKey(mediaId)) {
				if (linkedHashMap.get(mediaId).isAlive()) {
					result = linkedHashMap.get(mediaId).getStatus();
				} else {
					result = -300;
				}
			} else {
				result = -404;
				MLog.i(mediaId + " : " + result);
			}
			return result;
		}

		public String getMediaDownMessage(long mediaId) throws RemoteException {
			return null;
		}

		// Averages percent over all workers of the book, e.g. statuses 100, 50 and 0 give 150 / (3
		// * 100) * 100 = 50. Negative statuses are left out of the sum but still counted in
		// allNumber. When no worker of the book is alive and the result is not 100, it returns the
		// last negative status seen, or -400 if none was negative. It returns -404 when the book
		// has no workers.
		public int getBookDownStatus(long bookId) throws RemoteException {
			int result = 0;
			int allNumber = 0;
			int downStatus = 0;
			boolean isRun = false;
			int errStatus = 0;

			Set<Entry<Long, DownCacheThread>> set = linkedHashMap.entrySet();
			for (Entry<Long, DownCacheThread> entry : set) {
				DownCacheThread dct = entry.getValue();
				if (dct.getBookId() == bookId) {
					allNumber++;
					int status = dct.getStatus();
					if(status>-1){
						downStatus += status;
					} else {
						errStatus = status;
					}
					if (dct.isAlive()) {
						isRun = true;
					}
				}
			}

			if (allNumber < 1) {
				result = -404;
			} else {
				result = (int) (((float) downStatus / (allNumber * 100)) * 100);
				if (!isRun && result != 100) {
					result = errStatus < 0 ? errStatus : -400;
				}
			}

			return result;
		}

		public boolean removeDown(long bookId) throws RemoteException {
			removeDownByBookId(bookId);
			return false;
		}

	};

	/**
	 * Looks up the book's MP4 media and creates an unstarted worker for each item that is not
	 * already queued and has no finished cache file; startDown starts them later.
	 */
	private synchronized void addDownList(long bookId) {
		MediaData mediaData = new MediaData(this);
		List<MediaBean> list = mediaData.findAllByBookIdAndType(bookId, MediaBean.MEDIA_TYPE_MP4);
		for (int i = 0; list != null && i < list.size(); i++) {
			MediaBean mediaBean = list.get(i);
			if (!linkedHashMap.containsKey(mediaBean.getMediaId())) {
				if (!isCacheDone(mediaBean)) {
					DownCacheThread dct = new DownCacheThread(mediaBean);
					linkedHashMap.put(mediaBean.getMediaId(), dct);
					MLog.i("加入列队：" + mediaBean.getBookId() + mediaBean.getMediaNo() + ":" + mediaBean.getMediaId());
				} else {
					MLog.i("已经缓存完毕了：" + mediaBean.getBookId() + mediaBean.getMediaNo() + ":" + mediaBean.getMediaId());
				}
			} else {
				MLog.i("已经在列队里了：" + mediaBean.getBookId() + mediaBean.getMediaNo() + ":" + mediaBean.getMediaId());
			}
		}
	}

	/**
	 * Completion is detected by the final file, named by the md5 of the media's file uri. A worker
	 * creates that file only by renaming its ".ccd" partial file once all bytes have arrived.
	 */
	private boolean isCacheDone(MediaBean mediaBean) {
		MediaFileByRXJ mfbr = new MediaFileByRXJ(this, mediaBean, false);
		File cacheDoneFile = new File(AppUtil.getVideoCacheDir(DownloadService.this) + File.separator + Util.md5(mfbr.getFileUri()));
		return (cacheDoneFile.exists());
	}

	private synchronized void removeDownByBookId(long bookId) {
		MLog.i("准备移除:" + bookId);
		// Keys are collected first and removed afterwards, because removing from the map while
		// iterating its entry set would throw ConcurrentModificationException.
		Set<Long> removeSet = new HashSet<Long>();
		Set<Entry<Long, DownCacheThread>> set = linkedHashMap.entrySet();
		for (Entry<Long, DownCacheThread> entry : set) {
			DownCacheThread dct = entry.getValue();
			if (dct.getBookId() == bookId) {
				removeSet.add(entry.getKey());
			}
		}

		Iterator<Long> iterator = removeSet.iterator();
		while (iterator.hasNext()) {
			Long mediaId = iterator.next();
			MLog.i("移除:" + linkedHashMap.get(mediaId));
			// stopDown makes a running worker leave its read loop; removing the entry also drops
			// it from status queries, which then report -404.
			linkedHashMap.get(mediaId).stopDown();
			linkedHashMap.remove(mediaId);
		}
	}

	/**
	 * Invoked from each worker's finally block; the entry stays in the map, and startDown is rerun
	 * so a queued worker can take the freed slot.
	 */
	private synchronized void downDoneByMediaId(long mediaId) {
		MLog.i("准备移除:" + mediaId);
		MLog.i("移除:" + linkedHashMap.get(mediaId));
		startDown();
	}

	/**
	 * A Thread can be started only once, so only workers still in State.NEW are started, while
	 * alive ones count against the limit. E.g. with one alive and three new workers, two are
	 * started and the third waits for the next call.
	 */
	private synchronized void startDown() {
		int startNumber = 0;
		Set<Entry<Long, DownCacheThread>> set = linkedHashMap.entrySet();
		for (Entry<Long, DownCacheThread> entry : set) {
			DownCacheThread dct = entry.getValue();
			if (dct.isAlive()) {
				startNumber++;
			} else if (dct.getState() == Thread.State.NEW) {
				if (startNumber < START_THREAD_NUMBER) {
					dct.start();
					startNumber++;
				}
			} else {
				MLog.i("已经执行过了。。。");
			}
		}
	}

	/**
	 * status holds a percent from 0 to 100 while downloading, or a negative code set on each
	 * failure path in run.
	 */
	private class DownCacheThread extends Thread {

		private MediaBean mediaBean = null;
		private long bookId = 0;
		private HttpURLConnection conn = null;
		private String message = null;
		private boolean stop = false;
		private int status = 0;

		public DownCacheThread(MediaBean mediaBean) {
			super();
			this.mediaBean = mediaBean;
			this.bookId = mediaBean.getBookId();
		}

		public long getBookId() {
			return bookId;
		}

		/**
		 * The flag is checked before each 1024-byte read; interrupt also wakes the thread if it is
		 * sleeping.
		 */
		public void stopDown() {
			this.stop = true;
			this.interrupt();
		}

		public int getStatus() {
			return status;
		}

		public String toString() {
			return "" + mediaBean.getMediaId() + ":" + mediaBean.getMediaNo();
		}

		@Override
		public void run() {
			stop = false;
			MLog.i("开始下载:" + this);
			try {
				MediaFileByRXJ mfas = new MediaFileByRXJ(DownloadService.this, mediaBean, false);
				File downExtFile = new File(AppUtil.getVideoCacheDir(DownloadService.this) + File.separator + Util.md5(mfas.getFileUri()) + ".ccd");
				File cacheDoneFile = new File(AppUtil.getVideoCacheDir(DownloadService.this) + File.separator + Util.md5(mfas.getFileUri()));

				// The first request posts the app's params to the media's file uri and expects
				// JSON with status, fileSize, the real video Url and the header values to send
				// with it.
				HttpDataBean hdb = NetworkData.getUrlData(DownloadService.this, mfas.getFileUri(), null, new AndroidUtil(DownloadService.this).getPostParams(), "application/x-www-form-urlencoded", 0, null);
				long fileSize = 0;
				if (hdb != null && hdb.getHcode() == HttpURLConnection.HTTP_OK) {
					String json = hdb.getBody("UTF-8");
					MLog.i("json:" + json);
					int configStatus = Util.getIntByJson(json, "status");
					fileSize = Util.getLongByJson(json, "fileSize");
					// Only a config status of 1 proceeds; any other value sets -111, while a
					// non-OK HTTP reply leaves status unchanged.
					if (configStatus == 1) {
						String videourl = Util.getStringByJson(json, "Url");
						HashMap<String, String> httpHead = new HashMap<String, String>();
						httpHead.put("Authorization", Util.getStringByJson(json, "Authorization"));
						httpHead.put("Content-Md5", Util.getStringByJson(json, "Content-Md5"));
						httpHead.put("Content-Type", Util.getStringByJson(json, "Content-Type"));
						httpHead.put("Date", Util.getStringByJson(json, "Date"));
						URL url = null;
						InputStream is = null;
						RandomAccessFile raf = null;

						try {
							if (!downExtFile.exists()) {
								downExtFile.getParentFile().mkdirs();
								downExtFile.createNewFile();
							}

							// resume from whatever is already in the partial file
							raf = new RandomAccessFile(downExtFile, "rw");
							long downLength = raf.length();
							if (downLength > 0) {
								// E.g. 5,000,000 bytes already on disk of a 20,000,000-byte file
								// start progress at 25.
								status = (int) (((float) downLength / fileSize) * 100);
							}

							try {
								url = new URL(videourl);
							} catch (MalformedURLException e) {
								message = "url错误";
								return;
							}

							String networkName = NetworkData.getNetworkName(DownloadService.this);
							if (networkName != null && networkName.length() > 0) {
								try {
									conn = NetworkData.getConnection(networkName, url);
								} catch (IOException e) {
									message = "网络错误.501";
									status = -102;
									return;
								}
								if (conn != null) {
									// Writing continues after the existing bytes, and the Range
									// value "bytes=N-" asks the server for only the remainder.
									if (downLength > 0) {
										raf.seek(downLength);
										String sProperty = "bytes="+downLength+"-";
										conn.setRequestProperty("range", sProperty);
									}

									// Timeouts are 180000 ms through a WAP proxy and 60000 ms
									// otherwise.
									conn.setConnectTimeout(NetworkData.isWapProxy(networkName) ? 180000 : 60000);
									conn.setReadTimeout(NetworkData.isWapProxy(networkName) ? 180000 : 60000);


									if (httpHead != null && httpHead.size() > 0) {
										Iterator<Entry<String, String>> iter = httpHead.entrySet().iterator();
										while (iter.hasNext()) {
											Entry<String, String> entry = iter.next();
											conn.setRequestProperty(entry.getKey(), entry.getValue());
										}

									}

									try {
										conn.connect();
									} catch (SocketTimeoutException e) {
										message = "网络错误.502";
										status = -103;
										return;
									} catch (IOException e) {
										message = "网络错误.503";
										status = -104;
										return;
									}

									try {
										is = conn.getInputStream();
									} catch (SocketTimeoutException e) {
										message = "网络错误.504";
										status = -105;
										return;
									} catch (FileNotFoundException e) {
										message = "网络错误.505";
										status = -106;
										return;
									}

									if (is != null) {
										int len = 0;
										byte[] buf = new byte[1024];
										try {
											while (!stop && (len = is.read(buf)) != -1) {
												raf.write(buf, 0, len);
												downLength += len;
												status = (int) (((float) downLength / fileSize) * 100);
											}
											// Only an exact byte match renames the partial file; a
											// stopped or short download keeps the ".ccd" file for
											// a later resume.
											if (downLength == fileSize) {
												downExtFile.renameTo(cacheDoneFile);
												MLog.i("下载完成！");
												status = 100;
											}
										} catch (IOException e) {
											message = "网络错误.506";
											status = -107;
										}
									} else {
										message = "网络错误.507";
										status = -108;
									}

								}
							} else {
								message = "网络错误.508";
								status = -109;
							}

						} catch (Exception e) {
							e.printStackTrace();
							message = "网络错误.509";
							status = -110;
						} finally {
							// Closes the stream and the file on every exit from the try, including
							// the early returns.
							if (is != null) {
								try {
									is.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (raf != null) {
								try {
									raf.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						MLog.i("下载配置信息失败！");
						status = -111;
					}
				}

				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				MLog.i("下载结束:" + mediaBean.getBookId() + mediaBean.getMediaNo());
				// Runs on every exit, including the early returns, so the next queued worker is
				// started.
				downDoneByMediaId(mediaBean.getMediaId());
			}
		}
	}

}

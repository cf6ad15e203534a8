/*
 * Translates text through an HTTP endpoint, taking the language pair either from the caller or by
 * counting script characters in the text. trans and the auto helpers only choose a from/to pair,
 * and each of them ends in getBribevexTranslate. That method builds the query, fetches and parses
 * the JSON reply, returns the translated string or null, and reports the outcome to the optional
 * OnDownListener. The getString helpers classify text by char code ranges and keep no state.
 */
package com.alrelor.android.app.dict.controller;

import android.content.Context;

import com.alrelor.android.tools.network.HttpDataBean;
import com.alrelor.android.tools.network.NetworkData;
import com.alrelor.android.tools.network.OnDownListener;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RunThread;
import com.alrelor.android.tools.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 翻译控制类
 */
public class DictTranslateController {
	/**
	 * Sent as the key query parameter and replaced by *** wherever the request URL is logged.
	 */
	public final static String OPPO_TRANS_KEY = "YOUR_TRANS_KEY";

	/**
	 * 翻译
	 * 
	 * @param context
	 * @param source
	 * @param from
	 * @param to
	 * @param callBack
	 * @return
	 */
	public static String trans(Context context, String source, String from, String to, final OnDownListener callBack) {
		String trans = null;
		MLog.i("from:" + from + " to:" + to);
		// "auto" is resolved as follows: both sides auto go to autoTrans. An auto source is
		// detected by getStringLan, where 0 gives en, 1 gives zh-CHS, and 2 keeps the zh-CHS
		// default. An auto target becomes zh-CHS. For example, from "auto" to "en" with two CJK
		// characters counts as 1, so the pair is zh-CHS to en.
		if ("auto".equals(from) && "auto".equals(to)) {
			// 自动判断语言进行翻译
			trans = autoTrans(context, source, callBack);
		} else if ("auto".equals(from)) {
			String fromLan = "zh-CHS";
			switch (getStringLan(source)) {
			case 0:
				fromLan = "en";
				break;
			case 1:
				fromLan = "zh-CHS";
				break;
			}
			trans = getBribevexTranslate(context, source, fromLan, to, callBack);
		} else if ("auto".equals(to)) {
			trans = getBribevexTranslate(context, source, from, "zh-CHS", callBack);
		} else {
			trans = getBribevexTranslate(context, source, from, to, callBack);
		}
		return trans;
	}

	/**
	 * 自动判断字符串显示语言(0:英，1：中，2：泰)，并返回结果
	 * 
	 * @param context
	 * @param source
	 * @param callBack
	 * @return
	 */
	public static String autoTrans(Context context, String source, final OnDownListener callBack) {
		int flag = getStringLan(source);
		MLog.i("自动识别源语言为(0:英，1：中，2：泰)：" + flag);
		String ret;
		// Any flag other than 1, Thai's 2 included, translates from en to zh-CHS.
		switch (flag) {
		case 0:
			ret = enToZhChs(context, source, callBack);
			break;
		case 1:
			ret = zhChsToEn(context, source, callBack);
			break;
		default:
			ret = enToZhChs(context, source, callBack);
			break;
		}
		return ret;
	}

	/**
	 * 自动判断字符串语言，如果是英文，则翻译出中文；其它情况，则翻译出中文(暂时不支持除中英语言外的语言)
	 * 
	 * @param context
	 * @param source
	 * @param callBack
	 * @return
	 */
	public static String autoToZhChs(Context context, String source, final OnDownListener callBack) {
		String ret;
		// Both branches call enToZhChs, so every input is sent as en to zh-CHS whatever
		// getStringLan returns.
		switch (getStringLan(source)) {
		case 0:
			ret = enToZhChs(context, source, callBack);
			break;
		default:
			ret = enToZhChs(context, source, callBack);
			break;
		}
		return ret;
	}

	/**
	 * 自动判断字符串语言，如果是中文，则翻译为英文；其它情况，则翻译为英文(暂时不支持除中英语言外的语言)
	 * 
	 * @param context
	 * @param source
	 * @param callBack
	 * @return
	 */
	public static String autoToEn(Context context, String source, final OnDownListener callBack) {
		String ret;
		// Both branches call zhChsToEn, so every input is sent as zh-CHS to en.
		switch (getStringLan(source)) {
		case 1:
			ret = zhChsToEn(context, source, callBack);
			break;
		default:
			ret = zhChsToEn(context, source, callBack);
			break;
		}
		return ret;
	}

	/**
	 * 中文转英文
	 * 
	 * @param context
	 * @param source
	 * @param callBack
	 * @return
	 */
	public static String zhChsToEn(Context context, String source, OnDownListener callBack) {
		return getBribevexTranslate(context, source, "zh-CHS", "en", callBack);
	}

	/**
	 * 英文转中文
	 * 
	 * @param context
	 * @param source
	 * @param callBack
	 * @return
	 */
	public static String enToZhChs(Context context, String source, OnDownListener callBack) {
		return getBribevexTranslate(context, source, "en", "zh-CHS", callBack);
	}

	/**
	 * 在线翻译
	 * 
	 * @param context
	 * @param text
	 * @param from
	 * @param to
	 * @param callBack
	 * @return
	 */
	private static String getBribevexTranslate(Context context, String text, String from, String to,
			final OnDownListener callBack) {
		// downErr codes used here are: -111 for a missing argument, -101 for an encoding failure,
		// -112 for status 1 with an empty translation, -113 for another status without msg, and
		// -200 for a server msg or any other exception.
		String ret = null;
		if (text != null && text.length() > 0 && from != null && from.length() > 0 && to != null && to.length() > 0) {
			try {
				// UTF-8 URL encoding lets spaces and CJK text sit in the query. For example, "a b"
				// becomes "a+b".
				text = URLEncoder.encode(text, "UTF-8"); // 编码
				StringBuilder url = new StringBuilder("http://www.translate.example/TransTools/apis/trans.jsp");
				url.append("?key=").append(OPPO_TRANS_KEY);
				url.append("&text=").append(text);
				url.append("&from=").append(from);
				url.append("&to=").append(to);
				MLog.i("url:" + url.toString().replace(OPPO_TRANS_KEY, "***"));
				// The inner listener forwards only start and error events. Success is reported
				// further down, once the body has been parsed, so the network-level downDone is
				// ignored.
				HttpDataBean httpDataBean = NetworkData.getUrlData(context, url.toString(), null, null, null, 0, new OnDownListener() {

					public void downStart(RunThread runThread, String url, String targetPath) {
						if (callBack != null) {
							callBack.downStart(runThread, url, targetPath);
						}
					}

					public void downIng(String url, long nowSize, long allSize) {
					}

					public void downErr(String url, String targetPath, Exception e, int errCode) {
						if (callBack != null) {
							callBack.downErr(url, targetPath, e, errCode);
						}
					}

					public void downDone(String url, Object object) {
					}

				});
				String body = null;
				if (httpDataBean != null) {
					body = httpDataBean.getBody("UTF-8");
				}

				// A null or blank body fires no callback at all, and the method returns null.
				if (body != null && body.trim().length() > 0) {
					int status = Util.getIntByJson(body, "status"); // 获取Json串中的status字段
					if (status == 1) {
						String translated = Util.getStringByJson(body, "translated");
						if (translated != null && translated.trim().length() > 0) {
							ret = translated;
							if (callBack != null) {
								// The callback receives a null url and the translated string as
								// its object.
								callBack.downDone(null, ret);
							}
						} else {
							if (callBack != null) {
								callBack.downErr(null, null, new Exception("服务器返回了内容，但内容不正确！或者翻译得到的结果为NULL！"), -112);
							}
						}
					} else {
						String msg = Util.getStringByJson(body, "msg");
						if (msg != null && msg.trim().length() > 0) {
							if (callBack != null) {
								callBack.downErr(null, null, new Exception(msg), -200);
							}
						} else {
							if (callBack != null) {
								callBack.downErr(null, null, new Exception("服务器返回了错误提示，但错误提示内容为NULL！"), -113);
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				if (callBack != null) {
					callBack.downErr(null, null, e, -101);
				}

				e.printStackTrace();
			} catch (Exception e) {
				if (callBack != null) {
					callBack.downErr(null, null, e, -200);
				}
				e.printStackTrace();
			}

		} else {
			if (callBack != null) {
				callBack.downErr(null, null, new Exception("参数不全！"), -111);
			}
		}
		return ret;
	}

	/**
	 * 得到字符串语言，包括英文、中文、泰语
	 * 
	 * @param str
	 * @return
	 */
	public static int getStringAllLan(String str) {
		// Builds a bitmask with bit 1 for ASCII letters, 2 for 0x4E00–0x9FBB, 4 for 0xA140–0xF9FE
		// and 8 for 0x0E00–0x0E7F. For example, "ab" plus one CJK character gives binary 11, which
		// is 3.
		int ret = 0;
		if (str != null && str.length() > 0) {
			for (char c : str.toCharArray()) {
				MLog.i("字符:" + (int) c);
				if ((c > 64 && c < 91) || (c > 96 && c < 123)) {
					ret |= 0x1;
				} else if (c >= 0x4e00 && c <= 0x9FBB) {
					ret |= 0x2;
				} else if (c >= 0xA140 && c <= 0xF9FE) {
					ret |= 0x4;
				} else if (c >= 0x0E00 && c <= 0x0E7F) {
					ret |= 0x8;
				}
			}
		} else {
			// A null or empty string gives -2, which keeps it distinct from 0, meaning no
			// recognised characters.
			ret = -2;
		}
		MLog.i("字符编码类型：" + Integer.toBinaryString(ret));
		return ret;
	}

	/**
	 * 得到字符串语言，包括中文、泰语
	 * 
	 * @param str
	 * @return
	 */
	public static int getStringLanByFirstChar(String str) {
		int ret = 0;
		// The first CJK or Thai character decides the result, and Latin letters are skipped. "ab"
		// followed by a CJK character gives 1, while "abc" and an empty string both give 0.
		if (str != null && str.length() > 0) {
			for (char c : str.toCharArray()) {
				if (c >= 0x4e00 && c <= 0x9FBB) {
					ret = 1;
					break;
				} else if (c >= 0x0E00 && c <= 0x0E7F) {
					ret = 2;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 得到字符串语言(0:英，1：中，2：泰)，根据数量最多的来判断
	 * 
	 * @param str
	 * @return
	 */
	public static int getStringLan(String str) {
		int cnt1 = 0, cnt2 = 0, cnt3 = 0;
		if (str != null && str.length() > 0) {
			for (char c : str.toCharArray()) {
				// 65..90 and 97..122 are ASCII A–Z and a–z. Digits, spaces and punctuation are not
				// counted.
				if ((c > 64 && c < 91) || (c > 96 && c < 123)) {
					cnt1++;
				} else if (c >= 0x4e00 && c <= 0x9FBB) {
					cnt2++;
				} else if (c >= 0x0E00 && c <= 0x0E7F) {
					cnt3++;
				}
			}
		}
		// Ties favour 0, then 1, so two letters plus two CJK characters give 0. A null or empty
		// string leaves every count at 0 and also yields 0.
		int max = Math.max(cnt1, Math.max(cnt2, cnt3));
		if (max == cnt1) {
			return 0;
		} else if (max == cnt2) {
			return 1;
		} else {
			return 2;
		}
	}
}

package com.alrelor.android.app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alrelor.android.app.dict.controller.DictTranslateController;
import com.alrelor.android.tools.network.OnDownListener;
import com.alrelor.android.tools.util.RunThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.AppServers;

/** online translation through the stand-in trans.jsp */
@RunWith(RobolectricTestRunner.class)
public class DictTranslateControllerTest {
	private String error;
	private final OnDownListener listener = new OnDownListener() {
		public void downStart(RunThread runThread, String url, String targetPath) {
		}

		public void downIng(String url, long nowSize, long allSize) {
		}

		public void downErr(String url, String targetPath, Exception e, int errCode) {
			error = errCode + " " + e.getMessage();
		}

		public void downDone(String url, Object object) {
		}
	};

	@Test
	public void translatesWordByWord() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppServers servers = new AppServers(new File("target"), 1).start();
		try {
			assertEquals("红色的 苹果, 我的 狗", DictTranslateController.trans(context, "Red apple, 我的 dog", "auto", "zh-CHS", listener));
			assertEquals("red apple", DictTranslateController.autoTrans(context, "红色的苹果", listener));
			assertNull(error);
			assertNull(DictTranslateController.enToZhChs(context, "xyzzy", listener));
			assertEquals("-200 词典里没有: xyzzy", error);
			assertNull(DictTranslateController.zhChsToEn(context, "", listener));
			assertEquals("-111 参数不全！", error);
		} finally {
			servers.stop();
		}
	}
}

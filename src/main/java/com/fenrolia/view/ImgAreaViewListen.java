/*
 * Runs a listening quiz on a picture: one region is picked at random, its names and audio path are
 * sent to the handler, and the user must tap that region. The constructor decodes the image from
 * the zip, scales the regions into mMapArea as ImgAreaView does, and asks the first question at
 * once. A press is stored by onTouchEvent and judged in the next onDraw against wordArea, the
 * current target. A dialog then shows the result for one second. After that, a hit moves to a
 * newly shuffled word, while a miss asks the same word again.
 */
package com.fenrolia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenrolia.bean.ImagesObj;
import com.fenrolia.comm.Random;
import com.fenrolia.comm.ReadZipUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * 听力单词的View
 */
@SuppressLint("ViewConstructor")
public class ImgAreaViewListen extends ImageView {
	private Context mContext;
	/**
	 * Scaled "x,y,w,h" of the region the user must find; null until a word is chosen.
	 */
	private String wordArea = null;
	/**
	 * Position of the last press, read by onDraw.
	 */
	private float x;
	private float y;

	private Map<String, String> mMapArea;

	private int mainWidth;

	private int mainHight;

	private Handler mHandler;

	private String resourcePath;

	private Map<String, String> hashMap;

	private int primaryWidth;

	private int primaryHeight;

	private ZipInputStream zipInputStream;

	/**
	 * -1 means pick a new index and reshuffle; any other value repeats the same word from the
	 * cached list.
	 */
	private int wordIndex = -1;
	/**
	 * One single-entry map per region, built once and kept until a correct answer clears it.
	 */
	private List<Map<String, String>> newMapAreaList = null;

	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Set by a press and cleared by onDraw, so each press is judged once, not on every redraw.
	 */
	private boolean isOnTouch;

	protected RectF mPathRectF = new RectF();

	public ImgAreaViewListen(Context context) {
		super(context);
		mContext = context;
	}

	public ImgAreaViewListen(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ImgAreaViewListen(Context context, ImagesObj image, Map<String, String> hashMap, String basepath, ZipFile zipFile,
			List<FileHeader> fileHeaderList, int mainWidth, int mainHight, Handler mHandler) {

		super(context);
		mContext = context;
		this.resourcePath = basepath;
		this.hashMap = hashMap;
		this.mainWidth = mainWidth;
		this.mainHight = mainHight;
		this.mHandler = mHandler;

		this.setScaleType(ScaleType.FIT_XY);

		Bitmap bm = null;
		// The last entry whose name equals the base path plus the image URL supplies the bitmap;
		// with no match bm stays null.
		for (FileHeader fileHeader : fileHeaderList) {
			if (fileHeader.getFileName().equals(basepath + image.getMain_img_url())) {
				zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);

				BitmapDrawable drawable = new BitmapDrawable(zipInputStream);
				bm = drawable.getBitmap();
			}
		}
		if (bm != null) {
			primaryWidth = bm.getWidth();
			primaryHeight = bm.getHeight();
		}
		setImageBitmap(bm);

		initDatas(image.getHashMap());
		getRandomWord();
	}

	/**
	 * 随机取一个区域的下标
	 * 
	 * @return
	 */
	public int getWordIndex() {
		// The result indexes newMapAreaList, so it has to lie below the region count passed in.
		return Random.getWordInext(mMapArea.size());
	}

	/**
	 * 为当前题目随机分配词
	 */
	public void getRandomWord() {
		if (mHandler != null) {
			if (!mMapArea.isEmpty()) {
				String[] message = new String[3];
				if (newMapAreaList == null) {
					newMapAreaList = new ArrayList<Map<String, String>>();
					for (String key : mMapArea.keySet()) {
						String value = mMapArea.get(key);
						Map<String, String> newMap = new HashMap<String, String>();
						newMap.put(key, value);
						newMapAreaList.add(newMap);
					}
				}
				if (wordIndex == -1) {
					wordIndex = getWordIndex();
					// Shuffling together with the new index means a retry after a miss keeps the
					// same word, while a reset gives a fresh order.
					Collections.shuffle(newMapAreaList);
				}
				Map<String, String> resultMap = newMapAreaList.get(wordIndex);
				for (String key : resultMap.keySet()) {
					wordArea = resultMap.get(key);
					// Same message form as ImgAreaView: {first "&" part, second part, audio path},
					// sent with what 0.
					String[] names = key.split("&");
					message[0] = names[0];
					message[1] = names[1];
					String audioPath = hashMap.get(message[1]);
					message[2] = audioPath;
					invalidate();
					mHandler.obtainMessage(0, message).sendToTarget();
				}
			}

		}
	}

	/**
	 * 初始化
	 */
	private void initDatas(Map<String, String> hashMap) {
		mMapArea = new HashMap<String, String>();
		paint.setStyle(Paint.Style.STROKE);// 去掉此项会有填充效果
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(2.0f);
		initMapArea(hashMap);
	}

	/**
	 * 处理屏幕适配
	 * 
	 * @param hashMap
	 */
	public void initMapArea(Map<String, String> hashMap) {
		mMapArea.clear();
		Set<String> key = hashMap.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String name = it.next();
			String value = hashMap.get(name);

			if (value.indexOf("-") > 0 || value.split(":").length == 5) {
				value = value.substring(0, value.lastIndexOf(":"));
			}

			String[] areas = value.split(":");
			int areasLength = areas.length;

			if (areasLength == 4) {
				// 转换：(a:b:c:d改成x:y:w:h)
				value = value.replace(":", ",");

				double fwidth = mainWidth / (double) primaryWidth;
				double fhight = (mainHight - 55) / (double) primaryHeight;

				String[] newValues = value.split(",");

				int x = Integer.parseInt(newValues[0].trim());
				int y = Integer.parseInt(newValues[1].trim());
				int xw = Integer.parseInt(newValues[2].trim());
				int yh = Integer.parseInt(newValues[3].trim());

				String newValue = ((int) (x * fwidth) + "," + (int) (y * fhight) + "," + (int) (xw * fwidth) + "," + (int) (yh * fhight));

				mMapArea.put(name, newValue);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press is used; returning true keeps the rest of the gesture coming to this
		// view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isOnTouch = true;
			x = event.getX();
			y = event.getY();
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isOnTouch) {
			isOnTouch = false;
			if (wordArea != null) {

				String[] singleArea = wordArea.split(",");
				int x = Integer.parseInt(singleArea[0].trim());
				int y = Integer.parseInt(singleArea[1].trim());
				int w = Integer.parseInt(singleArea[2].trim());
				int h = Integer.parseInt(singleArea[3].trim());

				// Same padding rule as ImgAreaView, so the box checked here matches what its
				// outline would show.
				if (w <= 20 || h <= 20) {
					w = w + 10;
					h = h + 10;
					if (x - 10 > 0) {
						x = x - 10;
					}
					if (y - 10 > 0) {
						y = y - 10;
					}
				}

				if ((20 < w && w < 35) || (20 < h && w < 35)) {
					w = w + 5;
					h = h + 5;
					if (x - 5 > 0) {
						x = x - 5;
					}
					if (y - 5 > 0) {
						y = y - 5;
					}
				}

				RectF outerRect = new RectF(x, y, x + w, y + h);
				
				final boolean flag;
				// The box is outlined only on a hit, so a miss does not reveal the target.
				if (outerRect.contains((int) this.x, (int) this.y)) {
					canvas.drawRoundRect(outerRect, 15, 15, paint);
					flag = true;
				} else {// 点到别处
					flag = false;
				}
				final JudgeDialog judgeDialog = new JudgeDialog(mContext, flag);
				judgeDialog.setCanceledOnTouchOutside(false);
				judgeDialog.show();
	
				final boolean resultFlag = flag;
				// 一秒钟后去掉遮罩层
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						judgeDialog.dismiss();

						// A hit resets the index and the list so getRandomWord picks and shuffles
						// anew; a miss keeps both and resends the same word.
						if (resultFlag) {
							wordIndex = -1;
							newMapAreaList = null;
							// 重绘
							getRandomWord();
						} else {
							getRandomWord();
						}

					}
				}, 1000);
			}
		}
	}
}

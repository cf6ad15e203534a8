/*
 * Shows a picture scaled to fill a given size and lets the user tap regions drawn on it. Each full
 * constructor decodes the main image, from a file path or from a matching zip entry, and records
 * its pixel size. It then builds mMapArea by scaling each region's coordinates to the view size. A
 * tap is matched against the regions by checkAreas, which writes the shared mFocus set that onDraw
 * outlines. A hit sends the region's names and audio path to the handler given to setHandler,
 * while a miss outlines every region for 800 ms.
 */
package com.fenrolia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenrolia.bean.ImagesObj;
import com.fenrolia.comm.ComPareArea;
import com.fenrolia.comm.ReadZipUtil;
import com.alrelor.android.tools.util.MLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * 单词游戏的View
 */
public class ImgAreaView<MapArea> extends ImageView {

	private Context mContext;

	/**
	 * Region key to scaled "x,y,w,h" in view pixels; only areas in the four-number form survive
	 * initMapArea.
	 */
	private Map<String, String> mMapArea;

	/**
	 * Keys of the regions to outline; onDraw draws whatever is here, so this set links touch
	 * handling to drawing.
	 */
	private Set<String> mFocus;

	private int mainWidth;

	private int mainHight;

	private Handler mHandler;

	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected RectF mPathRectF = new RectF();
	protected Paint outlinePaint = new Paint();

	private String resourcePath;

	private ZipInputStream zipInputStream;

	/**
	 * Looked up by the second "&"-separated part of a region key to get the audio path sent with a
	 * hit.
	 */
	private Map<String, String> hashMap;

	/**
	 * Pixel size of the decoded main image, used as divisors in initMapArea, so it has to be
	 * recorded before initDatas runs; it stays 0 when no bitmap was decoded.
	 */
	private int primaryWidth;
	private int primaryHeight;

	public ImgAreaView(Context context) {
		super(context);
		mContext = context;
	}

	public ImgAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ImgAreaView(Context context, ImagesObj image,
			Map<String, String> hashMap, String basepath, int mainWidth,
			int mainHight) {
		super(context);

		mContext = context;

		this.setResourcePath(basepath);
		this.hashMap = hashMap;
		this.mainWidth = mainWidth;
		this.mainHight = mainHight;
		this.setScaleType(ScaleType.FIT_XY);

		Bitmap bm = BitmapFactory.decodeFile(basepath + image.getMain_img_url());
		if (bm != null) {
			primaryWidth = bm.getWidth();
			primaryHeight = bm.getHeight();
		}
		setImageBitmap(bm);

		initDatas(image.getHashMap());
	}

	public ImgAreaView(Context context, ImagesObj image,
			Map<String, String> hashMap, String basepath, ZipFile zipFile,
			List<FileHeader> fileHeaderList, int mainWidth, int mainHight) {
		super(context);
		mContext = context;
		this.setResourcePath(basepath);
		this.hashMap = hashMap;
		this.mainWidth = mainWidth;
		this.mainHight = mainHight;
		this.setScaleType(ScaleType.FIT_XY);

		MLog.i("图片地址:" + (basepath + image.getMain_img_url()));

		Bitmap bm = null;
		// Every entry is checked, and the last one whose name equals the base path plus the image
		// URL supplies the bitmap; with no match bm stays null.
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
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public int getMainWidth() {
		return mainWidth;
	}

	public void setMainWidth(int mainWidth) {
		this.mainWidth = mainWidth;
	}

	public int getMainHight() {
		return mainHight;
	}

	public void setMainHight(int mainHight) {
		this.mainHight = mainHight;
	}

	/**
	 * 初始化
	 */
	private void initDatas(Map<String, String> hashMap) {

		mMapArea = new HashMap<String, String>();
		mFocus = new HashSet<String>();

		paint.setStyle(Paint.Style.STROKE);// 去掉此项会有填充效果
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(2.0f);

		initMapArea(hashMap);

		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.RED);

		// 虚线
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 3);
		// Dashes are 5 px on and 5 px off, starting 3 px into the pattern; onDraw uses this paint
		// whenever the focus set holds other than one key, as during the flash of all regions.
		outlinePaint.setPathEffect(effects);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// One focused key means a tap hit it and gets a blue rounded box; any other count gets red
		// dashed boxes; an empty set draws nothing over the image.
		int mFocusSize = mFocus.size();

		for (String key : mFocus) {
			String[] singleArea = mMapArea.get(key).split(",");
			int x = Integer.parseInt(singleArea[0].trim());
			int y = Integer.parseInt(singleArea[1].trim());
			int w = Integer.parseInt(singleArea[2].trim());
			int h = Integer.parseInt(singleArea[3].trim());

			// Small regions are padded, with the same rule as checkAreas so the outline matches
			// the hit box; x and y move only if they stay above 0. Example: 0,5,15,18 becomes
			// 0,5,25,28 here, then 0,5,30,33 in the next step.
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

			if (1 == mFocusSize) {
				RectF outerRect = new RectF(x, y, x + w, y + h);
				canvas.drawRoundRect(outerRect, 15, 15, paint);
			} else {

				canvas.drawRect(x, y, x + w, y + h, outlinePaint);

			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mHandler != null) {

			// 先判断用户点在哪个区域上
			checkAreas(event);
			// checkAreas stops at the first hit, so this set holds at most one key and one message
			// is sent.
			if (!mFocus.isEmpty()) {
				// 有触摸点落在范围内，执行操作
				// 把获取到的结果放入message，通过handler发送给调用方
				String[] message = new String[3];
				for (String s : mFocus) {
					// Keys are read as two parts joined by "&"; the message is {first part, second
					// part, audio path}, sent with what 0.
					String[] names = s.split("&");
					message[0] = names[0];
					message[1] = names[1];
					String audioPath = hashMap.get(message[1]);
					message[2] = audioPath;
					// 重绘
					invalidate();
					mHandler.obtainMessage(0, message).sendToTarget();
				}
			} else {
				// 没有点中任何区域，短暂显示所有区域
				for (String key : mMapArea.keySet()) {
					mFocus.add(key);
				}
				// 重绘
				invalidate();
				// The Handler is bound to the touching thread; after 800 ms the flash is cleared
				// and the view redrawn.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mFocus.clear();
						invalidate();
					}
				}, 800);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 遍历所有区域，判断用户的触摸点在哪个范围内，有则将其保存到mFocus中
	 * 
	 * @param event
	 */
	private void checkAreas(MotionEvent event) {
		// Clearing first means a touch outside every region leaves the set empty, which
		// onTouchEvent treats as a miss.
		mFocus.clear();
		// Entries come back as "key=x,y,w,h" strings; their order decides which of several
		// overlapping regions wins, since the loop stops at the first hit.
		List<String> list = ComPareArea.compare(mMapArea);

		for (String areas : list) {

			String key = areas.split("=")[0].toString();
			String coredinattes = areas.split("=")[1].toString();

			String[] singleArea = coredinattes.split(",");
			int x = Integer.parseInt(singleArea[0].trim());
			int y = Integer.parseInt(singleArea[1].trim());
			int w = Integer.parseInt(singleArea[2].trim());
			int h = Integer.parseInt(singleArea[3].trim());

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

			mPathRectF = new RectF(x, y, x + w, y + h);
			if (mPathRectF.contains(event.getX(), event.getY())) {
				// 找到需要聚焦的区域，保存到mFocus中
				mFocus.add(key);
				break;
			}
		}
	}

	/**
	 * 处理屏幕适配
	 * 
	 * @param hashMap
	 */
	public void initMapArea(Map<String, String> hashMap) {
		mMapArea.clear();
		mFocus.clear();
		Set<String> key = hashMap.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String name = it.next();
			String value = hashMap.get(name);

			// A value with "-" after its first character, or with five ":" parts, loses its last
			// ":" segment; after that only values with exactly four parts are kept, and the rest
			// are skipped.
			if (value.indexOf("-") > 0 || value.split(":").length == 5) {
				value = value.substring(0, value.lastIndexOf(":"));
			}

			String[] areas = value.split(":");
			int areasLength = areas.length;

			if (areasLength == 4) {
				// 转换：(a:b:c:d改成x:y:w:h)
				value = value.replace(":", ",");

				// Example: an 800x600 image with mainWidth 1600 and mainHight 1255 gives factors
				// 2.0 and (1255-55)/600 = 2.0, so "10:20:30:40" becomes "20,40,60,80"; the int
				// casts truncate.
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

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}

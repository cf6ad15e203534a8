/*
 * Shows a picture with tappable circular and rectangular regions and reports which region was
 * tapped. A constructor loads the bitmap from a file or a zip entry, derives x and y scale factors
 * from the target display size, and then converts every region string into display coordinates.
 * Touches are hit-tested against those scaled regions. A hit is highlighted and posted to the
 * handler. A miss briefly outlines all regions. Scale factors must be set before initDatas runs,
 * because the conversion reads them.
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

import com.fenrolia.bean.MainIndex;
import com.fenrolia.comm.ComPareArea;
import com.fenrolia.comm.ReadZipUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class IndexImgAreaView extends ImageView {

	/** 画笔 */
	protected Paint paint = new Paint();
	/**
	 * Red dashed stroke, used when more than one region is highlighted at once.
	 */
	protected Paint outlinePaint = new Paint();

	/** 保存矩形选区的范围 */
	protected RectF mPathRectF = new RectF();

	/** 保存选区map */
	private Map<String, String> mMapArea;
	/**
	 * Keys of the regions currently highlighted; onDraw paints exactly these.
	 */
	private Set<String> mFocus;

	/**
	 * Receives a message for each tapped region; without it, touches are not hit-tested.
	 */
	private Handler mHandler;

	/**
	 * Base directory for the image; it is also used as the prefix of the second string sent in
	 * each tap message.
	 */
	public String path;
	MainIndex mainIndex;
	// 根据屏幕窗口计算合适大小
	private int mainWidth;
	private int mainHight;
	// 代表的是图片原始大小
	private int primaryWidth;
	private int primaryHeight;
	// 放大缩小的倍数--用于处理点的坐标
	private double fwidth = 1;
	/**
	 * Display size divided by original bitmap size; both stay 1 when the zip constructor finds no
	 * image, so regions are used unscaled.
	 */
	private double fhight = 1;

	private ZipInputStream zipInputStream;

	public IndexImgAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexImgAreaView(Context context) {
		super(context);
	}

	public IndexImgAreaView(Context context, String path, MainIndex mainIndex,
			int mainWidth, int mainHight) {
		super(context);
		this.path = path;
		this.mainIndex = mainIndex;
		this.mainWidth = mainWidth;
		this.mainHight = mainHight;

		setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap bm = BitmapFactory.decodeFile(path + "images/"
				+ mainIndex.getImgName());
		primaryWidth = bm.getWidth();
		primaryHeight = bm.getHeight();
		// 放大缩小的倍数--用于处理点的坐标
		fwidth = ((double) this.mainWidth) / primaryWidth;
		fhight = ((double) this.mainHight) / primaryHeight;
		setImageBitmap(bm);
		initDatas(mainIndex.getHashMap());
	}
	
	public IndexImgAreaView(Context context, String path, MainIndex mainIndex,
			ZipFile zipFile,List<FileHeader> fileHeaderList, int mainWidth, int mainHight) {
		super(context);
		this.path = path;
		this.mainIndex = mainIndex;
		this.mainWidth = mainWidth;
		this.mainHight = mainHight;
		
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap bm = null;
		// Matches only on the text after the last slash of each entry name; if several entries
		// match, the last one decoded wins.
		for (FileHeader fileHeader:fileHeaderList) {
			String imgName = fileHeader.getFileName().substring(fileHeader.getFileName()
					.lastIndexOf("/") + 1, fileHeader.getFileName().length());
			if(imgName.equals(mainIndex.getImgName())) {
				zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);
				bm = new BitmapDrawable(zipInputStream).getBitmap();
			}
		}		
		if (bm != null) {
			primaryWidth = bm.getWidth();
			primaryHeight = bm.getHeight();
			// 放大缩小的倍数--用于处理点的坐标
			fwidth = ((double) this.mainWidth) / primaryWidth;
			fhight = ((double) this.mainHight) / primaryHeight;
		}
		setImageBitmap(bm);
		initDatas(mainIndex.getHashMap());
	}
 
	@SuppressWarnings("deprecation")
	private void initDatas(Map<String, String> areaMap) {
		// 初始化区域map
		mMapArea = new HashMap<String, String>();
		mFocus = new HashSet<String>();

		paint.setStyle(Paint.Style.STROKE);
		initMapArea(areaMap); // 将所有的区域放到mMapArea中，封装到初始化中

		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.RED);
		// Draws dashes 5 pixels long with 5-pixel gaps, shifted 3 pixels into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 3);
		outlinePaint.setPathEffect(effects);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int mFocusSize = mFocus.size();

		for (String key : mFocus) {
			String value = mMapArea.get(key);

			String[] areas = value.split(",");
			int x = Integer.parseInt(areas[0].trim());
			int y = Integer.parseInt(areas[1].trim());
			int r1 = Integer.parseInt(areas[2].trim());
			int r2 = 0;
			// Three values mean a circle (center x, center y, radius); four mean a rectangle given
			// as left, top, right, bottom.
			if (4 == areas.length) {
				r2 = Integer.parseInt(areas[3].trim());
			}
			// A single focus is a real hit and gets the plain stroke; several keys come from a
			// missed tap and get the dashed outline.
			if (1 == mFocusSize) {
				// A four-value entry whose fourth value scaled to 0 is drawn as a circle.
				if (r2 == 0) {
					canvas.drawCircle(x, y, r1, paint); // 画圆
				} else {
					canvas.drawRect(x, y, r1, r2, paint);// 画矩形
				}

			} else {
				if (r2 == 0) {
					canvas.drawCircle(x, y, r1, outlinePaint); // 画圆
				} else {
					canvas.drawRect(x, y, r1, r2, outlinePaint);
				}
			}

		}
	}

	/**
	 * Raw values are parsed without trimming, so spaces around numbers throw
	 * NumberFormatException; entries with neither 3 nor 4 parts are stored as null.
	 */
	private void initMapArea(Map<String, String> areaMap) {
		
		mMapArea.clear();
		mFocus.clear();
		
		Set<String> key = areaMap.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {
			String s = (String) it.next();
			String value = areaMap.get(s);
			String[] areas = value.split(",");
			int x = Integer.parseInt(areas[0].toString());
			int y = Integer.parseInt(areas[1].toString());
			int r1 = Integer.parseInt(areas[2].toString());
			int r2;
			String v = null;
			if (4 == areas.length) {
				// Example with fwidth 2 and fhight 1.5: "10,20,110,80" becomes "20,30,220,120",
				// with right scaled by width and bottom by height.
				x = (int) (x * fwidth);
				y = (int) (y * fhight);
				r1 = (int) (r1 * fwidth);
				r2 = (int) ((Integer.parseInt(areas[3].toString())) * fhight);
				v = x + "," + y + "," + r1 + "," + r2;
			} else if (3 == areas.length) {
				x = (int) (x * fwidth);
				y = (int) (y * fhight);
				// A radius is scaled by the larger factor so the circle stays round. Example:
				// "100,50,30" becomes "200,75,60", since 30*2=60 beats 30*1.5=45.
				double mayR1 = r1 * fwidth;
				double mayR2 = r1 * fhight;
				if (mayR1 > mayR2) {
					r1 = (int) mayR1;
				} else {
					r1 = (int) mayR2;
				}
				v = x + "," + y + "," + r1;
			}
			mMapArea.put(s, v);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for every motion event delivered, not only the first press.
		if (null != mHandler) {
			// 判断当前的坐标点击的是哪个区域
			this.checkAreas(event);

			// checkAreas stops at the first hit, so this loop sends at most one message: what 0,
			// with the key, path plus key, and path.
			if (!mFocus.isEmpty()) {
				String[] messages = new String[3];
				Iterator<String> iterator = mFocus.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					messages[0] = key;
					messages[1] = path + key;
					messages[2] = path;
					invalidate();
					mHandler.obtainMessage(0, messages).sendToTarget();
					
				}
			} else {
				for (String key : mMapArea.keySet()) {
					mFocus.add(key);
				}
				invalidate();
				// On a miss, all regions are outlined, then cleared after 400 ms on the looper of
				// the thread handling the touch.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mFocus.clear();
						invalidate(); // 取消绘制全部选区
					}
				}, 400);
			}

		}

		return super.onTouchEvent(event);
	}

	/**
	 * 每次都遍历所有的区域，一旦按下的点在区域内，则记录对应的区域
	 * */

	private void checkAreas(MotionEvent event) {
		mFocus.clear();
		// Each returned entry is read as "key=value"; the first region in that list containing the
		// point wins.
		List<String> list = ComPareArea.compare(mMapArea);
		float mousex = event.getX();
		float mousey = event.getY();
		for (String areas : list) {
			String key = areas.split("=")[0].toString();
			String value = areas.split("=")[1].toString();
			String[] integers = value.split(",");
			int x = Integer.parseInt(integers[0].trim());
			int y = Integer.parseInt(integers[1].trim());
			int r1 = Integer.parseInt(integers[2].trim());
			if (4 == integers.length) {
				int r2 = Integer.parseInt(integers[3].trim());
				mPathRectF = new RectF(x, y, r1, r2);
				// RectF.contains treats left and top as inside and right and bottom as outside.
				if (mPathRectF.contains(event.getX(), event.getY())) {
					mFocus.add(key);
					break;
				}
			} else {
				float deltax = x - mousex;
				float deltay = y - mousey;
				// Squared distance avoids a square root. Example: center (200,75), radius 60,
				// touch (236,123) gives 36²+48²=3600 ≤ 3600, a hit.
				float length = deltax * deltax + deltay * deltay;

				if (length <= r1 * r1) {
					mFocus.add(key);
					break;
				}
			}

		}

	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
}

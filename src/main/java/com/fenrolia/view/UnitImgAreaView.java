/*
 * Shows a unit picture scaled to a target size and draws outlined hot areas over it that are
 * hit-tested on touch. A constructor loads the bitmap from a folder or a zip entry. It derives
 * scale factors from the bitmap's original size and rescales every area from the unit's map into
 * view coordinates. Touches pick at most one area and send its key to the handler set through
 * setHandler. Touches that hit no area briefly flash all areas. onDraw renders whatever keys are
 * currently in mFocus, so touch handling and drawing share that set.
 */
package com.fenrolia.view;

import android.annotation.SuppressLint;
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

import com.fenrolia.bean.MainUnits;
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

/**
 * Nothing happens on touch until setHandler has been called, because onTouchEvent checks for a
 * handler first.
 */
public class UnitImgAreaView<Topics> extends ImageView{
	
	protected Paint paint = new Paint(); 
    protected Paint outlinePaint = new Paint(); 
    
	protected RectF mPathRectF= new RectF(); 
	private Handler mHandler; 
	
	/**
	 * Maps each area key to scaled coordinates: "left,top,right,bottom" for a rectangle, or
	 * "centerX,centerY,radius" for a circle.
	 */
	private Map<String, String> mMapArea; 
	/**
	 * Keys drawn by onDraw: the one touched area, or every area during the 400 ms flash.
	 */
	private Set<String> mFocus; 
	
	MainUnits mainUnits;// 主单元

	/**
	 * 从根目录zip中进来
	 */
	private ZipInputStream zipInputStream;
	
	public String path;
    /**
     * Scale factors stay at 1 when no bitmap is found in the zip, so area coordinates are then
     * used unscaled.
     */
    private double fwidth=1,fhight=1;
    private String unitId="";
    private int mainWidth,mainHight;
    private int primaryWidth;
    private int primaryHeight;
	
	public UnitImgAreaView(Context context) {
		super(context);
	}
	public UnitImgAreaView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	
	@SuppressLint("ResourceAsColor") 
	public UnitImgAreaView(Context context, String path,MainUnits mainUnits,
			int mainWidth,int mainHight) {
		super(context);
		this.path=path;
		this.mainUnits=mainUnits;
		this.mainWidth=mainWidth;
		this.mainHight=mainHight;
		unitId=mainUnits.getUcount();
		setBackgroundColor(Color.parseColor(mainUnits.getBackgroundColor()));
		setScaleType(ScaleType.FIT_CENTER);
		//设置图片原始宽高
		Bitmap bm = BitmapFactory.decodeFile(path+"/images/"+mainUnits.getUpicture());
		primaryWidth=bm.getWidth();
		primaryHeight=bm.getHeight();
		// For example, a 1000-pixel-wide picture shown 500 wide gives fwidth 0.5; the cast to
		// double avoids integer division.
		fwidth=mainWidth/(double)primaryWidth;
		fhight=mainHight/(double)primaryHeight;
		
		setImageBitmap(bm);
		initDatas(mainUnits.getHashMap());
	}
	
	/**
	 * 从ZIP包中进来
	 * @param context
	 * @param path
	 * @param mainUnits
	 * @param file
	 * @param list
	 * @param mainWidth
	 * @param mainHight
	 */
	public UnitImgAreaView(Context context, String path, MainUnits mainUnits,
			ZipFile file, List<FileHeader> list, int mainWidth, int mainHight) {
		super(context);
		this.path=path;
		this.mainUnits=mainUnits;
		this.mainWidth=mainWidth;
		this.mainHight=mainHight;
		unitId=mainUnits.getUcount();
		setBackgroundColor(Color.parseColor(mainUnits.getBackgroundColor()));
		setScaleType(ScaleType.FIT_CENTER);
		Bitmap bm=null;
		Iterator iterator=list.iterator();
		while(iterator.hasNext()){
			FileHeader fileHeader=(FileHeader) iterator.next();
			// Matches on the file name after the last slash, so the folder inside the zip is
			// ignored; if several entries match, the last one loaded wins.
			String imgName=fileHeader.getFileName().substring(
					fileHeader.getFileName().lastIndexOf("/")+1, fileHeader.getFileName().length());
			if(imgName.equals(mainUnits.getUpicture())){
				zipInputStream = ReadZipUtil.getInputStream(file, fileHeader);
				bm = new BitmapDrawable(zipInputStream).getBitmap();
			}
		}
		if(bm!=null){
			primaryWidth=bm.getWidth();
			primaryHeight=bm.getHeight();
			fwidth=mainWidth/(double)primaryWidth;
			fhight=mainHight/(double)primaryHeight;
		}
		setImageBitmap(bm);
		initDatas(mainUnits.getHashMap());
	}

	/**
	 * Must run after fwidth and fhight are set, because initMapArea scales with them.
	 */
	private void initDatas(Map<String, String> hashMap){
		mMapArea= new HashMap<String, String>();
		mFocus= new HashSet<String>(); 
		
        paint.setStyle(Paint.Style.STROKE); 
        
		initMapArea(hashMap);
		
		outlinePaint.setAntiAlias(true); 
        
        outlinePaint.setStyle(Paint.Style.STROKE); 
        outlinePaint.setColor(Color.RED); 
       
        // Dashes are 5 pixels on and 5 off, starting 3 pixels into the pattern.
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},3); 
        outlinePaint.setPathEffect(effects); 
	}
	
	private void initMapArea(Map<String, String> hashMap){
		//过滤出Area
		mMapArea.clear(); 
		mFocus.clear(); 
		Set<String> key= hashMap.keySet();
		Iterator<String> it=key.iterator();
		while(it.hasNext()){
			String name=it.next();
			// Keys are made unique per unit as "U" + unit count + "T" + name; for unit "3" and
			// area "a1" this gives "U3Ta1".
			String newName="U"+unitId+"T"+name;
			if("choose-unit".equals(name)||"exit".equals(name)){
				newName=name;//单元选择和退出命令map不用修改和加单元
			}
			String value=hashMap.get(name);
			String[] values=value.split(",");
			int a=Integer.parseInt(values[0].toString()),b=Integer.parseInt(values[1].toString()),
					c=Integer.parseInt(values[2].toString());
			String newValue=null;
			
			// X values scale by fwidth and y values by fhight; with both at 0.5, "100,200,300,400"
			// becomes "50,100,150,200".
			if(4==values.length){//矩形 
				a=(int) (a*fwidth);
				b=(int) (b*fhight);
				c=(int) (c*fwidth);
				int d=(int) (Integer.parseInt(values[3].toString())*fhight);
				newValue=a+","+b+","+c+","+d;
			}else if(3==values.length){//圆形
				a=(int) (a*fwidth);
				b=(int) (b*fhight);
				double c1=c*fwidth;
				double c2=c*fhight;
				// The radius uses the larger factor, so with c=40, fwidth 0.5 and fhight 0.6 it
				// becomes 24.
				if(c1>c2){
					c=(int) c1;
				}else{
					c=(int)c2;
				}
				newValue=a+","+b+","+c;
			}
			mMapArea.put(newName,newValue);
		}
	}
	
	@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas); 
		
		// A single focused area is drawn with the plain stroke paint, while several areas (the
		// flash) use the dashed red outline.
		int mFocusSize=mFocus.size();
		for(String key : mFocus) {  
			String [] singleArea = mMapArea.get(key).split(","); 
			int a=Integer.parseInt(singleArea[0].trim()),
					b=Integer.parseInt(singleArea[1].trim()),
					c=Integer.parseInt(singleArea[2].trim()),d=0; 
			// A value with only three parts leaves d at 0, and d of 0 selects the circle branch.
			if(4==singleArea.length){
			   d=Integer.parseInt(singleArea[3].trim());
			}
			if(1==mFocusSize){//这里可以理解当选择的对象只有一个时，直接画一条线
				if(d==0){//画圆
					canvas.drawCircle(a, b, c, paint); 
				}else{//画矩形
					canvas.drawRect(a,b,c,d, paint); 
				}
			}else{
				if(d==0){//画圆
					canvas.drawCircle(a, b, c, outlinePaint); 
				}else{//画矩形
					canvas.drawRect(a,b,c,d, outlinePaint); 
				}
			}
		} 
	} 

	@Override
	public boolean onTouchEvent(MotionEvent event){ 
		if (mHandler!=null) { 
			checkAreas(event); 
			
			if (!mFocus.isEmpty()){ 
				String[] message=new String[2];
				// checkAreas stops at the first hit, so the set holds one key and one message is
				// sent: what 0, with the key and path + "/".
				for (String key: mFocus){
					message[0]=key;
					message[1]=path+"/";
					this.invalidate();
					mHandler.obtainMessage(0, message).sendToTarget(); 
				}					 
			}else{
				//点击空白区域闪一下
				for(String key : mMapArea.keySet()){
					mFocus.add(key);
				}
				this.invalidate();
				//延迟线程，
				Handler mHandler=new Handler();
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						mFocus.clear();
						UnitImgAreaView.this.invalidate();
					}
				}, 400);
			} 
		} 
		
		return super.onTouchEvent(event); 
	} 
	
	

	private void checkAreas(MotionEvent event) { 
		mFocus.clear(); 
		
		// Entries come back as "key=value" strings, and the first one in the returned order that
		// contains the touch wins.
		List<String> list=ComPareArea.compare(mMapArea);//调用根据面积大小排序，获得排序后的id集合
		
		float x=event.getX(),y=event.getY();
		
		for(String areas : list){ 
			String key=areas.split("=")[0].toString();
			String values=areas.split("=")[1].toString();
			String [] singleArea = values.split(","); 
			
			int a=Integer.parseInt(singleArea[0].trim()),
					b=Integer.parseInt(singleArea[1].trim()),
					c=Integer.parseInt(singleArea[2].trim());
			
			if(4==singleArea.length){
				int d=Integer.parseInt(singleArea[3].trim());
				mPathRectF = new RectF(a,b,c,d); 
				if (mPathRectF.contains(event.getX(), event.getY())) { 
					 mFocus.add(key); 
				} else continue; 
			}else{
				// Point-in-circle test on squared distance: center (50,60) radius 10 and touch
				// (56,68) give 36+64=100 ≤ 100, a hit.
				float mx = a - x;
				float my = b - y;
				float result=mx * mx + my * my;
				if(result <= c * c){
					mFocus.add(key);
				}else continue;
			}
			
			// Reached only after a hit, because misses continue the loop, so at most one key
			// enters mFocus.
			break; 
		} 
	} 

	/**
	 * Enables touch handling and receives one message per hit area.
	 */
	public void setHandler(Handler handler){ 
		mHandler= handler; 
	}

}

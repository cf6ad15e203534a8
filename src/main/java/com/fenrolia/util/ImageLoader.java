package com.fenrolia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Keeps decoded bitmaps in memory keyed by url. Entries leave the cache only through clear().
 */
public class ImageLoader {
	/** 
	* @Description:存储图片的缓存集合
	*/
	private HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>();
	
	/*
	 * 加载图片资源
	 * @param url 图片的URL地址
	 * @param baseAdapter  调用图片的BaseAdapter
	 * @param holder 调用图片的View的ViewHolder
	 */
	public void loadImage(String url, BaseAdapter baseAdapter,ViewHolder holder){
		//从缓存中取出该图片
		Bitmap mBitmap = getBitmapFromCache(url);
		//缓存中没有该图片
		if (mBitmap == null) {
		//开启ImageLoadTask线程
			ImageLoadTask mImageLoadTask = new ImageLoadTask();
			// doInBackground reads these back by position, url first and adapter second.
			mImageLoadTask.execute(url, baseAdapter,holder);
		} else {
		//如果缓存中有该图片，则直接利用这个图片
			holder.mImageView.setImageBitmap(mBitmap);
		}

	}
	/** 
	* @Description:从一级缓存中读取数据
	* @param url 要读取的图片地址或ID
	* @return  key为对应的Value数据
	*/
	public Bitmap getFromFirstLevelCache(String url){
		Bitmap bitmap= null;
		// The LinkedHashMap keeps insertion order, so removing and re-putting a hit moves it to
		// the end, leaving the most recently read bitmaps last.
		synchronized (mFirstLevelCache) {
			//get(url)返回与此映射中指定键关联的值
			bitmap= mFirstLevelCache.get(url);
			if(bitmap!=null){//如果缓存中有该图片
				//Removes the mapping with the specified key from this map
				mFirstLevelCache.remove(url);//如果缓存存在，那么从缓存中移除数据
				mFirstLevelCache.put(url, bitmap);//再将数据加入到缓存末尾
			} 
		} 
		return bitmap;
	}
	/** 
	* @Description:在缓存中找这个bitmap
	* @param url 要读取的图片地址或ID
	* @return  key为对应的Value数据
	*/
	public Bitmap getBitmapFromCache(String url){
		Bitmap bitmap = getFromFirstLevelCache(url);
		if(bitmap!=null){
			 return bitmap;
		} else {
			return null;
		}

	}
	
	public void clear() {
		mFirstLevelCache.clear();
	}
	//输入：url
	//返回：bitmap
	public Bitmap loadImageFromInternet(String url){
		return BitmapFactory.decodeStream(null);
	}
	
	//向Cache中添加图片
	public void addImage2Cache(String url,Bitmap bm){
		// Null urls or bitmaps are never stored, so a null from the cache always means a miss.
		if(bm!=null&&url!=null){
			synchronized (mFirstLevelCache) {
				mFirstLevelCache.put(url, bm);
			}
	}
	}
	
	//继承自AsyncTask的图片加载线程
	  class ImageLoadTask extends AsyncTask <Object,Void,Bitmap>{
		String url;
		BaseAdapter adapter;
		//线程后台处理
		@Override
		protected Bitmap doInBackground(Object ...params) {
			url = (String)params[0];
			adapter = (BaseAdapter)params[1];
			return loadImageFromInternet(url);
		}
		//线程完成处理
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread. A null bitmap is neither cached nor redrawn. After caching,
			// the adapter refresh lets a later loadImage call take the bitmap from the cache.
			if(result!=null){
				//把图片写入Cache
				addImage2Cache(url,result);
				adapter.notifyDataSetChanged();
			}
	}
		
}
	
	//集合类
	static class ViewHolder{
		ImageView mImageView;
		TextView mTextView;
	}
	
}

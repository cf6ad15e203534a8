package com.fenrolia.util;

import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Static caches shared by the whole process, holding zip entry lists and opened ZipFile objects,
 * both keyed by a url string.
 */
public class zipLoader {
	private static HashMap<String,List<FileHeader>> mLevelCache = new HashMap<String,List<FileHeader>>();
	private static HashMap<String,ZipFile> mZipFileLevelCache = new HashMap<String,ZipFile>();

	 /** 
	   * @Description:从缓存中读取FileHeader列表
	   * @param url 缓存的key
	   * @return  key为对应的Value数据
	   */
	  public static List<FileHeader> getFromFirstLevelCache(String url){
	    
	    synchronized (mLevelCache) {
	      //get(url)返回与此映射中指定键关联的值
		  List<FileHeader> fileHeaderList = mLevelCache.get(url);
	    
	     // A miss returns null. A hit is removed and put back under the same key, so the cached
	     // value does not change.
	     if(fileHeaderList != null){//如果缓存中有该数据
	         //Removes the mapping with the specified key from this map
	       mLevelCache.remove(url);//如果缓存存在，那么从缓存中移除数据
	         mLevelCache.put(url, fileHeaderList);//再将数据加入到缓存中
	      } 
	
	      return fileHeaderList;
	    } 
	  }
	
		 /** 
		   * @Description:从缓存中读取ZipFile
		   * @param url 缓存的key
		   * @return  key为对应的Value数据
		   */
		  public static ZipFile getZipFileFromFirstLevelCache(String url){
		    
		    synchronized (mZipFileLevelCache) {
		      //get(url)返回与此映射中指定键关联的值
		    	ZipFile zipFile = mZipFileLevelCache.get(url);
		    
		     if(zipFile != null){//如果缓存中有该数据
		         //Removes the mapping with the specified key from this map
		       mZipFileLevelCache.remove(url);//如果缓存存在，那么从缓存中移除数据
		         mZipFileLevelCache.put(url, zipFile);//再将数据加入到缓存中
		      } 
		
		      return zipFile;
		    } 
		    
		  }
	
		  /**
		   * @Title: addCache
		   * @Description: 向缓存加入数据
		   * @return void 返回类型
		   */
		  public static void addCache(String url,List<FileHeader> fileHeaderList){
		  // Null keys or values are never stored, so null from the getters always means a miss. An
		  // existing entry for the url is replaced.
		  if(url != null && fileHeaderList != null) {
		     synchronized (mLevelCache) {
		       mLevelCache.put(url, fileHeaderList);
		     }
		  }
		}
	
		  /**
		   * @Title: addZipFileCache
		   * @Description: 向缓存加入数据
		   * @return void 返回类型
		   */
		  public static void addZipFileCache(String url,ZipFile zipFile){
			  if(url != null && zipFile != null) {
			     synchronized (mZipFileLevelCache) {
			       mZipFileLevelCache.put(url, zipFile);
			     }
			  }
			}
		  
		  /**
		   * Empties both caches together.
		   */
		  public static void clear(){
			  mLevelCache.clear();
			  mZipFileLevelCache.clear();
			}
	
}

/*
 * Base class for controllers that each own one View, a Handler and the DictJni and ReciteJni
 * singletons. The view starts hidden and is switched only between GONE and VISIBLE, and
 * addReciteNote hands a word and its details to another activity through an Intent.
 */
package com.alrelor.android.app.dict.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.recite.jni.ReciteJni;

public abstract class ViewController {
	public Context context = null;
	public View view = null;
	public Handler handler = null;
	public DictJni dictJni = DictJni.getInstance();
	public ReciteJni reciteJni = ReciteJni.getInstance();

	public ViewController(Context context, View view, Handler handler) {
		super();
		this.context= context;
		this.view = view;
		this.handler = handler;
		// Every controller starts hidden until show() is called, and view must not be null here.
		view.setVisibility(View.GONE);
	}
	
	public void hide(){
		if(view.getVisibility() == View.VISIBLE){
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Acts only on GONE, so a view set to INVISIBLE elsewhere stays invisible and isShow() keeps
	 * returning false.
	 */
	public void show(){
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
		}
	}

	public boolean isShow(){
		return view.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 添加到默写本
	 */
	protected void addReciteNote(String word, String pho, String des,boolean isDictSound){
		// A null or empty word starts nothing.
		if(word != null && word.length() > 0){
			Intent aIntent = new Intent(android.content.Intent.ACTION_PICK, Uri.parse("com.alrelor.android.app.recitenote.activity.InsertActivity.scheme" + "://" + "com.alrelor.android.app.recitenote.activity.InsertActivity.path" + "/"));
			aIntent.putExtra("word", word);
			aIntent.putExtra("pho", pho);
			aIntent.putExtra("des", des);
			aIntent.putExtra("isDictSound", isDictSound);
			aIntent.putExtra("isForDict", true);
			context.startActivity(aIntent);
		}
	}

}

/*
 * Builds a settings screen for the playback lock, time limits, new-video options and cache
 * location. Each option is held twice: once as the stored value and once as the edited value.
 * readSettingsValues loads both copies from the player and system settings controllers. The click
 * handlers change only the edited copies and call refreshTextValues to redraw, and isChange
 * compares the two copies. saveSettingsValues asks for the stored lock pattern, if any, before
 * writeSettingsValues persists and reloads. Becoming visible reloads the values and, a second
 * later, offers to set a pattern if none exists.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.HelpActivity;
import com.bribevex.app.nwyy.activity.IndexActivity;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;
import com.bribevex.app.nwyy.controller.SharedSettingsController;
import com.bribevex.app.nwyy.controller.SystemSettingsController;
import com.alrelor.android.tools.lock.LockPatternUtils;
import com.alrelor.android.tools.lock.LockPatternView;
import com.alrelor.android.tools.network.HttpDataBean;
import com.alrelor.android.tools.network.NetworkThread;
import com.alrelor.android.tools.network.OnDownListener;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RunThread;
import com.alrelor.android.tools.util.UiUtil;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.video.PlayerLockView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A settings page hosted by an activity through FrameView. The back key and the Save button both
 * route unsaved edits through the same pattern-checked save path.
 */
public class ModuleSettingsView extends FrameView {

	private Button buttonSave = null;
	private RelativeLayout relativeLayoutPwd , relativeLayoutAddNumber , relativeLayoutHelp , relativeLayoutContinuedPlay , relativeLayoutEnforcePause , relativeLayoutDayPlay;
	private ImageButton imageButtonLock , imageButtonTest;
	private TextView textViewAddNumber , textViewContinuedPlay , textViewEnforcePause , textViewEnforcePauseLable , textViewDayPlay;
	private TextView textViewAboutAppName = null;
	private RelativeLayout relativeLayoutCache = null ;
	private RelativeLayout relativeLayoutPostErr = null ;
	private TextView textViewCache2 = null;
	/**
	 * Stage of the change-pattern flow in showPasswordView. 0 means verify the old pattern, 1
	 * means draw the new one, 2 means repeat it, and 3 means done.
	 */
	private int setPasswordStep=0;
	/**
	 * First drawing of the new pattern, kept so that step 2 can check the repeat against it.
	 */
	private String newPasswordStr="";
	/**
	 * The new* fields are the edits shown on screen. They are written to storage only by
	 * writeSettingsValues.
	 */
	private boolean newVideoLock=true;
	private boolean newVideoTest=true;
	private int newAddNumber=0;
	/**
	 * Durations are in milliseconds, and -1 means no limit. For example, the "10 minutes" choice
	 * stores 1000*60*10 = 600,000.
	 */
	private long newContinuedPlay=0;
	private long newDayPlay=0;
	private long newEnforcePause=0;
	private String newVideoCacheDir="";
	
	/**
	 * The old* fields mirror what is stored. They are reset together with the new* fields by
	 * readSettingsValues, so isChange reports false right after a load or save.
	 */
	private boolean oldVideoLock = true;
	private boolean oldVideoTest = true;
	private int oldAddNumber=0;
	private long oldContinuedPlay=0;
	private long oldDayPlay=0;
	private long oldEnforcePause=0;
	private String olsVideoCacheDir="" ;
	
	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it is bound
	 * to the looper of the thread building the view. Toasts requested from upload callbacks are
	 * shown on that thread.
	 */
	private MyHandler myHandler = new MyHandler();
	/**
	 * Message codes. The delayed password check uses the handler itself as its token instead of a
	 * code, so it can be cancelled by token.
	 */
	private static final int HANDLER_SHOW_SETPASSWORD_DIALOG = 4096 + 2;
	private static final int HANDLER_SHOW_TOAST = 4096 + 3 ;
	
	/**
	 * Field initialisers run after the super constructor, so getContext() already returns the
	 * activity here.
	 */
	private AndroidUtil androidUtil = new AndroidUtil(getContext());

	public ModuleSettingsView(Activity activity) {
		super(activity);
		init();
	}

	/**
	 * Finds every widget and attaches listeners. It does not load values; that happens when the
	 * window becomes visible.
	 */
	private void init() {
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.module_settings, this);
		
		buttonSave = (Button)findViewById(R.id.buttonSave);
		relativeLayoutPwd = ( RelativeLayout )findViewById(R.id.relativeLayoutPwd);
		relativeLayoutAddNumber = ( RelativeLayout )findViewById(R.id.relativeLayoutAddNumber);
		relativeLayoutHelp = ( RelativeLayout )findViewById(R.id.relativeLayoutHelp);
		relativeLayoutContinuedPlay = ( RelativeLayout )findViewById(R.id.relativeLayoutContinuedPlay);
		relativeLayoutEnforcePause = ( RelativeLayout )findViewById(R.id.relativeLayoutEnforcePause);
		relativeLayoutDayPlay = ( RelativeLayout )findViewById(R.id.relativeLayoutDayPlay);
		imageButtonLock = (ImageButton)findViewById(R.id.imageButtonLock);
		imageButtonTest = (ImageButton)findViewById(R.id.imageButtonTest);
		textViewAddNumber=(TextView)findViewById(R.id.textViewAddNumber);
		textViewContinuedPlay = (TextView)findViewById(R.id.textViewContinuedPlay);
		textViewEnforcePause = (TextView)findViewById(R.id.textViewEnforcePause);
		textViewDayPlay = (TextView)findViewById(R.id.textViewDayPlay);
		textViewEnforcePauseLable=(TextView)findViewById(R.id.textViewEnforcePauseLable);
		textViewAboutAppName = (TextView)findViewById(R.id.textViewAboutAppName);
		relativeLayoutCache = ( RelativeLayout )findViewById(R.id.relativeLayoutCache);
		relativeLayoutPostErr = (RelativeLayout)findViewById(R.id.relativeLayoutPostErr) ;
		textViewCache2 = (TextView)findViewById(R.id.textViewCache2);
		
		textViewAboutAppName.setText(getResources().getString(R.string.app_name));
		
		// Saves without closing. The close flag only matters for the pattern-confirmed or direct
		// save branches in saveSettingsValues.
		buttonSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettingsValues(false);
			}
		});
		
		relativeLayoutPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordView();
			}
		});
		
		// Flips the edited lock flag and swaps the switch image. refreshTextValues then sets the
		// same image again from the new flag, so the button and the flag stay in step.
		imageButtonLock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!newVideoLock){
					imageButtonLock
							.setImageResource(R.drawable.selector_btn_setting_switcher_on);
				} else {
					imageButtonLock
							.setImageResource(R.drawable.selector_btn_setting_switcher_off);					
				}
				newVideoLock=!newVideoLock;
				refreshTextValues();
			}
		});
		imageButtonTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!newVideoTest){
					imageButtonTest
							.setImageResource(R.drawable.selector_btn_setting_switcher_on);
				} else {
					imageButtonTest
							.setImageResource(R.drawable.selector_btn_setting_switcher_off);					
				}
				newVideoTest=!newVideoTest;
				refreshTextValues();
			}
		});
		
		relativeLayoutAddNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen row index is stored directly, so newAddNumber is always a valid index
				// into VIDEO_OPEN_VALUE, which refreshTextValues relies on.
				new AlertDialog.Builder(getContext()).setTitle("新动画开放")
					.setItems(PlayerSettingsController.VIDEO_OPEN_VALUE,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									newAddNumber=whichButton;
									refreshTextValues();
								}
							}).show();
			}
		});
		
		//帮助菜单被点击，帮助界面
		relativeLayoutHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent helpIntent = new Intent(getContext(), HelpActivity.class);
				getContext().startActivity(helpIntent);  
			}
		});
		
		//播放时长限制设置
		relativeLayoutContinuedPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(getContext())
				.setTitle("每次动画时限")
				.setItems(new String[]{"10分钟" , "20分钟" , "30分钟" , "1小时" , "无限制"},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Maps list positions to milliseconds. Position 4 stores -1, which
								// refreshTextValues treats as no limit and uses to disable the
								// forced-pause row.
								switch(whichButton){
								case 0:
									newContinuedPlay=1000*60*10;//10分钟
									break;
								case 1:
									newContinuedPlay=1000*60*20;//20分钟
									break;
								case 2:
									newContinuedPlay=1000*60*30;//30分钟
									break;
								case 3:
									newContinuedPlay=1000*60*60;//一小时
									break;
								case 4:
									newContinuedPlay=-1;//无限制
									break;
								default :
									break;
								}
									
								refreshTextValues();
							}
						})
				.show();
			}
		});
		//强制休息时限
		relativeLayoutEnforcePause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(getContext())
				.setTitle("强制休息时限")
				.setItems(new String[]{"5分钟" , "10分钟" , "20分钟" , "30分钟" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The forced-pause list has no unlimited entry, so this value is
								// always a positive duration once chosen.
								switch(whichButton){
								case 0:
									newEnforcePause=1000*60*5;//5分钟
									break;
								case 1:
									newEnforcePause=1000*60*10;//10分钟
									break;
								case 2:
									newEnforcePause=1000*60*20;//20分钟
									break;
								case 3:
									newEnforcePause=1000*60*30;//30分钟
									break;
								default :
									break;
								}
								refreshTextValues();
							}
						})
				.show();
			}
		});
		//每日播放时限
		relativeLayoutDayPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(getContext())
				.setTitle("每日动画时限")
				.setItems(new String[]{"30分钟" , "1小时" , "2小时" , "3小时" , "无限制"},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// For example, "2 hours" is 1000*60*60*2 = 7,200,000 ms. These
								// products stay within int range before being widened to long.
								switch(whichButton){
								case 0:
									newDayPlay=1000*60*30;//0.5小时
									break;
								case 1:
									newDayPlay=1000*60*60;//1小时
									break;
								case 2:
									newDayPlay=1000*60*60*2;//2小时
									break;
								case 3:
									newDayPlay=1000*60*60*3;//3小时
									break;
								case 4:
									newDayPlay=-1;//无限制
									break;
								default :
									break;
								}
								
								refreshTextValues();
							}
						})
				.show();
			}
		});
		
		relativeLayoutCache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each menu item pairs a storage root with its free space, for example "/storage/x
				// (free: 3 GB)". The array index matches the storageDirs index.
				final String[] storageDirs = AppUtil.getStorageDirectoryArrays();
				String[] storageItems = new String[storageDirs.length];
				for(int i=0 , len=storageDirs.length ; i<len ; i++){
					storageItems[i] = storageDirs[i]+" （剩余:"+Util.getSizeString(Util.getStorageAvailable(storageDirs[i]))+"）";
				}
				new AlertDialog.Builder(getContext())
				.setTitle("选择视频缓存位置：")
				.setItems(storageItems,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Only the first two roots map to a selection. Choosing any later
								// item leaves newVideoCacheDir unchanged.
								switch(whichButton){
								case 0:
									newVideoCacheDir=storageDirs[0];
									break;
								case 1:
									newVideoCacheDir=storageDirs[1];
									break;
								default :
									break;
								}
								refreshTextValues();
							}
						})
				.show();
				
			}
		});
		
		relativeLayoutPostErr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	        		// Lists only regular files in the error directory. listFiles returns null if
	        		// the directory is missing or unreadable, which the null checks below handle.
	        		File errFiles[] = new File(AppUtil.getErrDir()).listFiles(new FileFilter() {
	        			@Override
	        			public boolean accept(File pathname) {
	        				return pathname!=null&&pathname.isFile();
	        			}
	        		});
	        		
	        		//修改时间倒排序
	        		if(errFiles!=null&&errFiles.length>0){
		        		// Sorts by last-modified time, newest first, so index 0 is the most recent
		        		// log and the only one uploaded.
		        		Arrays.sort(errFiles, new Comparator<Object>(){
		    				@Override
		    				public int compare(Object o1, Object o2) {
		    					Long mod1 = ((File)o1).lastModified();
		    					Long mod2 = ((File)o2).lastModified();
		    			        return mod2.compareTo(mod1);
		    				}
		        		});
	        		}
	        		if(errFiles!=null&&errFiles.length>0){
	    		    	byte[] logByte = FileUtil.readByFile(errFiles[0]);
	    		    	if(logByte!=null&&logByte.length>0){
				        	// Posts the raw log bytes as an octet-stream body. The listener
				        	// methods below report progress through sendMessage, which shows a
				        	// toast.
				        	NetworkThread.getUrlData(getContext(),"http://www.learnapp.example:8184/AndroidDL/ylx/postErr.jsp", null , logByte, "application/octet-stream", 0, new OnDownListener() {
		    					@Override
		    					public void downStart(RunThread runThread, String urlPath, String filePath) {
		    						sendMessage("发送错误日志...");
		    					}
		    					@Override
		    					public void downIng(String urlPath, long nowSize, long totSize) {
		    					}
		    					@Override
		    					public void downErr(String urlPath, String filePath, Exception e,int downTimes) {
		    						sendMessage("错误日志发送失败...");
		    					}
		    					@Override
		    					public void downDone(String urlPath, Object obj) {
		    						if(obj!=null){
		    							try{
		    								HttpDataBean hdb = (HttpDataBean)obj;
		    								if(hdb.getBody()!=null){
			    								// A trimmed body of "ok" counts as accepted. Every
			    								// file in the listed array is then deleted, not only
			    								// the newest one that was sent.
			    								if("ok".equals(hdb.getBody().trim())){
			    									sendMessage("发送成功");
			    									for(File f : errFiles){
					        		    				f.delete();
			    									}
			    								} else {
			    									// Any other reply text is shown to the user as-is.
			    									sendMessage(hdb.getBody().trim());
			    								}
		    								} else {
		    									// This branch passes a null body, which sendMessage
		    									// ignores, so no toast appears.
		    									sendMessage(hdb.getBody());		    									
		    								}
		    							} catch (Exception ee){
		    								
		    							}
				        			} else {
				        				sendMessage("服务器接收失败！");
				        			}
		    					}
		    				}).start();
	    		    	} else {
	    		    		sendMessage("读取错误日志失败！");
	    		    	}
	        		} else {
	        			sendMessage("暂未找到新的错误日志！");
	        		}
			}
		});
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		myHandler.removeCallbacksAndMessages(myHandler);
		myHandler.removeMessages(HANDLER_SHOW_SETPASSWORD_DIALOG);
		if(visibility==View.VISIBLE){
			readSettingsValues();
			refreshTextValues();
			
			// Posted with the handler as token so it can be removed by
			// removeCallbacksAndMessages(myHandler). It runs one second after the current uptime.
			myHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					//检查视频密码是否已经设置
					SharedSettingsController ssc = SharedSettingsController.getInstance();
					// No stored pattern means the user is offered the set-password dialog, through
					// a message rather than directly.
					if(!Util.isNotNull(ssc.getLockPassword())){
						myHandler.sendEmptyMessage(HANDLER_SHOW_SETPASSWORD_DIALOG);
					}
				}
			}, myHandler, SystemClock.uptimeMillis() + 1000);
			
		}
	}

	@Override
	public void showType(int type) {
		
	}
	
	

	@Override
	public boolean onBackKey() {
		if(isChange()){
			UiUtil.alert(getContext(), "保存设置？" ,
					android.R.drawable.ic_dialog_alert , 
					"请问您需要保存设置吗？" , 
					"保存",new UiUtil.UiCallBak() {
						@Override
						public void call() {
							saveSettingsValues(false);
						}
					} , 
					"不保存了",new UiUtil.UiCallBak() {
						@Override
						public void call() {
							activity.finish();
						}
					});	
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onDestroy() {
		return true;
	}
	
	
	
	//读取设置的值
	public void readSettingsValues() {
		PlayerSettingsController psc = new PlayerSettingsController(getContext());
		newVideoLock = oldVideoLock = psc.isVideoLock();//是否需要密码之后
		newVideoTest = oldVideoTest = psc.isOpenVideoTest();
		newAddNumber = oldAddNumber=psc.getVideoOpenConfig();
		newContinuedPlay = oldContinuedPlay=psc.getPlayContinuedMaxTime();
		newDayPlay = oldDayPlay=psc.getPlayDayMaxTime();
		newEnforcePause = oldEnforcePause=psc.getPlayEnforcePauseMaxTime();
		
		SystemSettingsController ssc = new SystemSettingsController(getContext());
		newVideoCacheDir = olsVideoCacheDir = ssc.getVideoDirStorage();
	}
	/**
	 * True if any edited value differs from its stored copy. The cache directory is compared by
	 * string equality, so newVideoCacheDir must never be null.
	 */
	private boolean isChange(){
		if(newVideoLock!=oldVideoLock || //密码
		   newVideoTest!=oldVideoTest || //新动画测试
		   newAddNumber!=oldAddNumber || //新动画开放
		   newContinuedPlay!=oldContinuedPlay || //播放时限
		   newDayPlay!=oldDayPlay || //每日播放时限
		   newEnforcePause!=oldEnforcePause || //强制休息
		   !newVideoCacheDir.equals(olsVideoCacheDir) //视频缓存地址
		){	
			return true;
		}
		return false;
	}
	
	/**
	 * With no changes it only shows a toast. With a stored pattern, writing waits until the
	 * pattern is matched in a popup. Without one it writes at once, and when close is true it
	 * starts IndexActivity instead of finishing.
	 */
	private void saveSettingsValues(boolean close) {
		if(isChange()){
			MLog.i("值发生了改变，请输入密码以便修改！");
			SharedSettingsController ssc = SharedSettingsController.getInstance();
			if(Util.isNotNull(ssc.getLockPassword())){

				//弹窗高度扣除状态栏
				Rect rect = new Rect();
				// rect.top of the visible frame is the status bar height. For example, a
				// 1920-pixel display with a 72-pixel bar gives a 1848-pixel popup, so the popup
				// fits below the bar.
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				int statusBarHeight = rect.top;	
				
	    		final PlayerLockView playerLockView = new PlayerLockView(getContext());
	    		final PopupWindow popupWindow = new PopupWindow(playerLockView , androidUtil.getDisplayWidth() , androidUtil.getDisplayHeight()-statusBarHeight, true);
	    		playerLockView.setText("请输入您的密码，以便保存系统设置！");
	    		playerLockView.setOnPatternListener(new LockPatternView.OnPatternListener() {
					@Override
					public void onPatternStart() {
					}
					@Override
					public void onPatternDetected(List<LockPatternView.Cell> pattern) {
						String inPassword = LockPatternUtils.patternToString(pattern);
						SharedSettingsController ssc = SharedSettingsController.getInstance();
						// An empty drawing or a mismatch marks the pattern wrong and keeps the
						// popup open for another try.
						if(inPassword!=null&&inPassword.length()>0&&ssc.isPasswordMatch(inPassword)){
							writeSettingsValues();
							popupWindow.dismiss();
							if(close){
								activity.finish();
							}
						} else {
							playerLockView.getLockPatternView().setDisplayMode(LockPatternView.DisplayMode.Wrong);
							Toast.makeText(getContext(), "输入有误,请重新输入!", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onPatternCleared() {}
					@Override
					public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {}
				});
	    		// Tapping the lock view dismisses the popup without saving, so the edits remain
	    		// pending.
	    		playerLockView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
	    		
	    		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			} else {
				writeSettingsValues();
				if(close){
					Intent indexIntent = new Intent(getContext(), IndexActivity.class);
					getContext().startActivity(indexIntent);  
				}
			}
		} else {
			Toast.makeText(getContext(), "设置没有变化，无需保存！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Persists every edited value, then reloads so the old* fields match the new* fields. It then
	 * redraws and confirms with a toast.
	 */
	private void writeSettingsValues(){
		PlayerSettingsController psc = new PlayerSettingsController(getContext());
		psc.setVideoLock(newVideoLock);
		psc.setOpenVideoTest(newVideoTest);
		psc.setVideoOpenConfig(newAddNumber);
		psc.setPlayContinuedMaxTime(newContinuedPlay);
		psc.setPlayDayMaxTime(newDayPlay);
		psc.setPlayEnforcePauseMaxTime(newEnforcePause);
		SystemSettingsController ssc = new SystemSettingsController(getContext());
		ssc.setVideoDirStorage(newVideoCacheDir);
		MLog.i("保存值");
		readSettingsValues();
		refreshTextValues();
		Toast.makeText(getContext(), "设置保存成功！", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Redraws every row from the new* fields only. It runs after each edit and after each load or
	 * save.
	 */
	private void refreshTextValues() {
		//密码等相关
		if(newVideoLock){
			imageButtonLock.setImageResource(R.drawable.selector_btn_setting_switcher_on);
		}else{
			imageButtonLock.setImageResource(R.drawable.selector_btn_setting_switcher_off);
		}
		
		//新动画测试
		if(newVideoTest){
			imageButtonTest.setImageResource(R.drawable.selector_btn_setting_switcher_on);
		}else{
			imageButtonTest.setImageResource(R.drawable.selector_btn_setting_switcher_off);
		}
		
		//新动画开放
		textViewAddNumber.setText(PlayerSettingsController.VIDEO_OPEN_VALUE[newAddNumber]);
		
		//播放时限部分
		if(newContinuedPlay<0){
			textViewContinuedPlay.setText("无限制");
			//强制休息按钮不可以用
			relativeLayoutEnforcePause.setEnabled(false);
			//文字置灰
			textViewEnforcePauseLable.setTextColor(Color.LTGRAY);
			textViewEnforcePause.setTextColor(Color.LTGRAY);
		}else{
			textViewContinuedPlay.setText(Util.getTimeLimitString(newContinuedPlay));
			relativeLayoutEnforcePause.setEnabled(true);
			//恢复文字颜色
			textViewEnforcePauseLable.setTextColor(0xFF333333);
			textViewEnforcePause.setTextColor(0xFF333333);
		}
		textViewEnforcePause.setText(Util.getTimeLimitString(newEnforcePause));
		// Values of 24 hours (86,400,000 ms) or more are also shown as unlimited, as are negative
		// values.
		if(newDayPlay<0 || newDayPlay>=1000*60*60*24){
			textViewDayPlay.setText("无限制");
		}else{
			textViewDayPlay.setText(Util.getTimeLimitString(newDayPlay));
		}
		
		//视频缓存位置
		textViewCache2.setText(newVideoCacheDir+File.separator+"bribevex"+File.separator+"nwyy"+File.separator+"cache");
	}
	
	/**
	 * Drives a multi-step pattern change inside a single popup. Each detected pattern advances
	 * setPasswordStep, and the state resets on every call.
	 */
	private void showPasswordView(){
		
		setPasswordStep=0;
		newPasswordStr="";
		
		//弹窗高度扣除状态栏
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;	
		
		final PlayerLockView playerLockView = new PlayerLockView(getContext());
		final PopupWindow popupWindow = new PopupWindow(playerLockView , androidUtil.getDisplayWidth() , androidUtil.getDisplayHeight()-statusBarHeight, true);

		//首先通过密码界面来获取密码
		playerLockView.setText("请输入原密码!");
		SharedSettingsController ssc = SharedSettingsController.getInstance();
		// With no stored pattern there is nothing to verify, so the flow starts at step 1.
		if(!Util.isNotNull(ssc.getLockPassword())){
			setPasswordStep=1;
			playerLockView.setText("请输入新密码!");
		}

		playerLockView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
			}
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				String inPassword = LockPatternUtils.patternToString(pattern);
				if(inPassword!=null&&inPassword.length()>0){
					SharedSettingsController ssc = SharedSettingsController.getInstance();
					if(setPasswordStep==0){
						// A wrong old pattern keeps the flow at step 0 and shows the error display
						// mode.
						if(ssc.isPasswordMatch(inPassword)){
							setPasswordStep=1;
							playerLockView.getLockPatternView().clearPattern();
							playerLockView.setText("密码正确,请输入新密码!");
						}else{
							playerLockView.getLockPatternView().setDisplayMode(LockPatternView.DisplayMode.Wrong);
							Toast.makeText(getContext(), "密码错误!请重新输入!", Toast.LENGTH_SHORT).show();
						}
					}else if(setPasswordStep==1){
						newPasswordStr=inPassword;
						setPasswordStep=2;
						playerLockView.getLockPatternView().clearPattern();
						playerLockView.setText("请再次输入新密码!");
					}else if(setPasswordStep==2){
						if(inPassword.equals(newPasswordStr)){
							setPasswordStep=3;
							MLog.i(">>>>>>>>>>>>保存密码");
							// Saved only when the repeat matches the first drawing exactly, as
							// compared by patternToString.
							ssc.setLockPassword(inPassword);
							playerLockView.getLockPatternView().clearPattern();
							playerLockView.setText("密码设置成功!");
							popupWindow.dismiss();
							Toast.makeText(getContext(), "密码设置成功!", Toast.LENGTH_SHORT).show();
							
						}else{
							// A mismatched repeat goes back to step 1, so the user draws the new
							// pattern twice again.
							setPasswordStep=1;
							playerLockView.getLockPatternView().setDisplayMode(LockPatternView.DisplayMode.Wrong);
							playerLockView.setText("重复密码错误,请输入新密码!");
							Toast.makeText(getContext(), "密码不符,请重新输入!", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// patternToString gave an empty or null string, so the drawing is cleared and
					// the current step is kept.
					playerLockView.getLockPatternView().clearPattern();
					Toast.makeText(getContext(), "输入有误,请重新输入!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onPatternCleared() {}
			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {}
		});
		playerLockView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Handles the two message codes on the handler's looper thread and ignores any other code.
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//弹出视频密码设置对话框
				case HANDLER_SHOW_SETPASSWORD_DIALOG:
					// "Set password" opens the change-pattern popup, which starts at step 1
					// because no pattern exists. "Later" passes a null callback.
					UiUtil.alert(getContext(), "提示" ,
							android.R.drawable.ic_dialog_info , 
							"系统检测到您还未设置密码，为更好的管理孩子的学习。建议您设置密码！" , 
							"设置密码",new UiUtil.UiCallBak() {
								@Override
								public void call() {
									showPasswordView();
								}
							} , 
							"以后再说",null);  		
					break;
				//吐司
				case HANDLER_SHOW_TOAST:
					Bundle bundleMsg = msg.getData();
					// A message with no text entry is skipped.
					if(bundleMsg.getString("BUNDLE_MSG_TEXT_KEY")!=null){
						Toast.makeText(getContext(), bundleMsg.getString("BUNDLE_MSG_TEXT_KEY"), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Empty or null text is dropped, so callers can pass a reply body without a null check. Other
	 * text is queued as a long toast for the handler's thread.
	 */
	public void sendMessage(String text){
		if(text!=null&&text.length()>0){
			Message message = new Message();
			message.what = HANDLER_SHOW_TOAST;
			Bundle bundle = new Bundle();
			bundle.putString("BUNDLE_MSG_TEXT_KEY", text);
			message.setData(bundle);
			myHandler.sendMessage(message);
		}
	}
}

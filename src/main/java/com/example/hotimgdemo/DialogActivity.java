/*
 * Shows one image entry's text and narration in a dialog-style screen, and lets the user look up
 * any word of that text in an external dictionary app. onCreate reads the entry's fields and zip
 * path from the launching intent, then calls init to bind views and load the zip entry list. The
 * text has simple HTML tags removed before display, and the narration is found by zip entry name
 * and played at once and again from a button. A tapped word goes out as a search broadcast; the
 * reply broadcast fills the word panel and can forward the word to a note-taking activity.
 */
package com.example.hotimgdemo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolia.comm.AudioPlayer;
import com.fenrolia.comm.ReadZipUtil;
import com.fenrolia.comm.TextViewComm;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.MLog;
import com.fenrolia.util.Util;
import com.fenrolia.util.zipLoader;
import com.fenrolia.view.MyLinkTextView;

import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class DialogActivity extends MyActivity {

    // 获取
    public TextView getTextView() {
        return textView;
    }

    // 设置
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public String getMain_img_name() {
        return main_img_name;
    }

    public void setMain_img_name(String main_img_name) {
        this.main_img_name = main_img_name;
    }

    public String getMain_img_text() {
        return main_img_text;
    }

    public void setMain_img_text(String main_img_text) {
        this.main_img_text = main_img_text;
    }

    public String getMain_img_text_audio() {
        return main_img_text_audio;
    }

    public void setMain_img_text_audio(String main_img_text_audio) {
        this.main_img_text_audio = main_img_text_audio;
    }

    public String getAreas() {
        return areas;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    private String main_img_name;
    private String main_img_text;
    private String main_img_text_audio;
    private String areas;
    private String zipPath;
    private String oldPath;
    private Button textVoiceBtn;
    private Button titleCloseBtn;
    /**
     * zipFile and fileHeaderList are filled by init and read later by onCreate and the voice
     * button listener, so init must run before either.
     */
    private ZipFile zipFile;
    private ZipInputStream zipInputStream;
    private List<FileHeader> fileHeaderList;
    private TextView textView;

 	
	private MyLinkTextView myLinkTextView1 = null;
	private RelativeLayout wordRelativeLayout = null;
	private TextView wordTextView = null;
	private TextView desTextView = null;
	private TextView phoTextView = null;
	private ImageView helpImageView = null;
	private ImageView soundImageView = null;
	
	
	private TextView titleTextView;
	  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgdict_activity_dialog);

        Intent intent = getIntent();
        setMain_img_name(intent.getStringExtra("mainImgName"));
        setMain_img_text(intent.getStringExtra("mainImgText"));
        setMain_img_text_audio(intent.getStringExtra("mainImgTextAudio"));
        setAreas(intent.getStringExtra("areas"));
        oldPath = intent.getStringExtra("oldPath");
        zipPath = intent.getStringExtra("zipPath");

        // Must come before the text and audio steps below, since those use the views and zip data
        // that init sets up.
        init();
       
		// Line breaks become newlines and each bold or italic tag becomes one space, so
		// "a<b>b</b>" turns into "a b b ".
		String textValue = getMain_img_text().replace("<br>", "\n")
				.replace("<b>", " ").replace("<b >", " ").replace("</b>", " ")
				.replace("<i>", " ").replace("</i>", " ");
		
		textValue=TextViewComm.stringFilter(TextViewComm.ToDBC(textValue));
		
        titleTextView.setText(getMain_img_name());
        
        myLinkTextView1.setContent(textValue);

        // Paired with unregisterReceiver in onDestroy; without this registration the reply to a
        // word search would never reach the panel.
        registerSearchWordBoradcastReceiver();

		// 点击单词监听事件
		myLinkTextView1
				.setOnClickWordListener(new MyLinkTextView.OnClickWordListener() {
					public void onClickWord(String word, int startIndex,
							int endIndex) {
						searchByDict(word);
					}
				});

		// Keeps only the part after the marker folder and the one separator character after it, so
		// ".../bribevex/nwyy/x/y.mp3" becomes "x/y.mp3", which is then matched against zip entry
		// names.
		String newAudioPath = getMain_img_text_audio().substring(
				getMain_img_text_audio().indexOf("bribevex/nwyy")
						+ ("bribevex/nwyy").length() + 1,
				getMain_img_text_audio().length());
		// Entry names are compared exactly, and every matching entry is decoded into bytes and
		// played.
		for (FileHeader fileHeader : fileHeaderList) {
			if (fileHeader.getFileName().equals(newAudioPath)) {
				AudioPlayer.play(ReadZipUtil.toByteArray(ReadZipUtil
						.getInputStream(zipFile, fileHeader)),null);
			}
		}
		// The listener is an anonymous class, so it can only capture a final copy of the path.
		final String imgTextAudio=newAudioPath;
		textVoiceBtn = (Button) findViewById(R.id.textVoiceBtn);
		textVoiceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (FileHeader fileHeader : fileHeaderList) {
					if (fileHeader.getFileName().equals(
							imgTextAudio)) {
						AudioPlayer.play(ReadZipUtil.toByteArray(ReadZipUtil
								.getInputStream(zipFile, fileHeader)),null);
					}
				}
			}
		});
		
		// titleCloseBtn is bound in init, which has already run at this point.
		titleCloseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogActivity.this.finish();
			}
		});


    }

    public void init(){
    	
    	titleTextView=(TextView)findViewById(R.id.titleText);
    	titleCloseBtn=(Button)findViewById(R.id.titleClose);
    	
		myLinkTextView1 = (MyLinkTextView) findViewById(R.id.myLinkTextView1);
		wordRelativeLayout = (RelativeLayout) findViewById(R.id.wordRelativeLayout);
		wordTextView = (TextView) findViewById(R.id.wordTextView);
		desTextView = (TextView) findViewById(R.id.desTextView);
		phoTextView = (TextView) findViewById(R.id.phoTextView);
		helpImageView = (ImageView) findViewById(R.id.helpImageView);
		soundImageView = (ImageView) findViewById(R.id.soundImageView);
    	
    	
        // The zip file comes from the first-level cache. If the cached entry list is missing, the
        // zip is reopened from zipPath and the list rebuilt, replacing the cached zipFile, so the
        // file and its list always come from the same source.
        zipFile=zipLoader.getZipFileFromFirstLevelCache("zipfile");

        fileHeaderList=zipLoader.getFromFirstLevelCache("zipinput2");
        if (fileHeaderList == null) {
            zipFile = ReadZipUtil.getZipFile(this.zipPath);
            fileHeaderList = ReadZipUtil.getFileHeaderList(zipFile);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dialog, menu);
        return true;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Hands null to AudioPlayer.playAudio whenever the screen leaves the foreground.
    	AudioPlayer.playAudio(null);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Android throws IllegalArgumentException when unregistering a receiver that is not
    	// registered, so this depends on the registration made in onCreate.
    	unregisterReceiver(mySearchWordBroadcastReceiver);
    }
    
    
    
	// 查询单词
	public int searchByDict(String word) {
		// Returns -1 when the dictionary package has no usable launch intent, -2 when its
		// versionCode is negative, -3 when reading its package info throws, and 1 once the search
		// broadcast is sent. The word panel is shown first in every case, and the word-tap
		// listener ignores the result.
		wordRelativeLayout.setVisibility(View.VISIBLE);
		
		AndroidUtil androidUtil=new AndroidUtil(this);
		PackageManager packageManager = this.getPackageManager();
		String bribevex_dict_packagename="com.bribevex.app.nwyy";
		Intent intent = packageManager.getLaunchIntentForPackage(bribevex_dict_packagename);
        MLog.i("intent:"+intent);
		int returnValue=-1;
		if(intent==null || !androidUtil.isIntentAvailable(this, intent)){
			// 未安装词典app
			returnValue=-1;
		}else{
			try {
				PackageInfo pi=packageManager.getPackageInfo(bribevex_dict_packagename, 0);
				if(pi.versionCode<0){
					returnValue=-2;
				}else{
					// 查询单词
					Intent searchIntent=new Intent("search_word_by_bribevex_dict");
					searchIntent.putExtra("search_word", Util.toEnglishString(word));
					sendBroadcast(searchIntent);
					returnValue=1;
				}
			} catch (Exception e) {
				// 版本名称不对，不支持查询
				returnValue=-3;
			}

		}
		return returnValue;
	}

	
	// 接收查询数据结果
	public void registerSearchWordBoradcastReceiver(){
		// Listens only for search result broadcasts; the filter has no other actions.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("broadcast_search_word_result");
		this.registerReceiver(mySearchWordBroadcastReceiver, myIntentFilter);
	}
	
	// 接收查询指定单词的数据结果
	private BroadcastReceiver mySearchWordBroadcastReceiver = new BroadcastReceiver() {
		// Fills the word panel from the reply's extras. Values are held in final locals so the
		// click listeners created here keep this reply's word, phonetics, description and sound.
		@Override
		public void onReceive(Context context, Intent intent) {
			
			final String word=intent.getStringExtra("search_word");
	        final String pho=intent.getStringExtra("search_pho");
	        final String des=intent.getStringExtra("search_des");
	        final byte[] soundData=intent.getByteArrayExtra("search_sound");
	        
	        // 状态界面的词数据
	        wordTextView.setText(word);
	        desTextView.setText(des);
	        phoTextView.setText(pho);
	        // Sound plays at once only when bytes are present and non-empty.
	        if(soundData!=null && soundData.length>0){
	        	AudioPlayer.play(soundData, null);
	        	soundImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AudioPlayer.play(soundData, null);
					}
				});
	        }else{
	        	// Clearing the listener keeps the icon from replaying the sound of an earlier word
	        	// when the new reply has none.
	        	soundImageView.setOnClickListener(null);
	        }
	        // Each reply replaces the listener, so the help icon always saves the most recently
	        // received word, then hides the panel.
	        helpImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addReciteNote( word, pho, des);
					wordRelativeLayout.setVisibility(View.GONE);
				}
			});
	        
		}
	};
	
	/**
	 * Builds an ACTION_PICK intent on a custom scheme URI that targets the note app's insert
	 * screen. If some activity can handle it, the word, phonetics and description go along as
	 * extras. Otherwise a dialog tells the user the companion app is missing and asks whether to
	 * install it.
	 */
	public void addReciteNote(String word,String pho,String des){
		AndroidUtil androidUtil=new AndroidUtil(this);
		String scheme_uri="com.alrelor.android.app.recitenote.activity.InsertActivity.scheme://com.alrelor.android.app.recitenote.activity.InsertActivity.path/";
		
		Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse(scheme_uri));
		if(androidUtil.isIntentAvailable(this, intent)){
			intent.putExtra("word", word);
			intent.putExtra("pho", pho);
			intent.putExtra("des", des);
			startActivity(intent);
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("提示")
					.setIcon(R.drawable.imgdict_exitmenu).setMessage("该功能需要《友乐词典》程序的支持，系统检测到您还未安装《友乐词典》。请问您需要下载程序安装吗？")
					.setPositiveButton("立即安装", 
					new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,int which) {

								}

							})
					.setNegativeButton("不安装",
					new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,int which) {

								}

							});
			dialog.show();
		}
	}
	
}

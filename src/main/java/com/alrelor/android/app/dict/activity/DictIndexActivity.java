/*
 * Dictionary lookup screen backed by the native DictJni index. Text typed into the search box, or
 * a word passed in the launching intent, is looked up with List_FindItem; the word list then shows
 * entries from that item number onward. Tapping an entry records it in the WordLogData history,
 * renders its definition into the WebView and plays its sound after a short delay when sound data
 * exists. The word list and the history list share one area, and the two top buttons swap which
 * one is visible and highlighted. startPosition and showWordNumber are shared state that define
 * which window of entries WordListAdapter shows.
 */
package com.alrelor.android.app.dict.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.MyActivity;
import com.alrelor.android.app.dict.bean.WordBean;
import com.alrelor.android.app.dict.bean.WordInfoBean;
import com.alrelor.android.app.dict.bean.WordLogBean;
import com.alrelor.android.app.dict.data.WordLogData;
import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.tools.media.SoundController;
import com.alrelor.android.tools.media.SoundController.OnPlayListener;
import com.alrelor.android.tools.util.MLog;

import java.util.List;

public class DictIndexActivity extends MyActivity {
	private EditText editText1=null;
	private ImageView imageView1=null;
	private Button button1;
	private Button button2=null;
	/**
	 * Last text the watcher searched for, so an unchanged text does not start a second lookup; the
	 * search button path does not update it.
	 */
	private String wordCache=null;
	public ListView listView1=null;
	public ListView listView2=null;
	private TextView textViewWord=null;
	private WebView webView1=null;
	private ImageView imageViewPlay=null;
	private ImageView imageViewNote=null;
	/**
	 * Set by search and moved back one step at a time when the list settles at its top; Math.max
	 * keeps that step from going below 0.
	 */
	private long startPosition=0;// 第一个单词的位置
	/**
	 * Only grows, by 10 each time the list settles at its bottom; search does not reset it.
	 */
	private int showWordNumber=100;// 显示多少个单词
	private List<WordLogBean> historyList=null;
	private MyHandler myHandler=new MyHandler();
	public DictJni dictJni=DictJni.getInstance();
	private TextWatcher watcher = new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
		}
		public void beforeTextChanged(CharSequence seq, int arg1, int arg2, int arg3) {
		}
		public void onTextChanged(CharSequence seq, int arg1, int arg2, int arg3) {
			// Empty text does nothing, so clearing the box with imageView1 leaves the list where
			// it was.
			if(seq!=null&&seq.length()>0){
				if(seq.toString().equals(wordCache)){
				}else{
					MLog.i("文本框发生了变化 ================== seq:["+seq+"] wordCache:["+wordCache+"]");
					wordCache=seq.toString();
					search(wordCache);
				}
			}
		}
	};
	
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dict_index);
        // Must run before any listener is attached, since every view field is still null until
        // init looks it up.
        init();
        editText1.addTextChangedListener(watcher);
        imageView1.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {
    		editText1.setText("");
        }});
        button1.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {
        	search(editText1.getText().toString());
        }});
        button2.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {
        	selectHistory();
        }});
		WebSettings webSettings = webView1.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextSize(TextSize.LARGER);
		
		listView1.setAdapter(new WordListAdapter());
		// A transparent cache colour hint keeps the list from painting a solid background while it
		// scrolls.
		listView1.setCacheColorHint(0);
		MLog.i("onStart词:"+listView1);
		listView1.setOnItemClickListener(new OnItemClickListener() {public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	        MLog.i("显示第:" + (startPosition + position) + " 个单词!");
	        // The tag is the WordBean set in getView; it is null when the native lookup returned
	        // nothing, and showWordInfo then does nothing.
	        WordBean wordBean=(WordBean) view.getTag();
	        showWordInfo(wordBean);//选中的行
	        closeInputMethod();
		}});
		
		listView1.setOnItemLongClickListener(new OnItemLongClickListener() {public boolean onItemLongClick(AdapterView<?> arg0, View view,int arg2, long arg3) {
			WordBean wordBean=(WordBean) view.getTag();
			if(wordBean==null) return false;
			// The note is only offered when extended info exists; its soundData tells the note
			// screen whether dictionary sound is available.
			WordInfoBean wordInfoBean=dictJni.GetWordInfoBeanByItemNo(wordBean.itemNo);
			if(wordInfoBean==null) return false;
			MLog.i("wordInfoBean.type:"+wordInfoBean.type);
			addReciteNote(wordBean.word,wordBean.pho,wordBean.des,wordInfoBean.soundData!=null);
			return false;
		}});
		listView1.setOnScrollListener(new OnScrollListener() {
			boolean top=false;
			boolean bottom=false;
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Bottom reached and scrolling stopped: the window grows by 10 rows. For example,
				// startPosition 500 and 100 rows becomes 110 rows covering items 500 to 609, still
				// capped by getCount at the dictionary size.
				if(bottom&&scrollState==SCROLL_STATE_IDLE){
					showWordNumber+=10;
					((BaseAdapter)listView1.getAdapter()).notifyDataSetChanged();
				}
				if(top&&scrollState==SCROLL_STATE_IDLE){
					// Top reached and scrolling stopped: the window starts one entry earlier, so
					// words before a search hit appear one per stop.
					startPosition=Math.max(startPosition-1,0);
					((BaseAdapter)listView1.getAdapter()).notifyDataSetChanged();
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Both flags are recomputed on every scroll callback and are only acted on when
				// the scroll state turns idle.
				top=(firstVisibleItem==0);
				bottom=(firstVisibleItem+visibleItemCount>=totalItemCount);
			}
		});
		
		
		listView2.setAdapter(new HistoryListAdapter());
		listView2.setCacheColorHint(0);
		listView2.setOnItemClickListener(new OnItemClickListener() {public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	        // History rows hold only the word text, so the entry is found again by text rather
	        // than by item number.
	        showWordInfo(historyList.get(position).getWord());
		}});
		
        // Setting the box text fires the text watcher, which runs the search for a word passed in
        // the intent.
        showByIntent(getIntent());
    }
    @Override protected void onResume() {
    	super.onResume();
    	// Runs on every resume, before the lists query the native index again.
    	dictJni.List_Begin();
    }
    @Override protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	showByIntent(intent);
    }
	private void init(){
        editText1=(EditText) this.findViewById(R.id.editText1);
        imageView1=(ImageView) this.findViewById(R.id.imageView1);
        button1=(Button) this.findViewById(R.id.button1);
        button2=(Button) this.findViewById(R.id.button2);
        listView1=(ListView) this.findViewById(R.id.listView1);
        listView2=(ListView) this.findViewById(R.id.listView2);
        textViewWord=(TextView) this.findViewById(R.id.textViewWord);
        webView1=(WebView) this.findViewById(R.id.webView1);
        imageViewPlay=(ImageView) this.findViewById(R.id.imageViewPlay);
        imageViewNote=(ImageView) this.findViewById(R.id.imageViewNote);
	}
	private void showByIntent(Intent intent) {
        if(intent!=null){
        	Bundle bundle=intent.getExtras();
        	// The word extra must be non-empty; the selection then puts the cursor after its last
        	// character.
        	if(bundle!=null&&bundle.getString("word")!=null&&bundle.getString("word").length()>0){
        		editText1.setText(bundle.getString("word"));
        		editText1.setSelection(editText1.getText().length());
        	}
        }
	}
	private void closeInputMethod() {
		InputMethodManager imm=((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE));  
	    imm.hideSoftInputFromWindow(editText1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	private void selectHistory() {
		// historyList is replaced before notifying, because HistoryListAdapter reads the field
		// directly.
		historyList=new WordLogData(DictIndexActivity.this).findAll(0,100,0);
		((BaseAdapter)listView2.getAdapter()).notifyDataSetChanged();
		listView1.setVisibility(View.GONE);
		listView2.setVisibility(View.VISIBLE);
		button1.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
		button2.setBackgroundResource(R.drawable.button_press);
	}
	/**
	 * Blank or null input skips the lookup but still switches back to the word list.
	 */
	private void search(String word) {
		if(word!=null&&word.trim().length()>0){
			// For example, a hit at item 1234 makes the list rows show items 1234, 1235 and so on;
			// a result of -1 (not found) shows the list from its start.
			startPosition=dictJni.List_FindItem(word.trim());
			// 未找到时返回 -1，回到列表开头
			if(startPosition==-1){
				startPosition=0;
			}
			if(startPosition>-1){
				MLog.i("查词:"+listView1);
				((BaseAdapter)listView1.getAdapter()).notifyDataSetChanged();
				// The window now begins at the hit, so row 0 is the found word.
				listView1.setSelection(0);
			}
		}
		listView2.setVisibility(View.GONE);
		listView1.setVisibility(View.VISIBLE);
		button1.setBackgroundResource(R.drawable.button_press);
		button2.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
	}
	private void showWordInfo(WordBean wordBean) {
        if (wordBean != null) {
    		//记录日志
    		try{
    			WordLogData wordLogData = new WordLogData(DictIndexActivity.this);
    			// An existing entry only gets its time refreshed and is saved again; otherwise a
    			// new entry is created from the word, phonetic and description.
    			WordLogBean wordLog=wordLogData.findByWord(wordBean.word,0);
    			if(wordLog != null) {
    				wordLog.setCreateTime(System.currentTimeMillis());
    			} else {
    				wordLog = new WordLogBean(wordBean.word, wordBean.pho, wordBean.des, 0);
    			}
    			wordLogData.save(wordLog);
    		}catch(Exception ex){
    			MLog.i("记录日志时出错!ex:"+ex.toString());
    		}
			WordInfoBean wordInfoBean=dictJni.GetWordInfoBeanByItemNo(wordBean.itemNo);
        	showWordInfo(wordBean,wordInfoBean);
        }
	}
	private void showWordInfo(String word) {
        if (word != null) {
			// The item number is passed unchanged to both lookups; if either returns null, the
			// three-argument overload disables the play and note icons.
			long itemNo=dictJni.List_FindItem(word.trim());
			WordBean wordBean=dictJni.GetWordByItemNo(itemNo);
			WordInfoBean wordInfoBean=dictJni.GetWordInfoBeanByItemNo(itemNo);
        	showWordInfo(wordBean,wordInfoBean);
        }
	}
	private void showWordInfo(final WordBean wordBean,final WordInfoBean wordInfoBean) {
		if(wordBean!=null&&wordInfoBean!=null){
			textViewWord.setText(wordBean.word);
			// Content is loaded as an HTML string with an empty base URL, so no page is fetched.
			webView1.loadDataWithBaseURL("",formatDictInfo(wordBean,wordInfoBean),"text/html","utf-8","");
			imageViewNote.setEnabled(true);
			imageViewNote.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {//记单词
					addReciteNote(wordBean.word,wordBean.pho,wordBean.des,wordInfoBean.soundData!=null);
				}
			});
			if(wordInfoBean.soundData!=null){
				MLog.i("soundData:"+wordInfoBean.soundData.length);
				// A new Handler on the UI thread plays the sound 500 ms after display; each
				// display posts its own delayed play.
				Handler handler=new Handler();
				handler.postDelayed(new Runnable(){
					public void run() {
			        	SoundController media =SoundController.getInstance();
	        			media.play(wordInfoBean.soundData,new OnPlayListener(){
	        				public void start() {
							}
	        				public void stop() {
							}
	        			});
					}
				}, 500);
				imageViewPlay.setEnabled(true);
				imageViewPlay.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						MLog.i("点击播放");
			        	SoundController media =SoundController.getInstance();
	        			media.play(wordInfoBean.soundData,null);
					}
				});
			}else{
				// Clearing the listener stops the play icon from replaying the sound of a
				// previously shown word.
				imageViewPlay.setEnabled(false);
				imageViewPlay.setOnClickListener(null);
			}
		}else{
			// The title and WebView keep whatever word was shown before; only the icons are
			// disabled.
			MLog.i("wordInfoBean 是空的.");
			imageViewPlay.setEnabled(false);
			imageViewPlay.setOnClickListener(null);
			imageViewNote.setEnabled(false);
			imageViewNote.setOnClickListener(null);
        }
	}
	public String formatDictInfo(WordBean wordBean,WordInfoBean wordInfoBean) {
		String dictInfo="";
		if(wordBean!=null&&wordInfoBean!=null){
			dictInfo=dictJni.getDictInfo();
			// The template is used only if it is longer than 10 characters after trimming and
			// contains #WORD_WORD#; otherwise the entry's own info becomes the whole page.
			if(dictInfo!=null&&dictInfo.trim().length()>10&&dictInfo.indexOf("#WORD_WORD#")>-1){
				// The word placeholder is blanked because textViewWord already shows the word.
				dictInfo=dictInfo.replace("#WORD_WORD#","");
				dictInfo=dictInfo.replace("#WORD_PHO#",(wordBean.pho!=null&&wordBean.pho.length()>0)?wordBean.pho:"");
				dictInfo=dictInfo.replace("#WORD_MDES#",wordBean.des);
				// Only type 2 entries put their info into the extension slot; other types leave it
				// empty.
				if(wordInfoBean.type==2){
					dictInfo=dictInfo.replace("#WORD_EXT#",wordInfoBean.info);
				}else{
					dictInfo=dictInfo.replace("#WORD_EXT#","");
				}
				MLog.i(dictInfo);
			}else{
				MLog.i(wordInfoBean.info);
				dictInfo=wordInfoBean.info;
			}
		}else if(wordBean!=null){
			// With no extended info, the plain description is returned; with no WordBean the
			// result is the empty string.
			dictInfo=wordBean.des;
		}
		return dictInfo;
	}
	protected void addReciteNote(String word,String pho,String des,boolean isDictSound) {
		if(word!=null&&word.length()>0){
			// ACTION_PICK with a custom-scheme URI, so startActivity reaches whichever activity
			// declares that scheme and path.
			Intent insertIntent= new Intent(Intent.ACTION_PICK,Uri.parse("com.alrelor.android.app.recitenote.activity.InsertActivity.scheme://com.alrelor.android.app.recitenote.activity.InsertActivity.path/"));
			insertIntent.putExtra("word", word);
			insertIntent.putExtra("pho", pho);
			insertIntent.putExtra("des", des);
			insertIntent.putExtra("isDictSound", isDictSound);
			insertIntent.putExtra("isForDict",true);
			startActivity(insertIntent);
		}
	}
	
	private class HistoryListAdapter extends BaseAdapter{
		public int getCount() {
			// Zero rows until selectHistory has loaded historyList.
			return (historyList!=null)?historyList.size():0;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view=LayoutInflater.from(DictIndexActivity.this).inflate(R.layout.item_list_history,null);
			WordLogBean wordLogBean = historyList.get(position);
			if(wordLogBean!=null){
				TextView textView1=(TextView)view.findViewById(R.id.textView1);
				textView1.setText(wordLogBean.getWord());
			}
			return view;
		}
	}
	public class WordListAdapter extends BaseAdapter {
		public int getCount() {
			int showWordNumberFinal;
			// The window is clamped to the dictionary size. For example, 5000 entries,
			// startPosition 4950 and showWordNumber 100 gives 50 rows instead of 100.
			long maxCount=dictJni.List_Count();
			if((startPosition+showWordNumber)<maxCount){
				showWordNumberFinal=showWordNumber;
			}else{
				showWordNumberFinal=(int)(maxCount-startPosition);
			}
			return showWordNumberFinal;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View arg1, ViewGroup arg2) {
			View view=LayoutInflater.from(DictIndexActivity.this).inflate(R.layout.item_list_word,null);
			// The row position is relative to the window, so the absolute item number is
			// startPosition plus position.
			WordBean wordBean = dictJni.GetWordByItemNo(startPosition+position);
			if(wordBean!=null){
				view.setTag(wordBean);
				TextView textView1=(TextView)view.findViewById(R.id.textView1);
				textView1.setText(wordBean.word);
				TextView textView2=(TextView)view.findViewById(R.id.textView2);
				textView2.setText(wordBean.des);
				TextView textView3=(TextView)view.findViewById(R.id.textView3);
				if(wordBean.pho!=null&&wordBean.pho.length()>0){
					// The phonetic is shown in square brackets; when it is missing the field is
					// blanked so no stale text remains.
					textView3.setText("["+wordBean.pho+"]");
				}else{
					textView3.setText("");
				}
			}
			return view;
		}
	}
	
	private class MyHandler extends Handler{
		@Override public void handleMessage(Message msg) {
			switch(msg.what){
			// The word from the message bundle goes into the search box, and the text watcher then
			// runs the search.
			case HANDLER_SHOW_WORD_SEARCH:
				Bundle bundleWord=msg.getData();
				if(bundleWord!=null){
					String word=bundleWord.getString("word");
					editText1.setText(word);
					editText1.setSelection(editText1.getText().length());
				}
				break;
			}
		}
	}
	/**
	 * The message what code that MyHandler turns into a search for the bundled word.
	 */
	public static final int HANDLER_SHOW_WORD_SEARCH=0x1001;
}

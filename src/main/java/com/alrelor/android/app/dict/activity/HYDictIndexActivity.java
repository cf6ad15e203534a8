package com.alrelor.android.app.dict.activity;

import android.content.Context;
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
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.media.SoundController;
import com.alrelor.android.tools.media.SoundController.OnPlayListener;
import com.alrelor.android.tools.util.MLog;

import java.net.IDN;
import java.util.List;

public class HYDictIndexActivity extends MyActivity {

    /** 显示查找的单词事件 */
    public static final int HANDLER_SHOW_WORD_SEARCH = 0x1001;//显示对应的单词
    
    private EditText editText1 = null;
    private ImageView imageView1 = null;
    private Button button1;
    private Button button2;
    /**
     * Holds the last text the watcher searched for, so setting the same text again, for example
     * from a link or history, does not repeat the search.
     */
    private String wordCache = null;
    
    /**
     * listView1 shows the dictionary window and listView2 shows history; search and selectHistory
     * swap which one is visible.
     */
    public ListView listView1 = null;
    public ListView listView2 = null;
    private TextView textViewWord = null;
    private WebView webView1 = null;
    private ImageView imageViewPlay = null;
    private ImageView imageViewNote = null;

    /**
     * Holds the dictionary index of the first row in listView1, so row n shows entry startPosition
     * + n. search sets it and scrolling to the top lowers it by one.
     */
    private long startPosition = 0;
    /**
     * Caps how many rows the word list shows; each stop at the bottom adds 10, and search leaves
     * it unchanged.
     */
    private int showWordNumber = 100;//每次显示100条记录。
    /**
     * Stays null until selectHistory loads it, and HistoryListAdapter reports zero rows while it
     * is null.
     */
    private List<WordLogBean> historyList = null;
    

    private MyHandler myHandler = new MyHandler();

    public DictJni dictJni = DictJni.getInstance();
    public ReciteJni reciteJni = ReciteJni.getInstance();

    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dict_index);

        // Must run before the listeners below, because they use the views that init looks up.
        init();
        
        editText1.addTextChangedListener(watcher);
        imageView1.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Empty text is ignored by the watcher, so the reset is done explicitly: entry
                // index 0 is shown (the int widens to the long overload) and the string "0" is
                // searched.
                editText1.setText("");
                showWordInfo(0);
                search("0");
            }
        });
        
        button1.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                search(editText1.getText().toString());
            }
        });
        
        button2.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                selectHistory();
            }
        });
        
        //启用JavaScript并放大字体
        WebSettings webSettings = webView1.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.LARGER);

        //处理链接
        webView1.setDownloadListener(new DownloadListener() { 
            public void onDownloadStart(String url, String userAgent, 
                    String contentDisposition, String mimetype, long contentLength) { 
                MLog.i("下载文件:"+url);
                if(url.startsWith("entry://") && url.length()>8){
                    String word = IDN.toUnicode(url.substring(8));
                    MLog.i("字:"+word);
                    editText1.setText(word);
                    showWordInfo(word);
                }
            } 
        });
        

        
        listView1.setAdapter(new WordListAdapter());
        listView1.setCacheColorHint(0);
        MLog.i("onStart词:"+listView1);
        listView1.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                MLog.i("显示第:"+(startPosition+arg2)+" 个单词!");
                // The tag holds the absolute dictionary index that WordListAdapter.getView stored,
                // so the click needs no position arithmetic.
                Long lListIndexNo = (Long) arg1.getTag();
                showWordInfo(lListIndexNo);
                closeInputMethod();
            }
        });
        
        listView1.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Returning false leaves the long press unconsumed.
                return false;
            }

        });
        
        //滚动到顶部或底部时扩展显示的单词
        listView1.setOnScrollListener(new OnScrollListener() {
            // These flags are recorded in onScroll on every scroll and acted on only once
            // scrolling goes idle.
            boolean top = false;
            boolean bottom = false;
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当不滚动时
                if (bottom && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    showWordNumber += 10;
                    ((BaseAdapter)listView1.getAdapter()).notifyDataSetChanged();
                }
                if (top && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断是否滚动到顶部
                    startPosition = Math.max(startPosition - 1, 0);
                    ((BaseAdapter)listView1.getAdapter()).notifyDataSetChanged();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                top = firstVisibleItem == 0;    // 是否滚动界面到顶部
                // For example, with firstVisibleItem 95, 5 visible rows and 100 total, the last
                // row is on screen, so bottom is true.
                bottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;   // 是否滚动界面到底部
            }
        });
        
        
        listView2.setAdapter(new HistoryListAdapter());
        listView2.setCacheColorHint(0);
        listView2.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A history row is looked up again by its word text through the String overload,
                // which does not write another log record.
                showWordInfo(historyList.get(arg2).getWord());
            }
        });
        
        // An Intent with a non-empty "word" extra pre-fills the edit box, and the watcher then
        // runs the search.
        showByIntent(getIntent());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        //如果存在汉语字典,则启用它
        if (dictJni.existHYDict()) {
            // HY_Begin_Use here and HY_End_Use in onPause bracket the time the screen is in front;
            // SearchReceiver brackets its own lookup with the same pair.
            dictJni.HY_Begin_Use();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLog.i("汉语字典 end");
        
        //如果存在汉语字典,则释放它
        if (dictJni.existHYDict()) {
            dictJni.HY_End_Use();
        }
    }
    

    /**
     * Lets an instance that is already running take a new "word" extra the same way onCreate does.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showByIntent(intent);
    }
    
    private void init(){
        editText1 = (EditText) findViewById(R.id.editText1);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        listView1 = (ListView) findViewById(R.id.listView1);
        listView2 = (ListView) findViewById(R.id.listView2);
        textViewWord = (TextView) findViewById(R.id.textViewWord);
        webView1 = (WebView) findViewById(R.id.webView1);
        imageViewPlay = (ImageView) findViewById(R.id.imageViewPlay);
        imageViewNote = (ImageView) findViewById(R.id.imageViewNote);
        // The play icon starts hidden; showWordInfo only switches its enabled state.
        imageViewPlay.setVisibility(View.INVISIBLE);
    }
    
    /**
     * @param intent
     */
    private void showByIntent(Intent intent){
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            // Only a non-null, non-empty "word" string extra is used, and the cursor is then
            // placed at the end of it.
            if(bundle!=null && bundle.getString("word") !=null && bundle.getString("word").length()>0){
                editText1.setText(bundle.getString("word"));
                editText1.setSelection(editText1.getText().length());
            }
        }
    }
    
    //关闭软键盘
    private void closeInputMethod(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    //显示查阅历史
    private void selectHistory() {
        // Loads up to 100 history records with type 1, the same type that showWordInfo uses when
        // it finds and saves records.
        historyList = new WordLogData(this).findAll(0, 100, 1);
        ((BaseAdapter)listView2.getAdapter()).notifyDataSetChanged();
        listView1.setVisibility(View.GONE);
        listView2.setVisibility(View.VISIBLE);
        // The background pair marks which of the two buttons is the active tab; search sets the
        // opposite pair.
        button1.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
        button2.setBackgroundResource(R.drawable.button_press);
    }
    
    //查找单词
    private void search(String word) {
        // Null or blank text skips the lookup but still switches to the word list tab.
        if(word!=null && word.trim().length()>0){
            MLog.i("查找单词:"+ word);
            long position = dictJni.List_FindItem(word.trim());
            // A result of -1 means not found, and the method returns before the tab switch, so the
            // current tab stays shown.
            if(-1==position){
                //没有找到
                return;
            }
            // Masking keeps the low 31 bits, so the start index lies between 0 and 0x7fffffff. For
            // example, 0x80000005 becomes 5.
            startPosition = position & 0x7fffffffL;
            if(startPosition>-1){
                MLog.i("查词:"+listView1);
                ((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
                // Because the window now begins at the found word, selecting row 0 puts that word
                // at the top.
                listView1.setSelection(0);
            }
        }
        
        listView2.setVisibility(View.GONE);
        listView1.setVisibility(View.VISIBLE);
        button1.setBackgroundResource(R.drawable.button_press);
        button2.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
    }
    
    /**
     * 显示单词信息
     * @param lListIndexNo
     */
    private void showWordInfo(long lListIndexNo){
        // Negative indices are ignored and leave the current display unchanged.
        if(lListIndexNo>-1){
            MLog.i("查找单词:"+lListIndexNo);
            WordBean wordBean = dictJni.List_GetItemName(lListIndexNo);
            if(wordBean!=null){
                //插入查词记录。
                try {
                    WordLogData wordLogData = new WordLogData(this);
                    // A word that was already looked up gets its time refreshed instead of a
                    // second record, and save writes either the refreshed or the new record. Any
                    // failure is only logged, so the entry is still displayed.
                    WordLogBean wordLogBean = wordLogData.findByWord(wordBean.word, 1);
                    if(wordLogBean!=null){
                        wordLogBean.setCreateTime(System.currentTimeMillis());
                    }else{
                        wordLogBean = new WordLogBean(wordBean.word, wordBean.pho, wordBean.des, 1);
                    }
                    wordLogData.save(wordLogBean);
                } catch (Exception ex) {
                    MLog.i("记录日志时出错!ex:"+ex.toString());
                }
                
                WordInfoBean wordInfoBean = dictJni.List_GetResult(lListIndexNo);
                showWordInfo(wordBean, wordInfoBean);
            }
        }
    }
    
    /**
     * 显示单词信息
     * @param word
     */
    private void showWordInfo(String word){
        if(word!=null){
            // Uses the same not-found value and the same 31-bit mask as search, but writes no
            // history record.
            long index = dictJni.List_FindItem(word.trim());
            if (-1 != index) {
                index &= 0x7fffffffL;
                WordBean wordBean = dictJni.List_GetItemName(index);
                WordInfoBean wordInfoBean = dictJni.List_GetResult(index);
                showWordInfo(wordBean, wordInfoBean);
            }
        }
    }
    
    /**
     * @param wordBean
     * @param wordInfoBean
     */
    private void showWordInfo(final WordBean wordBean,final WordInfoBean wordInfoBean){
        // Both beans are required; otherwise the sound and note buttons are disabled and the text
        // and page stay as they were.
        if(wordBean!=null && wordInfoBean!=null){
            
            MLog.i("字典内容:"+wordInfoBean.info);
            textViewWord.setText(wordBean.word);
            
            // The page is built by formatDictInfo and loaded as UTF-8 HTML with an empty base URL.
            webView1.loadDataWithBaseURL("", formatDictInfo(wordBean,wordInfoBean), "text/html", "utf-8", "");
            
            // A new client is installed on each display so that onPageFinished uses this entry's
            // label number.
            webView1.setWebViewClient(new WebViewClient() {
                @Override  
                public void onPageFinished(WebView view, String url) {  
                    // A positive label number makes the page jump to that anchor after loading;
                    // for example, 3 sets the hash to "#3".
                    if(wordInfoBean.nGotoLableNo>0){
                        view.loadUrl("javascript:window.location.hash='#"+wordInfoBean.nGotoLableNo+"';");  
                    }
                    super.onPageFinished(view, url);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    
                    MLog.i("跳转到URL:"+url);
                    if(url.startsWith("entry://") && url.length()>8){
                        String word = IDN.toUnicode(url.substring(8));
                        MLog.i("字:"+word);
                        editText1.setText(word);
                        showWordInfo(word);
                    }
                    return true;// 表示自己处理，不用移交给系统处理。
                }
            });
            
            
            
            imageViewNote.setEnabled(true);
            imageViewNote.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    // Adds the word to the recite list by calling init, begin, add and end in this
                    // order, then shows a confirmation.
                    reciteJni.NoEnglish_Init_for_Add();
                    reciteJni.Add_Begin();
                    reciteJni.NoEnglish_AddQA_FromDict(wordBean.word);
                    reciteJni.Add_End();
                    sendMessage("添加成功!");
                }
            });
            
            if(wordInfoBean.soundData!=null){
                MLog.i("soundData:"+wordInfoBean.soundData.length);
                // Plays the entry's sound once, 500 ms after it is displayed, through a Handler
                // created on the calling thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        SoundController media = SoundController.getInstance();
                        media.play(wordInfoBean.soundData, new OnPlayListener() {
                            @Override
                            public void start() {
                                
                            }
                            
                            @Override
                            public void stop() {
                                
                            }
                        });
                    }
                    
                }, 500);
                
                
                imageViewPlay.setEnabled(true);
                imageViewPlay.setOnClickListener(new OnClickListener() {
                    public void onClick(View arg0) {
                        SoundController media = SoundController.getInstance();
                        media.play(wordInfoBean.soundData, null);
                    }
                });
            }else{
                // When an entry has no sound, the play button is disabled and its listener is
                // cleared, so a previous entry's sound cannot play.
                imageViewPlay.setEnabled(false);
                imageViewPlay.setOnClickListener(null);
            }
            
            
        }else{
            MLog.i("wordInfoBean 是空的.");
            imageViewPlay.setEnabled(false);
            imageViewPlay.setOnClickListener(null);
            imageViewNote.setEnabled(false);
            imageViewNote.setOnClickListener(null);
        }
    }
    
    /**
     * Uses the dictionary's HTML template when it is longer than 10 non-blank characters and
     * contains #WORD_WORD#; otherwise it returns the entry's raw info. Without an info bean it
     * returns the word's description, and with no beans it returns "".
     */
    public String formatDictInfo(WordBean wordBean, WordInfoBean wordInfoBean) {
        String dictStr = "";
        if (wordBean != null && wordInfoBean != null) {
            dictStr = dictJni.getDictInfo();
            if (dictStr != null && dictStr.trim().length() > 10 && dictStr.indexOf("#WORD_WORD#") > -1) {
                // The word placeholder becomes empty text, so the word itself appears only in
                // textViewWord. A missing phonetic becomes empty text.
                dictStr = dictStr.replace("#WORD_WORD#", "");
                dictStr = dictStr.replace("#WORD_PHO#", (wordBean.pho != null && wordBean.pho.length() > 0) ? wordBean.pho : "");
                dictStr = dictStr.replace("#WORD_MDES#", wordBean.des);
                // Only type 2 fills #WORD_EXT# with the info text; every other type leaves it
                // empty.
                if (2 == wordInfoBean.type) { // 主要用于显示格式代码
                    dictStr = dictStr.replace("#WORD_EXT#", wordInfoBean.info);
                } else {
                    dictStr = dictStr.replace("#WORD_EXT#", "");
                }
            } else {
                dictStr = wordInfoBean.info;
            }

        } else if (wordBean != null) {
            dictStr =  wordBean.des;
        }
        return dictStr;
    }
    
    /**
     * URI that addReciteNote puts into an ACTION_PICK Intent to open the recite-note insert
     * screen.
     */
    protected static final String SCHEME = "com.alrelor.android.app.recitenote.activity.InsertActivity.scheme://com.alrelor.android.app.recitenote.activity.InsertActivity.path/";

    // 功能：跳转到记忆指南添加界面
    protected void addReciteNote(String word, String pho, String des,
            boolean isDictSound) {
        // An empty or null word starts nothing; pho and des are passed on exactly as given.
        if (word != null && word.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse(SCHEME));
            intent.putExtra("word", word);
            intent.putExtra("pho", pho);
            intent.putExtra("des", des);
            intent.putExtra("isDictSound", isDictSound);
            intent.putExtra("isForDict", true);// 表示 表示跳转来自单词查询。
            startActivity(intent);
        }
    }
    
    
    private class HistoryListAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            // Reports zero rows until selectHistory has loaded the list.
            return historyList!=null?historyList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //当前列表显示的单词
            View view = LayoutInflater.from(HYDictIndexActivity.this).inflate(R.layout.item_list_history, null);
            // Each row maps directly to the same position in historyList; a null record leaves the
            // row blank.
            WordLogBean wordLogBean = historyList.get(position);
            if(wordLogBean!=null){
                TextView textView1 = (TextView) view.findViewById(R.id.textView1);
                textView1.setText(wordLogBean.getWord());
            }
            return view;
        }
        
    }
    
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Only HANDLER_SHOW_WORD_SEARCH is handled; every other code is ignored.
            switch (msg.what) {
            case HANDLER_SHOW_WORD_SEARCH:
                Bundle bundleWord = msg.getData();
                if (bundleWord != null) {
                    String word = bundleWord.getString("word");
                    editText1.setText(word);
                    editText1.setSelection(editText1.getText().length());
                }
                break;
            
            default:
                break;
            }
        }
    }
    
    public class WordListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows showWordNumber rows, or fewer near the end of the dictionary. For example,
            // with 1000 entries, startPosition 950 and showWordNumber 100, there are 1000 - 950 =
            // 50 rows.
            long maxCount = dictJni.List_Count();
            return startPosition + showWordNumber < maxCount ? showWordNumber : (int)(maxCount-startPosition);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //当前列表显示的单词
            View view = LayoutInflater.from(HYDictIndexActivity.this).inflate(R.layout.item_list_word, null);
            
            // Turns the row position into an absolute dictionary index; for example, row 3 with
            // startPosition 40 shows entry 43.
            long lListIndexNo = startPosition + position;
            WordBean wordBean = dictJni.List_GetItemName(lListIndexNo);
            
            if(wordBean!=null){
                // The tag is set only for an existing entry, and the row click handler reads it
                // back as the index.
                view.setTag(Long.valueOf(lListIndexNo));
                TextView textView1 = (TextView) view.findViewById(R.id.textView1);
                textView1.setText(wordBean.word);
                
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(wordBean.des);
                
                TextView textView3 = (TextView) view.findViewById(R.id.textView3);
                if (wordBean.pho != null && wordBean.pho.length() > 0) {
                    // A non-empty phonetic is shown in brackets, for example "[ab]", and an empty
                    // one clears the field.
                    textView3.setText("[" + wordBean.pho + "]");
                } else {
                    textView3.setText("");
                }
                
            }
            return view;
        }
        
        
    }
    
    
    //输入框的文本发生改变
    private TextWatcher watcher = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable arg0) { }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
        @Override
        public void onTextChanged(CharSequence seq, int start, int before, int count) {
            // Only non-empty text that differs from wordCache starts a search, and wordCache is
            // updated first so the comparison uses the new text.
            if(seq!=null && seq.length()>0 && !(seq.toString().equals(wordCache))){
                MLog.i("文本框发生了变化 ==================" +" seq:["+seq+"] wordCache:["+wordCache+"]");
                wordCache = seq.toString();
                search(wordCache);
            }
        }
    };
}

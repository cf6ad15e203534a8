/*
 * Shows a dictionary entry for the word passed in the "word" extra, both on first launch and when
 * a new intent reaches a running instance. Both entry points feed showInfoByWord. It looks the
 * word up through DictJni, fills the headword, explanation and phonetic views, and wires the note
 * and sound icons. Tapping the headword hands the word to IndexActivity and closes this screen.
 * Any touch that the views do not consume also closes it.
 */
package com.alrelor.android.app.dict.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.IndexActivity;
import com.bribevex.app.nwyy.activity.MyActivity;
import com.alrelor.android.app.dict.bean.WordBean;
import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.media.SoundController;
import com.alrelor.android.tools.util.MLog;

/**
 * 取词界面，根据传入的单词在本地词典中查询并显示解释
 */
public class SearchWordApiActivity extends MyActivity {
    private RelativeLayout relativeLayout1 = null;
    private TextView textView1 = null;
    private TextView textView2 = null;
    private TextView textView3 = null;
    private ImageView imageView1 = null;
    private ImageView imageView2 = null;

    public DictJni dictJni = DictJni.getInstance();
    public ReciteJni reciteJni = ReciteJni.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because the platform
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_search_word_api);
        // init has to run before showInfoByWord, which writes into the views that init looks up.
        init();
        // Registering even a null click listener makes the layout clickable. Touches inside it are
        // then consumed by the view and do not reach onTouchEvent, which would close the activity.
        relativeLayout1.setOnClickListener(null);
        Bundle bundle = this.getIntent().getExtras();
        String word = null;
        if (bundle != null) {
            word = bundle.getString("word");
        }
        // A missing bundle or missing extra leaves word null, and showInfoByWord answers that with
        // a toast.
        showInfoByWord(word);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reads the extras from the new intent itself, because getIntent() would still return the
        // one that first started the activity.
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        String word = null;
        if (bundle != null) {
            word = bundle.getString("word");
        }
        showInfoByWord(word);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity finishes it, so taps outside the clickable
        // layout dismiss the screen.
        this.finish();
        return super.onTouchEvent(event);
    }

    private void init() {
        relativeLayout1 = (RelativeLayout) this.findViewById(R.id.relativeLayout1);
        textView1 = (TextView) this.findViewById(R.id.textView1);
        textView2 = (TextView) this.findViewById(R.id.textView2);
        textView3 = (TextView) this.findViewById(R.id.textView3);
        imageView1 = (ImageView) this.findViewById(R.id.imageView1);
        imageView2 = (ImageView) this.findViewById(R.id.imageView2);
        // 主单词的界面的下划线
        textView1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView1.getPaint().setAntiAlias(true);
    }

    private void showInfoByWord(String word) {
        // A null or blank word only shows a toast and leaves the views as they were. A lookup
        // counts as a hit only when itemNo lies in 0..0xFFFFFFFE; any other value takes the
        // not-found branch. On a hit that returns a null entry, none of the views change.
        if (word != null && word.trim().length() > 0) {
            MLog.i("取词翻译:" + word);
            final WordBean wordBean;
            long itemNo = dictJni.FindWord(word);
            MLog.i("itemNo:" + itemNo);
            if (itemNo > -1 && (itemNo < 0xFFFFFFFFL)) { // 本地查询到值
                wordBean = dictJni.GetWordByItemNo(itemNo);
                if (wordBean != null) {
                    MLog.i("wordBean:" + wordBean);
                    textView1.setText(wordBean.word);
                    if (wordBean.des != null) {
                        // Each run of two spaces becomes a line break. For example, "n. book  v.
                        // reserve" shows on two lines, and three spaces give a break followed by
                        // one space.
                        textView2.setText(wordBean.des.replaceAll("[ ]{2}", "\n"));
                    }
                    if (wordBean.pho != null && wordBean.pho.length() > 0) {
                        // A phonetic "ab" is shown as "[ab]". An empty or null one clears the view
                        // so text from an earlier word does not linger.
                        textView3.setText("[" + wordBean.pho + "]");
                    } else {
                        textView3.setText("");
                    }

                    imageView1.setOnClickListener(new OnClickListener() {
                        public void onClick(View arg0) {
                            addReciteNote(wordBean.word, wordBean.pho, wordBean.des);
                        }
                    });
                    // The audio is fetched once per lookup and captured by the listener. When no
                    // audio exists, the listener is removed as well as hidden, so an instance
                    // reused by onNewIntent cannot replay the previous word's sound.
                    final byte[] soundData = dictJni.GetSoundByWord(wordBean.word);
                    if (soundData == null || soundData.length <= 0) {
                        imageView2.setVisibility(View.GONE);
                        imageView2.setOnClickListener(null);
                    } else {
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2.setOnClickListener(new OnClickListener() {
                            public void onClick(View arg0) {
                                SoundController media = SoundController.getInstance();
                                media.play(soundData, null);
                            }
                        });
                    }
                }
            } else {    // 本地查询找不到
                textView1.setText(word);
                textView2.setText("找不到对应的单词解释!");
                textView3.setText("");
            }
        } else {
            Toast.makeText(this, "参数错误!", Toast.LENGTH_SHORT).show();
        }
        final String word2 = word;
        // This runs on every path, including invalid input, so the headword tap may pass null or
        // an unfound word on to moreWordInfo.
        textView1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                moreWordInfo(word2);
            }
        });
        textView2.setOnClickListener(null);
    }

    private void addReciteNote(String word, String pho, String des) {
        // Only a non-empty word starts the note screen. pho and des are forwarded as they are and
        // may be null, and the request code is 1.
        if (word != null && word.length() > 0) {
            Intent intent = new android.content.Intent(Intent.ACTION_PICK,
                    Uri.parse("com.alrelor.android.app.recitenote.activity.InsertActivity.scheme://com.alrelor.android.app.recitenote.activity.InsertActivity.path/"));
            intent.putExtra("word", word);      // 单词
            intent.putExtra("pho", pho);        // 音标
            intent.putExtra("des", des);        // 解释
            startActivityForResult(intent, 1);
        }
    }

    private void moreWordInfo(String word2) {
        Intent intent = new Intent(this, IndexActivity.class);
        intent.putExtra("word", word2);
        startActivity(intent);
        // Finishing right after starting IndexActivity removes this screen from the back stack.
        finish();
    }
}

/*
 * Answers word lookups sent by broadcast from other apps. It reads "search_word" and "word_type"
 * and replies with a "broadcast_search_word_result" broadcast that repeats the word and type. Type
 * 1 looks the word up in the Chinese dictionary by index and returns its info; any other type uses
 * FindWord and can also return a phonetic and sound bytes. A not-found message is put in
 * "search_des" when no entry matches.
 */
package com.alrelor.android.app.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrelor.android.app.dict.bean.WordBean;
import com.alrelor.android.app.dict.bean.WordInfoBean;
import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.tools.util.MLog;

/**
 * 用于其它应用查询单词
 */
public class SearchReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "search_word" extra means nothing is sent, and a missing "word_type" defaults
        // to 0, which takes the non-Chinese branch.
        if (intent != null && intent.getStringExtra("search_word") != null) {
            sendSearchResult(context, intent.getStringExtra("search_word"),intent.getIntExtra("word_type",0));
        }
    }

    private void sendSearchResult(Context context, String word,int wordType) {
        if (context != null && word != null && word.trim().length() > 0) {
            if(wordType==1){//汉语字典
                Intent intentSearchWord = new Intent("broadcast_search_word_result");
                intentSearchWord.putExtra("search_word", word);
                intentSearchWord.putExtra("word_type",wordType);
                
                DictJni dictJni = DictJni.getInstance();
                // The Chinese dictionary is opened just for this lookup and closed after the reply
                // is sent.
                dictJni.HY_Begin_Use();//开启字典
                //查找单词
                long index = dictJni.List_FindItem(word.trim());
                if (-1 != index) {
                    // Same 31-bit mask as in HYDictIndexActivity; a found entry with null info
                    // sends no "search_des".
                    index &= 0x7fffffffL;
                    WordInfoBean wordInfoBean = dictJni.List_GetResult(index);
                    if(wordInfoBean != null){
                        if (wordInfoBean.info != null) {
                            intentSearchWord.putExtra("search_des", wordInfoBean.info);
                        }
                    }else{
                        intentSearchWord.putExtra("search_des", "找不到对应的单词解释!");
                    }
                } else {
                    intentSearchWord.putExtra("search_des", "找不到对应的单词解释!");
                }
                context.sendBroadcast(intentSearchWord);
                dictJni.HY_End_Use();//关闭字典
            }else{
                Intent intentSearchWord = new Intent("broadcast_search_word_result");
                intentSearchWord.putExtra("search_word", word);
                intentSearchWord.putExtra("word_type",wordType);
                
                DictJni dictJni = DictJni.getInstance();
                long itemNo= dictJni.FindWord(word);
                // Only results from 0 to 0xFFFFFFFE count as found, so -1 and 0xFFFFFFFF both give
                // the not-found reply.
                if(itemNo>-1 && itemNo<0xFFFFFFFFl){
                    WordBean wordBean = dictJni.GetWordByItemNo(itemNo);
                    if(wordBean!=null){
                        MLog.i("wordBean:"+wordBean);
                        intentSearchWord.putExtra("search_word", word);
                        if (wordBean.des != null) {
                            intentSearchWord.putExtra("search_des", wordBean.des);
                        }
                        if (wordBean.pho != null && wordBean.pho.length() > 0) {
                            intentSearchWord.putExtra("search_pho", wordBean.pho);
                        }
                        // The sound is fetched by the entry's stored word rather than the query
                        // text, and empty data is not attached.
                        byte[] soundData = dictJni.GetSoundByWord(wordBean.word);
                        if(soundData!=null && soundData.length>0){
                            intentSearchWord.putExtra("search_sound", soundData);
                        }
                    }
                } else {
                    // If a found index returns a null bean, the reply carries only the word and
                    // type, with no "search_des".
                    intentSearchWord.putExtra("search_des", "找不到对应的单词解释!");
                }
                context.sendBroadcast(intentSearchWord);
            }
        }
    }

}

/*
 * Holds one dictionary entry as returned by DictJni lookups and lets it travel between components
 * as a Parcelable. CREATOR rebuilds an instance by reading the fields in exactly the order that
 * writeToParcel writes them.
 */
package com.alrelor.android.app.dict.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrelor.android.tools.util.KeepProGuard;

/**
 * 单词返回信息
 */
public class WordBean implements Parcelable, KeepProGuard {
    public String word; // 单词
    public String pho;  // 音标
    public String des;
    public long itemNo;

    public static final Parcelable.Creator<WordBean> CREATOR = new Creator<WordBean>() {
        // 将Parcel对象反序列化为WordBean
        public WordBean createFromParcel(Parcel source) {
            WordBean wordBean = new WordBean();
            // The read order word, pho, des, itemNo must mirror writeToParcel. A field added to
            // only one side, or in a different position, shifts every later read.
            wordBean.word = source.readString();
            wordBean.pho = source.readString();
            wordBean.des = source.readString();
            wordBean.itemNo = source.readLong();
            return wordBean;
        }

        public WordBean[] newArray(int size) {
            return new WordBean[size];
        }
    };

    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    //将WordBean的数据写入外部提供的Parcel中
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(pho);
        dest.writeString(des);
        dest.writeLong(itemNo);
    }

    @Override
    public String toString() {
        // Null fields appear as "null", because StringBuilder.append prints a null String that
        // way.
        StringBuilder sb = new StringBuilder();
        sb.append("单词:[").append(word).append("] ");
        sb.append("音标:[").append(pho).append("] ");
        sb.append("解释:[").append(des).append("] ");
        sb.append("编号:[" + itemNo + "]");
        return sb.toString();
    }
}

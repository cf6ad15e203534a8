/*
 * Shows the words of one courseware entry from a zip package as a checkable list and broadcasts
 * the checked ones. onCreate calls init, which takes the zip and its file headers from a cache or
 * opens them, finds the XML entry named by basePath and parses it into ReadObj items. Their
 * English text, Chinese text and image name are copied into three parallel arrays. ListAdapter
 * turns those arrays into row maps and a position-to-checked map, stored both in the static
 * mData/isSelected and in per-instance copies, so onResume can restore this screen's state and
 * onDestroy clears only its own. Each row loads its picture from the zip by matching the image
 * name against entry names.
 */
package com.example.hotimgdemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.bean.ReadObj;
import com.fenrolia.bean.WordBean;
import com.fenrolia.comm.ReadZipUtil;
import com.fenrolia.comm.XmlPullParserXmlWord;
import com.fenrolia.util.zipLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class WordListActivity extends MyActivity {
	
	/**
	 * Parsed word entries; stays null when parsing throws, which makes onCreate stop before
	 * building the list.
	 */
	private List<ReadObj> list = null;
	private String oldPath;
	private String zipPath;  //zip包的路径
	private String basePath; //图文配套文件的路径
	private ZipFile zipFile;    
	private ZipInputStream zipInputStream;
	private List<FileHeader> fileHeaderList; //解压后的文件头集合
	static ViewHolder vHolder;
	/**
	 * Position-to-checked map read by the adapter, the item click listener and the buttons; being
	 * static, another instance of this screen can replace it, which is why onResume restores it
	 * from mySelected.
	 */
	public static Map<Integer, Boolean> isSelected=null;
	
	private static LayoutInflater mInflater;
	/**
	 * Row data keyed by "enContent", "cnContent" and "imgContent"; static like isSelected and
	 * restored the same way.
	 */
	private static List<Map<String, Object>> mData=null;
	
	private int totalSelected = 0;//已选中的总数
	private List<WordBean> wordBeanList = null; //wordbean集合
	
	/**
	 * Set to 1 once a selection map is built and reset to 0 in onDestroy; while it is 1 and the
	 * existing map matches the new row count, initList copies that map instead of starting all
	 * rows unchecked.
	 */
	public static int list_flag=0; //为1时不再重新初始化选中状态
	private Map<Integer, Boolean> mySelected = null; //本界面使用的选中状态
	private List<Map<String, Object>> myData = null; //本界面使用的列表数据
	/**
	 * Parallel arrays: index k holds the English word, Chinese text and image name of list entry
	 * k.
	 */
	private String[] en_list = null;
	private String[] cn_list = null;
	private String[] img_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgdict_activity_word_list);
		init();
		// When parsing failed, init has already called finish(), so no views are bound.
		if (list == null) {
			return;
		}
		en_list=new String[list.size()];
		cn_list=new String[list.size()];
		img_list=new String[list.size()];
		for (int k = 0; k < list.size(); k++) {
			ReadObj obj=list.get(k);
			en_list[k]=obj.getTextName();
			cn_list[k]=obj.getCn();
			img_list[k]=obj.getTextImg();
		}
		initListChoose(this);
	}
	
	public void init() {
		Intent intent = getIntent();    //取出前一个activity的intent
		oldPath = intent.getStringExtra("oldPath");//获取前一个填过来的 解压文件的FilePath
		zipPath = intent.getStringExtra("zipPath");//zip包前部路径
		basePath = intent.getStringExtra("basePath");//zip包中文件的路径
		
		// The cached zip and header list are tried first; only when the header list is missing are
		// both read from zipPath.
		zipFile = zipLoader.getZipFileFromFirstLevelCache("zipfile");
		fileHeaderList = zipLoader.getFromFirstLevelCache("zipinput2");
		if(fileHeaderList==null){
			zipFile = ReadZipUtil.getZipFile(zipPath);
			fileHeaderList = ReadZipUtil.getFileHeaderList(zipFile);//获取文件头的信息，即压缩包中的内容
		}
		// Keeps the part of basePath after the fixed marker and the one separator after it, so a
		// basePath ending in that marker plus "/unit1/words.xml" yields "unit1/words.xml", which
		// is then compared with zip entry names.
		String newbasePath=basePath.substring(basePath.indexOf("bribevex/nwyy")+"bribevex/nwyy".length()+1, basePath.length());
		// If several headers match, the last one's stream is used; with no match, zipInputStream
		// is not set here.
		for (FileHeader fileHeader : fileHeaderList) {
			if(fileHeader.getFileName().equals(newbasePath)){//获取要读的xml文件数据输入流
				zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);//获取该fileHeader对应的文件的输入流
			}
		}
		try {
			list = XmlPullParserXmlWord.xmlPullParseXML(zipInputStream);
		} catch (Exception e) {
			Toast.makeText(this, "课件存在问题，删除课件，重新下载", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * 功能：初始化多选列表
	 * @param mContext
	 */
	private void initListChoose(WordListActivity mContext) {
		ListView list_box = (ListView)findViewById(R.id.lv);
		list_box.setAdapter(new ListAdapter(mContext));
		// The real checked state lives in isSelected, not in the ListView's own choice state.
		list_box.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		//为列表项绑定单击监听事件，监听列表项中CheckBox的变化，当选中状态发生变化时，修改map中的值
		list_box.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the row's check box and mirrors its new state into isSelected under the
				// row position.
				vHolder = (ViewHolder) view.getTag();
				vHolder.cBox.toggle();
				isSelected.put(position, vHolder.cBox.isChecked());
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.word_list, menu);
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// myData is set only after initList ran; restoring both statics makes this screen's rows
		// and selection current again if another instance replaced them.
		if (myData != null) {
			isSelected = mySelected;
			mData = myData;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the statics only when they still point to this instance's objects, so another
		// live instance keeps its state.
		if(isSelected!=null && isSelected==mySelected){
			isSelected.clear();
			isSelected=null;
		}
		if(mData!=null && mData==myData){
			mData.clear();
			mData=null;
		}
		// The next initList will start with every row unchecked.
		list_flag=0;
	}
	
	class ListAdapter extends BaseAdapter {
		public ListAdapter(Context context) {
			super();
			// The inflater is captured before initList builds the rows used by getCount and
			// getView.
			mInflater = LayoutInflater.from(context);
			initList();
		}
		private void initList(){
			mData=new ArrayList<Map<String,Object>>();
			int i;
			for (i = 0;i < list.size();i++) {//初始化列表数据                                    
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("enContent", en_list[i]);
				map.put("cnContent", cn_list[i]);
				map.put("imgContent", img_list[i]);
				mData.add(map);
			}
			// A fresh all-false map is built on the first build after onDestroy, when none exists,
			// or when its size differs from the row count; e.g. 12 rows with an existing 10-entry
			// map give 12 unchecked entries.
			if(list_flag==0 || isSelected==null || isSelected.size()!=mData.size()){
				list_flag=1;
				isSelected = new HashMap<Integer, Boolean>();                   //初始化isSelected--CheckBox的集合，isSelected存放所有列表项多选按钮的状态
				for (i = 0;i < mData.size();i++) {                              //一个map对象对应一个列表项
					isSelected.put(i, false);                    
				}//for
			}else{
				// Otherwise the earlier states are copied into a new map, so this instance owns
				// its own map object while keeping the choices.
				isSelected = new HashMap<Integer, Boolean>(isSelected);
			}
			// Kept so onResume and onDestroy can tell whether the statics still belong to this
			// instance.
			mySelected = isSelected;
			myData = mData;
		}
		
		@Override
		public int getCount() {
			return mData.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder =null;	
			// btn1, btn2 and saveWord are looked up in the activity layout, not in the row, so
			// every holder refers to the same three buttons.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.imgdict_list_item, null);
				holder.enContent = (TextView)convertView.findViewById(R.id.enContent);
				holder.cnContent = (TextView)convertView.findViewById(R.id.cnContent);
				holder.imageView = (ImageView)convertView.findViewById(R.id.imgView);
				holder.cBox=(CheckBox)convertView.findViewById(R.id.cb);
				holder.btn1 = (Button)findViewById(R.id.main_all);
				holder.btn2 = (Button)findViewById(R.id.main_none);
				holder.saveWord = (Button)findViewById(R.id.savewords);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.enContent.setText(mData.get(position).get("enContent").toString());
			holder.cnContent.setText(mData.get(position).get("cnContent").toString());
			Bitmap bm = null;
			// Every entry whose name contains the row's image name is decoded; the last match is
			// shown, and bm stays null (no image) when none matches.
			for (FileHeader fileHeader : fileHeaderList) {
				if (fileHeader.getFileName().contains(mData.get(position).get("imgContent").toString())) {
					zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);
					bm = new BitmapDrawable(zipInputStream).getBitmap();
				}
			}
			holder.imageView.setImageBitmap(bm);
			//根据isSelected来设置checkbox的选中状况
			holder.cBox.setChecked(isSelected.get(position));
			holder.cBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the stored state for this row and redraws so the check box matches it.
					if(isSelected.get(position)){
						isSelected.put(position, false); 
					}else{
						isSelected.put(position, true); 
					}
					notifyDataSetChanged();
				}
			});
			
			// Each getView call re-sets the listeners on the shared buttons; these act on all
			// list.size() positions, whatever row bound them.
			holder.btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int len =list.size();
					for(int i=0;i<len;i++){
						isSelected.put(i, true); 
					}
					notifyDataSetChanged();
				}
			});
			holder.btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int len =list.size();
					for(int i=0;i<len;i++){
						isSelected.put(i, false); 
					}
					notifyDataSetChanged();
				}
			});
			holder.saveWord.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(wordBeanList==null){
						wordBeanList=new ArrayList<WordBean>();
					}else{
						wordBeanList.clear();
						wordBeanList=null;
						wordBeanList=new ArrayList<WordBean>();
					}
					// For each checked entry, reads the bytes of the last zip entry whose name
					// contains the image name (null when none), builds a WordBean with an empty
					// phonetic and no sound, and broadcasts it with receiver type 2.
					for(int k=0;k<list.size();k++){
						ReadObj obj =list.get(k);
						if(isSelected.get(k)){ //如果 时选中状态 则加入导出集合中
		    				totalSelected++;
		    				byte[] image = null;
		    				byte[] audio = null;
		    				for (FileHeader fileHeader : fileHeaderList) {
								if (fileHeader.getFileName().contains(obj.getTextImg())) {
									ZipInputStream imgInputStream= ReadZipUtil.getInputStream(zipFile, fileHeader);
									image = ReadZipUtil.toByteArray(imgInputStream);   //获取图片二进制流
								}
							}
		    				WordBean wb=new WordBean();
		    				wb.setWord(obj.getTextName());
		    				wb.setDes(obj.getCn());
		    				wb.setPho("");//音标
		    				wb.setImgData(image);
		    				wb.setSoundData(audio);
		    				wordBeanList.add(wb);
		    				// 导出单词的广播
		    				Intent it = new Intent(
		    						"nwyy_public_config_receiver");
		    				it.putExtra("RECEIVER_TYPE",
		    						2);
		    				it.putExtra("word", wb.getWord());
		    				it.putExtra("des", wb.getDes());
		    				it.putExtra("pho", wb.getPho());
		    				it.putExtra("imgData", wb.getImgData());
		    				it.putExtra("soundData", wb.getSoundData());
		    				sendBroadcast(it);
						}
					}
					// Shown even when nothing was checked and no broadcast was sent.
					Toast.makeText(WordListActivity.this, "导入成功",Toast.LENGTH_LONG).show();
				}
			});
			return convertView;
		}
		/**
		 * zipInputStream变成byte[] 图片字节数组
		 */
		public byte[] SetImageToByteArray(ZipInputStream zipInputStream) {
			byte[] bytes = null;
			try {
				int length = zipInputStream.available();
				bytes = new byte[length];
				try {
					zipInputStream.read(bytes, 0, length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			return bytes;
		}
	}
	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public TextView enContent;
		public TextView cnContent;
		public ImageView imageView;
		public CheckBox cBox;
		public Button btn1;
		public Button btn2;
		public Button saveWord;
	}
}

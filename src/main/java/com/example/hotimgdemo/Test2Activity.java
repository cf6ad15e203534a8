/*
 * Runs a picture-matching quiz over a courseware text. init() pulls the question list out of the
 * course zip, and onCreate() tags each bold word with its question id and shows the text in a
 * linked view. Tapping a tag opens GridViewActivity to choose a picture. onActivityResult() scores
 * the choice, swaps the tag for an image tag and re-renders the text. Once every question has a
 * first answer, it shows the score and renders the result with the wrong words. The maps built in
 * onCreate and the ok, lastId and sb counters carry state between these steps.
 */
package com.example.hotimgdemo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.bean.ReadObj;
import com.fenrolia.comm.ReadZipUtil;
import com.fenrolia.comm.XmlPullParserXmlRead;
import com.fenrolia.util.zipLoader;
import com.fenrolia.view.MyLinkTextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/*
 * 展示文字
 */
public class Test2Activity extends MyActivity {
	/**
	 * Every header of the course zip, taken from the "zipinput2" cache or read again from zipPath;
	 * init scans it for the question XML, and the answer step passes it on for image rendering.
	 */
	private List<FileHeader> fileHeaderList;
	private List<ReadObj> list = null;
	/**
	 * Count of correct answers: first answers can only raise it, while re-answers through an image
	 * tag can raise or lower it.
	 */
	private int ok = 0;
	/**
	 * Number of questions answered for the first time; completion is reached when it equals
	 * list.size(), and re-answers do not change it.
	 */
	private int lastId = 0;
	private ZipFile zipFile;
	private ZipInputStream zipInputStream;
	private TextView testTitleText;
	private Button testTitleClose;
	private TextView resultsText;
	private String main_img_name;
	private String main_img_text;
	private String basePath;
	private zipLoader ziploader;
	private MyLinkTextView myLinkTextView = null;
	private String oldPath;
	private String zipPath;
	private InputStream inputStream;
	/**
	 * Keyed by the tagged word ("word <id>") or by the tag alone ("<id>"). The word and image
	 * values come from the parsed ReadObj entries, and only the flag-keyed maps are read again
	 * after onCreate.
	 */
	final Map<String, String> wordByNew = new HashMap<String, String>();
	final Map<String, String> imageByNew = new HashMap<String, String>();
	final Map<String, String> imageByFlag = new HashMap<String, String>();
	final Map<String, String> wordByFlag = new HashMap<String, String>();
	/**
	 * Each wrong first answer appends the word followed by a comma; the whole string is handed to
	 * the final checked rendering.
	 */
	StringBuffer sb = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgdict_activity_test2);
		init();
		// init() already reported the broken courseware and finished
		if (list == null) {
			return;
		}

		testTitleText.setText(main_img_name);

		testTitleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resultsText.setText("共" + list.size() + "道题");
		String imgItmes = "";

		for (int k = 0; k < list.size(); k++) {
			ReadObj obj = list.get(k);
			// Example: textName "apple", id "3" and image "a.png" give flag "<3>" and tagged word
			// "apple <3>", so "<b>apple</b>" in the text becomes " apple <3> ".
			String oldWord = obj.getTextName().trim();
			String flagWord = "<" + obj.getId().trim() + ">";
			String newWord = oldWord + " " + flagWord;
			wordByNew.put(newWord, oldWord);
			imageByNew.put(newWord, obj.getTextImg().trim());
			imageByFlag.put(flagWord, obj.getTextImg().trim());

			wordByFlag.put(flagWord, oldWord);
			// Builds ",a.png,b.png,..." with a leading comma, which is stripped below.
			imgItmes += "," + obj.getTextImg().trim();
			main_img_text = main_img_text.replace("<b>" + oldWord + "</b>",
					" " + newWord + " ");
		}

		// The tagged words were substituted first, so only bold and italic markup that matched no
		// question word is blanked here, and <br> becomes a real line break.
		main_img_text = main_img_text.replace("<br>", "\n").replace("<b>", " ")
				.replace("<b >", " ").replace("</b>", " ").replace("<i>", " ")
				.replace("</i>", " ");
		
		// A copy is passed, so whatever the view does with its map leaves wordByFlag unchanged;
		// wordByFlag is still needed later for the error text.
		myLinkTextView.setContentLinkingOnce(main_img_text, new HashMap<String, String>(wordByFlag));
		AlertDialog.Builder builder = new AlertDialog.Builder(Test2Activity.this);
		final String items = imgItmes.substring(1, imgItmes.length());

		myLinkTextView.setOnClickWordListener(new MyLinkTextView.OnClickWordListener() {
			@Override
			public void onClickWord(String text, int start, int end) {
				
				// A tapped image tag means the question was already answered. Its text follows
				// "<img " (which is put back), and the part after the first colon is the correct
				// image the answer step wrote there.
				if(text.contains("</img>")){
					String nowImg="<img "+text;
					String oldText=text.split(":")[1].trim();
					Intent intent = new Intent(Test2Activity.this,
							GridViewActivity.class);
					intent.putExtra("nowImg", nowImg);
					intent.putExtra("imgText", oldText);
					intent.putExtra("oldPath", oldPath);
					intent.putExtra("zipPath", zipPath);
					intent.putExtra("items", items);
					
					startActivityForResult(intent, 0);
				} else {
					// Only tapped text that is a known "<id>" flag opens the picker; a tap on any
					// other word does nothing.
					String Value = imageByFlag.get(text);
					if (Value != null) {
						Intent intent = new Intent(Test2Activity.this,
								GridViewActivity.class);
						intent.putExtra("imgText", text);
						intent.putExtra("imgSrc", Value);
						intent.putExtra("oldPath", oldPath);
						intent.putExtra("zipPath", zipPath);
						intent.putExtra("items", items);
						startActivityForResult(intent, 0);
					}
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.test2, menu);
		return true;
	}

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// b是随着request带回来的数据，集中放置在里面
		if (data != null) {
			Bundle b = data.getExtras();
			String imgSelected = b.getString("imgSelected");
			String selectId = b.getString("selectId");
			String imgItems = b.getString("imgItems");
			String nowImg=b.getString("nowImg");
			
			// nowImg is only returned for a re-answer started from an image tag. This branch
			// re-scores against the tag's first part, replaces that tag and leaves lastId alone.
			if(nowImg!=null){
				String selectId2=nowImg.split(":")[0].trim();
				if(selectId2.contains(selectId)){
					
					if(!imgSelected.equals(selectId)){
						ok--;
						String error = wordByFlag.get(selectId) + ",";
						sb.append(error);
					}
					
				}else{
					if(imgSelected.equals(selectId)){
						ok++;
					}
				}
				
				
				resultsText.setText("共" + list.size() + "道题,剩余"	+ (list.size() - lastId) + "道题");
				// Same "<img ...></img>:id" shape as the first-answer tag, so the new tag can be
				// tapped and re-answered again.
				String newNowImg="<img src='" + oldPath + imgSelected + "'></img>"+":" +selectId;
				main_img_text = main_img_text.replace(nowImg, newNowImg);
				myLinkTextView.setContentWithImages(main_img_text, imageByFlag,zipFile, fileHeaderList);
				
			} else {
			
				
			// First answer: the flag's correct image is compared with the chosen one, for example
			// "a.png" against "b.png" counts as wrong and logs "apple,".
			String okImg = imageByFlag.get(selectId);
			
			if (okImg.equals(imgSelected)) {
				ok++;
			} else {
				String error = wordByFlag.get(selectId) + ",";
				sb.append(error);
			}

			lastId++;
			resultsText.setText("共" + list.size() + "道题,剩余"	+ (list.size() - lastId) + "道题");

			// Spaces in the chosen name become "#$" before it is embedded in the tag; the
			// re-answer branch does not do this.
			imgSelected=imgSelected.replace(" ", "#$");	
			String newOkImg="<img src='" + oldPath + imgSelected + "'></img>"+":" +okImg;
			// The "<3>" flag is replaced by "<img src='oldPath+choice'></img>:a.png", keeping the
			// correct image after the colon for later taps.
			main_img_text = main_img_text.replace(selectId, newOkImg);
			myLinkTextView.setContentWithImages(main_img_text, imageByFlag, zipFile, fileHeaderList);

			// Reached only on the first-answer path, so the summary appears once, when the last
			// untagged question is answered.
			if (list.size() == lastId) {

				new AlertDialog.Builder(Test2Activity.this).setTitle("结论")
						.setMessage("共做对" + ok + "道题目 \n").setPositiveButton("确定", null)
						.show();
				myLinkTextView.setContentWithImagesChecked(main_img_text, imageByFlag,
						sb.toString(), zipFile, fileHeaderList);
			}
			}
		}
	}

	private void init() {
		Intent intent = getIntent();
		main_img_name = intent.getStringExtra("mainImgName");
		main_img_text = intent.getStringExtra("mainImgText").replace("<b >",
				"<b>");
		basePath = intent.getStringExtra("basePath");
		oldPath = intent.getStringExtra("oldPath");
		zipPath = intent.getStringExtra("zipPath");
		testTitleClose = (Button) findViewById(R.id.test2TitleClose);
		testTitleText = (TextView) findViewById(R.id.test2TitleText);
		resultsText = (TextView) findViewById(R.id.resultsText2);
		myLinkTextView = (MyLinkTextView) findViewById(R.id.myLinkTextView1);
		zipFile = zipLoader.getZipFileFromFirstLevelCache("zipfile");
		// If the header list is cached, the cached ZipFile is used with it; otherwise both are
		// rebuilt from zipPath, so the file and headers always come from the same zip.
		fileHeaderList = zipLoader.getFromFirstLevelCache("zipinput2");

		if (fileHeaderList == null) {

			zipFile = ReadZipUtil.getZipFile(zipPath);

			// 文件头文件
			fileHeaderList = ReadZipUtil.getFileHeaderList(zipFile);
		}

		// Keeps what follows the marker segment and its separator, so "…/bribevex/nwyy/u1/t.xml"
		// becomes "u1/t.xml", which is the entry name inside the zip.
		String newbasePath = basePath
				.substring(
						basePath.indexOf("bribevex/nwyy")
								+ "bribevex/nwyy".length() + 1, basePath.length());
		// There is no break, so the last matching header wins; with no match zipInputStream stays
		// null.
		for (FileHeader fileHeader : fileHeaderList) {
			if (fileHeader.getFileName().equals(newbasePath)) {
				zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);
			}
		}

		// If parsing throws, list stays null, and onCreate checks exactly that before using any
		// view state.
		try {
			list = XmlPullParserXmlRead.xmlPullParseXML(zipInputStream);
		} catch (Exception e) {
			Toast.makeText(this, "课件存在问题，删除课件，重新下载", Toast.LENGTH_LONG).show();
			finish();
		}

	}

}

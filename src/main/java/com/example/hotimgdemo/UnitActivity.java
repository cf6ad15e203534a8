/*
 * Shows one unit's picture screen. It opens the unit's main.xml from the course zip, parses it
 * into MainUnits, and hands that, with every zip header and the screen size, to a UnitImgAreaView.
 * The view reports taps through mHandler, which starts HotImgActivity with the topic name and path
 * from the message plus this activity's oldPath and zipPath.
 */
package com.example.hotimgdemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.fenrolia.bean.MainUnits;
import com.fenrolia.comm.ReadZipUtil;
import com.fenrolia.comm.XmlPullParseXmlMain;
import com.fenrolia.util.zipLoader;
import com.fenrolia.view.UnitImgAreaView;

import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class UnitActivity extends MyActivity {

    /**
     * XML headers (cache "zipinput") are searched for main.xml, while all headers (cache
     * "zipinput2") go to the view. On a cache miss both lists are read from the same reopened zip.
     */
    private List<FileHeader> fileHeaderList;
    private List<FileHeader> allFileHeaderList;
    private ZipFile zipFile;
    private ZipInputStream zipInputStream;
    private InputStream inputStream;
    private String oldPath;
    private String zipPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgdict_activity_unit);
        int mainWidth=getWindowManager().getDefaultDisplay().getWidth();
        int mainHight=getWindowManager().getDefaultDisplay().getHeight();
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        oldPath = intent.getStringExtra("oldpath");
        zipPath = intent.getStringExtra("zipPath");
        zipFile = zipLoader.getZipFileFromFirstLevelCache("zipfile");
        fileHeaderList = zipLoader.getFromFirstLevelCache("zipinput");
        allFileHeaderList = zipLoader.getFromFirstLevelCache("zipinput2");
        if(fileHeaderList==null){
        	zipFile=ReadZipUtil.getZipFile(zipPath);
            fileHeaderList = ReadZipUtil.getFileHeaderXmlList(zipFile);
            allFileHeaderList = ReadZipUtil.getFileHeaderList(zipFile);
        }
        
        // The unit is the last path segment, for example "a/b/unit3" gives "unit3", and the entry
        // whose name contains "unit3/main.xml" is opened; the last match wins.
        String unit=  path.substring(path.lastIndexOf("/")+1, path.length());
		for (FileHeader fileHeader : fileHeaderList) {
			if (fileHeader.getFileName().contains(unit+"/main.xml")) {
				zipInputStream = ReadZipUtil.getInputStream(zipFile,fileHeader);
			}
		}
        
        RelativeLayout rLayout  = new RelativeLayout(this);
        MainUnits  mainUnits= XmlPullParseXmlMain.xmlPullParseXMLMain(zipInputStream); 
        UnitImgAreaView unitImgAreaView = new UnitImgAreaView(this, path, mainUnits, zipFile, allFileHeaderList,mainWidth,mainHight);
        unitImgAreaView.setHandler(mHandler);
        rLayout.addView(unitImgAreaView);
        // addView came first because it gives the view RelativeLayout params if it had none; the
        // alignment rules are then set on that same params object.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)unitImgAreaView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Replaces the layout set at the start of onCreate with the container built here.
        setContentView(rLayout);
        addStutusBar(rLayout);
        
 
    }
 
	 /**
	  * Expects msg.obj to be a String[] holding the topic name, then the path. Messages arriving
	  * while the activity is finishing, or with no payload, are dropped.
	  */
	 protected Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!isFinishing() && msg.obj != null) {
					String[] message = (String[]) msg.obj;
					
					Intent intent = new Intent(UnitActivity.this,
							HotImgActivity.class);
					intent.putExtra("topicName", message[0]);
					intent.putExtra("path", message[1]);
					intent.putExtra("oldpath", oldPath);
					intent.putExtra("zipPath", zipPath);
					startActivity(intent);
				}
			};

		};
 

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.unit, menu);
        return true;
    }
}

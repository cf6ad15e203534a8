/*
 * Shows the images named in a comma-separated list in a grid and returns the user's pick to the
 * calling screen. onCreate reads the extras, gets the zip archive from the first-level cache or
 * opens it from zipPath, and hands both to ImageAdapter. A click picks the item at that position,
 * packs the choice into a result bundle with RESULT_OK, and closes the screen.
 */
package com.example.hotimgdemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenrolia.comm.ImageAdapter;
import com.fenrolia.comm.ReadZipUtil;
import com.fenrolia.util.zipLoader;

import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class GridViewActivity extends MyActivity {

	private ZipFile zipFile;
	private List<FileHeader> fileHeaderList;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgdict_activity_grid_view);
        
        Intent intent=this.getIntent();
        final String imgText=intent.getStringExtra("imgText");
        intent.getStringExtra("imgSrc");
        final String oldPath = intent.getStringExtra("oldPath");
        final String zipPath = intent.getStringExtra("zipPath");
        final String items =intent.getStringExtra("items");
        final String nowImg = intent.getStringExtra("nowImg");
        
        
        // This is the same cache lookup as DialogActivity: zipPath is opened only when the header
        // list is missing from the cache.
        zipFile=zipLoader.getZipFileFromFirstLevelCache("zipfile");

        fileHeaderList=zipLoader.getFromFirstLevelCache("zipinput2");
        if (fileHeaderList == null) {
            zipFile = ReadZipUtil.getZipFile(zipPath);
            fileHeaderList = ReadZipUtil.getFileHeaderList(zipFile);
        }
        
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(this,oldPath,items,zipFile, fileHeaderList));
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
            	final String selectId=imgText;
            	// The grid position is an index into items split on commas, e.g. items
            	// "a.jpg,b.jpg,c.jpg" with position 1 gives "b.jpg".
            	final String imgSelected =items.split(",")[position];
            	final String imgItems =items;
            	final String clickImgSrc = nowImg;
            	// This intent is only handed to setResult as the result data and is never started,
            	// so its target class does not open.
            	Intent intents = new Intent(GridViewActivity.this, Test2Activity.class);
            	Bundle b = new Bundle();
        		b.putString("selectId", selectId);
        		b.putString("imgSelected", imgSelected);
        		b.putString("imgItems", imgItems);
        		b.putString("nowImg", clickImgSrc);
        		intents.putExtras(b);
        		// The result is set before finish so that the caller receives it with RESULT_OK.
        		GridViewActivity.this.setResult(RESULT_OK, intents);
            	GridViewActivity.this.finish();
            }
        });
        
        
        
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.grid_view, menu);
        return true;
    }
}

/*
 * Activity that scans the public Pictures, DCIM and Downloads folders recursively for jpg, jpeg
 * and png files and shows them in a grid, 15 per page, with previous and next buttons. onCreate
 * fills allImagePath once; getPage slices that list by currentPage and updates the page counter,
 * and each new slice is handed to the adapter. Tapping an image returns its path under
 * ImageBridge.ImagePath with RESULT_OK; Back returns RESULT_CANCELED.
 */
package com.brarotra.image;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ImageChooserActivity extends Activity {
	private TextView imageCount;
	private TextView title;
	private GridView imageGrid;
	
	public static final int PerPageNum = 15;
	private int currentPage = 0;
	private int totalPage = 0;
	private ImageGridAdapter adapter;
    
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
	/**
	 * Locale used to lower-case extensions before they are compared with FILE_EXTN.
	 */
	private Locale defLoc = Locale.getDefault();
	/**
	 * Absolute paths in scan order: Pictures, then DCIM, then Downloads, and within each folder
	 * the order listFiles returns.
	 */
	private LinkedList<String> allImagePath = new LinkedList<String>();
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String pkg = getPackageName();
    	Resources res = getResources();
        // Layout and view ids are resolved by name, so image_chooser, grid_view, title, count,
        // leftBtn and rightBtn must exist in the app package.
        setContentView(res.getIdentifier("image_chooser", "layout", pkg));
		imageGrid = findViewById(res.getIdentifier( "grid_view", "id", pkg));        
        title = findViewById(res.getIdentifier( "title", "id", pkg));
        imageCount = findViewById(res.getIdentifier( "count", "id", pkg));
        
        findViewById(res.getIdentifier("leftBtn", "id", pkg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With no images, totalPage stays 0, so hasPrePage and hasNextPage both return
            	// false and the null adapter is never touched.
            	if (hasPrePage()) {
            		adapter.setDataSource(getPrePage());
            		adapter.notifyDataSetChanged();
				}
            }
        });
        
        findViewById(res.getIdentifier("rightBtn", "id", pkg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (hasNextPage()) {
            		adapter.setDataSource(getNextPage());
            		adapter.notifyDataSetChanged();
				}
            }
        });
        
        queryAllImages(Environment.DIRECTORY_PICTURES);
        queryAllImages(Environment.DIRECTORY_DCIM);
        queryAllImages(Environment.DIRECTORY_DOWNLOADS);
        
        title.setText(Integer.toString(allImagePath.size()));
        if (allImagePath.size() > 0) {
        	currentPage = 0;
            // Ceiling of size / PerPageNum: 31 images give 30 / 15 + 1 = 3 pages, and 15 images
            // give 1 page.
            totalPage = (allImagePath.size() - 1) / PerPageNum + 1;
            adapter = new ImageGridAdapter(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    String path = (String)v.getTag();
				    Intent data = new Intent();
				    data.putExtra(ImageBridge.ImagePath, path);
				    setResult(Activity.RESULT_OK, data);
				    finish();
				}
			});
            adapter.setDataSource(getPage());
            imageGrid.setAdapter(adapter);
		}
        else {
        	imageCount.setText("0/0");
		}
     }
    
    private ArrayList<String> getPrePage() {
    	currentPage--;
    	return getPage();
    }
    
    private ArrayList<String> getNextPage() {
    	currentPage++;
    	return getPage();
    }
    
    /**
     * With currentPage 2 and 31 images, the slice covers index 30 up to min(45, 31) = 31, so the
     * last page holds one path and the counter shows 3/3.
     */
    private ArrayList<String> getPage() {
    	int total = allImagePath.size();
    	int start = currentPage * PerPageNum;
    	int end = Math.min(start + PerPageNum, total);

    	ArrayList<String> data = new ArrayList<String>();
    	for (int i = start; i < end; ++i) {
    		data.add(allImagePath.get(i));
		}

    	imageCount.setText(String.format("%d/%d", currentPage + 1, totalPage));
    	return data;
    }
    
    private boolean hasNextPage() {
    	return currentPage < totalPage - 1;
    }
    
    private boolean hasPrePage() {
    	return currentPage > 0;
    }
    
    /**
     * get supported file type or not
     */
    private boolean IsSupportedFile(String filePath) {
		// Takes the text after the last dot and lower-cases it: "IMG.JPG" gives "jpg" and matches.
		// A path with no dot compares the whole path.
		String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
		return FILE_EXTN.contains(ext.toLowerCase(defLoc));
    }
    
    /**
     * Query from all files
     */
    private void queryAllImages(String type) {
    	// Only existing directories are scanned; a missing public folder adds nothing.
    	File root = Environment.getExternalStoragePublicDirectory(type);
    	if(root.isDirectory()) { 
    		queryFolder(root);
    	}
    }
 
    private void queryFolder(File f) {
        File[] files = f.listFiles();
        // listFiles returns null for an unreadable folder; such folders and empty ones are
        // skipped.
        if (files == null || files.length <= 0) {
        	return;
        }
        
        for (int i=0; i<files.length; i++) { 
            String path = files[i].getAbsolutePath();
            
            // Each subfolder is searched as soon as it is met, so its images come before the later
            // entries of this folder.
            if (files[i].isDirectory()) {
            	queryFolder(files[i]);
            }
            else {
            	if (IsSupportedFile(path)) {
            		allImagePath.add(path);
            	}
            }
       	}
   }
    
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        super.onBackPressed();
    }
}

/*
 * Lets Unity pick a gallery image and receive its file path through UnitySendMessage.
 * getLocalImagePath records the Unity receiver and a root folder, then either opens the picker or
 * requests the media permission with code 1111. UnityPlayerActivity reopens the album once access
 * is granted and passes the picker result, started with ImageChoose_request, to
 * handleActivityResult. A cancelled or unreadable pick sends an empty string. The class also
 * offers a media-scanner broadcast and a hard exit.
 */
package com.brarotra.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageBridge {
	private static String U3DNotifyClass;
	private static String U3DNotifyMethod;
	/**
	 * Folder where the API 29 branch of handleActivityResult writes its PNG copy.
	 */
	private static String RootPath;
	/**
	 * Intent extra key under which ImageChooserActivity returns the chosen path.
	 */
	public static String ImagePath="path";
	public static final int ImageChoose_request=30000;
	/**
	 * Set when the media permission is requested, cleared by openAlbum. UnityPlayerActivity
	 * reopens the album after a permission result only while this is true.
	 */
	public static Boolean isRequestPermission = false;
	
	public static void getLocalImagePath(String up, String um, String rootpath){
		ImageBridge.U3DNotifyClass = up;
		ImageBridge.U3DNotifyMethod = um;
		ImageBridge.RootPath = rootpath;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
                // From API 33, image access uses READ_MEDIA_IMAGES instead of the storage
                // permissions, so the permission depends on the SDK level; UnityPlayerActivity
                // picks the same one when handling a denial.
                String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED){
                    openAlbum();
            	}else{
                    String[] permissions = new String[]{permission};
                    // The flag is raised before the request so UnityPlayerActivity's result
                    // handlers know to open the album once access is granted.
                    isRequestPermission = true;
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, 1111);
                }
			}
		});
	}
	
    public static void scanFile(final String filePath) {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        // Asks the media scanner to index the file so it shows up in galleries; the file:
		        // URI is built from the path exactly as given.
		        Intent media_scanner_intent = new Intent(
		                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		        @SuppressWarnings("deprecation")
				Uri contentUri = Uri.fromFile(new File(filePath));
		        media_scanner_intent.setData(contentUri);
		        UnityPlayer.currentActivity.sendBroadcast(media_scanner_intent);
			}
		});
    }
	
	public static void openAlbum() {
		// Clears the pending flag first, so a later permission or activity result does not open
		// the album a second time.
		isRequestPermission = false;
		// API 33 and up use the system photo picker, which needs no storage permission; older
		// versions pick from the external images MediaStore collection.
		if(Build.VERSION.SDK_INT >= 33) {
			Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
			UnityPlayer.currentActivity.startActivityForResult(intent, ImageBridge.ImageChoose_request);
		}else{
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			UnityPlayer.currentActivity.startActivityForResult(intent, ImageBridge.ImageChoose_request);
		}
	}
	
	/**
	 * Decodes the whole image at full size. Returns null when the URI cannot be opened, reading
	 * throws, or BitmapFactory cannot decode the data.
	 */
	private static Bitmap getBitmapFromUri(Uri uri) {
		try {
			ParcelFileDescriptor parcelFileDescriptor = UnityPlayer.currentActivity.getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			parcelFileDescriptor.close();
			return image;
		} catch (Exception e) {
			System.out.println("[getBitmapFromUri] error");
			return null;
		}
	}

	public static void handleActivityResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri image=data.getData();
			String image_address = "";
        	// API 29 only: the image is decoded and re-saved as RootPath/wao_<millis>.png, and
        	// that new path is sent. Other versions send the MediaStore DATA column path. When the
        	// image cannot be read or saved, "" is sent, as for a cancel.
        	if(Build.VERSION.SDK_INT == 29){
        		// For example, RootPath "/files" and a clock of 12345 ms give
        		// "/files/wao_12345.png".
        		image_address = ImageBridge.RootPath +"/wao_" + System.currentTimeMillis() + ".png";
        		System.out.println("image path 2: " + image_address);
	        	Bitmap img = getBitmapFromUri(image);
	    		try {
	    			if(img == null) throw new IOException("cannot decode " + image);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(image_address));
		        	if(!img.compress(Bitmap.CompressFormat.PNG, 100, bos)) throw new IOException("compress failed");
		        	bos.flush();
		        	bos.close();
				} catch (FileNotFoundException e) {
					System.out.println("image error: " + e.toString());
					image_address = "";
				} catch (IOException e) {
					System.out.println("image error: " + e.toString());
					image_address = "";
				}
        	}
        	else {
				// Reads the DATA column of the first row; if the cursor is null or empty, the
				// address stays "".
				String[] imageProj = { MediaStore.Images.ImageColumns.DATA };
				Cursor cr = UnityPlayer.currentActivity.getContentResolver().query(image, imageProj, null, null, null);
				if(cr != null) {
					if(cr.moveToFirst()) {
						int index = cr.getColumnIndex(imageProj[0]);
						image_address = cr.getString(index);
					}
					cr.close();
				}
				System.out.println("image path: " + image_address);
        	}
			
			try {
	    		UnityPlayer.UnitySendMessage(ImageBridge.U3DNotifyClass, ImageBridge.U3DNotifyMethod, image_address);
	    	} catch (Exception ex) {
	    		System.out.println("SendMessage failed 1");
	    	}
		} 
		else{
			try {
	    		UnityPlayer.UnitySendMessage(ImageBridge.U3DNotifyClass, ImageBridge.U3DNotifyMethod, "");
	    	} catch (Exception ex) {
	    		System.out.println("SendMessage failed 2");
	    	}
		}
	}

	/**
	 * Finishes the Unity activity and then kills the process, so no code after this call is
	 * expected to run.
	 */
	public static void ExitGame(){
		UnityPlayer.currentActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}

/*
 * Hosts the Unity player as the app's only view and forwards lifecycle, focus, configuration and
 * input events to it. At launch it also reads a deep-link parameter and records Google Play
 * services availability. It routes permission and activity results from ImageBridge's album flow,
 * and hands new intents to Firebase messaging. Request code 1111 is shared with
 * ImageBridge.getLocalImagePath, which sets ImageBridge.isRequestPermission before asking; the
 * handlers here reopen the album only while that flag is set.
 */
package com.brarotra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brarotra.googleplatform.GoogleConnector;
import com.brarotra.image.ImageBridge;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    /**
     * Holds the "gpath" query parameter of the launching ACTION_VIEW intent, or null; only
     * onCreate sets it, so intents delivered later through onNewIntent leave it unchanged.
     */
    public static String deepPath=null;
        
    /**
     * Looks up a string resource id by name at runtime; getIdentifier returns 0 when no such
     * resource exists.
     */
    private int getStringResource(String resName) {
        return getResources().getIdentifier(resName, "string",getPackageName());
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // A leftover player is quit before the new one is built, so the old one does not keep
        // running beside it.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action))
        {
            Uri uri = intent.getData();
            if (uri != null)
            {
                deepPath = uri.getQueryParameter("gpath");
            }
        }
        
        // Records the Play services status in GoogleConnector.errorcode;
        // isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS when the services are
        // usable.
        GoogleConnector.errorcode=GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(UnityPlayer.currentActivity);

     }

    /**
     * Shown after the media permission is denied and no rationale is due. OK opens this app's
     * system settings page in a new task kept out of history and recents, so the user can grant
     * the permission there. Cancel shows the no_perm toast.
     */
    public void CreateDialog(){
        Activity mactivity = UnityPlayer.currentActivity;
        String pkg = mactivity.getPackageName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);

        int mess_id = mactivity.getResources().getIdentifier("perm_tip", "string", pkg);
        builder.setMessage(mess_id);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("package:" + getPackageName()));
                int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                intent.addFlags(flags);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermissionsCancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the search key so it cannot act on the dialog; every other key gets
                // default handling.
                if(keyCode == KeyEvent.KEYCODE_SEARCH){
                    return true;
                }
                return false;
            }
        });
        dialog.show();
	}
    
    private void requestPermissionsCancel(){
		Toast.makeText(this, getStringResource("no_perm"), Toast.LENGTH_LONG).show();
    }
    
	public static boolean CheckingPermission(){		
		return false;
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1111){ 
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	// Only a pending ImageBridge request reopens the album after a grant.
            	if(ImageBridge.isRequestPermission){
            		ImageBridge.openAlbum();
            	}
            } 
            else {	// permission denied or no result
            	// Must name the same permission ImageBridge asked for: READ_MEDIA_IMAGES from API
            	// 33, WRITE_EXTERNAL_STORAGE below.
            	String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            	boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);
            	// After a denial, a false rationale flag means the system will not prompt again
            	// (for example after "don't ask again"), so the settings dialog is the only route
            	// left. When a rationale is due, nothing is shown and a later getLocalImagePath
            	// call can ask again.
            	if(!showRationale) {
            		CreateDialog();
            	}
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 30000 is the code openAlbum starts the picker with; its result carries the chosen
            // image.
            case ImageBridge.ImageChoose_request:    // ImageBridge
                ImageBridge.handleActivityResult(resultCode, data);
                break;
            case 1111:    // ImageBridge
                // From API 30, a 1111 result reopens the album while a permission request is still
                // pending; below 30 the result is ignored.
                if(Build.VERSION.SDK_INT >= 30 && ImageBridge.isRequestPermission){
                    ImageBridge.openAlbum();
                }
                break;
        }
     
        super.onActivityResult(requestCode, resultCode, data);
    }
     
    @Override protected void onDestroy ()
    {
    	GoogleBridge.quit();
        mUnityPlayer.quit();
        super.onDestroy();
    }

    /**
     * Unity pauses after the framework's onPause and resumes after its onResume, keeping the
     * player in step with the activity.
     */
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);

    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events, which carry repeated or character input, bypass normal dispatch
        // and go straight to Unity. Other keys dispatch normally and reach onKeyDown/onKeyUp,
        // which inject them too.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Forward the new intent to the Firebase messaging service
        Intent i = new Intent(this, MessageForwardingService.class);
        // Repackages the intent as a C2DM RECEIVE action with its extras and data, so
        // MessageForwardingService treats it as an incoming message. setIntent is not called, so
        // getIntent() still returns the launch intent.
        i.setAction("com.google.android.c2dm.intent.RECEIVE");
        i.putExtras(intent);
        i.setData(intent.getData());
        MessageForwardingService.enqueueWork(this, i);
    }
}

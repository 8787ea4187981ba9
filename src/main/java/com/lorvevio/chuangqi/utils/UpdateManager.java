/*
 * Downloads an APK from a given URL into external storage while a horizontal progress dialog shows
 * the kilobytes received, then hands the file to the system installer. start stores the context,
 * shows the dialog and runs downAPK on a new thread, and downAPK's result code picks the next
 * step. On failure or cancel, a message dialog is posted to the main thread through mHandler, and
 * its button finishes the activity and ends the process. The cancel button and the download loop
 * share the volatile canceled flag and the mUpdateProgressDialog field.
 */
package com.lorvevio.chuangqi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateManager
{

	private static UpdateManager updateManager;
	private Context mContext;
	private ProgressDialog mUpdateProgressDialog;
	/**
	 * Written by the dialog's cancel button on the UI thread and read by the download thread after
	 * each chunk. volatile makes that write visible across threads.
	 */
	private volatile boolean canceled = false;
	/**
	 * Created together with the singleton, so it posts to the looper of the thread that first
	 * calls getInstance. The failure dialogs need that thread to be the main thread.
	 */
	private Handler mHandler = new Handler();
	

	private UpdateManager() {}
	
	/**
	 * Not synchronized. The single instance is built on the first call, which should happen on the
	 * main thread because mHandler binds to it.
	 */
	public static UpdateManager getInstance() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}
	
	/**
	 * cxt must be able to show dialogs, normally an Activity, because both the progress dialog and
	 * the failure dialogs are built with it.
	 */
	public void start(Context cxt, final String url)
	{
		mContext = cxt;
		showDownDialog();
		new Thread() {
		      
            @Override
            public void run()
            {
                int res = downAPK(url);//0下载失败，1 下载成功，2用户取消
                if(1 == res){
                    // Reached only when downAPK has written the whole file, so installAPK finds a
                    // complete update.apk.
                    installAPK();
                }
                else if(res == 0){
                	// Dialogs must be touched on the UI thread, so the failure path is posted
                	// there instead of running on the download thread.
                	mHandler.post(new Runnable(){
						public void run() {
							
		                    if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
		                    	mUpdateProgressDialog.dismiss();
		                    }
		                    
		                    new AlertDialog.Builder(mContext)
		                    .setMessage("下载失败，请稍后再试")
		                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which)
		                        {
		                        	// finish applies only when the context is an Activity.
		                        	// System.exit then ends the process in either case, so the app
		                        	// does not go on without the update.
		                        	if(mContext instanceof Activity)
		                        	{
		                        		((Activity)mContext).finish();
		                        	}
		                            System.exit(0);
		                        }
		                    })
		                    .show();
		                    
                        }               
                    });//end post
                    
                	
                }
                else{
                	// Result 2, from the cancel button, lands here. The user sees the
                	// update-failed message, and the app exits the same way.
                	mHandler.post(new Runnable(){
						public void run() {
							
		                    if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
		                    	mUpdateProgressDialog.dismiss();
		                    }
		                    
		                    new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT)
		                    .setMessage("更新失败，即将退出应用")
		                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which)
		                        {		                    
		                        	if(mContext instanceof Activity)
		                        	{
		                        		((Activity)mContext).finish();
		                        	}
		                        	System.exit(0);
		                        }
		                    })
		                    .show();
		                    
                        }               
                    });//end post
                }
            }
		}.start();
		
	}
	
    private int downAPK(String url){
		// Without mounted external storage nothing is attempted and the result is 0.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String savePath = Environment.getExternalStorageDirectory().getPath()+"/td/Update/";

            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            HttpGet get = new HttpGet(url);
            try {
                HttpResponse response = new DefaultHttpClient().execute(get);
                // Any status other than 200 falls through to return 0. So does any exception from
                // the request, the stream or the file.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
                        // The bar counts kilobytes. For example, a 5000-byte body gives
                        // ceil(5000/1024.0) = 5 as the maximum.
                        mUpdateProgressDialog.setMax((int)Math.ceil(entity.getContentLength()/1024.0));
                    }
                    // The file name is always the same, so each download overwrites the previous
                    // update.apk. installAPK builds the same path.
                    FileOutputStream fileOutputStream = new FileOutputStream(savePath + "update.apk");
                    
                    byte[] b = new byte[8192];
                
                    int ch;
                    while ((ch = is.read(b)) != -1) {
                        fileOutputStream.write(b,0,ch);
                        if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
                            // Each read adds its size rounded up to whole kilobytes. A full
                            // 8192-byte chunk adds 8, and a 100-byte chunk adds 1.
                            mUpdateProgressDialog.incrementProgressBy((int)Math.ceil(ch/1024.0));
                        }
                        // Checked after each chunk is written, so a cancel takes effect within one
                        // read of up to 8192 bytes.
                        if(canceled)
                        {
                        	 fileOutputStream.close();
                        	 
                        	 return 2;
                        }
                    }
                    fileOutputStream.close();
                    is.close();

                    // The dialog is closed here only on success. The failure paths close it on the
                    // main thread before showing their own dialog.
                    if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
                        mUpdateProgressDialog.dismiss();
                    }
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		return 0;
    }

    private void showDownDialog() {
    	// Each call builds a new dialog and replaces the old reference. The cancel button sets the
    	// field to null, which is why every other use first checks for null and isShowing.
    	mUpdateProgressDialog = new ProgressDialog(mContext,AlertDialog.THEME_HOLO_LIGHT);
    	mUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	mUpdateProgressDialog.setTitle(null);
    	mUpdateProgressDialog.setMessage("正在下载中，请稍候...");
    	// Adding minus the current progress brings the bar back to zero.
    	mUpdateProgressDialog.incrementProgressBy(-(mUpdateProgressDialog.getProgress()));
    	// The dialog cannot be dismissed with back or an outside touch, so the 取消 button is the
    	// only way to stop a download.
    	mUpdateProgressDialog.setCancelable(false);
    	mUpdateProgressDialog.setIndeterminate(false);
    	mUpdateProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				canceled = true;
				dialog.dismiss();
				mUpdateProgressDialog = null;
			}
		});
    	
    	mUpdateProgressDialog.show();

    }
    
    private void installAPK(){ 
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/td/Update/update.apk");
		Intent intent = new Intent();
		// The context may not be an Activity and the call comes from the download thread, so the
		// installer is started as a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    //执行动作
	    intent.setAction(Intent.ACTION_VIEW);
	    //执行的数据类型
	    intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
	    // Only opens the system installer on the downloaded file. Whether it is installed is left
	    // to the user and the system.
	    mContext.startActivity(intent);
	    
    }
}

/*
 * Checks a remote XML version descriptor against the installed version code and, when the server's
 * is higher, offers to download and install a new APK. CheckVersionTask runs off the UI thread,
 * parses the response through ParseXmlService into parserXmlMap, and posts message codes to
 * mHandler, which does all dialog and toast work. Confirming the update dialog starts
 * DownloadApkTask, which reads the "url" and "name" entries of parserXmlMap, writes the file under
 * PublicConstants.FILE_PATH_FILE and reports through the shared progress field. DOWNLOAD_FINISH
 * then triggers installApk, so a version check must have filled parserXmlMap before any download
 * starts.
 */
package com.evmelio.android.yidianhui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.widget.xdialog.XDefaultDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressBarDialog;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UpdateApp {
	
	/**
	 * Confirmation dialog built on SHOW_DIALOG; it is kept in a field so its own confirm listener
	 * can dismiss it.
	 */
	private XDefaultDialog mDialog;
    /* 检测版本进度条遮罩 */
    private XProgressDialog mXProgressDialog;
    /* 下载进度条遮罩 */
    private XProgressBarDialog mXProgressBarDialog;
    
	private Context mContex;
	private int progress;
	/**
	 * When false the check runs silently: no detecting spinner and no busy or up-to-date toast, so
	 * only the update dialog can appear.
	 */
	private boolean isShowToast=true; //是否消息提示检测更新版本状态
    /**
     * Parsed descriptor entries; this class reads the keys "version", "url" and "name". The check
     * task writes it and the download and install steps read it.
     */
    private Map<String, String> parserXmlMap;
    
    /** 是否取消更新 **/
    private boolean cancelUpdate = false;
    /**
     * Message codes for mHandler; the background tasks send these instead of touching views
     * themselves.
     */
    private static final int SHOW_PROGRESS=0;
    private static final int DISMISS_PROGRESS=1;
    private static final int TOAST_UP_TO_DATE=2;
    private static final int TOAST_BUSY=3;
    private static final int SHOW_DIALOG=4;
    private static final int DOWNLOADING=5;
    private static final int DOWNLOAD_FINISH=6;
    private static final int DISMISS_PROGRESS_BAR = 7;
    
    public UpdateApp(Context context,boolean isShowToast){
    	mContex=context;
    	this.isShowToast=isShowToast;
    }
    
    public void checkUpdate(){
    	new CheckVersionTask().execute("");
    }
    
    /**
     * A Handler built without a Looper binds to the thread that constructs UpdateApp, so that
     * thread must have a Looper (normally the main thread) for the dialogs below to work.
     */
    private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SHOW_PROGRESS:
		    	mXProgressDialog=new XProgressDialog(mContex,mContex.getString(R.string.app_update_prompt_text_detecting));
		    	mXProgressDialog.showProgress();
				break;
			case DISMISS_PROGRESS:
				// Pairs with SHOW_PROGRESS: both are sent only when isShowToast is true, so
				// mXProgressDialog exists by the time this runs.
				mXProgressDialog.dismissProgress();
				break;
			case TOAST_BUSY:
				if(isShowToast)
					Toast.makeText(mContex, mContex.getString(R.string.text_auth_busy), Toast.LENGTH_SHORT).show();
				break;
			case TOAST_UP_TO_DATE:
				if(isShowToast)
					Toast.makeText(mContex,mContex.getString(R.string.app_update_prompt_text_up_to_date), Toast.LENGTH_SHORT).show();
				break;
			case SHOW_DIALOG:
	            mDialog = new XDefaultDialog(mContex,
	                    R.style.XDialog,
	                    mContex.getResources().getString(R.string.app_update_prompt_text_need_to_update),
	                    mContex.getResources().getString(R.string.app_update_confirm_text),
	                    new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            mDialog.dismiss();
	                            
	                            mXProgressBarDialog = new XProgressBarDialog(mContex, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										 mXProgressBarDialog.dismissProgress();
										 // The download loop checks this flag after each write and
										 // stops without sending DOWNLOAD_FINISH, so a cancelled
										 // download is never installed.
										 cancelUpdate = true;
									}
								});
	                            mXProgressBarDialog.setText("正在准备下载...");
	                            mXProgressBarDialog.showProgress();
	                            new DownloadApkTask().execute("");
	                        }
	                    },
	                    mContex.getResources().getString(R.string.app_update_cancel_text),
	                    null);
	            mDialog.show();
				break;
			case DOWNLOADING:
				// Reads the field last written by the download thread, so the value shown is the
				// latest one when the message is handled, not when it was sent.
				mXProgressBarDialog.setProgress(progress);
                mXProgressBarDialog.setText("正在下载:"+progress+"%");
				break;
			case DOWNLOAD_FINISH:
				 mXProgressBarDialog.dismissProgress();
				 installApk();
				break;
			case DISMISS_PROGRESS_BAR:
                mXProgressBarDialog.dismissProgress();
				break;
			}
		}
    };
    
    
    public class CheckVersionTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			if (isShowToast)
					mHandler.sendEmptyMessage(SHOW_PROGRESS);
			// Installed code to compare with the server's "version" entry.
			int versionCode = SystemInfo.getVersionCode(mContex);
			InputStream mInputStream =null;
			try {
				HttpURLConnection conn = (HttpURLConnection)new URL("https://www.appupdate.example/app_version.xml").openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				// Only a 200 response gives the parser a stream; any other status leaves
				// mInputStream null.
				if (conn.getResponseCode() == 200) 
					mInputStream= conn.getInputStream();
				
				ParseXmlService service = new ParseXmlService();
				parserXmlMap = new HashMap<String, String>();
				parserXmlMap = service.parseXml(mInputStream);
				
				if (null != parserXmlMap) {
					// A missing or non-numeric "version" makes Integer.valueOf throw
					// NumberFormatException, which the catch below turns into TOAST_BUSY. Example:
					// server 12 against installed 11 shows the dialog; 12 against 12 shows the
					// up-to-date toast.
					int serviceCode = Integer.valueOf(parserXmlMap.get("version")); //获取服务器端软件更新版本
					if (serviceCode > versionCode) 
						mHandler.sendEmptyMessage(SHOW_DIALOG);
					else 
						mHandler.sendEmptyMessage(TOAST_UP_TO_DATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure ends here; the toast appears only when isShowToast is true.
				mHandler.sendEmptyMessage(TOAST_BUSY);
			} 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs after both the success and the error path, so the spinner is
			// dismissed either way.
			if(isShowToast)
			mHandler.sendEmptyMessage(DISMISS_PROGRESS);
		}
    }
    
	private class DownloadApkTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			 try {
             // Without mounted external storage the task returns without sending any message.
             if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                 URL url = new URL(parserXmlMap.get("url"));
                 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                 conn.connect();
                 int length = conn.getContentLength();
                 
                 InputStream is = conn.getInputStream();
                 File file = new File(PublicConstants.FILE_PATH_FILE);
                 
                 // mkdir creates only the last directory of the path.
                 if (!file.exists()) 
                     file.mkdir();

                 File apkFile = resolveApkFile();
                 FileOutputStream fos = new FileOutputStream(apkFile);
                 int count = 0;
                 byte[] buf = new byte[1024];
                 while (true) {
                     int numread = is.read(buf);
                     count += numread;
                     // Percentage of the reported content length, e.g. 512000 of 1024000 bytes
                     // gives 50.
                     progress = (int) (((float) count / length) * 100);
                     mHandler.sendEmptyMessage(DOWNLOADING);
                     // read returns -1 at end of stream; that pass sends DOWNLOAD_FINISH and
                     // leaves before writing.
                     if (numread <= 0) {
                    	 //下载完成
                         mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                         break;
                     }
                 
                     fos.write(buf, 0, numread);
                     if (cancelUpdate)
                         break;
                 }
                 
                 fos.close();
                 is.close();
             }
         } catch (MalformedURLException e) {
			e.printStackTrace();
         } catch (IOException e) {
			e.printStackTrace();
         }
			return null;
		}
	}
	 /**
	  * Canonicalizes the directory and the "name" entry joined to it, then requires the result to
	  * lie inside the directory, so a name such as "../x.apk" or an absolute path elsewhere throws
	  * IOException. The download and installApk both call it, so they agree on one path.
	  */
	 private File resolveApkFile() throws IOException {
        File dir = new File(PublicConstants.FILE_PATH_FILE).getCanonicalFile();
        File apkFile = new File(dir, parserXmlMap.get("name")).getCanonicalFile();
        // Appending the separator keeps a sibling directory whose name merely starts with the same
        // text from passing, and rejects a name that resolves to the directory itself.
        if (!apkFile.getPath().startsWith(dir.getPath() + File.separator))
            throw new IOException("Invalid apk file name");
        return apkFile;
    }

	 private void installApk() {
        File apkfile;
        try {
            apkfile = resolveApkFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
        // A missing file ends the install silently.
        if (!apkfile.exists()) 
            return;
        
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because mContex may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        mContex.startActivity(intent);
    }
    
}

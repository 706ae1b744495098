/*
 * Shows a new-version prompt built from a VersionInfo and, when confirmed, downloads the APK to
 * one fixed external-storage path while showing progress in a custom notification. The caller must
 * set the VersionInfo, and optionally isClose, before the dialog is created; both go into the
 * saved state and are restored in onCreateDialog. UpgradeTask drives the notification:
 * onPreExecute posts it, onProgressUpdate redraws it roughly every 5%, and onPostExecute checks
 * the downloaded archive's package name and signatures against the installed app before pointing
 * the notification at the installer and launching it. When the version flag is "1" and isClose is
 * set, any dismissal of the prompt finishes the host activity.
 */
package com.pelvinix.um.personal.fragment;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvinix.um.custom.dialog.UpdateVerDialog;
import com.pelvinix.um.data.model.VersionInfo;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.umserver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;

public class UpgradeDialogFragment extends DialogFragment {

	/**
	 * A single fixed id, so showNotify, updateNotify and finishNotify all replace the same
	 * notification.
	 */
	private static final int NOTIFY_ID = 123456;
	/**
	 * Written by UpgradeTask and read by finishNotify; each download overwrites the file left by
	 * the previous one.
	 */
	private static final String APK_UPGRADE = Environment.getExternalStorageDirectory() + "/um/upgrade/wmy.apk";
	private Dialog dialog;
	private VersionInfo verInfo;
	private FragmentActivity mActivity;

	private NotificationManager mNotifyMgr;
	/**
	 * Built in showNotify and then changed in place; updateNotify and finishNotify rely on it
	 * existing, which holds because onPreExecute runs before either of them.
	 */
	private Notification notification;

	private RemoteViews views;
	
	private boolean isClose = false;
	
	/**
	 * setVersionInfo must be called before the dialog is created, since verInfo is read here.
	 * A recreated dialog (after rotation or a process restore) takes it back from its saved state.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity = getActivity();
		if (savedInstanceState != null) {
			verInfo = (VersionInfo) savedInstanceState.getSerializable("verInfo");
			isClose = savedInstanceState.getBoolean("isClose");
		}
		dialog = new UpdateVerDialog(mActivity, R.style.dialog_style, "发现新版本" + verInfo.getVerid(), verInfo.getVerdesc(), new UpdateVerDialog.MyDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_cancel: // 暂不更新
				{
					// With flag "1" and isClose set, cancelling also finishes the host activity;
					// otherwise it only closes the prompt.
					if("1".equals(verInfo.getVerFlag()) && isClose) {
						dialog.dismiss();
						mActivity.finish();
					} else {
						dialog.dismiss();
					}
					
					break;
				}
				case R.id.btn_ok: // 立即更新
				{
					dialog.dismiss();
					
					NotifiUtils.showShortToast(mActivity, "下载更新...");
					
					// 去下载最新的版本
					upgrade();
					
					break;
				}
				}
			}
		});
		return dialog;
	}

	protected void upgrade() {
		UpgradeTask task = new UpgradeTask();
		// The URL is the task's only parameter; doInBackground reads it as params[0].
		task.execute(new String[] { verInfo.getVerurl() });
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("verInfo", verInfo);
		outState.putBoolean("isClose", isClose);
	}

	public void setVersionInfo(VersionInfo info) {
		this.verInfo = info;
	}

	public void setIsClose(boolean isClose) {
		this.isClose = isClose;
	}
	
	private void showNotify() {
		mNotifyMgr = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);

        PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 1,
        		notifyIntent, 1);
        
		views = new RemoteViews(mActivity.getPackageName(), R.layout.custom_of_notify);
		
        views.setTextViewText(R.id.textView2, "版本：" + verInfo.getVerid());
        views.setTextViewText(R.id.textView3, "准备下载");
        views.setProgressBar(R.id.progressBar1, 10, 0, false);
        views.setViewVisibility(R.id.progressBar1, View.VISIBLE);

		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "新版本";
		notification.when = System.currentTimeMillis();
		notification.contentIntent = contentIntent;  //  The PendingIntent to launch when the user clicks the expanded notification
		notification.contentView = views; //  The RemoteViews to display when the notification is in the expanded state.
		

		mNotifyMgr.notify(NOTIFY_ID, notification);
	}

	private void updateNotify(int percent) {
		// Shows the percent as text and on a 0–100 bar; the same Notification object is posted
		// again so that the changed views appear.
		views.setTextViewText(R.id.textView3, percent + "%");
		views.setProgressBar(R.id.progressBar1, 100, percent, false);
		mNotifyMgr.notify(NOTIFY_ID, notification);
	}

	/**
	 * Returns true only if the archive parses, carries at least one signature, has this app's
	 * package name and has the same signatures in the same order as the installed app; a lookup
	 * failure gives false.
	 */
	private boolean matchesInstalledPackage(String apkPath) {
		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mActivity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void finishNotify() {
		// On a failed check, the notification only shows the failure text and keeps its earlier
		// content intent, so nothing gets installed.
		if (!matchesInstalledPackage(APK_UPGRADE)) {
			views.setTextViewText(R.id.textView3, "安装包校验失败");
			mNotifyMgr.notify(NOTIFY_ID, notification);
			return;
		}
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(APK_UPGRADE)), "application/vnd.android.package-archive");
        // The installer intent is attached to the notification and also started right away, so the
        // user can begin the install from either place.
        PendingIntent contentIntent = PendingIntent.getActivity(mActivity,0, 
                intent, 0);

        notification.contentIntent = contentIntent;  //  The PendingIntent to launch when the user clicks the expanded notification
        views.setTextViewText(R.id.textView3, "下载完成，点击更新");

		mNotifyMgr.notify(NOTIFY_ID, notification);
        
        mActivity.startActivity(intent);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs for every dismissal, including the one that comes before a download starts from
		// btn_ok.
		if("1".equals(verInfo.getVerFlag()) && isClose) {
			mActivity.finish();
		}
	}
	
	class UpgradeTask extends AsyncTask<String, Integer, String> {

		/**
		 * In milliseconds; the same 25 s limit applies to connecting and to each read.
		 */
		private static final int TIME_OUT = 25000;

		@Override
		protected void onPreExecute() {
			showNotify();
		}

		@Override
		protected String doInBackground(String... params) {

			URL url;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				url = new URL(params[0]);

				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIME_OUT);
				conn.setReadTimeout(TIME_OUT);

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) // 连接服务器成功
				{
					is = conn.getInputStream();
					File upgradeApk = new File(APK_UPGRADE);
					if (!upgradeApk.exists()) {
						// Parent directories are created only when the file is missing; an
						// existing file is truncated by the FileOutputStream.
						upgradeApk.getParentFile().mkdirs();
					}
					fos = new FileOutputStream(upgradeApk);
					int fileSize = conn.getContentLength();
					byte[] buff = new byte[1024];
					int len = -1;
					int byteRead = 0;
					int times = 0;// 进度条更新次数 
					while (-1 != (len = is.read(buff))) {
						fos.write(buff, 0, len);
						byteRead += len; // 获得已下载的APK长度
						// The 100L multiplier keeps the product in long, because byteRead times
						// 100 overflows int past about 21 MB. For example, with 200000 bytes,
						// times starts at 0 and the first chunk publishes 0%; then 10240 bytes
						// gives 5% and 20480 gives 10%. A chunk that skips several steps still
						// raises times by only one.
						int percentage = (int) (byteRead * 100L / conn.getContentLength());
						if (percentage >= times * 5) // 增加到5%，10%，15%......更新progressBar
						{
							times++;
							publishProgress((int) (byteRead * 100L / fileSize));
						}
					}
					fos.flush();
				} else {
					NotifiUtils.showShortToast(mActivity, "服务端正在维护");
				}

			} catch (SocketTimeoutException e) {
				
			} catch (MalformedURLException e) {

			} catch (IOException e) {

			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			// Every exception path ends here with null as well, so onPostExecute runs finishNotify
			// even after a failed or partial download, and the archive check decides whether the
			// installer opens.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			updateNotify(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread after the download attempt, whatever its outcome.
			finishNotify();
		}
	}
}

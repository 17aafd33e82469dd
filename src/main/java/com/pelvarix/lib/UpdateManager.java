/*
 * Checks a served XML file for a newer version code and, if the user agrees, downloads and
 * installs the APK it names. getUpdateData reads the file on a worker thread and posts the result
 * to the main thread, which stores it in mHashMap before any dialog opens. The notice dialog's
 * update button opens the progress dialog, which starts downloadApk, and that method takes the
 * name and url from mHashMap. The download thread posts progress and the final install back
 * through mHandler, and the cancel button reaches it only through the cancelUpdate flag.
 */
package com.pelvarix.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 软件更新: the update URL serves
 * &lt;update&gt;&lt;version&gt;N&lt;/version&gt;&lt;name&gt;file&lt;/name&gt;&lt;url&gt;APK&lt;/url&gt;&lt;/update&gt;.
 */
public class UpdateManager {

	private final Context mContext;
	private final String mUpdateUrl;
	/* version, name, url of the served file */
	private HashMap<String, String> mHashMap;
	/**
	 * Volatile because the cancel button writes it on the main thread while the download thread
	 * reads it before each chunk.
	 */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Bound to the main looper, so runnables posted from the worker threads run where dialogs,
	 * toasts and the progress bar may be touched.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String updateUrl) {
		mContext = context;
		mUpdateUrl = updateUrl;
	}

	/**
	 * 检测软件更新: reads the served file off the UI thread, then asks on the UI thread.
	 */
	public void getUpdateData() {
		new Thread() {
			@Override
			public void run() {
				final HashMap<String, String> data = readUpdateFile(mUpdateUrl);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Stored before the notice dialog shows, since downloadApk later takes the
						// file name and url from this map.
						mHashMap = data;
						if (isNewer(data)) {
							showNoticeDialog();
						} else {
							Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	private boolean isNewer(HashMap<String, String> data) {
		String version = data == null ? null : data.get("version");
		try {
			// Example: a served " 12 " trims to 12 and beats an installed 11; an equal version, a
			// missing one or a text such as "12a" gives false and so the no-update toast.
			return version != null && Integer.parseInt(version.trim()) > getVersionCode(mContext);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The version that updateUrl serves, read on the caller's thread; null when it can't be read.
	 */
	public static String getUpdateVersion(String updateUrl) {
		HashMap<String, String> data = readUpdateFile(updateUrl);
		return data == null ? null : data.get("version");
	}

	public static int getVersionCode(Context context) {
		try {
			// Falls back to 0 when the package can't be found, so then any served version above 0
			// counts as newer.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	private static HashMap<String, String> readUpdateFile(String updateUrl) {
		try {
			InputStream in = new URL(updateUrl).openStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				HashMap<String, String> data = new HashMap<String, String>();
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && !"update".equals(parser.getName())) {
						// Every start tag but the root stores its name with its text; a repeated
						// tag overwrites the earlier value, and a tag holding child tags makes
						// nextText throw, which ends in the null below.
						data.put(parser.getName(), parser.nextText());
					}
				}
				return data;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, in the network, the parsing or the close, gives null, which isNewer
			// treats as no update.
			return null;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(view)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only raises the flag; the loop sees it before its next read and stops
						// there, and the partial file stays on disk.
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * 下载apk文件 into the app's storage under the served name, then hands it to the installer.
	 */
	private void downloadApk() {
		final File apkFile = new File(mContext.getExternalFilesDir(null), mHashMap.get("name"));
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
					final int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024];
					int count = 0;
					int numread;
					try {
						while (!cancelUpdate && (numread = is.read(buf)) > 0) {
							fos.write(buf, 0, numread);
							count += numread;
							// The divisor is at least count, so the result never exceeds 100 and
							// never divides by zero: with a length of 2048 the first 1024 bytes
							// give 50, and with an unknown length of -1 each chunk shows 100. The
							// 100L keeps count * 100 from overflowing int.
							final int progress = (int) (count * 100L / Math.max(length, count));
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgress.setProgress(progress);
								}
							});
						}
					} finally {
						fos.close();
						is.close();
					}
					// A cancelled download posts nothing, so the installer is not started for it.
					if (!cancelUpdate) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mDownloadDialog.dismiss();
								installApk(apkFile);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because mContext need not be an Activity, and starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

/*
 * Settings screen where the user picks a reading text size, shares the app, clears cached files
 * and stored articles, opens the feedback, about and store pages, and checks for an update and
 * installs it. setLayout must run before setClick, because setClick adds listeners to the fields
 * that setLayout fills. An update check queues a TASK_CHECKUPDATE2 task, and refresh handles the
 * REF_CHECKUPDATE2 result by filling version, updateApkPath and updateApkcontent, which the
 * upgrade dialog and the download thread then read. Before an install starts, installApk compares
 * the APK's package name and signing certificates with this app's own.
 */
package com.eldera.android.qulishi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldera.android.qulishi.db.ArticleDAO;
import com.eldera.android.qulishi.db.WheelDAO;
import com.eldera.android.qulishi.help.ActivityAnimator;
import com.eldera.android.qulishi.help.CheckUpdateHelpClass;
import com.eldera.android.qulishi.help.HelpClass;
import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.http.NineYaoFragmentActivity2;
import com.eldera.android.qulishi.http.NineYaoService;
import com.eldera.android.qulishi.http.Task;
import com.eldera.android.qulishi.http.TaskType;
import com.eldera.android.qulishi.model.VersionInfo;
import com.eldera.android.qulishi.view.MyDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.WeakHashMap;

/**
 * One listener serves every control on the screen, and onClick tells them apart by view id.
 */
public class MoreActivity extends NineYaoFragmentActivity2 implements
		View.OnClickListener {

	/**
	 * Rows more_btn1 to more_btn6, in that order; each click is routed by id in onClick.
	 */
	private RelativeLayout lay1, lay2, lay3, lay4, lay5, lay6;
	/**
	 * Segment buttons for small, middle and big text. The selected one gets the drawable ending in
	 * 2 and white text, and the other two get black text.
	 */
	private Button textsize1, textsize2, textsize3;
	private TextView cache;
	private Button back;
	private TextView check_text;
	/**
	 * refresh fills these from the server's VersionInfo, and showUpdataDialog and the download
	 * thread read them later; they stay empty until a check result arrives.
	 */
	private String updateApkPath = "";
	private String updateApkcontent = "";
	private String TAG = "UPDATELOG";
	private String version = "";
	/**
	 * Message codes for updateHandler: refresh posts UPDATA_CLIENT and the download thread posts
	 * DOWN_ERROR.
	 */
	private final int UPDATA_CLIENT = 0;
	private final int GET_UNDATAINFO_ERROR = 1;
	private final int DOWN_ERROR = 2;
	private String versionname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		setLayout();
		setClick();
	}

	protected void setLayout() {
		lay1 = (RelativeLayout) findViewById(R.id.more_btn1);
		lay2 = (RelativeLayout) findViewById(R.id.more_btn2);
		lay3 = (RelativeLayout) findViewById(R.id.more_btn3);
		lay4 = (RelativeLayout) findViewById(R.id.more_btn4);
		lay5 = (RelativeLayout) findViewById(R.id.more_btn5);
		lay6 = (RelativeLayout) findViewById(R.id.more_btn6);
		textsize1 = (Button) findViewById(R.id.textsize1);
		textsize2 = (Button) findViewById(R.id.textsize2);
		textsize3 = (Button) findViewById(R.id.textsize3);
		// onClick writes small, middle or big under the "textSize" key. Any other stored value
		// matches no branch, so the buttons keep the look the layout gives them.
		String textsize = Storage.getString(getApplicationContext(), "textSize");
		if (textsize.equals("small")) {
			textsize1.setBackgroundResource(R.drawable.more_left_btn2);
			textsize2.setBackgroundResource(R.drawable.more_center_btn);
			textsize3.setBackgroundResource(R.drawable.more_right_btn);
			textsize1.setTextColor(Color.WHITE);
			textsize2.setTextColor(Color.BLACK);
			textsize3.setTextColor(Color.BLACK);
		} else if (textsize.equals("middle")) {
			textsize1.setBackgroundResource(R.drawable.more_left_btn);
			textsize2.setBackgroundResource(R.drawable.more_center_btn2);
			textsize3.setBackgroundResource(R.drawable.more_right_btn);
			textsize1.setTextColor(Color.BLACK);
			textsize2.setTextColor(Color.WHITE);
			textsize3.setTextColor(Color.BLACK);
		} else if (textsize.equals("big")) {
			textsize1.setBackgroundResource(R.drawable.more_left_btn);
			textsize2.setBackgroundResource(R.drawable.more_center_btn);
			textsize3.setBackgroundResource(R.drawable.more_right_btn2);
			textsize1.setTextColor(Color.BLACK);
			textsize2.setTextColor(Color.BLACK);
			textsize3.setTextColor(Color.WHITE);
		}
		cache = (TextView) findViewById(R.id.cache);
		// The size is computed once here and again in MyAsync.onPostExecute after clearing.
		cache.setText(getCacheSize());
		back = (Button) findViewById(R.id.more_back);
		back.setOnClickListener(this);
		check_text = (TextView) findViewById(R.id.check_text);
	}

	protected void setClick() {
		lay1.setOnClickListener(this);
		lay2.setOnClickListener(this);
		lay3.setOnClickListener(this);
		lay4.setOnClickListener(this);
		lay5.setOnClickListener(this);
		lay6.setOnClickListener(this);
		textsize1.setOnClickListener(this);
		textsize2.setOnClickListener(this);
		textsize3.setOnClickListener(this);
	}

	/**
	 * Sums the app's external cache folder with HelpClass.getFolderSize and formats it with one
	 * decimal plus "M". For example, 12.36 becomes "12.4M", and 0.04 becomes "0.0M" because the
	 * pattern keeps one integer digit. Any exception is printed and an empty string is returned.
	 */
	private String getCacheSize() {
		File dirs = new File(HelpClass.getSDPath()
				+ "/Android/data/com.eldera.android.qulishi.ui/cache/");
		float size = 0;
		String temp = "";
		try {
			size = HelpClass.getFolderSize(dirs);
			DecimalFormat fnum = new DecimalFormat("##0.0");
			temp = fnum.format(size);
			temp += "M";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void onClick(View v) {
		// anim2 serves both forward navigations, to feedback and to about. If the reflective
		// lookup of stackAnimation fails, the error is only printed, and the new screen still
		// opens without the animation.
		ActivityAnimator anim2 = new ActivityAnimator();
		switch (v.getId()) {
		case R.id.more_back:
			// finish is called first and the reverse animation is applied after it, in the same
			// order as in onKeyDown.
			finish();
			ActivityAnimator anim = new ActivityAnimator();
			try {
				anim.getClass().getMethod("stackBackAnimation", Activity.class)
						.invoke(anim, MoreActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.more_btn1:
			// The four Storage keys are written before the share panel opens. The platform order
			// below sets how the share targets are listed.
			Storage.saveString(getApplicationContext(), "title", "趣历史");
			Storage.saveString(getApplicationContext(), "content", "看历史就上趣历史!");
			Storage.saveString(getApplicationContext(), "url", "");
			Storage.saveString(getApplicationContext(), "url1",
					"http://m.history.example/");
			UMSocialService mController = UMServiceFactory
					.getUMSocialService("com.eldera.android.qulishi.ui",
							RequestType.SOCIAL);
			HelpClass.addWXPlatform(mController, MoreActivity.this);
			mController
					.getConfig()
					.setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA,
							SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
							SHARE_MEDIA.TENCENT);
			mController.setShareContent("看历史就上趣历史!");
			mController.openShare(MoreActivity.this, false);
			break;
		// Each size case restyles the three buttons at once and saves the choice under "textSize",
		// which setLayout reads the next time the screen opens.
		case R.id.textsize1:
			textsize1.setBackgroundResource(R.drawable.more_left_btn2);
			textsize2.setBackgroundResource(R.drawable.more_center_btn);
			textsize3.setBackgroundResource(R.drawable.more_right_btn);
			textsize1.setTextColor(Color.WHITE);
			textsize2.setTextColor(Color.BLACK);
			textsize3.setTextColor(Color.BLACK);
			Storage.saveString(getApplicationContext(), "textSize", "small");
			break;
		case R.id.textsize2:
			textsize1.setBackgroundResource(R.drawable.more_left_btn);
			textsize2.setBackgroundResource(R.drawable.more_center_btn2);
			textsize3.setBackgroundResource(R.drawable.more_right_btn);
			textsize1.setTextColor(Color.BLACK);
			textsize2.setTextColor(Color.WHITE);
			textsize3.setTextColor(Color.BLACK);
			Storage.saveString(getApplicationContext(), "textSize", "middle");
			break;
		case R.id.textsize3:
			textsize1.setBackgroundResource(R.drawable.more_left_btn);
			textsize2.setBackgroundResource(R.drawable.more_center_btn);
			textsize3.setBackgroundResource(R.drawable.more_right_btn2);
			textsize1.setTextColor(Color.BLACK);
			textsize2.setTextColor(Color.BLACK);
			textsize3.setTextColor(Color.WHITE);
			Storage.saveString(getApplicationContext(), "textSize", "big");
			break;
		case R.id.more_btn2:
			showClearDialog();
			break;
		case R.id.more_btn3:
			Intent intent = new Intent(getApplicationContext(),
					TicklingActivity.class);
			startActivity(intent);
			try {
				anim2.getClass()
						.getMethod("stackAnimation", Activity.class)
						.invoke(anim2, MoreActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.more_btn4:
			// The status text stays until refresh replaces it or hides it. The queued task carries
			// an empty parameter map.
			check_text.setText("正在请求...");
			WeakHashMap<String, String> hm = new WeakHashMap<String, String>();
			Task tsHome = new Task(TaskType.TASK_CHECKUPDATE2, hm);
			NineYaoService n = new NineYaoService();
			n.addNewTask(tsHome);
			break;
		case R.id.more_btn5:
			// Opens this package's store listing through the market scheme, with
			// FLAG_ACTIVITY_NEW_TASK added.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
			intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent3);
			break;
		case R.id.more_btn6:
			Intent intent2 = new Intent(getApplicationContext(),
					AboutActivity.class);
			startActivity(intent2);
			try {
				anim2.getClass()
						.getMethod("stackAnimation", Activity.class)
						.invoke(anim2, MoreActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same reverse animation as the back button, and the event
		// is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimator anim = new ActivityAnimator();
			try {
				anim.getClass().getMethod("stackBackAnimation", Activity.class)
						.invoke(anim, MoreActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void init() {
	}

	/**
	 * Acts only when param[0] is REF_CHECKUPDATE2 and param[1] is non-null. The server version
	 * string is compared with the installed version name by exact string equality, and all other
	 * calls are ignored.
	 */
	@Override
	public void refresh(Object... param) {
		if (param[0].equals(TaskType.REF_CHECKUPDATE2) && param[1] != null) {
			try {
				VersionInfo versionInfo = (VersionInfo) param[1];
				version = versionInfo.getVersion();
				updateApkPath = versionInfo.getUrl();
				updateApkcontent = versionInfo.getDescription();
				versionname = CheckUpdateHelpClass
						.getVersionName(getApplicationContext());
				if (version.equals(versionname)) {
					check_text.setText("当前为最新版本!");
				} else {
					// The status line is hidden once the versions differ, so an update is either
					// installed or offered.
					check_text.setVisibility(View.GONE);
					File downloadDir = new File(HelpClass.getSDPath()
							+ "/qulishi/download");
					// The file name is built from the server version; for example, version "2.1"
					// gives qulishi2.1.apk inside /qulishi/download on the SD path.
					File file = new File(downloadDir, "qulishi" + version
							+ ".apk");
					// The canonical path check rejects a version string that would put the file
					// outside the download folder, such as one containing "../". The IOException
					// falls into the catch below, so nothing is shown to the user.
					if (!file.getCanonicalPath().startsWith(
							downloadDir.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid version name: " + version);
					}
					// A matching earlier download is installed at once with no prompt. Otherwise
					// the handler shows the upgrade dialog.
					if (file.exists() && isSignedLikeThisApp(file)) {
						installApk(file);
					} else {
						Message msg = new Message();
						msg.what = UPDATA_CLIENT;
						updateHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the cache off the main thread. It deletes the cache folder if HelpClass.setFileExists
	 * reports it, then calls deleteModel on ArticleDAO and WheelDAO. onPostExecute runs on the UI
	 * thread, so it can update the size label and show the toast.
	 */
	public class MyAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			final String url = HelpClass.getSDPath()
					+ "/Android/data/com.eldera.android.qulishi.ui/cache";
			boolean bool = HelpClass.setFileExists(url);
			File file = new File(url);
			if (bool) {
				HelpClass.deleteFile(file);
			}
			ArticleDAO articleDAO = new ArticleDAO(
					getApplicationContext());
			articleDAO.deleteModel();
			WheelDAO wheelDAO = new WheelDAO(getApplicationContext());
			wheelDAO.deleteModel();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			cache.setText(getCacheSize());
			Toast.makeText(MoreActivity.this.getApplicationContext(),
					"清除缓存成功!", Toast.LENGTH_LONG).show();
		}
	}

	public void showClearDialog() {
		View view = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.clear_dialog_layout, null);
		final MyDialog dialog = new MyDialog(MoreActivity.this, view,
				R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Both buttons share one params object, each half the width returned by
		// HelpClass.getWidth; for example, 1080 gives 540.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				HelpClass.getWidth(getApplicationContext()) / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Button btn = (Button) view.findViewById(R.id.dialog_ok_btn);
		btn.setLayoutParams(params);
		btn.setText("确定");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before MyAsync starts. The cancel button below only
				// dismisses.
				dialog.dismiss();
				MyAsync async = new MyAsync();
				async.execute();
			}
		});

		Button btn2 = (Button) view.findViewById(R.id.dialog_cancel_btn);
		btn2.setLayoutParams(params);
		btn2.setText("取消");
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView text = (TextView) view.findViewById(R.id.dialog_text);
		text.setText("确定要清除缓存?");
	}

	/**
	 * Built while the activity is being constructed on the main thread, so handleMessage runs
	 * there. This lets the download thread trigger dialogs and toasts safely through messages.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The message is updateApkcontent from the last check, and confirming starts downLoadApk.
	 */
	protected void showUpdataDialog() {
		final AlertDialog.Builder builer = new AlertDialog.Builder(MoreActivity.this);
		builer.setTitle("版本升级");
		builer.setMessage(updateApkcontent);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builer.create().dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	protected void showNoUpdataDialog() {
		final AlertDialog.Builder builer = new AlertDialog.Builder(getApplicationContext());
		builer.setTitle("版本升级");
		builer.setMessage("当前是最新版本!");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builer.create().dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Shows a cancelable horizontal progress dialog, then downloads on a new thread by passing
	 * updateApkPath, the dialog and version to CheckUpdateHelpClass.getFileFromServer. Any
	 * failure, including a signature mismatch, becomes a DOWN_ERROR message, so the toast shows on
	 * the main thread.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd = new ProgressDialog(MoreActivity.this);
		pd.setCancelable(true);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = CheckUpdateHelpClass.getFileFromServer(
							updateApkPath, pd, version);
					if (!isSignedLikeThisApp(file)) {
						pd.dismiss();
						throw new IOException("Downloaded package does not match this application");
					}
					// Waits 3000 ms before sending the install intent; installApk repeats the
					// signature check on its own.
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					updateHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and has a signature array equal to the installed one element by element
	 * in the same order. Any exception gives false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns silently for a null or mismatching file. Otherwise it starts ACTION_VIEW on a file
	 * URI with the package-archive MIME type and FLAG_ACTIVITY_NEW_TASK.
	 */
	protected void installApk(File file) {
		if (file == null || !isSignedLikeThisApp(file)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}

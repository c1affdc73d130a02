/*
 * Shows a list of articles under an image carousel that rotates on its own, and caches both lists
 * in local DAOs so they can be shown without a network. Each request is queued as a Task through
 * NineYaoService, and the result comes back through refresh(), keyed by TaskType. The wheel list
 * always comes first; its result requests an article page, and each article result requests an
 * update check until a version has been received. The page and isrefreshOrload fields carry state
 * from the request methods to refresh, so a result either replaces the list or is appended to it.
 * A scheduled executor runs between onStart and onStop and advances the carousel every five
 * seconds.
 */
package com.eldera.android.qulishi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.eldera.android.qulishi.adapter.MyListAdapter;
import com.eldera.android.qulishi.db.ArticleDAO;
import com.eldera.android.qulishi.db.WheelDAO;
import com.eldera.android.qulishi.help.ActivityAnimator;
import com.eldera.android.qulishi.help.CheckUpdateHelpClass;
import com.eldera.android.qulishi.help.HelpClass;
import com.eldera.android.qulishi.help.Options;
import com.eldera.android.qulishi.http.NetUtil;
import com.eldera.android.qulishi.http.NineYaoFragment;
import com.eldera.android.qulishi.http.NineYaoService;
import com.eldera.android.qulishi.http.Task;
import com.eldera.android.qulishi.http.TaskType;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.model.VersionInfo;
import com.eldera.android.qulishi.model.Wheel;
import com.eldera.android.qulishi.ui.ArticleInfoActivity;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.XListView;
import com.eldera.android.qulishi.view.XListView.IXListViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IndexFragment extends NineYaoFragment implements
		IXListViewListener, OnClickListener {

	private View view = null;
	/**
	 * Static, so every instance shares it; setLayout assigns it each time a view is created.
	 */
	public static XListView mListView;
	private MyListAdapter adapter = null;

	private ViewPager viewPager = null;
	private List<View> dots;
	private int currentItem = 0;
	private TextView title;
	private ScheduledExecutorService scheduledExecutorService;

	private ArrayList<Wheel> wheels = null;
	private ArrayList<Article> articles;
	private View viewpage_view;

	protected ImageLoader imageLoader = null;

	/**
	 * Next article page number to request: it starts at 1, returns to 1 on pull-to-refresh and is
	 * incremented on load-more.
	 */
	private int page = 1;
	/**
	 * True means the next article result replaces the list and the cache; false means it is
	 * appended.
	 */
	private boolean isrefreshOrload = true;

	private ImageView loadingImage;
	private LinearLayout loadingLay;
	private LinearLayout loadingFailLay;

	private ArticleDAO articleDAO = null;
	private WheelDAO wheelDAO = null;

	private String updateApkPath = "";
	private String updateApkcontent = "";
	private String TAG = "UPDATELOG";
	
	/**
	 * Message codes read by updateHandler's switch.
	 */
	private final int UPDATA_CLIENT = 0;
	private final int GET_UNDATAINFO_ERROR = 1;
	private final int DOWN_ERROR = 2;
	/**
	 * Stays empty until an update response arrives, so refresh keeps asking for an update check
	 * after each article load until one succeeds.
	 */
	private String version = "";
	private String versionname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NineYaoService.addFragment(this);
		view = inflater.inflate(R.layout.fragment_index, container, false);
		wheels = new ArrayList<Wheel>();
		articles = new ArrayList<Article>();
		imageLoader = ImageLoader.getInstance();

		setLayout();
		articleDAO = new ArticleDAO(getActivity());
		wheelDAO = new WheelDAO(getActivity());
		// Articles are cached under the key "0"; the same key is cleared and refilled in refresh.
		articles = articleDAO.findById("0");

		// Cached path: the header is rebuilt from the cached wheels and the list is shown at once
		// with no list request; only the update check goes to the network.
		if (articles.size() > 0) {
			// Sets page from the cached article count, so the next load-more continues after the
			// cached pages.
			page = cachedPages(articles.size());
			wheels = wheelDAO.findByAll();
			// setImageLay inflates a new header each time, so the old one is removed first to
			// avoid two carousels.
			mListView.removeHeaderView(viewpage_view);
			setImageLay();
			mListView.addHeaderView(viewpage_view);
			adapter = new MyListAdapter(getActivity(), articles);
			mListView.setAdapter(adapter);
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.GONE);
			checkUpdate();
		} else {
			// A result of -1 is treated as offline, and the fail layout is shown; tapping it
			// retries through onClick.
			if (NetUtil.getAPNType(getActivity()) != -1) {
				getDataToWheel();
			}else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	private void setLayout() {
		mListView = (XListView) view.findViewById(R.id.xListView);
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader,
				true, false);
		mListView.setOnScrollListener(listener);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime("未刷新");
		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Rejects header rows and any row past the last article; for example, with 10
				// articles only positions 2 to 11 open an article.
				if (position < 2 || position > articles.size() + 1) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						ArticleInfoActivity.class);
				// the list has two header rows before the first article
				intent.putExtra("id", articles.get(position - 2).getId());
				startActivity(intent);
				ActivityAnimator anim = new ActivityAnimator();
				try {
					// The animation is called by reflection with the activity, and any exception
					// is only printed, so the article still opens.
					anim.getClass()
							.getMethod("stackAnimation", Activity.class)
							.invoke(anim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		loadingImage = (ImageView) view.findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}

		loadingLay = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) view
				.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setOnClickListener(this);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
	}

	/**
	 * Only queues the request; the page arrives later in refresh under REF_GETSYARTICLELIST.
	 */
	private void getDataToArticle(String page) {
		WeakHashMap<String, String> hm = new WeakHashMap<String, String>();
		hm.put("page", page);
		Task tsHome = new Task(TaskType.TASK_GETSYARTICLELIST, hm);
		NineYaoService n = new NineYaoService();
		n.addNewTask(tsHome);
	}

	private void getDataToWheel() {
		WeakHashMap<String, String> hm = new WeakHashMap<String, String>();
		Task tsHome = new Task(TaskType.TASK_GETWHEELLIST, hm);
		NineYaoService n = new NineYaoService();
		n.addNewTask(tsHome);
	}
	
	private void checkUpdate() {
		WeakHashMap<String, String> hm = new WeakHashMap<String, String>();
		Task tsHome = new Task(TaskType.TASK_CHECKUPDATE, hm);
		NineYaoService n = new NineYaoService();
		n.addNewTask(tsHome);
	}
	
	@Override
	public void onRefresh() {
		if (NetUtil.getAPNType(getActivity()) != -1) {
			isrefreshOrload = true;
			// Refresh starts again from page 1 and goes through the wheel request; its result then
			// asks for articles with this page.
			page = 1;
			getDataToWheel();
		}else {
			// Offline: the refresh indicator is stopped at once so it does not spin with no
			// request behind it.
			mListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getActivity()) != -1) {
			isrefreshOrload = false;
			// The page is increased before the request, so from page 3 the request asks for "4".
			page++;
			getDataToArticle(page + "");
		} else {
			mListView.stopLoadMore();
		}
	}

	@Override
	public void init() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		if (param[0].equals(TaskType.REF_GETWHEELLIST)) {
			if (param[1] != null) {
				wheels = (ArrayList<Wheel>) param[1];
				// The wheel cache is replaced as a whole, not merged.
				wheelDAO.deleteModel();
				for (Wheel wheel : wheels) {
					wheelDAO.addModel(wheel);
				}
				mListView.removeHeaderView(viewpage_view);
				setImageLay();
				mListView.addHeaderView(viewpage_view);
				// Articles are requested only after the wheel result has been handled, which keeps
				// the order wheels, then articles.
				getDataToArticle(page + "");
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				mListView.stopRefresh();
			}
		} else if (param[0].equals(TaskType.REF_GETSYARTICLELIST)) {
			if (param[1] != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				if (isrefreshOrload) {
					mListView.stopRefresh();
					// Replace mode: the cached page under "0" is cleared, the new page is stored,
					// and a new adapter is set.
					articleDAO.deleteModel("0");
					articles = (ArrayList<Article>) param[1];
					for (Article article : articles) {
						articleDAO.addModel(article, "0");
					}
					adapter = new MyListAdapter(getActivity(), articles);
					mListView.setAdapter(adapter);
				} else {
					mListView.stopLoadMore();
					// Append mode: each article is cached and added to the same list the adapter
					// holds, so notifyDataSetChanged is enough.
					ArrayList<Article> arrayList = (ArrayList<Article>) param[1];
					for (Article article : arrayList) {
						articleDAO.addModel(article, "0");
						articles.add(article);
					}
					adapter.notifyDataSetChanged();
				}
				if (version.equals("")) {
					checkUpdate();
				}
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}else if (param[0].equals(TaskType.REF_CHECKUPDATE)) {
			if (param[1] != null) {
				try {
					VersionInfo versionInfo = (VersionInfo) param[1];
					version = versionInfo.getVersion();
					updateApkPath = versionInfo.getUrl();
					updateApkcontent = versionInfo.getDescription();
					versionname = CheckUpdateHelpClass.getVersionName(getActivity());
					// Any difference between the server version string and the installed version
					// name counts as an update, not only a higher version.
					if (!version.equals(versionname)) {
						File file = new File(HelpClass.getSDPath()+"/qulishi/download","qulishi"+version+".apk");
						// An APK already downloaded for this version is installed directly without
						// asking again.
						if (file.exists()) {
							installApk(file);
						}else {
							Message msg = new Message();
							// The dialog is shown through updateHandler instead of being built
							// here.
							msg.what = UPDATA_CLIENT;
							updateHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the fail layout is handled; a retry restarts the chain with the wheel request.
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			getDataToWheel();
			break;
		}
	}

	/**
	 * Builds a new header view on every call, with one dot per wheel and the first one
	 * highlighted. Dot indices match pager positions, which MyPageChangeListener relies on.
	 */
	public void setImageLay() {
		viewpage_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.viewpager_layout, null);

		dots = new ArrayList<View>();
		LinearLayout lay = (LinearLayout) viewpage_view
				.findViewById(R.id.tishi);
		// Failures when clearing the dot container are ignored.
		try {
			lay.removeAllViews();
		} catch (Exception e) {

		}
		LayoutParams pl = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pl.setMargins(5, 0, 5, 0);
		for (int i = 0; i < wheels.size(); i++) {
			LinearLayout lay1 = new LinearLayout(getActivity());
			lay1.setLayoutParams(pl);
			if (i == 0) {
				lay1.setBackgroundResource(R.drawable.index_dian2);
			} else {
				lay1.setBackgroundResource(R.drawable.index_dian);
			}
			lay.addView(lay1);
			dots.add(lay1);
		}

		// Height is 3/8 of the width from HelpClass.getWidth; for example, a width of 720 px gives
		// 270 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, HelpClass.getWidth(getActivity()) * 3
						/ 8);
		viewPager = (ViewPager) viewpage_view.findViewById(R.id.vp);
		viewPager.setLayoutParams(params);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		title = (TextView) viewpage_view.findViewById(R.id.title);
		if (wheels.size() > 0) {
			title.setText(wheels.get(0).getTitle());
		}
	}

	@Override
	public void onStart() {
		// A new executor is made on each start because onStop shuts the old one down. The first
		// tick comes after 1 second, then one every 5 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		System.gc();
		super.onStart();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private class ScrollTask implements Runnable {

		public void run() {
			// Skips ticks before the header exists or when there are no wheels, which also avoids
			// taking a modulo of zero.
			if (viewPager == null || wheels.size() == 0) {
				return;
			}
			synchronized (viewPager) {
				// Wraps around the wheel count; with 4 wheels the sequence goes 2, 3, 0.
				currentItem = (currentItem + 1) % (wheels.size());
				// The page is not changed on this executor thread; the message sends it to
				// handler, which calls setCurrentItem.
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	private class MyPageChangeListener implements OnPageChangeListener {

		private int oldPosition = 0;
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			title.setText(wheels.get(position).getTitle());
			// Locks the same monitor as ScrollTask, so after a manual swipe the next tick moves on
			// from the swiped page.
			synchronized (viewPager) {
				currentItem = position;
			}
			// Moves the highlight from the previous dot to the selected one.
			dots.get(oldPosition).setBackgroundResource(R.drawable.index_dian);
			dots.get(position).setBackgroundResource(R.drawable.index_dian2);
			oldPosition = position;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page for each wheel; an empty list gives an empty pager.
			return wheels.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the ImageView itself as the page key, so identity is enough.
			return view == o;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							ArticleInfoActivity.class);
					// position is captured per page, so a tap opens that wheel's article.
					intent.putExtra("id", wheels.get(position).getId());
					startActivity(intent);
					ActivityAnimator anim = new ActivityAnimator();
					try {
						anim.getClass()
								.getMethod("stackAnimation", Activity.class)
								.invoke(anim, getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			String photoPath = wheels.get(position).getImgUrl();
			DisplayImageOptions options = Options.getListOptions();

			try {
				// If image loading throws OutOfMemoryError, a default drawable is shown instead.
				imageLoader.displayImage(photoPath, imageView, options);
			} catch (OutOfMemoryError e) {
				imageView.setImageResource(R.drawable.default_image);
			}
			try {
				((ViewPager) container).addView(imageView);
			} catch (Exception e) {
			}
			return imageView;
		}

		/**
		 * Removes the same view that instantiateItem returned for this page.
		 */
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(getActivity(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				Toast.makeText(getActivity(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The message is the description from the last update response; the positive button starts
	 * downLoadApk.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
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
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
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
	protected void downLoadApk() {
		// The progress dialog is passed to getFileFromServer together with the URL and version,
		// and the user can cancel it.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCancelable(true);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// The download runs off the main thread; installApk and the dialog dismissal are then
		// called from this worker thread.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = CheckUpdateHelpClass.getFileFromServer(updateApkPath, pd, version);
					// Waits 3 seconds after the download before starting the installer.
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					// Any failure, in the download or the install, posts DOWN_ERROR so a toast
					// appears through updateHandler.
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					updateHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Passes the file to the system package installer with ACTION_VIEW and the APK MIME type;
	 * NEW_TASK is added to the intent's flags.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
		
	}
}

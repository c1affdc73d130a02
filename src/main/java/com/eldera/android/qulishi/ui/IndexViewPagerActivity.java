/*
 * Hosts the home screen: a sliding side menu, a horizontally scrolling strip of radio-button tabs
 * with an animated cursor, and a ViewPager of 25 list fragments kept in step with the tabs.
 * onCreate must run initSlidingMenu first, because it sets the content view that initTabWidget
 * then searches, and setListener last, because it wires the buttons that initTabWidget builds. Tab
 * and page stay linked both ways: checking a tab moves the cursor, selects the page and scrolls
 * the strip, while swiping to a page clicks the matching tab. Tab views, fragments, the pager and
 * the adapter live in static fields shared across instances, and onDestroy releases them only from
 * the instance that still owns them.
 */
package com.eldera.android.qulishi.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.eldera.android.qulishi.fragment.IndexFragment;
import com.eldera.android.qulishi.fragment.LeftFragment;
import com.eldera.android.qulishi.fragment.ListFragmentCtwh;
import com.eldera.android.qulishi.fragment.ListFragmentCygs;
import com.eldera.android.qulishi.fragment.ListFragmentDldy;
import com.eldera.android.qulishi.fragment.ListFragmentFyrw;
import com.eldera.android.qulishi.fragment.ListFragmentGwmj;
import com.eldera.android.qulishi.fragment.ListFragmentHg;
import com.eldera.android.qulishi.fragment.ListFragmentJm;
import com.eldera.android.qulishi.fragment.ListFragmentJsxw;
import com.eldera.android.qulishi.fragment.ListFragmentLsj;
import com.eldera.android.qulishi.fragment.ListFragmentLssdjt;
import com.eldera.android.qulishi.fragment.ListFragmentLzp;
import com.eldera.android.qulishi.fragment.ListFragmentScgf;
import com.eldera.android.qulishi.fragment.ListFragmentShgs;
import com.eldera.android.qulishi.fragment.ListFragmentSjs;
import com.eldera.android.qulishi.fragment.ListFragmentWsbk;
import com.eldera.android.qulishi.fragment.ListFragmentWywdq;
import com.eldera.android.qulishi.fragment.ListFragmentXhydq;
import com.eldera.android.qulishi.fragment.ListFragmentXsgs;
import com.eldera.android.qulishi.fragment.ListFragmentXsqw;
import com.eldera.android.qulishi.fragment.ListFragmentXsqy;
import com.eldera.android.qulishi.fragment.ListFragmentXsrw;
import com.eldera.android.qulishi.fragment.ListFragmentXswh;
import com.eldera.android.qulishi.fragment.ListFragmentYs;
import com.eldera.android.qulishi.fragment.ListFragmentZsfy;
import com.eldera.android.qulishi.help.ExitApplication;
import com.eldera.android.qulishi.help.HelpClass;
import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.http.NetUtil;
import com.eldera.android.qulishi.view.SyncHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click listener only for the share button; tab clicks go through
 * RadioOnClickListener instead.
 */
public class IndexViewPagerActivity extends SlidingFragmentActivity implements View.OnClickListener {
	/**
	 * 退出系统计时
	 */
	private long firstTime = 0;
	/**
	 * TabWidget 进行Page切换的TabWidth的 RadioButton
	 */
	private static List<RadioButton> rb_pages = new ArrayList<RadioButton>();
	/**
	 * RadioGrioup 里面的内容
	 */
	private static RadioGroup tab_content;
	/**
	 * ViewPage 的内容
	 */
	public static ViewPager vPager;
	/**
	 * ViewPage 的内容Layout
	 */
	public static List<Fragment> listViews = new ArrayList<Fragment>();
	/**
	 * RadioGroup的Title
	 */
	private static String[] rb_pageStr = null;
	/**
	 * TabWidget 中下面滚动的那个图标(Ps：参考微信界面的效果)
	 */
	private ImageView cursor;
	/**
	 * 标记当前标颜色效果的位置
	 */
	private int mCurrentCheckedRadioLeft;
	/**
	 * 左滚动箭头
	 */
	private ImageView main_iv_left;
	/**
	 * 右滚动箭头
	 */
	private ImageView main_iv_right;
	/**
	 * 上面几个Title，Radio分别显示的宽度（人为规定每个栏占屏幕的1/4）
	 */
	private static int cursorWidth;
	/**
	 * 用于加载上面Title栏的布局
	 */
	private static LayoutInflater mInflater;
	/**
	 * 标记是否刷新中(每次刷新的时候不再进行点击事件的影响)
	 */
	private String isRefresh = "";
	/**
	 * 将上面两行 所有内容装入ScrollView中
	 */
	private SyncHorizontalScrollView mhsv;
	/**
	 * 整个Title的Layout
	 */
	private RelativeLayout rl_scroll;
	/**
	 * 管理 ViewPage 的内容布局
	 */
	private static mPagerAdapter mainAdapter;
	/**
	 * 记录 ViewPage 位置
	 */
	private int viewpagernum = 0;
	/**
	 * Tab点击刷新监听
	 */
	private RadioOnClickListener rocl = new RadioOnClickListener();
	/**
	 * 分享
	 */
	public static ImageButton shareBtn;

	/**
	 * 自定义Activity Create事件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		initSlidingMenu(savedInstanceState);
		// The title count sets how many tab buttons exist and the adapter's page count;
		// initTabValue reads one button per fragment, so at least 25 titles are needed.
		rb_pageStr = MyApplication.rb_pageStr;
		initTabWidget();
		setListener();
		ImageView toggle = (ImageView) findViewById(R.id.Toggle);
		toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSlidingMenu().showMenu();
			}
		});
		shareBtn = (ImageButton) findViewById(R.id.index_share_btn);
		shareBtn.setOnClickListener(this);
	}

	/**
	 * 初始化侧边栏
	 * 
	 * @param savedInstanceState
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		getSlidingMenu().setMode(0);
		getSlidingMenu().setTouchModeAbove(0);
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setShadowDrawable(R.drawable.menu_yy);
		int w = HelpClass.getWidth(getApplicationContext());
		// Leaves a third of the screen width as the behind offset, e.g. 360 pixels on a
		// 1080-pixel-wide screen.
		getSlidingMenu().setBehindOffset(w / 3);
		getSlidingMenu().setFadeDegree(0);
		// set the content view
		setContentView(R.layout.index_viewpager);
		// set the Behind View
		setBehindContentView(R.layout.left_frame);
		LeftFragment leftFragment = new LeftFragment();
		// The callback lets LeftFragment act on the menu through MenuFragment.callBackMenu, which
		// toggles it.
		leftFragment.hideMenu(new MenuFragment());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_frame, leftFragment).commit();
	}

	private class MenuFragment implements LeftFragment.HideMenu {
		@Override
		public void callBackMenu() {
			getSlidingMenu().toggle();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the menu without animation when the sliding menu view reports itself activated.
		if (getSlidingMenu().isActivated()) {
			getSlidingMenu().showMenu(false);
		}
		MobclickAgent.onResume(this);
		// Clears the refresh lock at once instead of waiting for the one-second reset posted by
		// the checked-change listener.
		isRefresh = "";
		// Removes and re-adds the last tab button, which puts it back at the end of the group;
		// this needs rb_pageStr to be non-empty.
		tab_content.removeView(rb_pages.get(rb_pageStr.length - 1));
		tab_content.addView(rb_pages.get(rb_pageStr.length - 1));
		// Button ids equal their indexes, so child viewpagernum is the button of the last selected
		// page; re-checking an already checked button fires no checked-change event.
		if (tab_content == null || tab_content.getChildAt(viewpagernum) == null) {
			return;
		}
		((RadioButton) tab_content.getChildAt(viewpagernum)).setChecked(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放静态引用，除非已被新的界面接管
		if (vPager == findViewById(R.id.vPager)) {
			vPager = null;
			tab_content = null;
			mainAdapter = null;
			mInflater = null;
			shareBtn = null;
			// The buttons were inflated with this activity as context, so clearing the static
			// lists stops them from outliving it.
			listViews.clear();
			rb_pages.clear();
		}
	}

	/**
	 * 分享功能
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_share_btn:
			// Stores the share title, text, an empty image url and the target url before the share
			// panel opens.
			Storage.saveString(getApplicationContext(), "title", "趣历史");// 分享的标题
			Storage.saveString(getApplicationContext(), "content", "看历史就上趣历史!");// 分享的内容
			Storage.saveString(getApplicationContext(), "url", "");// 分享的UrlImage
			Storage.saveString(getApplicationContext(), "url1",
					"http://m.history-share.example/");// 分享的目标url
			final UMSocialService mController = UMServiceFactory.getUMSocialService(
							"com.eldera.android.qulishi.ui",
							RequestType.SOCIAL);
			HelpClass.addWXPlatform(mController, this);
			// Fixes the order of the five platforms in the share panel, after
			// HelpClass.addWXPlatform has set up WeChat on the same controller.
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
					SHARE_MEDIA.TENCENT);
			mController.setShareContent("看历史就上趣历史!");// 分享的内容
			mController.openShare(this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化TabWidget
	 */
	private void initTabWidget() {
		mInflater = LayoutInflater.from(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Four tabs fit across the screen: a 1080-pixel-wide display gives 270-pixel tabs, and the
		// cursor is sized to match.
		cursorWidth = dm.widthPixels / 4;// 每个Item占屏幕的1/4
		mhsv = (SyncHorizontalScrollView) findViewById(R.id.mhsv);
		rl_scroll = (RelativeLayout) findViewById(R.id.rl_scroll);
		cursor = (ImageView) findViewById(R.id.cursor);
		tab_content = (RadioGroup) findViewById(R.id.tab_content);
		main_iv_left = (ImageView) findViewById(R.id.main_iv_left);
		main_iv_right = (ImageView) findViewById(R.id.main_iv_right);
		vPager = (ViewPager) this.findViewById(R.id.vPager);

		ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
		cursor_Params.width = cursorWidth;
		cursor.setLayoutParams(cursor_Params);
		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right, this);

		// Cleared first because the static list may still hold an earlier instance's fragments.
		// The order here fixes page indexes and thus the cases in setRefresh: 0 is IndexFragment,
		// 1 ListFragmentYs, and so on to 24.
		listViews.clear();
		listViews.add(new IndexFragment());
		listViews.add(new ListFragmentYs("26"));
		listViews.add(new ListFragmentHg("50"));
		listViews.add(new ListFragmentJm("24"));
		listViews.add(new ListFragmentFyrw("23"));
		listViews.add(new ListFragmentZsfy("25"));
		listViews.add(new ListFragmentWsbk("28"));
		listViews.add(new ListFragmentLzp("27"));
		listViews.add(new ListFragmentSjs("35"));
		listViews.add(new ListFragmentLsj("33"));
		listViews.add(new ListFragmentLssdjt("32"));
		listViews.add(new ListFragmentJsxw("49"));
		listViews.add(new ListFragmentScgf("18"));
		listViews.add(new ListFragmentCygs("19"));
		listViews.add(new ListFragmentShgs("30"));
		listViews.add(new ListFragmentCtwh("31"));
		listViews.add(new ListFragmentGwmj("21"));
		listViews.add(new ListFragmentXhydq("20"));
		listViews.add(new ListFragmentWywdq("22"));
		listViews.add(new ListFragmentDldy("34"));
		listViews.add(new ListFragmentXsqy("42"));
		listViews.add(new ListFragmentXswh("43"));
		listViews.add(new ListFragmentXsqw("44"));
		listViews.add(new ListFragmentXsgs("45"));
		listViews.add(new ListFragmentXsrw("46"));

		// The adapter keeps this same list object, so clearing listViews in onDestroy empties the
		// adapter's list too.
		mainAdapter = new mPagerAdapter(getSupportFragmentManager(), listViews);

		vPager.setAdapter(mainAdapter);// 设置页卡
		vPager.setCurrentItem(0);// 设置当前显示标签页为第一页

		// initTabContent must run before initTabValue, which adds the buttons it creates.
		initTabContent();// 初始化 RadioGroup上的内容
		initTabValue();// 将RadioButton添加到RadioGroup中
	}

	/**
	 * 给每个TabWidget 设置点击的事件（点击时刷新对应页面）
	 */
	private void setListener() {
		// All tab buttons share one RadioOnClickListener.
		for (int i = 0; i < rb_pages.size(); i++) {
			RadioButton rb = rb_pages.get(i);
			rb.setOnClickListener(rocl);
		}
		tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Radio的OnClick（不在刷新中且有网络时刷新对应页面）
	 * 
	 */
	private class RadioOnClickListener implements View.OnClickListener {

		/**
		 * Refreshes the tapped page only when no checked change happened in the last second and
		 * NetUtil reports a network, meaning any value but -1. A RadioButton click first checks
		 * the button and then calls this listener, so tapping a different tab sets isRefresh to
		 * "1" first and only switches pages, while tapping the already checked tab fires no
		 * checked change and starts a refresh.
		 */
		@Override
		public void onClick(View v) {
			if (!isRefresh.equals("1")) {
				int ret = NetUtil.getAPNType(IndexViewPagerActivity.this);
				if (ret != -1) {
					setRefresh(v.getId());// 自动刷新
				}
			}
		}
	}

	/**
	 * 手动添加RadioButton 设置每个button的 id,text,宽度
	 */
	private static void initTabContent() {
		// Cleared first because rb_pages is static. Each button gets its index as id, so ids run
		// from 0 to length-1 and double as page positions for setRefresh and the checked-change
		// listener; each button is cursorWidth wide.
		rb_pages.clear();
		for (int i = 0; i < rb_pageStr.length; i++) {
			RadioButton radioButton = (RadioButton) mInflater.inflate(
					R.layout.tabgroup_item, null);
			radioButton.setId(i);
			radioButton.setText(rb_pageStr[i]);
			radioButton.setLayoutParams(new RelativeLayout.LayoutParams(
					cursorWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
			rb_pages.add(radioButton);
		}
	}

	/**
	 * 循环向RadioGroup中添加Radio
	 */
	private static void initTabValue() {
		// Adds one button per fragment, so rb_pages must hold at least listViews.size() buttons;
		// each child's index in the group equals its id.
		tab_content.removeAllViews();
		for (int i = 0; i < listViews.size(); i++) {
			tab_content.addView(rb_pages.get(i));
		}
	}

	/**
	 * 刷新Fragment
	 * 
	 * @param i
	 */
	public void setRefresh(int i) {
		// i is a tab id, equal to the page index; each case starts that page's list refresh
		// through the fragment class's static mListView, in the same order as listViews. Ids
		// outside 0 to 24 do nothing.
		switch (i) {
		case 0:
			IndexFragment.mListView.startRefresh();
			break;
		case 1:
			ListFragmentYs.mListView.startRefresh();
			break;
		case 2:
			ListFragmentHg.mListView.startRefresh();
			break;
		case 3:
			ListFragmentJm.mListView.startRefresh();
			break;
		case 4:
			ListFragmentFyrw.mListView.startRefresh();
			break;
		case 5:
			ListFragmentZsfy.mListView.startRefresh();
			break;
		case 6:
			ListFragmentWsbk.mListView.startRefresh();
			break;
		case 7:
			ListFragmentLzp.mListView.startRefresh();
			break;
		case 8:
			ListFragmentSjs.mListView.startRefresh();
			break;
		case 9:
			ListFragmentLsj.mListView.startRefresh();
			break;
		case 10:
			ListFragmentLssdjt.mListView.startRefresh();
			break;
		case 11:
			ListFragmentJsxw.mListView.startRefresh();
			break;
		case 12:
			ListFragmentScgf.mListView.startRefresh();
			break;
		case 13:
			ListFragmentCygs.mListView.startRefresh();
			break;
		case 14:
			ListFragmentShgs.mListView.startRefresh();
			break;
		case 15:
			ListFragmentCtwh.mListView.startRefresh();
			break;
		case 16:
			ListFragmentGwmj.mListView.startRefresh();
			break;
		case 17:
			ListFragmentXhydq.mListView.startRefresh();
			break;
		case 18:
			ListFragmentWywdq.mListView.startRefresh();
			break;
		case 19:
			ListFragmentDldy.mListView.startRefresh();
			break;
		case 20:
			ListFragmentXsqy.mListView.startRefresh();
			break;
		case 21:
			ListFragmentXswh.mListView.startRefresh();
			break;
		case 22:
			ListFragmentXsqw.mListView.startRefresh();
			break;
		case 23:
			ListFragmentXsgs.mListView.startRefresh();
			break;
		case 24:
			ListFragmentXsrw.mListView.startRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * RadioGroup选中切换：移动光标、切换页面并滚动Title栏
	 */
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		// Locks out tab-click refreshes for 1000 ms after each checked change, and the posted
		// runnable lifts the lock. Returns early if the group or the checked child is missing.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			isRefresh = "1";
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = "";
				}
			}, 1000);
			try {
				if (tab_content == null || tab_content.getChildCount() <= 0
						|| tab_content.getChildAt(checkedId) == null) {
					return;
				}
				// The cursor moves only by animation with fill-after, so its layout position never
				// changes; the start is the left edge stored at the previous change. With
				// 270-pixel tabs side by side, going from tab 1 to tab 3 animates from 270 to 810.
				TranslateAnimation animation = new TranslateAnimation(
						mCurrentCheckedRadioLeft, ((RadioButton) tab_content
								.getChildAt(checkedId)).getLeft(), 0f, 0f);
				animation.setInterpolator(new LinearInterpolator());
				/**
				 * 移动动画时间
				 */
				animation.setDuration(100);
				/**
				 * true表示图片停在动画结束位置
				 */
				animation.setFillAfter(true);
				/**
				 * 开始动画
				 */
				cursor.startAnimation(animation);
				// Selecting the page triggers onPageSelected, which clicks this same button; it is
				// already checked, so no further checked change follows, and the lock set above
				// stops a refresh.
				vPager.setCurrentItem(checkedId);

				mCurrentCheckedRadioLeft = ((RadioButton) tab_content
						.getChildAt(checkedId)).getLeft();
				// Scrolls so the checked tab sits in the third slot: its left edge minus tab 2's.
				// With 270-pixel tabs, tab 5 gives 1350 − 540 = 810, and tabs 0 and 1 give 0 − 540
				// = −540. Reading child 2 needs at least three tabs; any exception here is caught
				// and printed.
				mhsv.smoothScrollTo(((checkedId > 1) ? ((RadioButton) tab_content.getChildAt(checkedId)).getLeft() : 0)
						- ((RadioButton) tab_content.getChildAt(2)).getLeft(), 0);// 滑动
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Adapter类
	 * 
	 */
	private class mPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * getItem returns the prebuilt fragments from the shared list, while getCount follows the
		 * number of titles rather than the list size; page titles are empty because the tab strip
		 * shows them.
		 */
		private List<Fragment> mListView = new ArrayList<Fragment>();

		public mPagerAdapter(FragmentManager fm, List<Fragment> listView) {
			super(fm);
			mListView = listView;
		}

		@Override
		public Fragment getItem(int position) {
			return mListView.get(position);
		}

		@Override
		public int getCount() {
			return rb_pageStr.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

	/**
	 * Page 切换事件（左右滑动屏监听事件）
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// A page with no matching button is ignored. Clicking an unchecked button checks it,
			// which sets the refresh lock, so swiping switches pages without refreshing; the
			// position is kept for onResume, and the first page gets a different sliding-menu
			// touch mode from the others.
			if (rb_pages == null || rb_pages.size() <= position) {
				return;
			}
			rb_pages.get(position).performClick();
			viewpagernum = position;
			if (position == 0) {
				getSlidingMenu().setTouchModeAbove(0);
			} else {
				getSlidingMenu().setTouchModeAbove(2);
			}
		}
	}

	// 重写返回事件，双击返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back must be pressed twice within 1500 ms to exit. firstTime starts at 0, so the first
		// press always shows the toast. Presses at t and t+1200 ms exit; at t and t+2000 ms the
		// second press shows the toast again and restarts the window. On exit, currentItemId is
		// cleared and ExitApplication.exit runs, then the key still goes to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 1500) { // 如果两次按键时间间隔大于1500毫秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				return true;
			} else { // 两次按键小于1500毫秒则退出
				Storage.saveString(this, "currentItemId", "");
				ExitApplication.getInstance().exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

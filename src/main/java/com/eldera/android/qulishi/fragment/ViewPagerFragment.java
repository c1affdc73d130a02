/*
 * Runs a tab strip over a ViewPager: a RadioGroup of four tab buttons sits in a horizontal scroll
 * strip, and a ViewPager holds four page fragments. Checking a tab slides the cursor image,
 * switches the page and scrolls the strip. Swiping the pager clicks the matching tab button, so
 * both paths end in tab_onCheckedChangeListener. The tab buttons, pages, group, pager and adapter
 * are static fields shared by every instance. onCreateView builds them in initTabWidget before
 * setListener attaches handlers to them.
 */
package com.eldera.android.qulishi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.eldera.android.qulishi.http.NetUtil;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ViewPagerFragment extends Fragment {

	// 页面上的所有tab，放进集合中，用来给RadioGroup提供id来循环，动态加入
	private static List<RadioButton> rb_pages = new ArrayList<RadioButton>();
	// 页面上的所有页面，放进集合中，可以根据里面的fragment类型来进行多页面的加载
	public static List<Fragment> listViews = new ArrayList<Fragment>();
	/**
	 * These labels set the cursor width, the number of tab buttons and the adapter's page count,
	 * so there must be as many as the fragments added to listViews.
	 */
	private static String[] rb_pageStr = { "推荐", "人物", "野史", "更多" };


	private static RadioGroup tab_content;
	private static LayoutInflater mInflater;
	/**
	 * Width of each tab and of the cursor, in pixels: screen width divided by the tab count, e.g.
	 * 1080 / 4 = 270.
	 */
	private static int cursorWidth;
	private RelativeLayout rl_scroll;// 滚动条的RelativeLayout
	public static ViewPager vPager;
	private static mPagerAdapter mainAdapter;
	// 全局变量
	private SyncHorizontalScrollView mhsv;// 自定义滚动tab
	private ImageView main_iv_left;// 滚动条的左遮罩
	private ImageView main_iv_right;// 滚动条的右遮罩
	/**
	 * Holds "1" for one second after a tab change, which skips the network check in the tab click
	 * listener; otherwise it is empty.
	 */
	private String isRefresh = "";
	private ImageView cursor;
	/**
	 * Left edge of the last checked tab, used as the start x of the next cursor slide.
	 */
	private int mCurrentCheckedRadioLeft;
	/**
	 * Last page index reported by the pager, checked again in onResume.
	 */
	private int viewpagernum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_viewpager, null);
		initTabWidget(view);
		setListener();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		isRefresh = "";
		// Removing and re-adding the last tab button leaves it as the group's last child.
		tab_content.removeView(rb_pages.get(rb_pageStr.length-1));
		tab_content.addView(rb_pages.get(rb_pageStr.length-1));
		if(tab_content!=null){
			// Checking the tab of the last selected page fires the checked-change listener, which
			// moves the pager and cursor back to that page.
			if(tab_content.getChildAt(viewpagernum)!=null){
				((RadioButton) tab_content.getChildAt(viewpagernum)).setChecked(true);
			}
		}
	}

	private void initTabWidget(View view) {
		mInflater = LayoutInflater.from(getActivity());

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		cursorWidth = dm.widthPixels / (rb_pageStr.length);// 设置光标长度

		mhsv = (SyncHorizontalScrollView) view.findViewById(R.id.mhsv);
		rl_scroll = (RelativeLayout) view.findViewById(R.id.rl_scroll);
		cursor = (ImageView) view.findViewById(R.id.cursor);

		tab_content = (RadioGroup) view.findViewById(R.id.tab_content);// 提供tab容器，方法initTabContent()，里面有添加tab
		main_iv_left = (ImageView) view.findViewById(R.id.main_iv_left);
		main_iv_right = (ImageView) view.findViewById(R.id.main_iv_right);
		vPager = (ViewPager) view.findViewById(R.id.vPager);
		ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
		cursor_Params.width = cursorWidth;// 初始化滑动下标的宽
		cursor.setLayoutParams(cursor_Params);

		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right,
				getActivity());
		// 实例化各个页面的fragment
		listViews.clear();
		listViews.add(new IndexFragment());
		listViews.add(new ListFragment("23"));
		listViews.add(new ListFragment("24"));
		listViews.add(new ListFragment("25"));
		// 为ViewPage绑定适配器
		mainAdapter = new mPagerAdapter(getActivity()
				.getSupportFragmentManager(), listViews);
		// 给viewpage赋值
		vPager.setAdapter(mainAdapter);
		vPager.setCurrentItem(0);
		
		// initTabContent needs mInflater and cursorWidth, set above. initTabValue needs the
		// rb_pages that initTabContent fills and adds one button per entry in listViews.
		initTabContent();// 生成tab
		initTabValue();// 把tab加入容器
	}

	private void setListener() {
		// Runs only after initTabWidget, because rb_pages is empty until initTabContent fills it.
		for (int i = 0; i < rb_pages.size(); i++) {
			final RadioButton rb = rb_pages.get(i);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 检查网络类型
					if (!isRefresh.equals("1")) {
						// The network type is checked only when no tab change happened in the last
						// second; the returned value is not used here.
						NetUtil.getAPNType(getActivity());
					}
				}
			});
		}

		tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化tab
	 */
	private static void initTabContent() {
		rb_pages.clear();
		for (int i = 0; i < rb_pageStr.length; i++) {
			RadioButton radioButton = (RadioButton) mInflater.inflate(
					R.layout.tabgroup_item, null);
			// Each id equals the tab index, so checkedId in the listener is both the child index
			// in tab_content and the page index.
			radioButton.setId(i);
			radioButton.setText(rb_pageStr[i]);
			radioButton.setLayoutParams(new RelativeLayout.LayoutParams(
					cursorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rb_pages.add(radioButton);
		}
	}

	private static void initTabValue() {
		// Clearing first keeps re-creation from adding the same buttons twice.
		tab_content.removeAllViews();// 清空已有的所有视图
		for (int i = 0; i < listViews.size(); i++) {
			tab_content.addView(rb_pages.get(i));// 再把配置好的RadioButton加入进去
		}
	}

	// tab改变事件的处理
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 将进行刷新的判断
			isRefresh = "1";
			// The handler posts to the main thread and clears the flag after 1000 ms, so clicks in
			// that window skip the network check.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = "";// 一秒后能够继续点击另一个
				}
			}, 1000);
			try {
				if (null != tab_content && tab_content.getChildCount() > 0) {
					if (tab_content.getChildAt(checkedId) != null) {
						// 设置动画效果
						TranslateAnimation animation = new TranslateAnimation(
								mCurrentCheckedRadioLeft,
								tab_content.getChildAt(checkedId).getLeft(), 0f,
								0f);
						animation.setInterpolator(new LinearInterpolator());
						animation.setDuration(100);
						// fillAfter keeps the cursor drawn at the new tab's left edge, because the
						// animation does not move the view's layout position.
						animation.setFillAfter(true);
						// 执行位移动画
						cursor.startAnimation(animation);
						// ViewPager 滑动到对应页
						vPager.setCurrentItem(checkedId);
						// 左边偏移量记录
						mCurrentCheckedRadioLeft = tab_content.getChildAt(
								checkedId).getLeft();
						// 滚动tab栏，使选中的tab保持在可见位置
						mhsv.smoothScrollTo(
								((checkedId > 1) ? tab_content.getChildAt(
										checkedId).getLeft() : 0)
										- tab_content.getChildAt(2).getLeft(),
								0);
					}
				}
			} catch (Exception e) {
				// If the animation or scrolling throws, the error is printed and the rest of the
				// tab change is dropped.
				e.printStackTrace();
			}
		}
	};
	// viewPage逻辑
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (rb_pages != null && rb_pages.size() > position) {
				// Clicking checks the button, which runs tab_onCheckedChangeListener to move the
				// cursor and strip, and it also runs the click listener's network check.
				rb_pages.get(position).performClick();// ViewPage选择页面的同时，将tab的选中ID值交给setOnCheckedChangeListener类处理
				viewpagernum = position;
				if(position==0){
					// Page 0 passes touch mode 0 and every other page passes mode 2. hideMenu must
					// be registered before any page change, since it is called without a null
					// check.
					hideMenu.setTouchModeAbove(0);
				}else{
					hideMenu.setTouchModeAbove(2);
				}
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	// 生成适配器
	private class mPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mListView = new ArrayList<Fragment>();
		public mPagerAdapter(FragmentManager fm, List<Fragment> listView) {
			super(fm);
			// The adapter keeps the static listViews list itself, so later changes to that list
			// show up here.
			this.mListView = listView;
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the fragments already built in initTabWidget rather than creating new ones.
			return mListView.get(position);
		}
		@Override
		public int getCount() {
			// The page count comes from the label array, not from mListView.
			return rb_pageStr.length;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are empty because the RadioGroup draws the tabs.
			return "";
		}
	}
	HideMenu hideMenu;
	public void hideMenu(HideMenu hideMenu){
		this.hideMenu = hideMenu;
	}
	/**
	 * Callback set through hideMenu(HideMenu). Only setTouchModeAbove is called here, on each page
	 * selection.
	 */
	public interface HideMenu{
		void callBackMenu();
		public void setTouchModeAbove(int mode);
	}
}

/*
 * Shows a pull-to-refresh list of articles for one classid, filled from the ArticleDAO cache when
 * it has rows and otherwise from a TASK_GETARTICLELIST4 request queued through NineYaoService.
 * onCreateView registers the fragment, builds the views in setLayout, then reads the cache.
 * Requests leave through getDataToArticle, and refresh acts only on results tagged
 * REF_GETARTICLELIST4. onRefresh and onLoadMore set isrefreshOrload and page before each request,
 * so refresh knows whether to replace the list and cache or extend them.
 */
package com.eldera.android.qulishi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.eldera.android.qulishi.adapter.MyListAdapter;
import com.eldera.android.qulishi.db.ArticleDAO;
import com.eldera.android.qulishi.help.ActivityAnimator;
import com.eldera.android.qulishi.http.NetUtil;
import com.eldera.android.qulishi.http.NineYaoFragment;
import com.eldera.android.qulishi.http.NineYaoService;
import com.eldera.android.qulishi.http.Task;
import com.eldera.android.qulishi.http.TaskType;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.ui.ArticleInfoActivity;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.XListView;

import java.util.ArrayList;
import java.util.WeakHashMap;

@SuppressLint("ValidFragment")
public class ListFragmentDldy extends NineYaoFragment implements XListView.IXListViewListener,View.OnClickListener{

	/**
	 * Static, so a single list view is shared by all instances of this class and is replaced by
	 * each setLayout call.
	 */
	public static XListView mListView;
	private LinearLayout loadingLay, loadingFailLay;
	private ImageView loadingImage;

	private String classid = "";
	private int page = 1;

	public ListFragmentDldy() {
	}

	/**
	 * Puts classid into the arguments bundle, where onCreateView looks for it.
	 */
	@SuppressLint("ValidFragment")
	public ListFragmentDldy(String classid) {
		this.classid = classid;
		Bundle bundle = new Bundle();
		bundle.putString("classid", classid);
		setArguments(bundle);
	}

	private MyListAdapter adapter = null;
	private ArticleDAO articleDAO = null;
	private ArrayList<Article> articles;
	/**
	 * Selects how refresh handles the next result: true replaces, false appends. It starts as
	 * true, so the first result replaces.
	 */
	private boolean isrefreshOrload = true;
	
	/**
	 * The fragment is registered with NineYaoService ahead of any request queued from this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NineYaoService.addFragment(this);
		View view = inflater.inflate(R.layout.fragment_list, null);
		setLayout(view);
		articleDAO = new ArticleDAO(getActivity());
		
		classid = getArguments().getString("classid");
		articles = articleDAO.findById(classid);
		
		// With cached rows there is no network request, and page is derived from how many rows are
		// cached.
		if(articles.size() > 0){
			page = cachedPages(articles.size());
			adapter = new MyListAdapter(getActivity(), articles);
			mListView.setAdapter(adapter);
			
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.GONE);
		}else{
			// When getAPNType returns -1, the retry layout is shown instead of a request being
			// sent.
			if (NetUtil.getAPNType(getActivity()) != -1) {
				getDataToArticle(page+"");
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	public void setLayout(View view) {
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime("未刷新");
		mListView.setXListViewListener(this);
		

		ImageLoader imageLoader = ImageLoader.getInstance();
		// Loading of list images pauses while the user drags the list, but not while it flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, false);
		mListView.setOnScrollListener(listener);	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				// Positions outside 1 to size do not map to an article. With 8 articles, position
				// 1 opens articles.get(0), and position 9 is skipped.
				if (position < 1 || position > articles.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						ArticleInfoActivity.class);
				// position 0 is the list header
				intent.putExtra("id", articles.get(position-1).getId());
				startActivity(intent);
				ActivityAnimator anim = new ActivityAnimator();
				// An exception from the animation call is only printed, because startActivity has
				// already run.
				try {
					// play the transition animation by name
					anim.getClass().getMethod("stackAnimation", Activity.class)
							.invoke(anim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadingImage = (ImageView) view.findViewById(R.id.loading_image);
		
		// The linear interpolator gives the loading animation a steady rate.
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
		
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		loadingLay = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) view.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setOnClickListener(this);
		// Loading is shown and the failure layout hidden until onCreateView or refresh changes
		// them.
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
	}

	/**
	 * Builds a TASK_GETARTICLELIST4 task whose parameters are classid and the page number as a
	 * string.
	 */
	private void getDataToArticle(String page) {
		WeakHashMap<String, String> hm = new WeakHashMap<String, String>();
		hm.put("classid", classid);
		hm.put("page", page);
		Task tsHome = new Task(TaskType.TASK_GETARTICLELIST4, hm);
		NineYaoService n = new NineYaoService();
		n.addNewTask(tsHome);
	}

	@Override
	public void init() {
		
	}

	/**
	 * param[0] carries the tag and param[1] the list of articles, or null when the request failed.
	 */
	@Override
	public void refresh(Object... param) {
		if (param[0].equals(TaskType.REF_GETARTICLELIST4)) {
			if (param[1] != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				if (isrefreshOrload) {
					mListView.stopRefresh();
					// Deleting this classid's cached rows first means that after a refresh the
					// cache holds only the newly received page.
					articleDAO.deleteModel(classid);
					articles = (ArrayList<Article>) param[1];
					for(Article article : articles){
						articleDAO.addModel(article, classid);
					}
					adapter = new MyListAdapter(getActivity(), articles);
					mListView.setAdapter(adapter);
				} else {
					// Load-more saves each new article, adds it to the existing list, and calls
					// notifyDataSetChanged on the current adapter.
					mListView.stopLoadMore();
					ArrayList<Article> arrayList = (ArrayList<Article>) param[1];
					for(Article article : arrayList){
						articleDAO.addModel(article, classid);
						articles.add(article);
					}
					adapter.notifyDataSetChanged();
				}
			}else{
				// Both indicators are stopped because the caller could be either a pull-down
				// refresh or a load-more.
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			// A retry repeats the current page number, and the last isrefreshOrload mode decides
			// how the result is handled.
			getDataToArticle(page+"");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (NetUtil.getAPNType(getActivity()) != -1) {
			isrefreshOrload = true;
			// A refresh always starts over from page 1.
			page = 1;
			getDataToArticle(page+"");
		} else {
			mListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getActivity()) != -1) {
			isrefreshOrload = false;
			// Going from page 3, the request asks for "4", and page stays 4 whether the request
			// succeeds or not.
			page++;
			getDataToArticle(page+"");
		} else {
			mListView.stopLoadMore();
		}
	}
}

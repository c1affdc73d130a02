/*
 * Shows one category's article list for the classid passed in, reading first from the local
 * ArticleDAO cache and falling back to a network request when the cache is empty. Requests go out
 * as TASK_GETARTICLELIST14 tasks through NineYaoService, and results come back through refresh,
 * which acts only on the REF_GETARTICLELIST14 tag. The isrefreshOrload flag and the page counter
 * are set by onRefresh or onLoadMore before each request. refresh reads them to decide whether to
 * replace the cached rows and list or append to them. The loading and failure layouts are toggled
 * along this path, and a tap on the failure layout retries the current page.
 */
package com.eldera.android.qulishi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.eldera.android.qulishi.view.XListView.IXListViewListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

@SuppressLint("ValidFragment")
public class ListFragmentShgs extends NineYaoFragment implements
        IXListViewListener, OnClickListener {

    /**
     * Filled from the arguments bundle in onCreateView, then sent with every request and used as
     * the key for cached rows.
     */
    private String classid = ""; // 分类ID标签
    /**
     * Page number of the last request: reset to 1 by onRefresh, raised by one in onLoadMore before
     * sending, and seeded from the cache size when cached rows exist.
     */
    private int page = 1;
    /**
     * Static, so it is shared by every instance of this class; each setLayout call points it at
     * the list of the most recently inflated view.
     */
    public static XListView mListView;
    private MyListAdapter adapter = null;
    /**
     * Backs the adapter and the item click lookup; refresh replaces it in refresh mode and appends
     * to it in load-more mode.
     */
    private ArrayList<Article> articles;
    private ArticleDAO articleDAO = null; // 数据库操作对象
    private LinearLayout loadingLay, loadingFailLay;
    private ImageView loadingImage;
    /**
     * Mode read by refresh: true replaces the cache and the list, false appends. It starts true,
     * so the first network load replaces.
     */
    private boolean isrefreshOrload =true;


    public ListFragmentShgs() {
    }

    /**
     * Puts classid into the arguments bundle because onCreateView reads classid from
     * getArguments() and overwrites the field; the no-argument constructor sets no arguments.
     */
    @SuppressLint("ValidFragment")
    public ListFragmentShgs(String classid) {
        super();
        this.classid = classid;
        Bundle bundle = new Bundle();
        bundle.putString("classid", classid);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers this fragment with the service before any task is queued below.
        NineYaoService.addFragment(this);
        View view = inflater.inflate(R.layout.fragment_list, null);
        setLayout(view);
        articleDAO = new ArticleDAO(getActivity());
        classid = getArguments().getString("classid");
        articles = articleDAO.findById(classid);
        // Cached rows are shown at once, and no request is sent until the user refreshes or loads
        // more.
        if (articles.size() > 0) {
            // The page counter is derived from the cached row count, so the next onLoadMore asks
            // for the page after it.
            page = cachedPages(articles.size());
            adapter = new MyListAdapter(getActivity(), articles);
            mListView.setAdapter(adapter);
            loadingLay.setVisibility(View.GONE);
            loadingFailLay.setVisibility(View.GONE);
        } else {
            // Sends a request only when getAPNType returns something other than -1; on -1 the
            // failure layout is shown, and tapping it retries.
            if (NetUtil.getAPNType(getActivity()) != -1) {
                getDataToArticle(page + "");
            } else {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * @see 设置布局
     */
    public void setLayout(View view) {
        mListView = (XListView) view.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mListView.setRefreshTime("未刷新");
        mListView.setXListViewListener(this);

        ImageLoader imageLoader = ImageLoader.getInstance();
        PauseOnScrollListener listener = new PauseOnScrollListener(
                imageLoader, true, false);
        mListView.setOnScrollListener(listener);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long id) {
                // List positions are offset by one. With 10 articles, positions 1 to 10 open
                // articles 0 to 9, while position 0 or 11 returns without doing anything.
                if (position < 1 || position > articles.size()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ArticleInfoActivity.class);
                intent.putExtra("id", articles.get(position - 1).getId());
                startActivity(intent);
                ActivityAnimator animator = new ActivityAnimator();
                try {
                    // Looks up a public stackAnimation(Activity) method by name. Any exception is
                    // printed and ignored, and the article activity has already been started.
                    Method method = animator.getClass().getMethod(
                            "stackAnimation", Activity.class);
                    method.invoke(animator, getActivity());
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
        // The loading layout starts visible and the failure layout hidden; onCreateView hides both
        // again when the cache has rows.
        loadingLay.setVisibility(View.VISIBLE);
        loadingFailLay.setVisibility(View.GONE);

    }

    @Override
    public void init() {

    }

    /**
     * Queues one article-list request for classid and the given page, sent as a string, and
     * returns at once. The reply is handled later in refresh.
     */
    private void getDataToArticle(String page) {
        WeakHashMap<String, String> hm;
        hm = new WeakHashMap<String, String>();
        hm.put("classid", classid);
        hm.put("page", page);

        // task type of this category's article list request
        Task tsHome = new Task(TaskType.TASK_GETARTICLELIST14, hm);
        NineYaoService service = new NineYaoService();
        service.addNewTask(tsHome);
    }

    @Override
    public void refresh(Object... param) {
        // Results with any other tag are ignored, so only this category's task type updates the
        // list.
        if (param[0].equals(TaskType.REF_GETARTICLELIST14)) {
            // A null payload counts as a failed request.
            if (param[1] != null) {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.GONE);
                if (isrefreshOrload == true) {
                    mListView.stopRefresh();
                    // Clears this category's cached rows before storing the new list, so the cache
                    // then holds only the latest refreshed page.
                    articleDAO.deleteModel(classid);
                    articles = (ArrayList<Article>) param[1];
                    for (Article article : articles) {
                        articleDAO.addModel(article, classid);
                    }
                    adapter = new MyListAdapter(getActivity(), articles);
                    mListView.setAdapter(adapter);
                } else {
                    mListView.stopLoadMore();
                    // In load-more mode the new rows are added to both the cache and the existing
                    // list, and the current adapter is notified instead of being rebuilt.
                    ArrayList<Article> newarticles = (ArrayList<Article>) param[1];
                    for (Article article : newarticles) {
                        articleDAO.addModel(article, classid);
                        articles.add(article);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
                // Both spinners are stopped, because a failure can follow either a refresh or a
                // load-more request.
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_fail_layout:
                // Retries with the current page number and keeps whatever mode isrefreshOrload
                // last held.
                loadingLay.setVisibility(View.VISIBLE);
                loadingFailLay.setVisibility(View.GONE);
                getDataToArticle(page + "");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always starts over from page 1 in replace mode. When getAPNType returns
        // -1, only the header spinner is stopped.
        if (NetUtil.getAPNType(getActivity()) != -1) {
            isrefreshOrload = true;
            page = 1;
            getDataToArticle(page + "");
        } else {
            mListView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetUtil.getAPNType(getActivity()) != -1) {
            // Switches to append mode and asks for the next page. When getAPNType returns -1, the
            // page counter is left unchanged and only the footer spinner is stopped.
            isrefreshOrload = false;
            page = page + 1;
            getDataToArticle(page + "");
        } else {
            mListView.stopLoadMore();
        }
    }

}

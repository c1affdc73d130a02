/*
 * Shows one article, fetched by the id passed in the launching intent. onCreate binds the toolbar
 * and comment views, starts the loading spinner and queues an article request on the service. The
 * reply is handled in refresh, which parses the XML into the article and its related list, builds
 * the related rows, restores the saved text size, creates a WebView for the body and then queues a
 * comment request; that reply also lands in refresh and fills the comment list. The stored
 * "textSize" and "wt" preferences are read both when the body is rendered and when the more panel
 * is built, and articleInfo stays null until the first successful parse.
 */
package com.eldera.android.qulishi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldera.android.qulishi.help.ActivityAnimator;
import com.eldera.android.qulishi.help.HelpClass;
import com.eldera.android.qulishi.help.ParseXMLToArticleInfo;
import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.http.NineYaoFragmentActivity2;
import com.eldera.android.qulishi.http.NineYaoService;
import com.eldera.android.qulishi.http.Task;
import com.eldera.android.qulishi.http.TaskType;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.model.ArticleInfo;
import com.eldera.android.qulishi.model.Comment;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

@SuppressLint("ResourceAsColor")
public class ArticleInfoActivity extends NineYaoFragmentActivity2 implements
		OnClickListener {
	private Button share, back, edit, more;
	/**
	 * Taken from the intent's "id" extra and passed through HelpClass.StringFilter each time it
	 * goes into a request.
	 */
	private String id = "";
	private LinearLayout loadingLay, loadingFailLay, info_content_layout,
			releLayout, commentLayout, commentListLayout;
	private ImageView loadingImage;
	/**
	 * Null until refresh parses an article reply; the more button checks it before opening the
	 * panel whose controls rebuild the body from it.
	 */
	private ArticleInfo articleInfo = null;
	private ArrayList<Article> articles;
	private TextView titleTextView, timeTextView, text_size_small,
			text_size_middle, text_size_big;
	private LinearLayout layout, bottom_layout;
	private PopupWindow popupWindowToMore, popupWindowToEdit;
	/**
	 * Article body with each exact "<p align=center>" tag rewritten to hide or show that
	 * paragraph, depending on the stored "wt" flag.
	 */
	private String contentHtmlCode = "";
	/**
	 * Only read when addWebView creates a new WebView, so changing it has no effect until the body
	 * is rebuilt.
	 */
	private WebSettings.TextSize webViewTextSize = TextSize.NORMAL;
	private ImageView bg_wt, bg_color, bg_sc;
	private WebSettings settings;
	private EditText plText = null;
	private Button commentOk, commentClose;
	/**
	 * Starts empty, is replaced by the list from a REF_GETCOMMENT reply, and receives a newly
	 * posted comment at index 0.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		// The views must be bound before the request is queued, because refresh writes to them
		// when the reply arrives.
		id = getIntent().getStringExtra("id");
		setLayout();
		setLoadingLayout();
		getDataToArticleInfo();
	}

	/**
	 * Starts the spinner animation, shows the loading layout and hides the failure layout, which
	 * is made clickable so a tap retries the request.
	 */
	public void setLoadingLayout() {
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(
				this.getApplicationContext(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loadingFailLay.setOnClickListener(this);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
	}

	/**
	 * Queues a TASK_GETARTICLEINFO task with the filtered id; the result comes back to refresh
	 * tagged REF_GETARTICLEINFO.
	 */
	private void getDataToArticleInfo() {
		WeakHashMap<String, String> hm = new WeakHashMap<String, String>();
		hm.put("id", HelpClass.StringFilter(id));
		Task tsHome = new Task(TaskType.TASK_GETARTICLEINFO, hm);
		NineYaoService n = new NineYaoService();
		n.addNewTask(tsHome);
	}

	public void setLayout() {
		// All four toolbar buttons share one params object, each a quarter of the screen width
		// minus 20 px; on a 1080 px wide screen each is 250 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				HelpClass.getWidth(this.getApplicationContext()) / 4 - 20,
				LayoutParams.WRAP_CONTENT);
		back = (Button) findViewById(R.id.back);
		back.setLayoutParams(params);
		back.setOnClickListener(this);

		edit = (Button) findViewById(R.id.edit);
		edit.setLayoutParams(params);
		edit.setOnClickListener(this);

		share = (Button) findViewById(R.id.share);
		share.setLayoutParams(params);
		share.setOnClickListener(this);

		more = (Button) findViewById(R.id.more);
		more.setLayoutParams(params);
		more.setOnClickListener(this);

		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		info_content_layout = (LinearLayout) findViewById(R.id.info_content_lay);
		titleTextView = (TextView) findViewById(R.id.title);
		timeTextView = (TextView) findViewById(R.id.time);
		releLayout = (LinearLayout) findViewById(R.id.rele_list_layout);
		setCommentLayout();
		commentListLayout = (LinearLayout) findViewById(R.id.comment_list_layout);
	}

	public void setCommentLayout() {
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		// Looked up through commentLayout, so the search is limited to the comment panel's
		// subtree, where the post button, close button and text box live.
		View view = commentLayout
				.findViewById(R.id.loading_fail_layout);
		commentOk = (Button) view.findViewById(R.id.comment_ok);
		commentClose = (Button) view.findViewById(R.id.comment_close);
		commentOk.setOnClickListener(this);
		commentClose.setOnClickListener(this);
		plText = (EditText) view.findViewById(R.id.edit_comment);
	}

	/**
	 * Builds a fresh WebView on every call, using the current webViewTextSize and a single-column
	 * layout. Callers that rebuild clear info_content_layout first, so only one body view is
	 * shown.
	 */
	public void addWebView() {
		WebView content = new WebView(this.getApplicationContext());
		settings = content.getSettings();
		settings.setTextSize(webViewTextSize);
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}
		});
		// When "wt" is "yes", each centered paragraph gets display:none; for any other value it
		// gets display:inline. Only the exact text "<p align=center>" is matched, so other
		// spellings of the tag are left unchanged.
		if (Storage.getString(this.getApplicationContext(), "wt").equals("yes")) {
			contentHtmlCode = articleInfo.getContent().replace(
					"<p align=center>", "<p align=center style=\"display:none\">");
		} else {
			contentHtmlCode = articleInfo.getContent().replace(
					"<p align=center>", "<p align=center style=\"display:inline\">");
		}
		StringBuilder builder = new StringBuilder();
		builder.append(contentHtmlCode);
		// The title and time text views are filled in the same call that loads the HTML.
		loadUrl(content, articleInfo.getTitle(), articleInfo.getAddTime(),
				builder);
		info_content_layout.addView(content);
	}

	/**
	 * Adds one inflated row per related article, with a divider image between rows but not after
	 * the last one; three articles give three rows and two dividers.
	 */
	public void setData(final ArrayList<Article> articles) {
		for (int i = 0; i < articles.size(); i++) {
			final Article article = articles.get(i);
			View view = LayoutInflater.from(this.getApplicationContext())
					.inflate(R.layout.rele_layout, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens another instance of this activity for the tapped article, then plays
					// the stack animation.
					Intent intent = new Intent(getApplicationContext(),
							ArticleInfoActivity.class);
					intent.putExtra("id", article.getId());
					startActivity(intent);
					ActivityAnimator anim = new ActivityAnimator();
					try {
						// The animation method is found by name through reflection; any failure is
						// caught and printed, and the new activity has already been started.
						anim.getClass().getMethod("stackAnimation", Activity.class).invoke(anim,
								ArticleInfoActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			TextView textView = (TextView) view.findViewById(R.id.rele_title);
			textView.setText(Html.fromHtml(article.getTitle()));
			releLayout.addView(view);
			if (i < articles.size() - 1) {
				ImageView imageView = new ImageView(this.getApplicationContext());
				imageView.setImageResource(R.drawable.list_xian);
				releLayout.addView(imageView);
			}
		}
	}

	public void loadUrl(WebView content, String title, String time,
			StringBuilder sb) {
		// With a null WebView nothing is set, not even the title and time.
		if (content != null) {
			titleTextView.setText(Html.fromHtml(title));
			timeTextView.setText("来源:趣历史 " + HelpClass.toShowTime(time));
			// The charset is given in the MIME type string and the encoding argument is null;
			// reload runs right after loadData.
			content.loadData(sb.toString(), "text/html; charset=UTF-8", null);
			content.reload();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the toolbar, the retry area, the comment panel and the controls in
		// the more panel.
		switch (v.getId()) {
		case R.id.loading_fail_layout:
			// Retry shows the spinner again and re-queues the same article request.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			getDataToArticleInfo();
			break;
		case R.id.back:
			// While the comment panel is open, the back, edit, share and more buttons only close
			// the panel and return.
			if (commentLayout.getVisibility() == View.VISIBLE) {
				setCommentLayoutGone();
				return;
			}
			// The activity finishes first, then the back animation is invoked through reflection,
			// with failures printed.
			this.finish();
			ActivityAnimator anim = new ActivityAnimator();
			try {
				anim.getClass().getMethod("stackBackAnimation", Activity.class).invoke(anim,
						ArticleInfoActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.edit:
			if (commentLayout.getVisibility() == View.VISIBLE) {
				setCommentLayoutGone();
				return;
			}
			// Slides the comment panel in from the right.
			Animation operatingAnim = AnimationUtils.loadAnimation(
					this.getApplicationContext(), R.anim.slide_right_in);
			commentLayout.setAnimation(operatingAnim);
			commentLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.share:
			if (commentLayout.getVisibility() == View.VISIBLE) {
				setCommentLayoutGone();
				return;
			}
			// The share values are stored in Storage under fixed keys: an empty "title", the
			// tag-stripped article title as "content", the image URL as "url", and an article page
			// link as "url1", built from the add time's yyyyMM form and the filtered id.
			Storage.saveString(this.getApplicationContext(), "title", "");
			Storage.saveString(this.getApplicationContext(), "content",
					HelpClass.delHTMLTag(articleInfo.getTitle()));
			Storage.saveString(this.getApplicationContext(), "url",
					HelpClass.delHTMLTag(articleInfo.getImgUrl()));
			Storage.saveString(this.getApplicationContext(), "url1",
					"http://m.history-portal.example/news/" + getTime(articleInfo.getAddTime())
							+ "/" + HelpClass.StringFilter(articleInfo.getId())
							+ ".html");
			UMSocialService mController = UMServiceFactory.getUMSocialService(
					"com.eldera.android.qulishi.ui", RequestType.SOCIAL);
			HelpClass.addWXPlatform(mController, this);
			// Sets the platform order on the share board; the share text is the tag-stripped title
			// followed by HelpClass.SHARESTRING.
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
					SHARE_MEDIA.TENCENT);
			mController
					.setShareContent(HelpClass.delHTMLTag(articleInfo.getTitle())
							+ HelpClass.SHARESTRING);
			mController.openShare(this, false);
			break;
		case R.id.more:
			if (commentLayout.getVisibility() == View.VISIBLE) {
				setCommentLayoutGone();
				return;
			}
			if (articleInfo != null) {
				showMoreWindow();
			}
			break;
		case R.id.comment_close:
			setCommentLayoutGone();
			break;
		case R.id.comment_ok:
			String userName = Storage.getString(getApplicationContext(),
					"userName");
			String uid = Storage.getString(getApplicationContext(), "uid");
			// An empty stored uid counts as not logged in, so a toast is shown and nothing is
			// sent.
			if (uid.equals("")) {
				Toast.makeText(this.getApplicationContext(), "您还没有登录!",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Empty input sends nothing. Otherwise the text, filtered article id, user name and
			// uid go out as TASK_COMMENT, and the reply comes back as REF_COMMENT.
			if (!plText.getText().toString().equals("")) {
				WeakHashMap<String, String> hm = new WeakHashMap<String, String>();
				hm.put("content", plText.getText().toString());
				hm.put("nid", HelpClass.StringFilter(id));
				hm.put("userName", userName);
				hm.put("uid", uid);
				Task tsHome = new Task(TaskType.TASK_COMMENT, hm);
				NineYaoService n = new NineYaoService();
				n.addNewTask(tsHome);
			}
			break;
		case R.id.text_size_small:
			// The old WebView is removed before the body is rebuilt at the new size. The chosen
			// size is highlighted in red and saved as "small", "middle" or "big", which refresh
			// and showMoreWindow read back.
			info_content_layout.removeAllViews();
			webViewTextSize = TextSize.SMALLER;
			addWebView();
			text_size_small.setTextColor(Color.RED);
			text_size_middle.setTextColor(Color.BLACK);
			text_size_big.setTextColor(Color.BLACK);
			Storage.saveString(this.getApplicationContext(), "textSize", "small");
			break;
		case R.id.text_size_middle:
			info_content_layout.removeAllViews();
			webViewTextSize = TextSize.NORMAL;
			addWebView();
			text_size_small.setTextColor(Color.BLACK);
			text_size_middle.setTextColor(Color.RED);
			text_size_big.setTextColor(Color.BLACK);
			Storage.saveString(this.getApplicationContext(), "textSize", "middle");
			break;
		case R.id.text_size_big:
			info_content_layout.removeAllViews();
			webViewTextSize = TextSize.LARGER;
			addWebView();
			text_size_small.setTextColor(Color.BLACK);
			text_size_middle.setTextColor(Color.BLACK);
			text_size_big.setTextColor(Color.RED);
			Storage.saveString(this.getApplicationContext(), "textSize", "big");
			break;
		case R.id.bg_wt:
			info_content_layout.removeAllViews();
			// Flips the stored "wt" flag between "" and "yes" and swaps the icon. The flag is
			// saved before addWebView runs because addWebView derives the body HTML from the
			// stored flag again.
			if (Storage.getString(this.getApplicationContext(), "wt").equals("")) {
				contentHtmlCode = articleInfo.getContent().replace(
						"<p align=center>", "<p align=center style=\"display:none\">");
				Storage.saveString(this.getApplicationContext(), "wt", "yes");
				bg_wt.setImageResource(R.drawable.info_more_wt2);
			} else {
				contentHtmlCode = articleInfo
						.getContent()
						.replace("<p align=center>",
								"<p align=center style=\"display:inline\">");
				Storage.saveString(this.getApplicationContext(), "wt", "");
				bg_wt.setImageResource(R.drawable.info_more_wt);
			}
			addWebView();
			break;

		case R.id.cancle:
			popupWindowToMore.dismiss();
			break;
		}

	}

	/**
	 * Plays the slide-out animation and hides the comment panel.
	 */
	public void setCommentLayoutGone() {
		Animation operatingAnim2 = AnimationUtils.loadAnimation(
				this.getApplicationContext(), R.anim.slide_right_out);
		commentLayout.setAnimation(operatingAnim2);
		commentLayout.setVisibility(View.GONE);
	}

	/**
	 * The panel is inflated and its listeners are bound only on the first call; later calls reuse
	 * it, so the red highlight set by a text-size click stays.
	 */
	private void showMoreWindow() {
		int width = HelpClass.getWidth(this.getApplicationContext());
		if (popupWindowToMore == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.activity_info_more,
					null);
			text_size_small = (TextView) view.findViewById(R.id.text_size_small);
			text_size_middle = (TextView) view
					.findViewById(R.id.text_size_middle);
			text_size_big = (TextView) view.findViewById(R.id.text_size_big);
			Button cancle = (Button) view.findViewById(R.id.cancle);
			String textSize = Storage.getString(this.getApplicationContext(),
					"textSize");
			// A missing or "middle" preference highlights the middle size; an unknown value
			// highlights none.
			if (textSize.equals("") || textSize.equals("middle")) {
				text_size_middle.setTextColor(Color.RED);
			} else if (textSize.equals("small")) {
				text_size_small.setTextColor(Color.RED);
			} else if (textSize.equals("big")) {
				text_size_big.setTextColor(Color.RED);
			}
			bg_wt = (ImageView) view.findViewById(R.id.bg_wt);
			bg_sc = (ImageView) view.findViewById(R.id.bg_collect);
			if (Storage.getString(this.getApplicationContext(), "wt").equals("")) {
				bg_wt.setImageResource(R.drawable.info_more_wt);
			} else {
				bg_wt.setImageResource(R.drawable.info_more_wt2);
			}
			text_size_small.setOnClickListener(this);
			text_size_middle.setOnClickListener(this);
			text_size_big.setOnClickListener(this);
			bg_wt.setOnClickListener(this);
			bg_sc.setOnClickListener(this);
			cancle.setOnClickListener(this);
			// The height is screen height divided by 2.5 and truncated, so a 1920 px tall screen
			// gives 768 px.
			popupWindowToMore = new PopupWindow(view, width,
					(int) (HelpClass
							.getHeight(this.getApplicationContext()) / 2.5));
			popupWindowToMore.setAnimationStyle(R.style.dialogWindowAnim);
		}
		popupWindowToMore.setFocusable(true);
		popupWindowToMore.setOutsideTouchable(true);
		// The background drawable, together with the focusable and outside-touchable settings,
		// lets a touch outside the popup dismiss it.
		popupWindowToMore.setBackgroundDrawable(new BitmapDrawable());
		// Anchored at the bottom and offset by the toolbar's height, so the panel sits just above
		// bottom_layout.
		popupWindowToMore.showAtLocation(bottom_layout, Gravity.BOTTOM, 0,
				bottom_layout.getHeight());
	}

	/**
	 * Works like showMoreWindow with a different layout and a 10 px horizontal offset; no click
	 * listeners are bound to its content.
	 */
	private void showEditWindow() {
		int width = HelpClass.getWidth(this.getApplicationContext());
		if (popupWindowToEdit == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater
					.inflate(R.layout.activity_info_edit, null);
			popupWindowToEdit = new PopupWindow(view, width,
					(int) (HelpClass
							.getHeight(this.getApplicationContext()) / 2.5));
			popupWindowToEdit.setAnimationStyle(R.style.dialogWindowAnim);
		}
		popupWindowToEdit.setFocusable(true);
		popupWindowToEdit.setOutsideTouchable(true);
		popupWindowToEdit.setBackgroundDrawable(new BitmapDrawable());
		popupWindowToEdit.showAtLocation(bottom_layout, Gravity.BOTTOM, 10,
				bottom_layout.getHeight());
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {
		if (param[0].equals(TaskType.REF_GETARTICLEINFO)) {
			if (param[1] != null) {
				String xmlString = param[1].toString();
				try {
					// The same XML string is parsed twice, once for the article and once for the
					// related list. A parse or rendering exception shows the failure layout
					// instead of the content.
					articleInfo = ParseXMLToArticleInfo
							.parseXMLToArticleInfo(xmlString);
					articles = ParseXMLToArticleInfo
							.parseXMLToArticleInfoToArticle(xmlString);
					setData(articles);
					String textSize = Storage.getString(this.getApplicationContext(),
							"textSize");
					// An unrecognized stored value leaves webViewTextSize at its current value.
					if (textSize.equals("") || textSize.equals("middle")) {
						webViewTextSize = TextSize.NORMAL;
					} else if (textSize.equals("small")) {
						webViewTextSize = TextSize.SMALLER;
					} else if (textSize.equals("big")) {
						webViewTextSize = TextSize.LARGER;
					}
					addWebView();
					// Comments are requested only after the article has been parsed and rendered,
					// and the share button is enabled at the same point.
					WeakHashMap<String, String> hm = new WeakHashMap<String, String>();
					hm.put("nid", HelpClass.StringFilter(id));
					Task tsHome = new Task(TaskType.TASK_GETCOMMENT, hm);
					NineYaoService n = new NineYaoService();
					n.addNewTask(tsHome);
					share.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		} else if (param[0].equals(TaskType.REF_COMMENT)) {
			if (param[1] != null) {
				String str = param[1].toString();
				// Success is detected by the substring "\"error\":0" in the reply; any other reply
				// is ignored without a message.
				if (str.indexOf("\"error\":0") != -1) {
					setCommentLayoutGone();
					Toast.makeText(this.getApplicationContext(), "评论成功",
							Toast.LENGTH_LONG).show();
					try {
						Comment comment = ParseXMLToArticleInfo
								.parseJSONToComment(str);
						// The new comment goes to the top, and the list is cleared before
						// redrawing, because addCommentListLayout only appends.
						comments.add(0, comment);
						commentListLayout.removeAllViews();
						addCommentListLayout();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (param[0].equals(TaskType.REF_GETCOMMENT)) {
			if (param[1] != null) {
				// The payload is cast to a comment list without a check and replaces the current
				// list.
				comments = (ArrayList<Comment>) param[1];
				addCommentListLayout();
			}
		}
	}

	/**
	 * Appends one row per comment, with dividers between rows as in setData. Each time label is
	 * HelpClass.dateDiff of the comment's time and the current time, followed by a fixed suffix.
	 */
	public void addCommentListLayout() {
		for (int i = 0; i < comments.size(); i++) {
			Comment comment = comments.get(i);
			View view = LayoutInflater.from(this.getApplicationContext())
					.inflate(R.layout.comment_list_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.comment_username);
			textView.setText(Html.fromHtml(comment.getUserName()));
			TextView timeView = (TextView) view.findViewById(R.id.comment_time);
			timeView.setText(Html.fromHtml(HelpClass.dateDiff(
					HelpClass.toDiffTime(comment.getAddTime()),
					HelpClass.getTime())
					+ "前"));
			TextView contentView = (TextView) view
					.findViewById(R.id.comment_content);
			contentView.setText(Html.fromHtml(comment.getContent()));
			commentListLayout.addView(view);
			if (i < comments.size() - 1) {
				ImageView imageView = new ImageView(this.getApplicationContext());
				imageView.setImageResource(R.drawable.list_xian);
				commentListLayout.addView(imageView);
			}
		}
	}

	/**
	 * Parses the text with the Date(String) constructor and returns a six-character year-and-month
	 * string; text that constructor cannot parse throws IllegalArgumentException.
	 */
	public static String getTime(String time) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMM");
		String date = sDateFormat.format(new Date(time));
		return date;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open comment panel. Otherwise it finishes the activity and
		// plays the back animation before the key is passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (commentLayout.getVisibility() == View.VISIBLE) {
				setCommentLayoutGone();
				return false;
			}
			this.finish();
			ActivityAnimator anim = new ActivityAnimator();
			try {
				anim.getClass().getMethod("stackBackAnimation", Activity.class).invoke(anim,
						ArticleInfoActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Robolectric tests of the article detail screen against a server whose data holds one full
 * article with two comments plus two short articles, one in the same class and one in another.
 * They cover the title, time, web content and text zoom, the related list, comment order and age,
 * and failure with retry. They also cover the options popup for text size and picture-free mode,
 * back handling of the comment box, commenting after sign-in, and sharing.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.ui.ArticleInfoActivity;
import com.eldera.android.qulishi.ui.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {
	/**
	 * Shared fixture in class 26 with add time 2014/3/2 9:15:00, which the screen shows as
	 * 2014-3-2 9:15; its content is escaped HTML whose second paragraph is centered and holds an
	 * image, and its later-dated comment is expected first.
	 */
	static final String ARTICLE = "<article id='1' classid='26' classname='野史' editer='e' hits='9'"
			+ " imgurl='http://m.readerapp.example/app/1.png' addtime='2014/3/2 9:15:00'><title>正文标题</title>"
			+ "<intro>i</intro><content>&lt;p&gt;正文&lt;/p&gt;&lt;p align=center&gt;&lt;img src=x&gt;&lt;/p&gt;</content>"
			+ "<comment id='1' username='甲' addtime='2014/3/3 10:00:00' addip='1'>早评论</comment>"
			+ "<comment id='2' username='乙' addtime='2014/3/4 10:00:00' addip='1'>新评论</comment></article>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Article 2 shares class 26 with article 1 and is the only related article shown; article
		// 3 is in class 50 and is left out.
		ServerSupport.start(ServerSupport.data(folder.newFolder(), ARTICLE,
				ServerSupport.article("2", "26", "相关二", "2014/3/5 10:00:00"),
				ServerSupport.article("3", "50", "别类", "2014/3/6 10:00:00")));
	}

	/**
	 * Builds the screen with the id extra and returns once comment rows exist, which the tests
	 * take as the page having loaded.
	 */
	static <T extends Activity> T open(Class<T> screen, String id) throws Exception {
		T activity = Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
		ServerSupport.waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.comment_list_layout)).getChildCount() > 0);
		return activity;
	}

	static WebView content(Activity activity) {
		// The WebView is the first child of info_content_lay, so this returns null until content
		// has loaded.
		return (WebView) ((ViewGroup) activity.findViewById(R.id.info_content_lay)).getChildAt(0);
	}

	static String text(View parent, int id, int child) {
		// Text of the view with the given id inside the row at index child of a list layout.
		return ((TextView) ((ViewGroup) parent).getChildAt(child).findViewById(id)).getText().toString();
	}

	@Test
	public void showsContentRelatedArticlesAndComments() throws Exception {
		// Saved before opening so the screen starts at the big size, which the test expects as
		// text zoom 150.
		Storage.saveString(context, "textSize", "big");
		ArticleInfoActivity activity = open(ArticleInfoActivity.class, "1");
		assertEquals("正文标题", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("来源:趣历史 2014-3-2 9:15", ((TextView) activity.findViewById(R.id.time)).getText().toString());
		WebView webView = content(activity);
		// The content is unescaped before loading, so the data begins with a literal paragraph
		// tag.
		assertTrue(shadowOf(webView).getLastLoadData().data.startsWith("<p>正文</p>"));
		assertEquals(150, webView.getSettings().getTextZoom());
		// Simulates the end of the page load; only then does the loading layout hide.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());

		View related = activity.findViewById(R.id.rele_list_layout);
		assertEquals(1, ((ViewGroup) related).getChildCount());
		assertEquals("相关二", text(related, R.id.rele_title, 0));
		((ViewGroup) related).getChildAt(0).performClick();
		// Tapping a related row starts a screen with that article's id.
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

		View comments = activity.findViewById(R.id.comment_list_layout);
		assertEquals("乙", text(comments, R.id.comment_username, 0));
		assertEquals("新评论", text(comments, R.id.comment_content, 0));
		// A comment dated days before now shows its age in days.
		assertTrue(text(comments, R.id.comment_time, 0).endsWith("天前"));
		// Index 2 rather than 1, because the list layout holds one more child between the two
		// comment rows.
		assertEquals("甲", text(comments, R.id.comment_username, 2));
	}

	@Test
	public void anUnknownArticleFailsAndATapRetries() throws Exception {
		// Restarts the server on an empty folder, so article 1 cannot be found.
		ServerSupport.start(ServerSupport.data(folder.newFolder()));
		ArticleInfoActivity activity = Robolectric.buildActivity(ArticleInfoActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		View fail = activity.findViewById(R.id.loading_fail_layout);
		ServerSupport.waitUntil(() -> fail.getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.more).performClick();
		// While the load has failed, the options button opens no popup.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Restores the normal data; tapping the failure layout then loads again.
		startServer();
		fail.performClick();
		ServerSupport.waitUntil(() -> content(activity) != null);
		assertEquals("正文标题", ((TextView) activity.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void optionsSetTextSizeAndPictureFreeModeAndBackClosesTheCommentBoxFirst() throws Exception {
		ArticleInfoActivity activity = open(ArticleInfoActivity.class, "1");
		activity.findViewById(R.id.more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView small = (TextView) popup.getContentView().findViewById(R.id.text_size_small);
		small.performClick();
		// The small size gives text zoom 75, the chosen option turns red and the choice is saved
		// as small.
		assertEquals(75, content(activity).getSettings().getTextZoom());
		assertEquals(0xFFFF0000, small.getCurrentTextColor());
		assertEquals("small", Storage.getString(context, "textSize"));

		popup.getContentView().findViewById(R.id.bg_wt).performClick();
		assertEquals("yes", Storage.getString(context, "wt"));
		// Picture-free mode saves yes and reloads the content with centered paragraphs hidden; a
		// second tap sets the preference back to an empty string.
		assertTrue(shadowOf(content(activity)).getLastLoadData().data.contains("<p align=center style=\"display:none\">"));
		popup.getContentView().findViewById(R.id.bg_wt).performClick();
		assertEquals("", Storage.getString(context, "wt"));
		popup.getContentView().findViewById(R.id.cancle).performClick();
		assertFalse(popup.isShowing());

		activity.findViewById(R.id.edit).performClick();
		View box = activity.findViewById(R.id.comment_layout);
		assertEquals(View.VISIBLE, box.getVisibility());
		activity.findViewById(R.id.back).performClick();
		// Back inside the comment box only hides the box; the activity stays open until the back
		// key.
		assertEquals(View.GONE, box.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void commentsNeedASignInAndThenHeadTheList() throws Exception {
		ArticleInfoActivity activity = open(ArticleInfoActivity.class, "1");
		activity.findViewById(R.id.edit).performClick();
		EditText text = (EditText) activity.findViewById(R.id.edit_comment);
		text.setText("好文章");
		activity.findViewById(R.id.comment_ok).performClick();
		// Without a saved userName and uid the comment is refused with a not-signed-in toast.
		assertEquals("您还没有登录!", ShadowToast.getTextOfLatestToast());

		Storage.saveString(context, "userName", "读者");
		Storage.saveString(context, "uid", "u1");
		activity.findViewById(R.id.comment_ok).performClick();
		ServerSupport.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// After success the box hides and the new comment heads the list, moving the previous
		// first comment to index 2.
		assertEquals(View.GONE, activity.findViewById(R.id.comment_layout).getVisibility());
		View comments = activity.findViewById(R.id.comment_list_layout);
		assertEquals("读者", text(comments, R.id.comment_username, 0));
		assertEquals("好文章", text(comments, R.id.comment_content, 0));
		assertEquals("乙", text(comments, R.id.comment_username, 2));
	}

	@Test
	public void shareSavesTheShareInfoAndHandsTheContentOn() throws Exception {
		ArticleInfoActivity activity = open(ArticleInfoActivity.class, "1");
		// Sharing saves the title as content, the image URL as url and the page link as url1, the
		// key HelpClass.addWXPlatform reads, then starts a chooser whose wrapped send intent
		// carries the title, the SHARESTRING suffix and the link.
		activity.findViewById(R.id.share).performClick();
		assertEquals("正文标题", Storage.getString(context, "content"));
		assertEquals("http://m.readerapp.example/app/1.png", Storage.getString(context, "url"));
		assertEquals("http://m.history-portal.example/news/201403/1.html", Storage.getString(context, "url1"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("正文标题 (分享自趣历史) http://m.history-portal.example/news/201403/1.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}

/*
 * Tests the article screen opened from an id extra, as a notification would open it. It loads the
 * title and comments from the article data shared with ArticleScreenTest, and a comment from a
 * signed-in reader appears first after the success toast. A second test feeds a reply with no
 * article straight into refresh and expects the failure layout.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.ui.ArticleInfoToPushActivity;
import com.eldera.android.qulishi.ui.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticlePushTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anArticleOpenedAsANotificationWouldShowsItsContentAndTakesComments() throws Exception {
		// Each test starts the server on a fresh temporary folder holding only the shared article.
		ServerSupport.start(ServerSupport.data(folder.getRoot(), ArticleScreenTest.ARTICLE));
		ArticleInfoToPushActivity activity = ArticleScreenTest.open(ArticleInfoToPushActivity.class, "1");
		assertEquals("正文标题", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		View comments = activity.findViewById(R.id.comment_list_layout);
		// The later-dated comment is listed first, at child 0.
		assertEquals("乙", ArticleScreenTest.text(comments, R.id.comment_username, 0));

		// Signing in is simulated by saving the userName and uid preferences; without them a
		// comment is refused.
		Storage.saveString(activity, "userName", "读者");
		Storage.saveString(activity, "uid", "u1");
		activity.findViewById(R.id.edit).performClick();
		((EditText) activity.findViewById(R.id.edit_comment)).setText("推送来的好文");
		activity.findViewById(R.id.comment_ok).performClick();
		ServerSupport.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("推送来的好文", ArticleScreenTest.text(comments, R.id.comment_content, 0));
	}

	@Test
	public void anAnswerThatCannotBeReadShowsTheFailure() throws Exception {
		ServerSupport.start(ServerSupport.data(folder.getRoot(), ArticleScreenTest.ARTICLE));
		ArticleInfoToPushActivity activity = Robolectric.buildActivity(ArticleInfoToPushActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		// Calls refresh directly with a request key and an XML body that holds no article, so no
		// network is involved.
		activity.refresh("REF_GETARTICLEINFOTOPUSH", "<urlset><id>1</id></urlset>");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_fail_layout).getVisibility());
	}
}

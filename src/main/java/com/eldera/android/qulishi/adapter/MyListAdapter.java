/*
 * Feeds a list view from a list of Article objects, one row per article, using the view-holder
 * pattern. The first time a row view is inflated, its child views are looked up once and stored in
 * a holder kept as the view's tag, and recycled rows reuse that holder. Each row shows the title
 * parsed as HTML, the name and hit text, and an image loaded from the article's URL through the
 * shared image loader with the list display options.
 */
package com.eldera.android.qulishi.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.qulishi.help.Options;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.ui.R;

import java.util.ArrayList;

/**
 * 文章列表
 */
public class MyListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, so changes the caller makes to this list show up once the adapter is told
	 * the data changed.
	 */
	private ArrayList<Article> articles;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = Options.getListOptions();

	public MyListAdapter(Context context, ArrayList<Article> articles) {
		this.inflater = LayoutInflater.from(context);
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so an ID is only stable while the list order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_index_fragment, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.className = (TextView) convertView.findViewById(R.id.classname);
			holder.hits = (TextView) convertView.findViewById(R.id.hits);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Article article = articles.get(position);
		// Titles may carry HTML tags or entities; Html.fromHtml renders them instead of showing
		// them as text.
		holder.title.setText(Html.fromHtml(article.getTitle()));
		holder.className.setText(article.getName());
		holder.hits.setText(article.getHits());
		imageLoader.displayImage(article.getImgUrl(), holder.image, options);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title, className, hits;
	}
}

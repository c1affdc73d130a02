/*
 * Builds new image-loader display options on each call: the default article image while loading,
 * for an empty URI and on failure, memory and disk caching, and RGB_565 decoding.
 */
package com.eldera.android.qulishi.help;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.eldera.android.qulishi.ui.R;

public class Options {
	public static DisplayImageOptions getListOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.article_default_image)
				.showImageForEmptyUri(R.drawable.article_default_image)
				.showImageOnFail(R.drawable.article_default_image)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
}

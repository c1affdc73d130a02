/*
 * Sets up the Universal Image Loader singleton once when the process starts, and holds a public
 * static list of 25 category labels.
 */
package com.eldera.android.qulishi.ui;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {

	/**
	 * Public and static, so any class can read these labels without an instance.
	 */
	public static String[] rb_pageStr = { "推荐", "野史", "后宫", "解密", "风云人物", "战史风云",
			"文史百科", "老照片", "世界史", "历史剧", "历史上的今天", "军事新闻", "诗词歌赋", "成语故事",
			"神话故事", "传统文化", "古文名句", "歇后语大全", "文言文大全", "对联大全", "姓氏起源",
			"姓氏文化", "姓氏趣闻", "姓氏故事", "姓氏人物" };

	@Override
	public void onCreate() {
		super.onCreate();
		// Uses three loader threads below normal priority, one cached size per image in memory,
		// MD5-named disc cache files, FIFO task order and debug logs. init must run before any
		// ImageLoader use.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
}

/*
 * Base fragment that unregisters from NineYaoService when its view is destroyed and, on each
 * resume, starts the service if the network is up and isrun is false, then calls init.
 */
package com.eldera.android.qulishi.http;

import android.content.Intent;

/**
 * 封装Fragment，针对http的请求作相应的处理
 */
public abstract class NineYaoFragment extends AbstructCommonFragment{

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		NineYaoService.removeFragment(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (NetUtil.checkNet(getActivity()) && !NineYaoService.isrun) {
			NineYaoService.isrun = true;
			Intent it = new Intent(getActivity(), NineYaoService.class);
			getActivity().startService(it);
		}
		
		init();
	}
	
	/**
	 * 缓存的文章占了几页（服务器每页10篇），加载更多从其后一页接着取
	 */
	protected static int cachedPages(int count) {
		// Rounds up: 25 articles give (25+9)/10 = 3 pages, 10 give 1, 0 give 0.
		return (count + 9) / 10;
	}

	public abstract void refresh(Object... param);
	
	public abstract void init();
	

}

/*
 * Base activity that stays registered with NineYaoService from create to destroy and, on each
 * start, launches the service if the network is up and isrun is false, then calls init.
 */
package com.eldera.android.qulishi.http;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 封装Activity，针对http的请求作相应的处理
 */
public abstract class NineYaoActivity extends AbstructCommonActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        NineYaoService.addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		NineYaoService.removeActivity(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		if (NetUtil.checkNet(this)) {
			// isrun is set before startService, so later starts skip launching the service again.
			if (!NineYaoService.isrun){
				NineYaoService.isrun = true;
				Intent it = new Intent(this, NineYaoService.class);
				startService(it);
			}
			Log.d("netcheck", ".............ok");
		}else{
			Log.d("netcheck", ".............error");
		}
		
		init();
	}
	
	public abstract void refresh(Object... param);
	
	public abstract void init();
}

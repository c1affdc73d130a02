package com.eldera.android.qulishi.http;

import android.app.Activity;

/**
 * NineYaoActivity 的基类
 */
public abstract class AbstructCommonActivity extends Activity {
}

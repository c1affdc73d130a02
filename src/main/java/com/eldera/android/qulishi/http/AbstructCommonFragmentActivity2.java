package com.eldera.android.qulishi.http;

import android.support.v4.app.FragmentActivity;

/**
 * NineYaoFragmentActivity2 的基类
 */
public abstract class AbstructCommonFragmentActivity2 extends FragmentActivity {
}

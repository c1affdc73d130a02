package com.eldera.android.qulishi.http;

import android.support.v4.app.Fragment;

/**
 * NineYaoFragment 的基类
 */
public abstract class AbstructCommonFragment extends Fragment {
}

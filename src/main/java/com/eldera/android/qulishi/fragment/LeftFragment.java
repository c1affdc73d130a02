/*
 * Builds the side menu that switches pages of IndexViewPagerActivity's static pager and handles
 * social login and logout through the Umeng UMSocialService. setLayout binds the views, marks the
 * first entry selected, and restores the logged-in panel from Storage when a saved user name is
 * not empty. onClick routes every tap. Menu entries select one layout and move the pager, more and
 * about open activities with a reflective stackAnimation call, the three platform buttons start
 * getUserInfo, and cancel logs out; every tap then fires the HideMenu callback. Login state
 * reaches the rest of the app only through four Storage keys: userName, userlogo, access_token and
 * uid.
 */
package com.eldera.android.qulishi.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.qulishi.help.ActivityAnimator;
import com.eldera.android.qulishi.help.Options;
import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.http.NineYaoFragment;
import com.eldera.android.qulishi.http.NineYaoService;
import com.eldera.android.qulishi.ui.AboutActivity;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.MoreActivity;
import com.eldera.android.qulishi.ui.MyApplication;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.CircularImage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class LeftFragment extends NineYaoFragment implements View.OnClickListener {

	/**
	 * The seven menu entries; onClick keeps exactly one selected, and each maps to a pager page.
	 */
	private LinearLayout lay1, lay2, lay3, lay4, lay5, lay6, lay7;
	private LinearLayout more, about;

	/**
	 * Alternate panels that onClick and setLayout always toggle as a pair, so one hides when the
	 * other shows.
	 */
	private LinearLayout loginNo, loginOk;
	private Button qq, sina, tencent, cancel;
	private CircularImage userLogo;
	private TextView userName;

	/**
	 * Set through hideMenu(); onClick dereferences it after every tap, so it must be assigned
	 * before the menu is clicked.
	 */
	HideMenu hideMenu;

	/**
	 * Assigned in onCreateView, so login and logout only work once the view has been created.
	 */
	private UMSocialService mController = null;
	/**
	 * Created anew by showLoginDialog for each login attempt and dismissed in the platform-info
	 * callback.
	 */
	private ProgressDialog pd;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NineYaoService.addFragment(this);

		// The same "com.umeng.login" descriptor serves both doOauthVerify and loginout.
		mController = UMServiceFactory.getUMSocialService(
				"com.umeng.login", RequestType.SOCIAL);

		options = Options.getListOptions();

		View view = inflater.inflate(R.layout.fragment_left, container, false);

		setLayout(view);

		return view;
	}

	protected void setLayout(View view) {
		lay1 = (LinearLayout) view.findViewById(R.id.left_layout1);
		lay2 = (LinearLayout) view.findViewById(R.id.left_layout2);
		lay3 = (LinearLayout) view.findViewById(R.id.left_layout3);
		lay4 = (LinearLayout) view.findViewById(R.id.left_layout4);
		lay5 = (LinearLayout) view.findViewById(R.id.left_layout5);
		lay6 = (LinearLayout) view.findViewById(R.id.left_layout6);
		lay7 = (LinearLayout) view.findViewById(R.id.left_layout7);

		more = (LinearLayout) view.findViewById(R.id.more_btn);
		about = (LinearLayout) view.findViewById(R.id.about);
		loginNo = (LinearLayout) view.findViewById(R.id.login_no);
		loginOk = (LinearLayout) view.findViewById(R.id.login_ok);
		qq = (Button) view.findViewById(R.id.qq);
		sina = (Button) view.findViewById(R.id.sina);
		tencent = (Button) view.findViewById(R.id.tencent);
		cancel = (Button) view.findViewById(R.id.cancel);
		userLogo = (CircularImage) view.findViewById(R.id.user_logo);
		userName = (TextView) view.findViewById(R.id.user_nickname);

		// The first entry starts selected, matching pager page 0, which lay1 selects in onClick.
		lay1.setSelected(true);

		lay1.setOnClickListener(this);
		lay2.setOnClickListener(this);
		lay3.setOnClickListener(this);
		lay4.setOnClickListener(this);
		lay5.setOnClickListener(this);
		lay6.setOnClickListener(this);
		lay7.setOnClickListener(this);
		more.setOnClickListener(this);
		about.setOnClickListener(this);
		qq.setOnClickListener(this);
		sina.setOnClickListener(this);
		tencent.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// An empty stored user name means logged out; logout writes "" to this key, so the default
		// loginNo panel stays shown.
		String userNameString = Storage.getString(getActivity(), "userName");
		if (!userNameString.equals("")) {
			String userlogo = Storage.getString(getActivity(), "userlogo");
			loginOk.setVisibility(View.VISIBLE);
			loginNo.setVisibility(View.GONE);
			userName.setText(userNameString);
			// The avatar URL saved at login is reloaded with the shared list display options.
			imageLoader.displayImage(userlogo, userLogo, options);
		}
	}

	/**
	 * Stores the callback that onClick fires after handling any tap.
	 */
	public void hideMenu(HideMenu hideMenu) {
		this.hideMenu = hideMenu;
	}

	/**
	 * Implemented by the host to react once a menu tap has been handled.
	 */
	public interface HideMenu {
		public void callBackMenu();
	}

	@Override
	public void onClick(View v) {

		// Created per click, though only the more and about cases use it.
		ActivityAnimator anim = new ActivityAnimator();
		Method method;

		switch (v.getId()) {

		case R.id.more_btn:
			Intent intent = new Intent(getActivity(), MoreActivity.class);
			startActivity(intent);
			// stackAnimation is looked up by name at run time; any lookup or invocation failure is
			// printed, and the new activity still opens without the transition.
			try {
				method = anim.getClass().getMethod("stackAnimation",
						Activity.class);
				method.invoke(anim, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.about:
			intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			try {
				method = anim.getClass().getMethod("stackAnimation",
						Activity.class);
				method.invoke(anim, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.qq:
			getUserInfo(SHARE_MEDIA.QZONE);
			break;

		case R.id.sina:
			getUserInfo(SHARE_MEDIA.SINA);
			break;

		case R.id.tencent:
			getUserInfo(SHARE_MEDIA.TENCENT);
			break;

		// Logout clears all four stored login keys only on status 200; on any other status the
		// stored user and the visible panel stay as they were.
		case R.id.cancel:
			mController.loginout(getActivity(),
					new SocializeListeners.SocializeClientListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status,
								SocializeEntity entity) {
							if (status == 200) {
								Storage.saveString(getActivity(), "userName", "");
								Storage.saveString(getActivity(), "userlogo", "");
								Storage.saveString(getActivity(), "access_token", "");
								Storage.saveString(getActivity(), "uid", "");
								Toast.makeText(getActivity(), "注销成功!",
										Toast.LENGTH_LONG).show();
								loginNo.setVisibility(View.VISIBLE);
								loginOk.setVisibility(View.GONE);
							}
						}
					});
			break;

		// Each left_layout case selects exactly one entry and clears the other six before moving
		// the pager.
		case R.id.left_layout1:
			lay1.setSelected(true);
			lay2.setSelected(false);
			lay3.setSelected(false);
			lay4.setSelected(false);
			lay5.setSelected(false);
			lay6.setSelected(false);
			lay7.setSelected(false);
			// The first entry goes straight to page 0 instead of looking up a title.
			IndexViewPagerActivity.vPager.setCurrentItem(0);
			break;

		case R.id.left_layout2:
			lay1.setSelected(false);
			lay2.setSelected(true);
			lay3.setSelected(false);
			lay4.setSelected(false);
			lay5.setSelected(false);
			lay6.setSelected(false);
			lay7.setSelected(false);
			// The page index comes from the title's position in MyApplication.rb_pageStr; an
			// absent title falls back to page 0.
			IndexViewPagerActivity.vPager.setCurrentItem(getCurrentItemNum("风云人物"));
			break;

		case R.id.left_layout3:
			lay1.setSelected(false);
			lay2.setSelected(false);
			lay3.setSelected(true);
			lay4.setSelected(false);
			lay5.setSelected(false);
			lay6.setSelected(false);
			lay7.setSelected(false);
			IndexViewPagerActivity.vPager.setCurrentItem(getCurrentItemNum("解密"));
			break;

		case R.id.left_layout4:
			lay1.setSelected(false);
			lay2.setSelected(false);
			lay3.setSelected(false);
			lay4.setSelected(true);
			lay5.setSelected(false);
			lay6.setSelected(false);
			lay7.setSelected(false);
			IndexViewPagerActivity.vPager.setCurrentItem(getCurrentItemNum("战史风云"));
			break;

		case R.id.left_layout5:
			lay1.setSelected(false);
			lay2.setSelected(false);
			lay3.setSelected(false);
			lay4.setSelected(false);
			lay5.setSelected(true);
			lay6.setSelected(false);
			lay7.setSelected(false);
			IndexViewPagerActivity.vPager.setCurrentItem(getCurrentItemNum("野史"));
			break;

		case R.id.left_layout6:
			lay1.setSelected(false);
			lay2.setSelected(false);
			lay3.setSelected(false);
			lay4.setSelected(false);
			lay5.setSelected(false);
			lay6.setSelected(true);
			lay7.setSelected(false);
			IndexViewPagerActivity.vPager.setCurrentItem(getCurrentItemNum("文史百科"));
			break;

		case R.id.left_layout7:
			lay1.setSelected(false);
			lay2.setSelected(false);
			lay3.setSelected(false);
			lay4.setSelected(false);
			lay5.setSelected(false);
			lay6.setSelected(false);
			lay7.setSelected(true);
			IndexViewPagerActivity.vPager.setCurrentItem(getCurrentItemNum("老照片"));
			break;
		}
		// Runs for every id, including login, logout, more and about, not just menu entries.
		hideMenu.callBackMenu();
	}

	/**
	 * Scans the whole array without stopping, so the last matching index wins. For titles A, B, B
	 * a lookup of B returns 2, and a title not present returns 0.
	 */
	public int getCurrentItemNum(String leftBtnString) {
		String[] pageStrings = MyApplication.rb_pageStr;
		int num = 0;
		for (int i = 0; i < pageStrings.length; i++) {
			if (pageStrings[i].equals(leftBtnString)) {
				num = i;
			}
		}
		return num;
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * Two-step login. doOauthVerify authorises the platform, and only a result bundle carrying a
	 * non-empty uid leads to getPlatformInfo, whose reply fills Storage and the logged-in panel.
	 * Authorisation errors and cancellation do nothing.
	 */
	private void getUserInfo(SHARE_MEDIA shareMedia) {
		final SHARE_MEDIA media = shareMedia;
		mController.doOauthVerify(getActivity(), media,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// A null bundle or an empty uid counts as failed authorisation and shows a
						// toast without requesting user info.
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							mController.getPlatformInfo(getActivity(),
									media, new SocializeListeners.UMDataListener() {

										@Override
										public void onStart() {
											// Creates pd here; both branches of onComplete dismiss
											// it, so this onStart must run before onComplete.
											showLoginDialog();
										}

										@Override
										public void onComplete(int status,
												Map<String, Object> info) {
											if (status == 200 && info != null) {
												Set<String> keys = info.keySet();
												// Only the four recognised keys are stored. Other
												// keys in the reply are skipped, and a missing key
												// leaves its previously stored value in place.
												for (String key : keys) {
													if (key.equals("screen_name")) {
														Storage.saveString(
																getActivity(),
																"userName",
																info.get(key)
																		.toString());
													} else if (key
															.equals("profile_image_url")) {
														Storage.saveString(
																getActivity(),
																"userlogo",
																info.get(key)
																		.toString());
													} else if (key
															.equals("access_token")) {
														Storage.saveString(
																getActivity(),
																"access_token",
																info.get(key)
																		.toString());
													} else if (key.equals("uid")) {
														Storage.saveString(
																getActivity(),
																"uid",
																info.get(key)
																		.toString());
													}
												}

												pd.dismiss();
												loginNo.setVisibility(View.GONE);
												loginOk.setVisibility(View.VISIBLE);
												// The panel is filled back from Storage rather than
												// from info, so it shows whatever the loop just
												// saved.
												userName.setText(Storage
														.getString(
																getActivity(),
																"userName"));
												imageLoader.displayImage(
														Storage.getString(
																getActivity(),
																"userlogo"),
														userLogo, options);
											} else {
												// A non-200 status or null info dismisses the
												// dialog, shows a failure toast and logs the status;
												// nothing is written to Storage.
												pd.dismiss();
												Toast.makeText(getActivity(), "登录失败",
														Toast.LENGTH_SHORT).show();
												Log.d("TestData", "发生错误："
														+ status);
											}
										}
									});
						} else {
							Toast.makeText(getActivity(), "授权失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}

	/**
	 * A non-cancellable spinner that touches outside cannot dismiss; each call replaces pd with a
	 * new dialog.
	 */
	protected void showLoginDialog() {

		pd = new ProgressDialog(getActivity());
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("登录中...");
		pd.show();
	}
}

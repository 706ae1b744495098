/*
 * Home screen: it reads the stored user id, uploads each location fix to the server, and loads
 * banner image names into a looping pager that turns pages on its own. It also shows a badge with
 * the count of current orders, refreshed on every start, and routes the feature buttons, sending
 * anyone without a stored id to the login screen. imgList and size are filled by the image-list
 * callback and read by the adapter, the page listener and the auto-scroll runnable. isDragging,
 * isShown and stopAutoScroll decide whether that runnable turns a page or stops. initUI must run
 * before initData, whose callback uses the pager and indicator views.
 */
package com.pelvinix.umserver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvinix.um.custom.widget.Indicator;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.Repair;
import com.pelvinix.um.data.UmSystem;
import com.pelvinix.um.data.User;
import com.pelvinix.um.fragment.BannerItemFragment;
import com.pelvinix.um.historicalorder.activity.RepairRecordActivity;
import com.pelvinix.um.login.activity.LoginActivity;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.UpgradeUtils;
import com.pelvinix.um.utils.web.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	private View mLayout;// 头部
	private String person_id;// 用户id
	private Indicator mIndicator;// 指示器
	private ViewPager mPager;// 广告栏
	/**
	 * True only while a finger is dragging the banner; the page listener sets it, and the
	 * auto-scroll runnable reads it so it never turns a page during a drag.
	 */
	private boolean isDragging;

	private BannerAdapter mAdapter;
	private TextView tvGrade;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private List<String> imgList = new ArrayList<String>();
	/**
	 * Cached imgList.size(), written only once the image list arrives; until then it is 0, which
	 * gives an empty pager and a still indicator.
	 */
	private int size = 0;

	/**
	 * Set once, in onDestroy, to end the self-reposting auto-scroll loop; isShown below only skips
	 * page turns while the activity is not resumed, and the loop keeps ticking.
	 */
	private boolean stopAutoScroll = false;
	private boolean isShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Read before initLocation because every fix is uploaded under this id; an empty string
		// means no login, which onClick checks.
		person_id = SharedPreferencesUtil.getUserId(HomeActivity.this);
		initLocation();
		initUI();
		initData();
		// 重建时（如旋转屏幕）已有的升级对话框自己恢复，不再检查一遍
		if (savedInstanceState == null) UpgradeUtils.check(this, true);
	}

	private void initLocation() {
		// 声明LocationClient类
		mLocClient = new LocationClient(this);

		// 注册监听函数
		mLocClient.registerLocationListener(myListener);

		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 1000 * 60 * 5 = 300000 ms, i.e. five minutes, and each one
		// reaches MyLocationListenner and is uploaded.
		option.setScanSpan(1000 * 60 * 5);
		mLocClient.setLocOption(option);

		mLocClient.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read again on every start, so coming back from the login screen picks up the new id
		// before the order count is fetched.
		person_id = SharedPreferencesUtil.getUserId(HomeActivity.this);
		getCurrentList();
	}

	/** 当前订单数量 */
	private void getCurrentList() {

		Repair.getInstance().getCurrentList(HomeActivity.this, person_id, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String json) {
				Log.e("HomeActivity--getCurrentList", "" + json);
				try {
					JSONObject obj = new JSONObject(json);
					boolean success = obj.optBoolean("success");
					// A network error or an unsuccessful reply leaves the badge as it was.
					if (success) {
						JSONArray list = obj.optJSONArray("resData");
						int sum = list.length();
						// With three current orders the badge reads "3"; zero hides it with
						// INVISIBLE, which keeps its space in the layout.
						if (sum > 0) {
							tvGrade.setText("" + sum);
							tvGrade.setVisibility(View.VISIBLE);
						} else {
							tvGrade.setVisibility(View.INVISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initUI() {
		mLayout = findViewById(R.id.relative_top);
		mLayout.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		TextView mTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		mTitle.setText(getString(R.string.um));

		tvGrade = (TextView) findViewById(R.id.tv_historyorder_grade);
		// initBanner has to run before initListener, which attaches the page listener to mPager.
		initBanner();
		initListener();
	}

	private void initBanner() {
		mIndicator = (Indicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.viewpager);
	}

	/** 上传坐标 */
	private void uploadLocation(double xAxis, double yAxis) {
		// The arguments go longitude first, then latitude, the order onReceiveLocation passes them
		// in.
		User.getInstance().location(HomeActivity.this, person_id, xAxis, yAxis, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String json) {
				Log.e("HomeActivity--location", "" + json);
				try {
					JSONObject obj = new JSONObject(json);
					// getBoolean and getString throw when a key is missing, and the catch below
					// swallows that; among failures, only errCode "1001" shows a toast.
					boolean success = obj.getBoolean("success");
					if (!success) {
						String errCode = obj.getString("errCode");
						if ("1001".equals(errCode)) {
							NotifiUtils.showShortToast(HomeActivity.this, "系统错误,上传坐标失败!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initData() {

		UmSystem.getInstance().getImgList(HomeActivity.this, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NotifiUtils.showShortToast(HomeActivity.this, "网络异常，无法加载数据！");
			}

			@Override
			public void onResponse(String result) {
				Log.e("HomeActivity--getImgList", "" + result);
				try {
					JSONObject obj = new JSONObject(result);
					boolean success = obj.optBoolean("success");
					if (success) {
						JSONArray resData = obj.optJSONArray("resData");
						// Clearing first makes a repeated reply replace the list rather than add
						// to it.
						imgList.clear();
						for (int i = 0; i < resData.length(); i++) {
							String imgName = resData.optJSONObject(i).optString("image_name");
							imgList.add(imgName);
						}
						size = imgList.size();

						mIndicator.setNum(size);
						// The adapter is built after size is set, because its getCount reads size.
						mAdapter = new BannerAdapter(getSupportFragmentManager());
						mPager.setAdapter(mAdapter);
						if (size > 1) {
							// 从中间开始，以便向两侧无限滑动
							mPager.setCurrentItem(size * 100000 / 2);
							// The dot indicator appears only when there is more than one image to
							// loop over.
							mIndicator.postDelayed(new Runnable() {
								public void run() {
									mIndicator.setVisibility(View.VISIBLE);
								}
							}, 499);
							// This is the only call to autoScroll, and initData runs only from
							// onCreate, so one loop runs per activity.
							autoScroll();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void initListener() {
		mLayout.findViewById(R.id.btn_scan_code).setOnClickListener(this);
		findViewById(R.id.btn_current_order).setOnClickListener(this);
		findViewById(R.id.btn_binding).setOnClickListener(this);
		findViewById(R.id.btn_fault).setOnClickListener(this);
		findViewById(R.id.btn_my_order).setOnClickListener(this);
		findViewById(R.id.btn_remote_diagnosis).setOnClickListener(this);
		findViewById(R.id.btn_personal_center).setOnClickListener(this);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float percent, int offsetPixels) {
				if (size > 0) {
					// With 3 images, virtual page 150001 maps to dot 150001 % 3 = 2; percent is
					// how far the swipe has moved toward the next page.
					int location = position % size;
					mIndicator.updateOffset(location, percent);
				} else {
					// Before any images arrive, size is 0, so this branch skips the modulo, which
					// would divide by zero.
					mIndicator.updateOffset(0, 0);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					isDragging = false;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					isDragging = true;
					break;
				// SETTLING also clears the flag, so auto-scroll can turn pages again as soon as
				// the finger lifts.
				case ViewPager.SCROLL_STATE_SETTLING:
					isDragging = false;
					break;
				default:
					break;
				}
			}
		});
	}

	private void autoScroll() {
		// The runnable is posted on the indicator view and reschedules itself every 3000 ms until
		// stopAutoScroll is set; while paused or dragging it skips the page turn but still
		// reschedules.
		mIndicator.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isDragging && isShown) {
					int position = mPager.getCurrentItem() + 1;
					// The bound is getCount, so the last page reached is size * 100000 - 1 and the
					// pager is never asked for a page past its count.
					if (position < (size * 100000)) {
						mPager.setCurrentItem(position);
					}
				}
				if (!stopAutoScroll) {
					mIndicator.postDelayed(this, 3000);
				}
			}
		}, 3000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	protected void onResume() {
		isShown = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared here so the banner does not turn pages while another activity is in front.
		isShown = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The auto-scroll loop ends at its next tick, and stopping the client ends further fixes
		// and uploads.
		stopAutoScroll = true;
		isShown = false;
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// For every button except scan, an empty person_id opens LoginActivity and finishes this
		// screen. Otherwise binding opens BindingActivity, and current order, my order, fault and
		// personal center open MainActivity at index 0, 1, 2 or 3.
		switch (v.getId()) {
		case R.id.btn_binding:// 绑定设备
			if (person_id.equals("")) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(HomeActivity.this, BindingActivity.class);
				startActivity(intent);
			}
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_current_order:// 当前订单
			if (person_id.equals("")) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(HomeActivity.this, MainActivity.class);
				intent.putExtra("index", 0);
				startActivity(intent);
			}
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_my_order:// 我的订单
			if (person_id.equals("")) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(HomeActivity.this, MainActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
			}
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_fault:// 故障
			if (person_id.equals("")) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(HomeActivity.this, MainActivity.class);
				intent.putExtra("index", 2);
				startActivity(intent);
			}
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_personal_center:// 个人中心
			if (person_id.equals("")) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(HomeActivity.this, MainActivity.class);
				intent.putExtra("index", 3);
				startActivity(intent);
			}
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_remote_diagnosis:// 远程诊断
			if (person_id.equals("")) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				// Here the transition override runs only in the login branch; a logged-in user
				// just gets a toast.
				overridePendingTransition(0, 0);
			} else {
				NotifiUtils.showShortToast(HomeActivity.this, "敬请期待！");
			}
			break;
		case R.id.btn_scan_code:// 扫描二维码
			// Scanning needs no login; the result comes back in onActivityResult under
			// Constants.SCAN_QR_CODE.
			Intent openCameraIntent = new Intent(this, MipcaActivityCapture.class);
			startActivityForResult(openCameraIntent, Constants.SCAN_QR_CODE);
			overridePendingTransition(0, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans, other request codes and a null intent are ignored.
		if (requestCode == Constants.SCAN_QR_CODE && resultCode == RESULT_OK && data != null) {
			// 扫描结果
			String scanResult = data.getStringExtra("result");
			if (scanResult != null && !"".equals(scanResult)) {
				if (scanResult.startsWith("http://")) {
					Intent intent = new Intent(HomeActivity.this, WebActivity.class);
					intent.putExtra("webUrl", scanResult);
					intent.putExtra("title", "网页");
					startActivity(intent);
				} else if (scanResult.startsWith(Constants.LATHE_QR_CODE)) {
					Intent intent = new Intent(HomeActivity.this, RepairRecordActivity.class);
					intent.putExtra("machine_qrcode_number",
							scanResult.replaceAll(Constants.LATHE_QR_CODE, ""));
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * True for 1500 ms after a first back press, the window in which a second press is passed on.
	 */
	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first press shows the toast, schedules the flag to clear after 1500 ms and
			// returns false without calling super. A second press inside that window falls through
			// to default, where super handles it.
			if (!isExit) {
				isExit = true;
				NotifiUtils.showShortToast(HomeActivity.this, "再按一次退出应用");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isExit = false;
					}
				}, 1500);
				ret = false;
				break;
			}
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * 广告栏适配器
	 */
	class BannerAdapter extends FragmentPagerAdapter {

		public BannerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// With one image the count is 1 and nothing loops; with none it is 0.
			return (size > 1) ? size * 100000 : size;
		}

		@Override
		public Fragment getItem(int position) {
			BannerItemFragment fragment = new BannerItemFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			if (size > 0) {
				// A virtual page maps to its image the same way the indicator does: position %
				// size.
				int location = position % size;
				args.putString("imgUrl", imgList.get(location));
			} else {
				args.putString("imgUrl", "");
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 翻过去的页面从 FragmentManager 中移除（而不是分离后留在里面），自动翻页不会越积越多
			getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
		}

	}

	// 实现实位回调监听
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				// A null fix uploads nothing.
				uploadLocation(location.getLongitude(), location.getLatitude());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}

/*
 * Lets the user pick the current city, either from an alphabetically sectioned list or from the
 * city found by location. onResume rebuilds the list from CityManager and starts GetCityTask,
 * which rebuilds it again when it finishes. initPineData groups cities by the first pinyin
 * character, sorts the sections and records the row each section starts on for the letter bar.
 * openLocation either asks the user to open the system location settings or runs loadLocation on a
 * background thread. That thread reports back through handler with LOAD_OK or LOAD_ERROR, and the
 * handler updates the current-city row. Each selection ends in changeCity, which stores the city,
 * broadcasts the change and finishes, starting MenuActivity first when isFirst is 1.
 */
package com.selnorio.client.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rick.app.analyse.HouseAnalyse;
import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.util.DeviceUtil;
import cn.rick.core.util.lbs.MyLocation;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pinned.BaseSectionListAdapter;
import cn.rick.core.view.pinned.PinnedHeaderListView;
import cn.rick.core.view.pinned.SectionListItem;

import com.selnorio.client.MenuActivity;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.constant.ActionCode;
import com.selnorio.client.model.CityInfo;
import com.selnorio.client.task.GetCityTask;
import com.selnorio.client.tools.CityManager;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.ui.user.adapter.ExpandableCityAdapter;
import com.selnorio.client.ui.view.QuickAlphabeticView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CityChangeActivity extends BaseCommonActivity {
	private QuickAlphabeticView letterView;// 右侧字母提示view
	private PinnedHeaderListView pinnedlistView;
	public static final int RESULT_SETTINGED = 1;
	/**
	 * Holds the located city name with a trailing 市 removed; the location thread writes it and the
	 * handler reads it after LOAD_OK.
	 */
	protected String location_cityName;
	private Location curLocation;

	private List<SectionListItem> sectionS;

	private CityManager mCityManager;
	private List<CityInfo> citys;

	/**
	 * Maps each section key to its first row, and is handed to letterView.
	 */
	private HashMap<String, Integer> mIndex;
	private List<String> mSections;// 存放被排序之后的首字母集合
	private List<Integer> mPositions;
	private Map<String, List<CityInfo>> mMap;
	/**
	 * Used with String.matches on a one-character string, so it matches a single character from
	 * the class; anything else is grouped under "#".
	 */
	private static final String FORMAT = "^[A-Z,a-z]";
	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;
	private ExpandableCityAdapter cityAdapter;
	/**
	 * Read from the isFirst extra in initView, and it switches back, exit and selection handling
	 * onto the first-launch path.
	 */
	private int isFirst = 0; // 1表示第一次进来
	public static int tab_index;

	private TextView currentCity; // 当前城市
	private ImageView btn_relocation;
	
	private MyLocation mylocation;

	private HeadNavigateView head_view;

	private RelativeLayout current_city_layout;

	/**
	 * Created on the main thread, so the location thread's messages are handled there. Both cases
	 * replace the click listener of the current-city row.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				// The two toasts are independent, so a missing network and a missing location can
				// both be shown.
				if (!(DeviceUtil.isNetConnect(CityChangeActivity.this))) {
					showToast(R.string.net_error);
				}
				if (curLocation == null) {
					showToast(R.string.text_location_error_setting);
				}
				// Without both network and a location, the row keeps the locating text that
				// loadLocation set.
				if (DeviceUtil.isNetConnect(CityChangeActivity.this)
						&& curLocation != null) {
					currentCity.setText(location_cityName);
					// May offer a dialog to switch when the located city differs from the stored
					// one.
					ensureChange(location_cityName);
					current_city_layout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The row holds the short name, and getFullnameByName maps it
									// to the form that changeCity stores. An empty result ignores
									// the tap.
									String t = mCityManager
											.getFullnameByName(currentCity
													.getText().toString());
									if (!TextUtils.isEmpty(t)) {
										changeCity(t);
									}
								}
							});
				}
				break;
			case LOAD_ERROR:
				currentCity
						.setText(R.string.text_changecity_location_failure);
				// After a failure, tapping the row starts locating again.
				current_city_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openLocation();
					}
				});
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city);
		mCityManager = CityManager.getInstance();
		// Runs during creation, before onResume calls setCityUI, which reads getCityList.
		mCityManager.ensureCityDataLoaded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void loadLocation() {

		// While this text is shown, the row listener set in initView ignores taps.
		currentCity.setText(R.string.text_locationing);
		// The location lookup runs on a plain thread, and its outcome reaches the UI only through
		// handler messages.
		new Thread() {

			@Override
			public void run() {
				try {

					mylocation = new MyLocation(CityChangeActivity.this);
					// curLocation is written here on the worker thread and later read in
					// handleMessage.
					curLocation = mylocation.getLocationByBaiduLocApi(true,
							10000L, true);
					CorePreferences.DEBUG("Location: " + curLocation);
					if (curLocation != null) {
						mApplication.setLocation(curLocation);
						// The name comes from the extras under "city". Missing extras, a missing
						// key or an empty value all send LOAD_ERROR.
						Bundle extas = curLocation.getExtras();
						if (extas != null) {
							String locationCity = extas.getString("city");

							if (!StringUtils.isEmpty(locationCity)) {
								// Because of endsWith, lastIndexOf finds the last character, so
								// for example 广州市 becomes 广州. Names without the suffix are kept
								// whole.
								if (locationCity.endsWith("市")) {
									location_cityName = locationCity
											.substring(
													0,
													locationCity
															.lastIndexOf("市"));
								} else {
									location_cityName = locationCity;
								}
								handler.sendEmptyMessage(LOAD_OK);
							} else {
								handler.sendEmptyMessage(LOAD_ERROR);
							}
						} else {
							handler.sendEmptyMessage(LOAD_ERROR);
						}
					} else {
						handler.sendEmptyMessage(LOAD_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ERROR);
				}
			};

		}.start();
	}

	/**
	 * 更换城市
	 * 
	 * @param city
	 */
	private void changeCity(String city) {
		((FyApplication) mApplication).setCity(city);
		HouseAnalyse.onCity(this);
		// Broadcasts the change with the CHANGE_CITY action before the activity finishes.
		sendBroadcast(new Intent("com.selnorio.client.action.CHANGE_CITY"));
		// On the first-launch path MenuActivity is started before finishing.
		if (isFirst == 1) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Rebuilds all four index structures from citys. For example, pinyin beijing, baoding and
	 * changsha give sections "b" and "c" starting at rows 0 and 2. Letter case is kept, so sorting
	 * puts "#" first and uppercase keys before lowercase ones.
	 */
	private void initPineData() {
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<CityInfo>>();
		mPositions = new ArrayList<Integer>();
		mIndex = new HashMap<String, Integer>();
		for (int i = 0; i < citys.size(); i++) {
			CityInfo v_item = citys.get(i);
			if (v_item != null) {
				String NamePY = v_item.getCity_py();
				// Requires a non-empty pinyin; a null or empty value throws here, while null items
				// were skipped above.
				String firstName = NamePY.substring(0, 1);
				if (firstName.matches(FORMAT)) {
					if (mSections.contains(firstName)) {
						mMap.get(firstName).add(v_item);
					} else {
						mSections.add(firstName);
						List<CityInfo> list = new ArrayList<CityInfo>();
						list.add(v_item);
						mMap.put(firstName, list);
					}
				} else {
					// Every first character the pattern rejects shares the single "#" section.
					if (mSections.contains("#")) {
						mMap.get("#").add(v_item);
					} else {
						mSections.add("#");
						List<CityInfo> list = new ArrayList<CityInfo>();
						list.add(v_item);
						mMap.put("#", list);
					}
				}
			}
		}
		// 对字母进行排序
		Collections.sort(mSections);
		// Running total of cities in earlier sections, which gives each section its starting row.
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndex.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 存入list中，为首字母在listview中位置
			// mPositions和mSections中的位置存着相同首字母
			position += mMap.get(mSections.get(i)).size();// 加上该字母下的城市数
		}
		// 添加section
		sectionS = new ArrayList<SectionListItem>();
		// Goes through the sections in sorted order and, for each one, finds its key in mMap.
		// sectionS therefore follows the same order as the row positions, and cities keep their
		// citys order within a section.
		for (int i = 0; i < mSections.size(); i++) {
			String head = mSections.get(i);
			Iterator<Map.Entry<String, List<CityInfo>>> iter = mMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<CityInfo>> entry = iter.next();
				if (entry.getKey().equals(head)) {
					List<CityInfo> head_letters = entry
							.getValue();
					for (int j = 0; j < head_letters.size(); j++) {
						SectionListItem item = new SectionListItem(head_letters
								.get(j), head);
						sectionS.add(item);
					}
				}

			}

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Uses the height the letter bar has once the window takes focus.
		letterView.setHight(letterView.getHeight());
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCityUI();
		GetCityTask getCity = new GetCityTask(this);
		getCity.setCityFinishListener(new GetCityTask.GetCityFinishListener() {

			@Override
			public void onFinish() {
				setCityUI();
			}
		});
		getCity.execute();
		if (isFirst != 1) {
			openLocation();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On first launch, Back commits the stored city through changeCity so that the menu opens.
		// In every case the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFirst == 1) {
				changeCity(((FyApplication) mApplication).getCity());
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void initView() {
		if (getIntent().getExtras() != null) {
			// The extras are read first because every listener set below checks isFirst.
			isFirst = getIntent().getExtras().getInt("isFirst", 0);
			tab_index = getIntent().getExtras().getInt("tab_index", 0);
		}
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		// The back-button listener is attached only after an 800 ms delay through the view's
		// message queue.
		head_view.postDelayed(new Runnable() {

			@Override
			public void run() {
				head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isFirst == 1) {
							changeCity(((FyApplication) mApplication).getCity());
						}
						finish();
					}
				});
			}
		}, 800);
		currentCity = (TextView) findViewById(R.id.current_city);
		current_city_layout = (RelativeLayout) findViewById(R.id.current_city_layout);
		current_city_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while the row shows the locating or failure text, since neither
				// one is a city name.
				if (!(currentCity.getText().equals(getResources().getString(
						R.string.text_locationing)))
						&& !(currentCity.getText()
								.equals(getResources()
										.getString(
												R.string.text_changecity_location_failure)))) {
					String t = mCityManager.getFullnameByName(currentCity
							.getText().toString());
					if (!TextUtils.isEmpty(t)) {
						changeCity(t);
					}
				}

			}
		});

		// Starts location again on demand, through the same settings check as the other paths.
		btn_relocation = (ImageView) findViewById(R.id.btn_relocation);
		btn_relocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openLocation();

			}
		});
	}

	private void setCityUI() {
		// Clears first, so both calls made from onResume replace the rows instead of adding to
		// them. With no cities the list stays empty.
		cityAdapter.clear();
		cityAdapter.notifyDataSetChanged();
		citys = mCityManager.getCityList();
		if ((citys != null) && (citys.size() > 0)) {
			initPineData();
			letterView.setAlphaIndexer(mIndex);
			View headerView = LayoutInflater.from(CityChangeActivity.this)
					.inflate(R.layout.city_expandle_header, pinnedlistView,
							false);
			// A new header view is inflated on every rebuild.
			pinnedlistView.setPinnedHeaderView(headerView);
			cityAdapter.addAll(sectionS);
			cityAdapter.notifyDataSetChanged();
			cityAdapter
					.setOnItemClickListener(new BaseSectionListAdapter.SectionListItemClickListener() {

						@Override
						public void onSubItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							SectionListItem item = cityAdapter
									.getItem(position);
							CityInfo v_city = (CityInfo) item.getItem();

							// Items without pinyin are ignored, and the pinyin is the value
							// changeCity stores.
							if (v_city != null) {
								String v_city_py = v_city.getCity_py();
								String v_city_name = v_city.getCity_name();
								if (!TextUtils.isEmpty(v_city_py)) {
									if (isFirst == 1) {
										changeCity(v_city_py);
									} else {
										// Outside first launch, choosing the city already stored
										// only closes the screen, with no broadcast.
										if (!v_city_name
												.equals(((FyApplication) mApplication)
														.getCityName())) {
											changeCity(v_city_py);
										} else {
											finish();
										}
									}
								}
							}
						}

						// Header clicks do nothing.
						@Override
						public void onHeaderItemClick(View view,
								int startposition, int endposition) {

						}
					});
		}
	}

	@Override
	protected void initData() {
		pinnedlistView = (PinnedHeaderListView) findViewById(R.id.pinned_listview);
		letterView = (QuickAlphabeticView) findViewById(R.id.fast_scroll);
		letterView.init(this);
		letterView.setListView(pinnedlistView);
		letterView.setVisibility(View.VISIBLE);
		cityAdapter = new ExpandableCityAdapter(this);
		pinnedlistView.setAdapter(cityAdapter);
		// On first launch location starts here, because onResume skips it in that case.
		if (isFirst == 1) {
			openLocation();
		}
	}

	private void openLocation() {
		// When location is off, the user is asked to open the settings. Declining sends
		// LOAD_ERROR, which turns the row into a retry.
		if (!DeviceUtil.isOpenLoaction(CityChangeActivity.this)) {
			CustomDialogUtil.showCustomerDialog(this,
					R.string.text_location_title,
					R.string.text_location_prompt,
					R.string.text_location_yes, R.string.text_location_no,
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// 从设置页返回后再定位，见 onActivityResult
							startActivityForResult(intent, ActionCode.OPEN_GPS);
						}

						@Override
						public void onNegative(DialogInterface dialog) {
							handler.sendEmptyMessage(LOAD_ERROR);
						}
					});
		} else {
			loadLocation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Location is tried again after returning from the settings screen, whatever resultCode
		// is.
		if (requestCode == ActionCode.OPEN_GPS) {
			loadLocation();
		}
	}

	/**
	 * Offers a switch only when the located name is a known city and differs from the short form
	 * of the stored city. An unknown name shows a toast instead, and a known, equal name does
	 * nothing. isFinishing keeps dialogs and toasts from appearing on a closing screen.
	 */
	private void ensureChange(final String current_City) {
		if (mCityManager.isCityNameValid(current_City)
				&& !current_City.equals(mCityManager
						.getNameByFullname(((FyApplication) mApplication)
								.getCity()))) {
			if (!isFinishing()) {
				CustomDialogUtil
						.showCustomerDialog(
								this,
								getResources()
										.getString(R.string.app_name,
												current_City),
								getResources().getString(
										R.string.text_map_location_city_msg,
										current_City),
								getResources().getString(
										R.string.dialog_button_ok),
								getResources().getString(
										R.string.dialog_button_cancel),
								new ConfirmDialogListener() {

									@Override
									public void onPositive(DialogInterface dialog) {
										// The dialog works with the short name, so it is mapped to
										// the full form before being stored.
										changeCity(mCityManager
												.getFullnameByName(current_City));
									}

									// Cancelling leaves the stored city unchanged.
									@Override
									public void onNegative(DialogInterface dialog) {
									}
								});
			}
		} else {
			if (!isFinishing() && !mCityManager.isCityNameValid(current_City)) {
				showToast(R.string.text_invlidate_city);
			}
		}
	}

}

/*
 * Holds application-wide state and startup work: it creates the HTTP API, configures the IM
 * client, loads city data and starts background refreshes. It also keeps the single
 * PullServiceManager used by PushServiceUtil, the logged-in User in memory, and the saved username
 * and password in shared preferences that drive auto-login. Search history is stored in the cache
 * service under a key for the current city, so changing the city switches to a separate history.
 */
package com.selnorio.client.application;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.rick.apn.client.PullServiceManager;
import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.im.client.IMAccount;
import cn.rick.im.client.IMConfiguration;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.util.SmileyParser;

import com.selnorio.client.MenuActivity;
import com.selnorio.client.R;
import com.selnorio.client.SplashActivity;
import com.selnorio.client.api.HttpApi;
import com.selnorio.client.model.SearchHistory;
import com.selnorio.client.model.User;
import com.selnorio.client.task.GetCityTask;
import com.selnorio.client.tools.CityManager;
import com.selnorio.client.ui.im.face.FaceManager;
import com.selnorio.client.ui.im.model.FaceDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FyApplication extends BaseApplicationWithMapService<HttpApi> {
    private static final String PREFERENCE_USERNAME = "username";
    private static final String PREFERENCE_PASSWORD = "password";
    private static final String PREFERENCE_REM_PASSWORD = "rem_password";
    private PullServiceManager pullServiceManager = null;
    /**
     * Read from system properties when the instance is constructed, which is before onAppCreate
     * passes them to the IM configuration.
     */
    private String IM_HOST = System.getProperty("selnorio.im.host", "im.example");
    private String IM_UPLOAD_URL = System.getProperty("selnorio.im.upload", "http://im.example:8080/im-server/file_api.do");
    /**
     * Held only in memory and null until a login calls setUser, so resetIMAccount and user-id push
     * accounts depend on a prior successful login.
     */
    private User user;

    public final String KEY_CITY = "city";
    public final String KEY_APICACHE = "apicache_";
    public final String KEY_LAST_DATE = "last_request_date_";
    private final String PREFERENCE_KEYSEARCH_HISTORY = "keysearch";
    private final String SPLIT_CHAR = "_";
    public final int CACHE_MAX_SIZE = 50;
    // 用户注册协议
    public final String KEY_REG_XIEYI = "cache_reg_xieyi";
    // 用户搜索历史
    public final String KEY_SEARCH_HISTORY = "cache_search_history";
    // 城市管理对象
    private CityManager mCityManager = null;

    @Override
    protected void onAppCreate() {
        // Notifications from the IM client open MenuActivity; the port comes from a system
        // property and defaults to 6222.
        IMManager.init(this, new IMConfiguration(MenuActivity.class.getName(),
                "cn.rick.im.client.broadcast.client", "cn.rick.im.client.heartbeat.client",
                "cn.rick.im.client.sys.client", getResources().getString(R.string.app_name), R.drawable.ic_launcher,
                "1234567890", IM_HOST, Integer.getInteger("selnorio.im.port", 6222), IM_UPLOAD_URL, MenuActivity.class.getName()));

        // 加载城市数据 这边需要等城市数据加载完成才能进入下一步
        CityManager.initializeInstance(getApplicationContext());
        mCityManager = CityManager.getInstance();
        mCityManager.ensureCityDataLoaded();

        // 异步刷新城市管理数据
        new GetCityTask(getApplicationContext()).execute();

        // 加载搜索字典信息 异步
        new CommonAsyncTask<Integer>(getApplicationContext()) {

            @Override
            public void onAfterDoInBackgroup(Integer r) {
            }

            @Override
            public Integer onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
                // Any failure is caught and turned into 0, and onAfterDoInBackgroup ignores the
                // result, so a failed dictionary load goes unreported.
                try {
                    getApi().getHouseSearchDictInfo();
                    return 1;
                } catch (Exception e) {
                    return 0;
                }

            }
        }.execute();

        // 这个是耗时，同步
        initSmiley();
    }

    /**
     * 初始化表情相关信息
     * 
     */
    private void initSmiley() {
        // Flattens every face group into two parallel lists, so the text at index i pairs with the
        // icon path at index i; the order follows the map's iteration order.
        Map<String, List<FaceDto>> faces = FaceManager.getInstance(this).getFaces();
        List<String> faceText = new ArrayList<String>();
        List<String> faceIcons = new ArrayList<String>();
        for (Map.Entry<String, List<FaceDto>> entry : faces.entrySet()) {
            List<FaceDto> faceDtos = entry.getValue();
            for (FaceDto facedto : faceDtos) {
                faceText.add(facedto.getFaceText());
                faceIcons.add(facedto.getFacePath());
            }
        }
        SmileyParser.init(this, faceText, faceIcons);
    }

    @Override
    protected void onAppDestory() {
    }

    @Override
    public void onAppCancel() {
    }

    @Override
    protected HttpApi instanceApi() {
        return new HttpApi(sharedPrefsUtil, this);
    }

    public PullServiceManager getPullServiceManager() {
        return pullServiceManager;
    }

    public void setPullServiceManager(PullServiceManager pullServiceManager) {
        this.pullServiceManager = pullServiceManager;
    }

    public void removePullServiceManager() {
        // Stops the service and clears the reference, so the next startPNService builds a new
        // manager; when none is set, the call does nothing.
        if (pullServiceManager != null) {
            pullServiceManager.stopService();
            pullServiceManager = null;
        }
    }

    public void clearPrefsCache() {
        sharedPrefsUtil.cleanContain(KEY_APICACHE);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser_2() {
        return user;
    }

    public void setUserPass(String username, String password) {
        setUserPass(sharedPrefsUtil.getSharedPreferences(), username, password);
    }

    public String getUsername() {
        return getUsername(sharedPrefsUtil.getSharedPreferences());
    }

    public String getPassword() {
        return getPassword(sharedPrefsUtil.getSharedPreferences());
    }

    private static void setUserPass(SharedPreferences prefs, String username, String password) {
        // commit writes synchronously, so the values are stored by the time the call returns.
        prefs.edit().putString(PREFERENCE_USERNAME, username).putString(PREFERENCE_PASSWORD, password).commit();
    }

    private static String getUsername(SharedPreferences prefs) {
        // A missing value reads as an empty string, which canAutoLogin treats as having no
        // credentials.
        return prefs.getString(PREFERENCE_USERNAME, "");
    }

    private static String getPassword(SharedPreferences prefs) {
        return prefs.getString(PREFERENCE_PASSWORD, "");
    }

    public boolean canAutoLogin() {
        // Both values must be non-empty: a saved username with an empty password returns false.
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword());
    }

    @Override
    public String getCityName() {
        // Without a city manager, the name falls back to a fixed default city.
        if (mCityManager != null) {
            mCityManager.ensureCityDataLoaded();
            return mCityManager.getNameByFullname(getCity());
        } else {
            return "苏州";
        }
    }

    public String getCity() {
        // Defaults to suzhou when no city has been saved; getCityName and getCityKey map this full
        // name through the city manager.
        return sharedPrefsUtil.getString(KEY_CITY, "suzhou");
    }

    public String getCityKey() {
        // Unlike getCityName, this has no null check, so it needs onAppCreate to have set
        // mCityManager; every search-history method calls it.
        return mCityManager.getKeyByFullname(getCity());
    }

    public void setCity(String citypy) {
        CorePreferences.ERROR("===" + citypy);
        sharedPrefsUtil.putString(KEY_CITY, citypy);
    }

    /**
     * 重新设置IM账户
     */
    public void resetIMAccount() {
        // Does nothing without a user. Otherwise it disconnects, sets an account built from the
        // openid, logs in on a new thread so the caller is not blocked, and meanwhile initialises
        // system users for that openid, which must parse as a long.
        if (getUser_2() != null) {
            IMManager.getIMManager().disconnect();
            IMManager.getIMManager().setAccount(new IMAccount(getUser_2().getOpenid(), "123456"));
            new Thread() {
                @Override
                public void run() {
                    IMManager.getIMManager().login(true);
                }
            }.start();
            IMDBService.getDBService(this).initSysUsers(Long.valueOf(getUser_2().getOpenid()));
        }
    };

    /**
     * 判断一个搜索历史是否已经添加过了
     */
    public boolean hasAddedSearchHistory(SearchHistory searchHistory) {
        // History is kept per city: with a city key of k, the cache key is cache_search_history_k.
        return getCacheService().hasListItem(KEY_SEARCH_HISTORY + "_" + getCityKey(), searchHistory);
    }

    public void addSearchHistory(SearchHistory searchHistory) {
        // Duplicates are skipped. A list already holding 20 items loses the one at index 0 before
        // the new item is appended, so the list stays at 20.
        if (!hasAddedSearchHistory(searchHistory)) {
            List<SearchHistory> list = getCacheService().getListWithCast(new SearchHistory(),
                    KEY_SEARCH_HISTORY + "_" + getCityKey());
            // 超过20个则删除最旧的一条
            if (list.size() >= 20) {
                list.remove(0);
            }
            list.add(searchHistory);
            getCacheService().putList(KEY_SEARCH_HISTORY + "_" + getCityKey(), list);
        }
    }

    public List<SearchHistory> getSearchHistory() {
        return getCacheService().getListWithCast(new SearchHistory(), KEY_SEARCH_HISTORY + "_" + getCityKey());
    }

    public void clearSearchHistory() {
        getCacheService().deleteCache(KEY_SEARCH_HISTORY + "_" + getCityKey());
    }

    @Override
    public Class getRestartClass() {
        return SplashActivity.class;
    }

}

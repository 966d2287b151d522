/*
 * Builds launch Intents that hand a driving route to installed third-party map apps, and keeps
 * only the apps the device can resolve. findNavigationApps creates one App per supported map,
 * Baidu first and then Amap, and passes each through checkAppLaunchable. It returns the survivors
 * in that order, so the list is empty when neither app is installed. Each create method returns
 * null on any exception, which the check then treats as not launchable.
 */
package com.selnorio.client.ui.house;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.rick.core.constant.CorePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * @导航应用工具类
 * @功能 用于调起导航应用
 */
public class NavigationAppLauncher {

    /**
	 * @导航应用
	 * @功能 定义导航应用信息（应用名称、Intent）
	 */
    public static class App{
        /**
         * Display name for a chooser, and the Intent that starts the app.
         */
        private String name;
        private Intent intent;

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public Intent getIntent() {
            return intent;
        }
        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }

    /**
	 * @查找可用的导航应用
	 * @功能 查找在安卓设备中可以使用的导航应用
	 * @param context 上下文对象
	 * @param fromLat 驾车任务起始点纬度
	 * @param fromLng 驾车任务起始点经度
	 * @param toLat 驾车任务结束点纬度
	 * @param toLng 驾车任务结束点经度
	 */
    public static List<App> findNavigationApps(Context context, double fromLat, double fromLng, double toLat, double toLng, String city, String name){
        List<App> list = new ArrayList<App>();

        // BaiduMap
        App baidu = createBaiduAppInfo(context, fromLat, fromLng, toLat, toLng, city, name);
        // A null from the create method is rejected by the check rather than added.
        if(checkAppLaunchable(context, baidu)){
            CorePreferences.DEBUG("Navigation app found: baidu");
            list.add(baidu);
        }

        // Amap
        App amap = createAmapAppInfo(context, fromLat, fromLng, toLat, toLng, city, name);
        if(checkAppLaunchable(context, amap)){
            CorePreferences.DEBUG("Navigation app found: amap");
            list.add(amap);
        }

        return list;
    }

    /**
	 * @检验应用
	 * @功能 检验应用是否可用
	 * @param context 上下文对象
	 * @param app 应用信息
	 */
    public static boolean checkAppLaunchable(Context context, App app){
        boolean result = false;
        try{
            // Only the ResolveInfo list is inspected and the Intent is never started here, so a
            // true result means at least one activity matches, not that navigation will succeed.
            if(app != null && app.intent != null){
                // 使用PackageManager查找对某个Intent可用的Activity
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resolve = pm.queryIntentActivities(app.intent, 0);

                // Because each Intent names a package, this is true only when that package is
                // installed and one of its activities accepts the Intent.
                result = (resolve != null && !resolve.isEmpty());
            }

        }catch(Exception e){
            result = false;
            CorePreferences.ERROR("Failed to check app launch config.");
        }

        return result;
    }

    /**
	 * @百度导航信息
	 * @功能 百度导航信息
	 * @param context 上下文对象
	 * @param fromLat 驾车任务起始点纬度
	 * @param fromLng 驾车任务起始点经度
	 * @param toLat 驾车任务结束点纬度
	 * @param toLng 驾车任务结束点经度
	 */
    public static App createBaiduAppInfo(Context context, double fromLat, double fromLng, double toLat, double toLng, String city, String name){
        App app = null;

        // 构造百度地图的Uri
        try{
            StringBuilder uriBuilder = new StringBuilder();
            // Uses the intent: URI form, where the part after "#Intent;" supplies the scheme and
            // target package. Example: origin 31.2, 121.4 appends "?origin=31.2,121.4" using
            // Java's default double-to-text conversion.
            uriBuilder.append("intent://map/direction");
            uriBuilder.append("?origin=").append(fromLat).append(",").append(fromLng); // 驾车任务起始点
            uriBuilder.append("&destination=").append(toLat).append(",").append(toLng); // 驾车任务结束点
            uriBuilder.append("&mode=driving"); // “驾车”路径规划
            uriBuilder.append("&region=").append(city); // 检索POI的参照城市
            uriBuilder.append("&output=html"); // 输出方式
            uriBuilder.append("&src="+CorePreferences.getInstance(context).getCoreConfig().getAppName()); // 调用方应用名称
            uriBuilder.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

            CorePreferences.DEBUG("Baidu uri: "+uriBuilder.toString());

            // Create application information
            app = new App();
            app.name = "百度地图";
            // Intent.getIntent parses the intent: URI into an Intent with its data, scheme and
            // package; a malformed string throws URISyntaxException, which is caught below.
            app.intent = Intent.getIntent(uriBuilder.toString());

        }catch(Exception e){
            CorePreferences.ERROR("Failed to get baidu navigation intent.", e);
            app = null;
        }

        return app;
    }

    /**
	 * @高德导航信息
	 * @功能 高德导航信息
	 * @param context 上下文对象
	 * @param fromLat 驾车任务起始点纬度
	 * @param fromLng 驾车任务起始点经度
	 * @param toLat 驾车任务结束点纬度
	 * @param toLng 驾车任务结束点经度
	 */
    public static App createAmapAppInfo(Context context, double fromLat, double fromLng, double toLat, double toLng, String city, String name){
        App app = null;

        // 构造高德地图的Uri
        try{
            StringBuilder sb = new StringBuilder();
            // This URI carries only the destination coordinates and the calling app's name.
            sb.append("androidamap://navi");
            sb.append("?sourceApplication="+CorePreferences.getInstance(context).getCoreConfig().getAppName()); // 第三方调用应用名称
            sb.append("&lat="+toLat); // 终点纬度
            sb.append("&lon="+toLng); // 终点经度
            sb.append("&dev="+0);
            sb.append("&style=0"); // 驾车导航类型

            CorePreferences.DEBUG("Amap uri: "+sb.toString());

            // Create application information
            app = new App();
            app.name = "高德地图";
            app.intent = new Intent();
            app.intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Restricting the package means the Intent can resolve only to that app, never to
            // another handler of the same scheme.
            app.intent.setPackage("com.autonavi.minimap");
            app.intent.setData(Uri.parse(sb.toString()));

        }catch(Exception e){
            CorePreferences.ERROR("Failed to get amap navigation intent.", e);
            app = null;
        }

        return app;
    }
}

/*
 * Sends a destination to one of a fixed list of map or navigation apps. The constructor records
 * which listed packages the PackageManager can find. navigate then opens the only installed app
 * directly, uses a generic geo link when none is found, or shows a dialog listing them.
 * navigateWithApp converts the WGS84 destination to BD-09 for Baidu and to GCJ-02 for every other
 * package, then hands it to a per-app method that builds that app's URI and starts it. The
 * destination field is shared between navigate and the dialog's click handler.
 */
package com.fensaro.rotate.rotate.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.rotate.rotate.swat.R;

import log.AppLog;
import bluetooth.util.DebugLog;

import java.util.ArrayList;

public class NaviAppLauncher {
    private Context context;
    private final boolean enabled = true;
    /**
     * Raw list of InstalledApp in mapPackages order; the chooser rows and click positions use the
     * same indices.
     */
    public ArrayList installedApps;
    /**
     * Built on the first showChooser call and shown again on later calls.
     */
    public Dialog chooserDialog;

    /**
     * Packages probed at construction; only these can appear in installedApps.
     */
    private final String[] mapPackages = {
            "com.autonavi.minimap",
            "com.baidu.BaiduMap",
            "com.tencent.map",
            "com.google.android.apps.maps",
            "com.sygic.aura",
            "com.waze",
            "ru.yandex.yandexmaps",
            "com.navitel",
            "com.google.android.apps.mapslite"
    };

    private final String className;
    /**
     * Set by navigate and read by the chooser's click handler.
     */
    public LatLng destination;

    /**
     * Pairs a package name with the PackageInfo that supplies the chooser's icon and label.
     */
    public class InstalledApp {
        public PackageInfo getPackageInfo() {
            return packageInfo;
        }

        public String getPackageName() {
            return packageName;
        }

        private String packageName;
        private PackageInfo packageInfo;

        public InstalledApp(String packageName, PackageInfo packageInfo) {
            this.packageName = packageName;
            this.packageInfo = packageInfo;
        }
    }

    /**
     * getPackageInfo throws for a package it cannot find, which leaves packageInfo null, so that
     * package is logged and skipped. For example, with only Waze and Yandex present the list ends
     * up with two entries.
     */
    private void loadInstalledApps() {
        this.installedApps = new ArrayList();
        for (String packageName : this.mapPackages) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception exception) {
            }
            AppLog.debug("get package:" + packageName + ":" + packageInfo);
            if (packageInfo != null) {
                this.installedApps.add(new InstalledApp(packageName, packageInfo));
            }
        }
    }

    /**
     * Returns false when getPackageInfo throws, which is how a missing package shows up; the
     * Tencent, Amap and Baidu methods call this again before starting their app.
     */
    public boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }


    /**
     * Relies on installedApps from the constructor. With exactly one app, a null latLng becomes
     * (0, 0) in navigateWithApp, but the zero-app branch reads its fields directly and so needs a
     * non-null value.
     */
    public void navigate(LatLng latLng) {
        this.destination = latLng;
        if (this.installedApps.size() == 1) {
            navigateWithApp(((InstalledApp) this.installedApps.get(0)).getPackageName(), latLng);
        } else
            //如果没有安装任何地图应用，就尝试使用geo Uri打开
            if (this.installedApps.size() == 0) {
                // Coordinates are passed as given, without the conversion that navigateWithApp
                // applies.
                openGenericMap(latLng.latitude, latLng.longitude, null);
            } else {
                this.showChooser();
            }
    }

    /**
     * 使用Geo Uri打开地图应用
     * GEO Uri说明：raw -> "geo:STR" ;type -> String
     * This string may be used as:
     * <ul>
     * <li>A latitude and longitude. The string must match the format
     * "geo:latitude,longitude".</li>
     * <li>A query string. The resource must encode the query into allowed
     * URI characters. The implementation will then try to resolve this
     * query to a coordinate. Example: "geo:0,0?q=" +
     * Uri.encode("1600 Amphitheatre Parkway, CA")..)</li>
     * </ul>
     */
    private void openGenericMap(double latitude, double longitude, String mapPackge) {
        // Example: latitude 31.5, longitude 121.2 gives the URI geo:31.5,121.2.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + latitude + "," + longitude));
        // navigate passes null, which leaves the intent to any app that takes geo links; a specific
        // package restricts the intent to that app.
        intent.setPackage(mapPackge);
        try {
            context.startActivity(intent); //这里一定要catch异常，因为如果用户的系统中没有地图，直接调用startActivity，App会挂掉的
        } catch (Exception e) {
            Toast.makeText(context, "no map application", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 尝试使用地图应用程序做路线规划
     */
    private void navigateWithApp(String packageName, LatLng latLng) {
        LatLng position = null;


        boolean isBaiduMap = "com.baidu.BaiduMap".equals(packageName);
        // A null destination becomes (0, 0), which the Tencent, Amap and Baidu methods treat as no
        // target and open a plain map.
        if (latLng == null) {
            position = new LatLng(0, 0);
        } else {
            double lng = latLng.longitude;
            double lat = latLng.latitude;

            //百度地图使用bd-09坐标系
            if (isBaiduMap) {
                CoordinateTransformUtils.Point point = CoordinateTransformUtils.wgs84ToBd09(lng, lat);
                // Point holds (lng, lat) but LatLng takes (lat, lng), so the getters are swapped
                // here and in the other branch.
                position = new LatLng(point.getLat(), point.getLng());
            } else {//其它地图使用火星坐标系
                CoordinateTransformUtils.Point point = CoordinateTransformUtils.wgs84ToGcj02(lng, lat);
                position = new LatLng(point.getLat(), point.getLng());
            }
        }

        DebugLog.print("LatLng:" + position.latitude + "_" + position.longitude + "_" + "str:");

        // Checks the same package names as mapPackages; any other name falls back to a geo link
        // limited to that package.
        if (isBaiduMap) {
            openBaiduMap(position.latitude, position.longitude);
        } else if ("com.autonavi.minimap".equals(packageName))//高德地图
        {
            openAmap(position.latitude, position.longitude);
        } else if ("com.tencent.map".equals(packageName))//腾讯地图
        {
            openQqMap(position.latitude, position.longitude);
        } else if ("com.google.android.apps.maps".equals(packageName)) {
            openGenericMap(position.latitude, position.longitude, packageName);
        } else if ("com.sygic.aura".equals(packageName))//Sygic导航
        {
            openSygic(position.latitude, position.longitude);
        } else if ("com.waze".equals(packageName))//Waze地图
        {
            openWaze(position.latitude, position.longitude);
        } else if ("ru.yandex.yandexmaps".equals(packageName))//Yandex地图
        {
            openYandex(position.latitude, position.longitude);
        } else if ("com.navitel".equals(packageName))//Navitel导航
        {
            openNavitel(position.latitude, position.longitude);
        } else if ("com.google.android.apps.mapslite".equals(packageName)) {
            openGenericMap(position.latitude, position.longitude, packageName);
        } else {
            //尝试使用geo Uri打开该应用程序
            openGenericMap(position.latitude, position.longitude, packageName);
        }
    }

    /**
     * Uses a google.navigation URI limited to the Navitel package, with latitude first.
     */
    private void openNavitel(double latitude, double longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:ll=" + latitude + ","
                + longitude));
        intent.setPackage("com.navitel");
        context.startActivity(intent);
    }

    /**
     * Sygic's URI puts longitude before latitude, separated by |, and the intent has no package
     * set.
     */
    private void openSygic(double latitude, double longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("com.sygic.aura://coordinateaddr|"
                + longitude + "|" + latitude + "|My car" + "|drive"));
        //sygic://coordinateaddr|经度|纬度)
        context.startActivity(intent);
    }

    /**
     * 使用腾讯地图Uri做路线规划
     */
    private void openQqMap(double latitude, double longitude) {

        if (isAppInstalled("com.tencent.map")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // 需要调用的腾讯地图路线规划的uri
            String qqMapUri;
            // An exact 0 in either coordinate opens the geocoder page instead of a route, so a
            // point on the equator or the prime meridian also gets no route; openAmap and
            // openBaiduMap use the same test.
            if (latitude == 0 || longitude == 0) {
                qqMapUri = "qqmap://map/geocoder?";
            } else {
                // fromcoord is fixed at 0,0, while from names the current location as the start.
                qqMapUri = "qqmap://map/routeplan?"
                        + "type=bus&from=我的位置&fromcoord=0,0&to=爱车位置&tocoord="
                        + latitude + "," + longitude
                        + "&policy=1&referer=myapp";
            }
            intent.setData(Uri.parse(qqMapUri));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "QQ Map has't been installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使用高德地图Uri做路线规划
     */
    private void openAmap(double latitude, double longitude) {
        if (isAppInstalled("com.autonavi.minimap")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            String amapUri;
            if (latitude == 0 || longitude == 0) {
                amapUri = "androidamap://route?";
            } else {
                // sourceApplication is the app's own name from resources, and the destination is
                // passed as separate dlat and dlon values.
                amapUri = "androidamap://route?sourceApplication=" + context.getString(R.string.app_name) + "&sname=我的位置&dlat=" + latitude + "&dlon=" + longitude + "&dname=爱车位置&dev=0&m=0&t=3";
            }
            intent.setData(Uri.parse(amapUri));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Amap has't been installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使用百度地图Uri做路线规划
     */
    private void openBaiduMap(double latitude, double longitude) {
        if (isAppInstalled("com.baidu.BaiduMap")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // 显示从当前位置到爱车位置的步行导航
            String baiduMapUri;
            if (latitude == 0 || longitude == 0) {
                baiduMapUri = "baidumap://map?";
            } else {
                // Asks for walking directions from the current position to the BD-09 destination,
                // latitude before longitude.
                baiduMapUri = "baidumap://map/direction?" +
                        "origin=我的位置" +
                        "&destination=name:爱车位置" + "|" + "latlng:" + latitude + "," + longitude +
                        "&mode=walking&sy=3&index=0&target=1";
            }
            intent.setData(Uri.parse(baiduMapUri));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Baidu Map has't been installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void openWaze(double latitude, double longitude) {
        // An https link with no package set, so the system decides which handler opens it.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://waze.com/ul?q=Mycar&ll=" + latitude + "," + longitude + "&navigate=yes"));
        context.startActivity(intent);
    }

    private void openYandex(double latitude, double longitude) {
        // Yandex's ll parameter puts longitude first.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("yandexmaps://maps.yandex.ru/?ll=" + longitude + "," + latitude + "&z=12"));
        context.startActivity(intent);
    }

    private void showChooser() {

        if (this.chooserDialog == null) {
            this.chooserDialog = new Dialog(context);
            // This cast requires context to be an Activity, and the adapter makes the same cast.
            ListView listview = (ListView) ((Activity) context).getLayoutInflater().inflate(R.layout.list, null);
            WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
            lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            listview.setLayoutParams(lParams);
            //set adapter for listview
            listview.setAdapter(new AppListAdapter(installedApps, context));
            //add listener
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // position indexes installedApps directly, which matches the adapter because
                    // both use the same list.
                    InstalledApp installedApp = (InstalledApp) installedApps.get(position);
                    String packageName = installedApp.getPackageName();
                    // Reads the destination field at click time, so a reused dialog navigates to
                    // the point passed to the latest navigate call.
                    navigateWithApp(packageName, destination);
                    chooserDialog.dismiss();

                }
            });
            chooserDialog.setContentView(listview);
            chooserDialog.setCanceledOnTouchOutside(true);
        }
        chooserDialog.show();

    }

    //WARNING: adapter itself does not check whether any value is illegal, caller should filter them explicitly
    private class AppListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList apps;

        public AppListAdapter(ArrayList apps, Context context) {
            this.apps = apps;
            this.context = context;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Icon and label are loaded from the PackageManager on every bind; the holder only
            // saves the findViewById lookups.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                // 获取布局，初始化列表项中的控件
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.navi_app_item, null);
                viewHolder.icon = convertView.findViewById(R.id.img_app_icon);
                viewHolder.name = convertView.findViewById(R.id.txt_app_name);
                convertView.setTag(viewHolder);
            } else {
                //一定不能拉下这个else，否则原来的就失效了
                viewHolder = (ViewHolder) convertView.getTag();
            }

            InstalledApp installedApp = (InstalledApp) apps.get(position);
            viewHolder.icon.setImageDrawable(installedApp.getPackageInfo().applicationInfo.loadIcon(context.getPackageManager()));
            viewHolder.name.setText(installedApp.getPackageInfo().applicationInfo.loadLabel(context.getPackageManager()).toString());

            return convertView;
        }
    }


    /**
     * Packages are probed only here, so apps installed later are not listed until a new launcher
     * is created.
     */
    public NaviAppLauncher(Context context) {
        this.className = getClass().getName();
        this.context = context;
        this.loadInstalledApps();
    }

    /**
     * Holds the two child views of an inflated row and is stored in that row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
    }


}

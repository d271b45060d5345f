/*
 * Shows one location point on an AMap 2D map. It reads the row's text fields from the intent
 * extras, titles the screen with the person's name, and adds a marker. The marker icon is built
 * from the name, and its info text gives the time and place. The MapView needs each Activity
 * lifecycle call, and the overrides below pass them on.
 */
package net.welvalix.sifa.aclient.adminui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.StrUtil;

import net.welvalix.sifa.aclient.ui.R;

/**
 * 历史轨迹中的一个定位点：EmployeeHistroyLocationInfoActivity 点击列表行时打开，extras 为该行
 * （LATITUDE、LONGITUDE、LOCDESC、LOCATIONTIME、EMPLOYEENAME，均为文本）。地图以该点为中心，标记显示人员姓名。
 */
public class EmployeeHistoryLocationOnMapAcitivity extends AppCompatActivity {

    private MapView mapView;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.employeehistorylocationonmap_ms);

        mapView = (MapView) findViewById(R.id.employeecurlocation);
        // The MapView needs onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        Bundle bundle = getIntent().getExtras();
        // 与 EmployeeHistoryMoreLocationActivity 相同：缺少坐标按 0.0，缺少地点或时间显示提示文字
        double latitude = toDouble(bundle.getString("LATITUDE"));
        double longitude = toDouble(bundle.getString("LONGITUDE"));
        String locationName = bundle.getString("LOCDESC") == null ? "未找到地点名称" : bundle.getString("LOCDESC");
        String locationTime = bundle.getString("LOCATIONTIME") == null ? "未找到地址" : bundle.getString("LOCATIONTIME");
        String empName = bundle.getString("EMPLOYEENAME") == null ? "" : bundle.getString("EMPLOYEENAME");

        TextView titleTv = (TextView) findViewById(R.id.title_view).findViewById(R.id.title_text);
        titleTv.setText(empName + "定位位置");
        setTitle(empName + "定位位置");

        Bitmap bitmap = CommUtil.generateMarkerBitmap(empName, this);
        LatLng position = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        // The snippet has the time on one line and the place on the next, separated by CRLF.
        markerOptions.title(empName).snippet("定位时间：" + locationTime + "\r\n" + StrUtil.addEnter(locationName, 20));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        aMap.addMarker(markerOptions);
        // Zoom is set first, then the camera is centred on the point; both moves happen at once,
        // without animation.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(position));
    }

    /**
     * Null or non-numeric text gives 0.0: "31.2" gives 31.2, and "abc" gives 0.0.
     */
    private static double toDouble(String value) {
        try {
            return value == null ? 0.0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map state so that mapView.onCreate can restore it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows an employee's past location track on an AMap 2D map, built from a list of Bundles passed
 * in the launching Intent under "EmployeeHistoryLocation". onCreate sets up the map and title,
 * then calls addmarkers, which builds up to ten MarkerOptions on a worker thread and posts them to
 * the handler. The handler adds them to the map on the main thread, adjusts the camera and calls
 * addmarkers again until every record is placed. index_marker is the cursor shared by both sides,
 * and the worker advances it before each message is sent. Lifecycle callbacks are forwarded to the
 * MapView.
 */
package net.welvalix.sifa.aclient.adminui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import net.welvalix.sifa.aclient.ui.R;

/**
 * 管理人员历史轨迹定位
 */

@SuppressLint("HandlerLeak")
public class EmployeeHistoryMoreLocationActivity extends AppCompatActivity implements AMap.OnMapLoadedListener {

    private MapView mapView;
    private AMap aMap;
    private double latitude;
    private double longitude;
    private String location_name;
    private String location_addr;
    private View mMidview;
    private TextView title_tv;

    private ProgressDialog Dialog;
    private ArrayList<Bundle> employeeHistroyLocationInfo;
    private String name;

    /**
     * Count of records already turned into markers; it is also the start of the next batch and the
     * value the handler compares with the list size to stop.
     */
    private int index_marker = 0;
    private String emp_name = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // arg1 of 5 marks a finished batch from addmarkers; any other message is ignored.
            if (msg.arg1 == 5) {
                List<MarkerOptions> list = (List<MarkerOptions>) msg.obj;
                // The cursor has already moved past this batch, so cursor values 10 and 20 keep
                // zoom 15 and values from 30 up use 12; a 25-record track ends at 25 and stays at
                // 15.
                if (index_marker < 30) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                } else {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                }

                for (int j = 0; j < list.size(); j++) {
                    MarkerOptions mOptions = list.get(j);
                    Marker marker = aMap.addMarker(mOptions);
                    // True only after the first batch (cursor 10 or less), so the camera centres
                    // on the track's first marker once and later batches leave it in place.
                    if (index_marker <= 10) {
                        if (j == 0) {
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
                        }
                    }
                }

                // Equality with the list size ends the chain; otherwise the next batch is
                // requested, so batches are built one after another.
                if (index_marker == employeeHistroyLocationInfo.size()) {
                    if (null != Dialog) {
                        Dialog.dismiss();
                    }
                } else {
                    addmarkers();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.employeehistorylocationonmap_ms);

        mapView = (MapView) findViewById(R.id.employeecurlocation);
        mMidview = findViewById(R.id.title_view);
        // The MapView needs onCreate before init calls getMap on it.
        mapView.onCreate(savedInstanceState);
        init();

        title_tv = (TextView) mMidview.findViewById(R.id.title_text);
        title_tv.setText("历史轨迹");


        Intent intent = this.getIntent();
        Bundle bundle = new Bundle();
        bundle = intent.getExtras();
        employeeHistroyLocationInfo = bundle.getParcelableArrayList("EmployeeHistoryLocation");
        name = bundle.getString("name");

        // The literal string "null" counts as a missing name and leaves the plain title.
        if (name == null || "".equals(name) || "null".equals(name)) {
            setTitle("历史轨迹");
        } else {
            setTitle(name + "历史轨迹");
            title_tv.setText(name + "历史轨迹");
        }

        // With no list extra, no markers are built and onMapLoaded keeps its default framing
        // because index_marker stays 0.
        if (null != employeeHistroyLocationInfo) {
            addmarkers();
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Guard so the map is fetched and configured only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        mapViewPirnt();

    }

    private void addmarkers() {
        new Thread() {
            public void run() {

                List<MarkerOptions> list = new ArrayList<MarkerOptions>();
                // Exclusive end of this batch: ten records past the cursor, or the list end. For
                // 25 records, cursor 0 gives 10, 10 gives 20 and 20 gives 25.
                int size = (index_marker + 9) < employeeHistroyLocationInfo.size() ? index_marker + 10 : employeeHistroyLocationInfo.size();
                for (int i = index_marker; i < size; i++) {
                    // Null entries are skipped but still counted, so a batch can hold fewer than
                    // ten markers.
                    if (employeeHistroyLocationInfo.get(i) != null) {
                        // Missing coordinates fall back to 0.0; values are parsed through their
                        // string form, so a non-numeric value throws NumberFormatException on this
                        // worker thread.
                        latitude = employeeHistroyLocationInfo.get(i).get("LATITUDE") == null ? 0.0 : Double.valueOf(String.valueOf(employeeHistroyLocationInfo.get(i).get("LATITUDE")));
                        longitude = employeeHistroyLocationInfo.get(i).get("LONGITUDE") == null ? 0.0 : Double.valueOf(String.valueOf(employeeHistroyLocationInfo.get(i).get("LONGITUDE")));
                        location_name = employeeHistroyLocationInfo.get(i).get("LOCDESC") == null ? "未找到地点名称" : String.valueOf(employeeHistroyLocationInfo.get(i).get("LOCDESC"));
                        // The LOCATIONTIME value fills location_addr and is shown as the time in
                        // the snippet, while LOCDESC supplies the place text.
                        location_addr = employeeHistroyLocationInfo.get(i).get("LOCATIONTIME") == null ? "未找到地址" : String.valueOf(employeeHistroyLocationInfo.get(i).get("LOCATIONTIME"));
                        emp_name = employeeHistroyLocationInfo.get(i).get("EMPLOYEENAME") == null ? "" : String.valueOf(employeeHistroyLocationInfo.get(i).get("EMPLOYEENAME"));
                        // Writes each record's list position into its own Bundle.
                        employeeHistroyLocationInfo.get(i).putInt("index", i);

                        Bitmap bitmap = null;
                        // A one-record track labels its marker with the employee name; longer
                        // tracks use 1-based sequence numbers, so record 0 shows "1".
                        if (employeeHistroyLocationInfo.size() <= 1) {
                            bitmap = CommUtil.generateMarkerBitmap(emp_name, EmployeeHistoryMoreLocationActivity.this);
                        } else {
                            bitmap = CommUtil.generateMarkerBitmap((i + 1) + "", EmployeeHistoryMoreLocationActivity.this);
                        }
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(latitude, longitude));
                        // The snippet puts the time first, then a CRLF, then the place name passed
                        // through StrUtil.addEnter with 20.
                        markerOptions.title(emp_name).snippet("定位时间：" + location_addr + "\r\n" + String.valueOf(StrUtil.addEnter(location_name, 20)));
                        markerOptions.draggable(true);
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        list.add(markerOptions);
                    }
                }
                // Same formula as size; the cursor is advanced before posting so the handler sees
                // the new count.
                index_marker = (index_marker + 9) < employeeHistroyLocationInfo.size() ? index_marker + 10 : employeeHistroyLocationInfo.size();
                Message msg = handler.obtainMessage();
                msg.obj = list;
                msg.arg1 = 5;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听键盘，拦截back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity and consumes the key event.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // A single-point bounds, framed with 17 px padding once the map has loaded, used only
        // while no track batch has been built yet.
        if (index_marker == 0) {
            LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(28.676772, 118.911042)).build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 17));
        }
    }

    public void mapViewPirnt() {
    }
}

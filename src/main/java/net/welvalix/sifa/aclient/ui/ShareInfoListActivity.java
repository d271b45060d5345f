/*
 * Lists six education menu entries, each with an icon and a title, and opens a screen depending on
 * the tapped position. The positions must follow the order of the maps built in getData. The
 * sign-in, online classroom and test entries are gated by CrashApplication.FACE_QCODE. A code of
 * "0" opens the target directly, and "1" opens the face registration screen with the target's
 * class name in the activityName extra. A code of "2" shows CrashApplication.FACE_QMSG as a toast,
 * and any other code shows a hint to log in again.
 */
package net.welvalix.sifa.aclient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorroza.cus.client.pub.util.Config;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.edu.SignActivity;
import net.welvalix.sifa.aclient.ui.edu.StudyRecordActivity;
import net.welvalix.sifa.aclient.ui.edu.studyBmActivity;
import net.welvalix.sifa.aclient.ui.question.ui.EducationProjectActivity;
import net.welvalix.sifa.aclient.ui.question.ui.NetworkClassroomActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

@SuppressWarnings("unchecked")

public class ShareInfoListActivity extends BaseActivity {

    private ListView listView = null;

    private TextView activityTitle;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commlist);
        // Logs the integer values of three zero-padded strings at error level; nothing on screen
        // depends on it.
        LoggerUtils.e("i1=" + Integer.valueOf("01") + "    i2=" + Integer.valueOf("09")+"      i3="+Integer.valueOf("00"));

        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("教育学习");

        listView = (ListView) findViewById(R.id.commlists);
        //获取要显示的数据
        List<Map<String, Object>> data = getData();
        //创建适配器，创建一个数据提供的桥梁种类
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.commlistitem, new String[]{"imgico", "menutitle"}, new int[]{R.id.imgico, R.id.menutitle});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //获得selectedActivity,并跳转到响应的activity
            @SuppressWarnings("resource")
            public  void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                //通过position判断哪个item
                switch (position) {
                    case 0:
                        //按人脸认证结果执行业务跳转
                        switch (CrashApplication.FACE_QCODE) {
                            case "0"://人脸验证成功
                                intent.setClass(ShareInfoListActivity.this, SignActivity.class);
                                //启动
                                startActivity(intent);
                                break;
                            case "1"://人脸未注册，先注册人脸
                                intent.putExtra("isRegister",false);
                                intent.putExtra("activityName","net.welvalix.sifa.aclient.ui.edu.SignActivity");
                                // This case addresses the registration screen by package name and
                                // full class name, while cases 4 and 5 use its class reference.
                                // Both set isRegister to false.
                                intent.setClassName(Config.getPackageInfo().packageName, "net.welvalix.sifa.aclient.ui.RegisterAndDetectionFaceActivity");
                                startActivity(intent);
                                break;
                            case "2":
                                ToastUtil.showMsg2Bottom(ShareInfoListActivity.this, CrashApplication.FACE_QMSG);
                                break;
                            default:
                                ToastUtil.showMsg2Bottom(ShareInfoListActivity.this, "未找到人脸识别，请尝试重新登录！！");
                                break;
                        }
                        break;
                    case 1:
                        // The notice and training entries open the same screen and are told apart
                        // only by the type extra, 1 or 2.
                        intent.putExtra("type", 1);
                        intent.setClass(ShareInfoListActivity.this, studyBmActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("type", 2);
                        intent.setClass(ShareInfoListActivity.this, studyBmActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(ShareInfoListActivity.this, StudyRecordActivity.class);
                        startActivity(intent);
                        break;
                    case 4://在线课堂
                        //按人脸认证结果执行业务跳转
                        switch (CrashApplication.FACE_QCODE) {
                            case "0":
                                intent.setClass(ShareInfoListActivity.this, EducationProjectActivity.class);
                                startActivity(intent);
                                break;
                            case "1":
                                intent.putExtra("isRegister",false);
                                // Unlike the sign-in entry, the online classroom and test entries
                                // also pass isStudy as true.
                                intent.putExtra("isStudy",true);
                                intent.putExtra("activityName","net.welvalix.sifa.aclient.ui.question.ui.EducationProjectActivity");
                                intent.setClass(ShareInfoListActivity.this, RegisterAndDetectionFaceActivity.class);
                                startActivity(intent);
                                break;
                            case "2":
                                ToastUtil.showMsg2Bottom(ShareInfoListActivity.this, CrashApplication.FACE_QMSG);
                                break;
                            default:
                                ToastUtil.showMsg2Bottom(ShareInfoListActivity.this, "未找到人脸识别，请尝试重新登录！！");
                                break;
                        }
                        break;
                    case 5://教育学习测试
                        //按人脸认证结果执行业务跳转
                        switch (CrashApplication.FACE_QCODE) {
                            case "0":
                                intent.setClass(ShareInfoListActivity.this, NetworkClassroomActivity.class);
                                startActivity(intent);
                                break;
                            case "1":
                                intent.putExtra("isRegister",false);
                                intent.putExtra("isStudy",true);
                                intent.putExtra("activityName","net.welvalix.sifa.aclient.ui.question.ui.NetworkClassroomActivity");
                                intent.setClass(ShareInfoListActivity.this, RegisterAndDetectionFaceActivity.class);
                                startActivity(intent);
                                break;
                            case "2":
                                ToastUtil.showMsg2Bottom(ShareInfoListActivity.this, CrashApplication.FACE_QMSG);
                                break;
                            default:
                                ToastUtil.showMsg2Bottom(ShareInfoListActivity.this, "未找到人脸识别，请尝试重新登录！！");
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * 数据
     *
     * @return
     */
    private List<Map<String, Object>> getData() {
        // A fresh map is created for each entry, so the six rows do not share values; their order
        // here fixes the positions used in onItemClick.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        //通过Map<String,Object>来传递对应的key显示信息
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.ybqj);
        map.put("menutitle", "集体学习签到签退");
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.tsqj);
        map.put("menutitle", "教育学习通知签收");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.tsqj);
        map.put("menutitle", "职业技术培训报名");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.ybqjls);
        map.put("menutitle", "学习记录查询");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.jyztkc);
        map.put("menutitle", "在线课堂");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("imgico", R.drawable.wlktcs);
        map.put("menutitle", "教育学习测试");
        list.add(map);
        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this menu directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

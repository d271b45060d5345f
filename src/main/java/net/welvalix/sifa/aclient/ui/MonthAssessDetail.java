/*
 * Shows one monthly assessment record passed in by the launching activity. onCreate first fills
 * two lookup tables that map item keys to readable bonus and deduction descriptions. It then reads
 * the Bundle stored under the "info" extra and formats its date, status, reason and scores into
 * the TextViews. Finally it sorts the record's item keys into the bonus and deduction texts
 * through those tables. The back key just closes the screen.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.R;
import net.welvalix.sifa.aclient.base.BaseActivity;

public class MonthAssessDetail extends BaseActivity {
	private TextView createTimetext; //月考日期
    private TextView status; //状态 0:未打分 1：已打分，
    private TextView jeomReason;//打分原因
    private TextView jeomScore;//打分扣分
    private TextView sumScore;//总分
    private TextView addScore;//加分项目
    private TextView subScore;//扣分项目
    
    /**
     * Bonus table, from item key to description; any key found here is listed in addScore.
     */
    Map<String, String> localmap = new HashMap<String, String>();
    /**
     * Deduction table, from item key to description; any key found here is listed in subScore.
     * Both tables are refilled on every onCreate and are read only by the items loop below.
     */
    Map<String, String> localmap1 = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.monthassessdetail);
    	
        localmap.put("ca81bfab86e134f500c2ea3fc1392404", "按时到司法所报到登记，给予基础分");
        localmap.put("ca81c00f86e134f501cfb549fa1c0d5d", "当月按规定向乡镇（街道）司法所口头汇报情况 ");
        localmap.put("ca81c00f86e134f50186d4c1c8b808fc", "乡镇（街道）司法所在社区服刑人员所在单位、乡镇（街道）、居（村）委会、矫正志愿者等不少于10人的范围内对其矫正表现组织月度测评，满意率在80%以上 ");
        localmap.put("ca81c00f86e134f500f9f9d8102b07a5", "承认犯罪事实，服从法院判决");
        localmap.put("ca81c00f86e134f501820ddaa28d3c5a", "主动接受社区矫正工作者管理和教育 ");
        localmap.put("ca81c00f86e134f5015b79869a29f8a0", "严格遵守有关法律、法规及社区矫正管理规定");
        localmap.put("ca83beef86e134f500c21495b515c825", "积极参加学习教育活动，成绩合格");
        localmap.put("ca83bf2186e134f5015f5897eac5b119", "按时参加社区公益劳动，完成和超额完成任务");
        localmap.put("ca83bf2186e134f500b162d53c2d4fc4", "当月按规定到乡镇（街道）司法所报到并上交书面汇报材料");        
        localmap.put("ca83bf2186e134f501cfb549d2583df9", "表现较好，连续3个月未被扣分");
        localmap.put("ca83bf2186e134f50186d4c17f8cb03a", "因表现突出，受到所在单位或乡镇（街道）表彰");
        localmap.put("ca83bf2186e134f500f9f9d86f1e89c5", "在自主创业、帮困解难、公益事业等方面有突出表现");
        localmap.put("ca885dee86e134f5014b74535d288930", "表现良好，连续6个月未被扣分");
        localmap.put("ca885e2086e134f501034bb563d8055f", "因表现突出，受到县（市、区）一级或以上表彰");
        localmap.put("ca885e2086e134f5015f58979f5a295f", "在自主创业、帮困解难、公益事业等方面有特别突出贡献");

        localmap1.put("ca885e2086e134f500b162d5641816ac", "当月未按规定向乡镇（街道）司法所口头汇报情况");
        localmap1.put("ca885e2086e134f501cfb549e6557cfc", "违反学习教育、公益劳动等纪律的");
        localmap1.put("ca885e2086e134f50186d4c1a3ff8c1d", "当月未按规定到乡镇（街道）司法所报到并上交书面汇报材料");
        localmap1.put("ca885e2086e134f500f9f9d8aeecf661", "经批准外出，返回时未立即报告并销假");
        localmap1.put("ca885e2086e134f501820dda89e9fad0", "参加公益劳动无正当理由不服从分工");
        localmap1.put("ca885e2086e134f5015b7986bc8bef5f", "擅自接受新闻媒体采访");
        localmap1.put("ca885e2086e134f50087816d356eecca", "擅自会见犯罪嫌疑人、同案犯");
        localmap1.put("ca8c2bea86e134f501186fabe1628542", "未经请假、或请假未予批准又无正当理由而不参加公益劳动");
        localmap1.put("ca8c2c1c86e134f500a0dcd9b073996c", "擅自会见境外人士");
        localmap1.put("ca8c2c1c86e134f501034bb5694eb5a5", "未经批准在活动范围以外就业");
        localmap1.put("ca8c2c1c86e134f5015f589786f44041", "参加公益劳动时故意损坏设备、工具或违章作业造成损失，情节轻微");
        localmap1.put("ca8c2c1c86e134f500b162d5c56aa3e0", "保外就医的社区服刑人员未经批准擅自转院就医的；或需要出具病情诊断证明时，不到指定医院进行病情诊断鉴定");
        localmap1.put("ca8c2c1c86e134f501cfb5492b3fd9cd", "保外就医的社区服刑人员无正当理由擅自进行治疗疾病以外的活动");
        localmap1.put("ca8c2c1c86e134f50186d4c1a18386a3", "未经批准迁离户籍所在地或经常居住地");
        localmap1.put("ca8c2c1c86e134f500f9f9d8ad3b6728", "被管制、假释和暂予监外执行的社区服刑人员，擅自离开户籍所在县（市/区）外出经商");
        localmap1.put("ca8c2c1c86e134f501820ddaca14f65b", "剥夺政治权利和宣告缓刑的社区服刑人员，未经批准离开户籍所在县（市/区）外出经商");
        localmap1.put("ca8c2c1c86e134f5015b79862419713d", "擅自参加公民组织的集会、游行、示威活动，情节轻微");
        
        createTimetext = (TextView)findViewById(R.id.createTimetext);
        status = (TextView)findViewById(R.id.status);
        jeomReason = (TextView)findViewById(R.id.jeomReasontext);
        jeomScore = (TextView)findViewById(R.id.jeomScoretext);
        sumScore = (TextView)findViewById(R.id.sumScoretext);
        addScore = (TextView)findViewById(R.id.addscoretext);
        subScore = (TextView)findViewById(R.id.subscoretext); 
        // Every value below comes from the "info" Bundle extra, so the launching activity must
        // supply it, with createTime and items present.
        Intent intent = this.getIntent();
        //这里取得数据
        String createdate=intent.getBundleExtra("info").getString("createTime");
        // Takes the first eight characters as YYYYMMDD and inserts dashes, so a value shaped
        // YYYYMMDDhhmmss shows as YYYY-MM-DD; createTime needs at least eight characters or
        // substring throws.
        createdate = createdate.substring(0,4)+"-"+createdate.substring(4,6)+"-"+createdate.substring(6,8);
        createTimetext.setText(createdate);
        String statustext = intent.getBundleExtra("info").getString("status");
        // Only "0" and "1" are mapped; any other value, including null, leaves the status text as
        // the layout set it.
        if ("0".equals(statustext)) {
        	status.setText("未打分");
        } else if ("1".equals(statustext)){
        	status.setText("已打分");
        }
        String jeomReasontmp = intent.getBundleExtra("info").getString("jeomReason");
        // A missing value and the literal string "null" are both shown as blank.
        if ("null".equals(jeomReasontmp) || jeomReasontmp==null) {
        	jeomReason.setText("");
        } else {
        	jeomReason.setText(jeomReasontmp);
        }
        String jeomScoretmp = intent.getBundleExtra("info").getString("jeomScore");
        // Same blank rule as the reason: null or the text "null" shows nothing.
        if ("null".equals(jeomScoretmp) || jeomScoretmp==null) {
        	jeomScore.setText("");
        } else {
        	jeomScore.setText(jeomScoretmp);
        }
        String sumScoretmp = intent.getBundleExtra("info").getString("sumScore");
        // Unlike the two fields above, the total is shown exactly as received, with no "null"
        // handling, and is highlighted in red.
        sumScore.setText(sumScoretmp);
        sumScore.setTextColor(Color.RED);
        String[] itemsarray = intent.getBundleExtra("info").getStringArray("items");
        StringBuilder addsb = new StringBuilder();
        StringBuilder subsb = new StringBuilder();
        // Each item key is looked up in both tables independently: a key in neither table is
        // dropped, and each match appends its description plus "; \n " so every entry ends on its
        // own line. For example, items holding one bonus key and one unknown key give a single
        // bonus line and an empty deduction text.
        for (int i = 0; i < itemsarray.length; i++) {
        	if (localmap.containsKey(itemsarray[i])) {
        		String tmp = localmap.get(itemsarray[i]);
            	addsb.append(tmp+"; \n ");
        	}
        	if (localmap1.containsKey(itemsarray[i])) {
        		String tmp = localmap1.get(itemsarray[i]);
            	subsb.append(tmp+"; \n ");
        	}
        }
        // An empty items array leaves both texts empty.
        addScore.setText(addsb.toString());
        subScore.setText(subsb.toString());
        
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity and consumes the event; every other key goes to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}

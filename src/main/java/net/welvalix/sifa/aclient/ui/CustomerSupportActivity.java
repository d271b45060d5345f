/*
 * Static screen: after inflating its layout it sets the title and writes a fixed hotline number
 * into a text view, with no network call or user input.
 */
package net.welvalix.sifa.aclient.ui;

import android.os.Bundle;
import android.widget.TextView;

import net.welvalix.sifa.aclient.base.BaseActivity;

/**
 * 客服支持：显示客服热线
 */
public class CustomerSupportActivity extends BaseActivity {
    private TextView activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_support);

        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("客服支持");

        TextView servicehotline = findViewById(R.id.servicehotline);
        servicehotline.setText("0000-00000000");
    }
}

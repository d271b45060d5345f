/*
 * Shows one paper's name as the title and its remark as the body text, both read from the extras
 * that EvaluatingActivity sets. The start button passes the title and id on to QuestionActivity
 * and finishes this screen, so going back from the questions skips this explanation.
 */
package net.welvalix.sifa.aclient.ui.psychology.ui.prisoner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;

public class ExplainActivity extends BaseActivity {
    private TextView content;
    private TextView startTest;

    private String id;
    private String title;
    private String remark;

    private TextView activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        initView();
    }

    private void initView(){
        activityTitle = findViewById(R.id.activity_title);
        content = (TextView) findViewById(R.id.content);
        startTest = (TextView) findViewById(R.id.start_test);

        // The three values are read once here and later captured by the click listener; the id is
        // passed on unchanged.
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        remark = intent.getStringExtra("remark");

        activityTitle.setText(title);
        content.setText(remark);

        startTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExplainActivity.this,QuestionActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("id",id);
                startActivity(intent);
                finish();
            }
        });
    }
}

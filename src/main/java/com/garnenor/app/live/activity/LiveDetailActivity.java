/*
 * Sets up a screen whose toolbar carries a title and a back icon that closes the activity with a
 * fade, and inflates a menu whose item clicks are all reported as handled.
 */
package com.garnenor.app.live.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garnenor.R;
import com.garnenor.app.base.BaseActivity;

/**
 *  录音 聊天页面
 */
public class LiveDetailActivity extends BaseActivity{
    /**
     * Returns true for every item, so each menu click counts as handled whatever its id.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener(){
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            String msg = "";
            switch (item.getItemId()) {
                case R.id.record_complete_menu:
                    msg += "Click setting";
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.live_detail_toolbar);
        toolbar.setTitle("录音讲课");
        toolbar.setNavigationIcon(R.drawable.em_mm_title_back);
        // The getSupportActionBar calls below depend on this toolbar being installed as the action
        // bar first.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing transition is a fade in and fade out.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // Set after setSupportActionBar, because installing the toolbar as the action bar replaces
        // its menu click listener.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        //设置返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 初始化菜单
        getMenuInflater().inflate(R.menu.record_toolbar_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    public void initView() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Screen that shows NewBieAdapter entries in a vertical RecyclerView with a back button, plus an
 * ad in the floatAd container when the float_button strategy allows it. onCreate sets the layout
 * before bindViews, because bindViews looks up views from that layout. Binding must also come
 * before initRecyclerView, which uses the list field that bindViews fills.
 */
package com.lordavia.common.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.drum.adapter.NewBieAdapter;
import com.lordavia.realdrumsolo.cn.R;

public class NewBieActivity extends BaseActivity implements View.OnClickListener {
    private NewBieAdapter adapter;
    private ImageButton backButton;
    private RecyclerView newbieList;

    private void initFloatAd() {
        showFloatAdIfAvailable();
    }

    private void initRecyclerView() {
        newbieList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewBieAdapter(this,this);
        newbieList.setAdapter(adapter);
    }

    private void bindViews() {
        backButton = findViewById(R.id.back);
        newbieList = findViewById(R.id.newbieListView);

        backButton.setOnClickListener(this);
        // onClick acts only on the back id, so clicks on the list itself do nothing.
        newbieList.setOnClickListener(this);
    }

    private void showFloatAdIfAvailable() {
        ViewGroup adContainer = findViewById(R.id.floatAd);
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("float_button");
        // Without a showing strategy, the container keeps whatever visibility the layout gives it.
        if (adStrategy != null && adStrategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            AdBinder.of(adStrategy).bindTo(adContainer);

        }
    }

    @Override
    protected void resetResumeTimer() {
        super.resetResumeTimer();
        openSplash();
    }

    public void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newbie_list);
        bindViews();
        initRecyclerView();
        initFloatAd();
    }
}

/*
 * Shows a swipeable series of three full-screen guide images with a dot indicator, and on the last
 * page reveals a button that opens IndexActivity and closes this screen. onCreate copies the
 * drawable ids into a list for GuideViewPagerAdapter, attaches the indicator to the pager and
 * registers the activity itself as the page-change listener. onPageSelected then shows or hides
 * the button by comparing the selected index with the adapter's page count.
 */
package application.y11.com.y11_.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import application.y11.com.y11_.R;
import application.y11.com.y11_.adapter.GuideViewPagerAdapter;
import application.y11.com.y11_.widget.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 新版本引导页面
 */
public class GuideViewPagerActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Array order is display order, and the button appears only on the page built from the last
     * id.
     */
    private int[] guidePagers = new int[]{

            R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3,
    };
    private ViewPager mGuideViewPager;
    private Button angry_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_view_pager_layout);
        mGuideViewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        mGuideViewPager.addOnPageChangeListener(this);
        angry_btn = (Button) findViewById(R.id.angry_btn);
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.guide_view_pager_indicator);
        ArrayList<Integer> mGuideViewList = new ArrayList<Integer>();
        for (int pager : guidePagers) {
            mGuideViewList.add(pager);
        }
        angry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideViewPagerActivity.this,
                        IndexActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so pressing Back in
                // IndexActivity does not return here.
                finish();
            }
        });
        mGuideViewPager.setAdapter(new GuideViewPagerAdapter(this, mGuideViewList));
        mIndicator.setViewPager(mGuideViewPager);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // With three pages, index 2 equals count - 1 and shows the button, while indices 0 and 1
        // hide it.
        if (i == mGuideViewPager.getAdapter().getCount() - 1) {
            angry_btn.setVisibility(View.VISIBLE);
        } else {
            angry_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}

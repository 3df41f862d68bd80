/*
 * Feeds a ViewPager one ImageView per drawable id, creating each view as its page comes into range
 * and removing it as it leaves.
 */
package application.y11.com.y11_.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 引导页适配器：每页一张图
 */
public class GuideViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Integer> drawableIds;

    public GuideViewPagerAdapter(Context context, ArrayList<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        // The list is stored as passed, not copied, so the count follows its current size.
        return drawableIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(drawableIds.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

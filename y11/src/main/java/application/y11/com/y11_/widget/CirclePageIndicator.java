/*
 * Draws one dot per page of a ViewPager and gives the selected page's dot the highlight colour.
 * Nothing is drawn until setViewPager has stored the pager and its current item. setViewPager also
 * registers a listener that, on each page selection, updates current and redraws. onDraw reads the
 * page count from the adapter on every draw, so a changed count shows at the next redraw.
 */
package application.y11.com.y11_.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器：每页一个点，当前页的点高亮，跟随 ViewPager 翻页
 */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a pager or an adapter there is no count to lay out, so the view stays blank.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float radius = getHeight() / 4f;
        float gap = radius * 4;
        // Dots are a quarter of the height in radius, spaced four radii centre to centre, and the
        // row is centred. For example, width 100, height 20 and 3 pages give radius 5, gap 20, x
        // 30 and dots at 30, 50 and 70.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFF85A2F : 0xFFFFFFFF);
            canvas.drawCircle(x + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}

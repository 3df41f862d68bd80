/*
 * Walks the guide screen page by page. It checks that there are three pages and that the start
 * button is visible only on the last one. It checks that the indicator's highlighted dot moves
 * right, and that the button opens IndexActivity and finishes the guide.
 */
package application.y11.com.y11_.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import application.y11.com.y11_.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas draw real pixels, which selectedDotX depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideViewPagerActivityTest {

    @Test
    public void threeGuidePagesThenTheButtonOpensTheShop() {
        GuideViewPagerActivity guide = Robolectric.buildActivity(GuideViewPagerActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        View button = guide.findViewById(R.id.angry_btn);
        View indicator = guide.findViewById(R.id.guide_view_pager_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        // On page 0 the highlighted dot must be drawn somewhere, so a result of -1 fails here.
        int firstDot = selectedDotX(indicator);
        assertTrue(firstDot >= 0);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, button.getVisibility());
        }
        // After the loop the last page is selected, so its dot lies to the right of the first
        // page's dot.
        assertTrue(selectedDotX(indicator) > firstDot);
        button.performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /** Where the indicator draws its highlighted dot. */
    private static int selectedDotX(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Only the centre row is scanned, since that row passes through every dot. The first
            // pixel matching the highlight colour exactly is returned, which is an inner pixel
            // near the dot's left edge.
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) == 0xFFF85A2F) return x;
        }
        return -1;
    }
}

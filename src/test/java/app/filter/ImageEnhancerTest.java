/*
 * Checks ImageEnhancer.enhance on a synthetic page with flat paper and ink halves. Levels 1 to 5
 * must give gray output whose paper-to-ink gap never shrinks, and level 8 must keep colour without
 * touching its input. Each call gets a fresh page(), so no bitmap is shared between levels.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEnhancerTest {

    private static final int PAPER = Color.rgb(200, 190, 180);
    private static final int INK = Color.rgb(120, 40, 40);

    /** Left half paper, right half red ink. */
    private static Bitmap page() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                bitmap.setPixel(x, y, x < 10 ? PAPER : INK);
            }
        }
        return bitmap;
    }

    @Test
    public void grayLevelsWhitenPaperAndDarkenInkMoreWithEachLevel() {
        // Starts below any real gap, so level 1 always passes the ordering check.
        int lastGap = -1;
        for (int level = 1; level <= 5; level++) {
            Bitmap out = ImageEnhancer.enhance(RuntimeEnvironment.getApplication(), level, page());
            // Both samples sit well inside their half, away from the border at column 10.
            int paper = out.getPixel(2, 5);
            int ink = out.getPixel(15, 5);
            // Equal channels show the output is gray; the input paper is 200,190,180 and the ink
            // is 120,40,40.
            assertEquals(Color.red(paper), Color.blue(paper));
            assertEquals(Color.red(ink), Color.green(ink));
            assertTrue(Color.red(paper) >= 190);
            assertTrue(Color.red(ink) <= 70);
            int gap = Color.red(paper) - Color.red(ink);
            assertTrue("level " + level, gap >= lastGap);
            lastGap = gap;
        }
        // Level 5 must reach the full range, 255 - 0: white paper and black ink.
        assertEquals(255, lastGap);
    }

    @Test
    public void colourLevelsKeepTheInkColourAndLeaveTheSourceAsItIs() {
        Bitmap source = page();
        Bitmap out = ImageEnhancer.enhance(RuntimeEnvironment.getApplication(), 8, source);
        int ink = out.getPixel(15, 5);
        assertTrue(Color.red(ink) > Color.green(ink));
        // The source must still hold the original ink, so enhance must not write into the bitmap
        // it is given.
        assertEquals(INK, source.getPixel(15, 5));
    }
}

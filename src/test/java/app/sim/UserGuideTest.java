/*
 * Checks the user guide's paging. Swipes turn pages within bounds, the grid view opens a chosen
 * page, back returns to the menu, and stopping the app closes the PDF file.
 */
package app.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixletro.soyuzsim.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserGuideTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * A horizontal drag by dx from the screen centre, followed by one tick.
     */
    void swipe(float dx) {
        float x = Display.width * 0.5f, y = Display.height * 0.5f;
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.touch(MotionEvent.ACTION_MOVE, x + dx, y);
        host.touch(MotionEvent.ACTION_UP, x + dx, y);
        host.tick();
    }

    @Test
    public void guideTurnsPagesAndOpensOneFromTheGrid() {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.USER_GUIDE]);
        host.tick();
        PageScreen counter = MainActivity.soundPlayer;
        assertEquals(1, counter.page);
        assertEquals(3, counter.pageCount);
        swipe(-0.3f * Display.width);
        assertEquals(2, counter.page);
        swipe(0.3f * Display.width);
        assertEquals(1, counter.page);
        // A right swipe on page 1 leaves it at 1.
        swipe(0.3f * Display.width);
        assertEquals(1, counter.page);
        host.tap(counter.nextButton);
        assertTrue(MainActivity.menuView.overviewMode);
        // Grid cells are a quarter of the width wide and 297/210 times that tall. Tapping at 2.5
        // cells across in the first row hits the third cell, so page 3 opens; with a width of
        // 1080, x is 675 and y is about 191.
        float cell = Display.width / 4f;
        host.tap(2.5f * cell, 0.5f * cell / 210 * 297);
        assertFalse(MainActivity.menuView.overviewMode);
        assertEquals(3, counter.page);
        host.tap(counter.backButton);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        // Leaving the app closes the guide's file.
        PdfPageView guide = MainActivity.menuView;
        host.stop();
        assertFalse(guide.fileDescriptor.getFileDescriptor().valid());
    }
}

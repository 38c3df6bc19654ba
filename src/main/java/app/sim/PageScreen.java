/*
 * Draws the overlay for a paged display controlled by MainActivity.menuView. It shows a back
 * button at the top right and, outside overview mode, a next button at the top left, a
 * page-counter pill and a swipe hint. A press is claimed only when it lands on a visible button;
 * other gestures are left for views beneath. Releasing over the back button returns to the main
 * menu, and releasing over next calls showOverview. setPage updates the counter and requests a
 * redraw.
 */
package app.sim;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

public class PageScreen extends androidx.appcompat.widget.AppCompatImageView {
    public Button backButton = null;
    public Button nextButton = null;
    public Paint paint = new Paint();
    public long pressTime = 0;
    public int page = 0;
    public int pageCount = 0;
    public RectF pageBox = new RectF();
    public Rect hintBounds = new Rect();
    public String hint = "swipe left/right for next/previous page";

    public PageScreen() {
        super(MainActivity.appContext, null);
        // immersive full screen
        setSystemUiVisibility(5126);
        float height = Display.scaledHeight(0.12f, 0.1f);
        float buttonSize = height * 0.75f;
        float backX = Display.width - buttonSize;
        // Both buttons take their width from the bitmap; the back button is centered 0.75 of the
        // button height from the top and right edges, and the next button the same distance from
        // the top and left.
        this.backButton = new Button(R.drawable.btnback2, -1.0f, height, backX, buttonSize);
        float nextX = buttonSize;
        this.nextButton = new Button(R.drawable.btngoto, -1.0f, height, nextX, buttonSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.backButton.draw(canvas);
        // While the menu view shows its page overview, the page counter, the hint and the next button
        // are hidden.
        if (!MainActivity.menuView.overviewMode) {
            this.nextButton.draw(canvas);
            this.paint.setColor(Display.withAlpha(-16777216, 100));
            // The pill is 4 text sizes wide and 1.5 tall, centered horizontally with its top at
            // 1.5 text sizes. For example, a landscape height of 1000 gives 40, so the pill is
            // 160x60 spanning y 60..120, and the counter baseline at 2.5 text sizes falls at 100.
            float pageBoxHeight = Display.scaledHeight(0.04f, 0.03f);
            float r = pageBoxHeight * 0.5f;
            float pageBoxWidth = 4.0f * pageBoxHeight;
            float boxY = pageBoxHeight * 1.5f;
            this.pageBox.set(0.0f, 0.0f, pageBoxWidth, boxY);
            this.pageBox.offset((Display.width - this.pageBox.right) * 0.5f, boxY);
            canvas.drawRoundRect(this.pageBox, r, r, this.paint);
            this.paint.setTextAlign(Paint.Align.CENTER);
            this.paint.setColor(-1);
            this.paint.setTextSize(pageBoxHeight);
            float cx = Display.width * 0.5f;
            // Shows page and pageCount exactly as given to setPage; neither is clamped.
            canvas.drawText(String.format("%d / %d", Integer.valueOf(this.page), Integer.valueOf(this.pageCount)), cx, 2.5f * pageBoxHeight, this.paint);
            float hintHeight = pageBoxHeight * 0.75f;
            float boxY2 = hintHeight * 1.5f;
            this.paint.setTextSize(hintHeight);
            this.paint.getTextBounds(this.hint, 0, this.hint.length(), this.hintBounds);
            // Moves the measured text box to the origin, then widens it by 5% and makes it 20%
            // taller, to leave padding around the text.
            this.hintBounds.offset(-this.hintBounds.left, -this.hintBounds.top);
            this.hintBounds.right = (int) (this.hintBounds.right * 1.05f);
            this.hintBounds.bottom = (int) (this.hintBounds.bottom * 1.2f);
            float r2 = this.hintBounds.bottom * 0.5f;
            // Centers the hint box horizontally, with its top at 0.65 of the hint size; the corner
            // radius of half the box height rounds its ends.
            this.hintBounds.offset((int) ((Display.width - this.hintBounds.right) * 0.5f), (int) (hintHeight * 0.65f));
            this.paint.setColor(Display.withAlpha(-1, 128));
            canvas.drawRoundRect(new RectF(this.hintBounds), r2, r2, this.paint);
            this.paint.setColor(Color.rgb(100, 100, 100));
            // The hint baseline sits at 1.5 hint sizes.
            canvas.drawText(this.hint, cx, boxY2, this.paint);
        }
    }

    public void setPage(int page, int n) {
        this.page = page;
        this.pageCount = n;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & 255) {
            // Returning false on a press outside the buttons means Android does not deliver the
            // rest of that gesture, such as a swipe, to this view.
            case 0:
                this.backButton.pressed = false;
                this.nextButton.pressed = false;
                this.pressTime = System.currentTimeMillis();
                if (this.backButton.contains(x, y)) {
                    this.backButton.pressed = true;
                    return true;
                } else if (!MainActivity.menuView.overviewMode && this.nextButton.contains(x, y)) {
                    this.nextButton.pressed = true;
                    return true;
                } else {
                    this.pressTime = 0L;
                    return false;
                }
            case 1:
                boolean ret = false;
                // A release counts only if a button was armed by the press and more than 10 ms
                // have passed since it.
                if (this.pressTime > 0 && System.currentTimeMillis() - this.pressTime > 10) {
                    if (this.backButton.pressed && this.backButton.contains(x, y)) {
                        ScreenController.switchScreen(Screen.MAIN_MENU);
                        ret = true;
                    } else if (!MainActivity.menuView.overviewMode && this.nextButton.pressed && this.nextButton.contains(x, y)) {
                        // Opening the overview hides the next button and the counter on the next
                        // draw, and the next button stops accepting presses.
                        MainActivity.menuView.showOverview();
                        ret = true;
                    }
                }
                // The press state is cleared on every release, whether or not a button fired.
                this.pressTime = 0L;
                this.backButton.pressed = false;
                this.nextButton.pressed = false;
                return ret;
            default:
                return false;
        }
    }
}

/*
 * Builds the logo and eight labelled buttons stacked in one centred column, and draws them over a
 * translucent rounded panel. A completed tap on a button is turned by select into a screen switch
 * or a setting change. The CONTINUE button's disabled flag and the SOUND label are refreshed on
 * every draw from SimulationEngine2 and SoundManager, so they follow state changed elsewhere. A
 * tap counts only when the finger goes down and comes up on the same button after more than 10 ms.
 */
package app.sim;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

/**
 * Main menu: the logo and one button for each place the app can go from here.
 */
public class MainMenuView extends AppCompatImageView {
    /**
     * Indexes into buttons, in the same order as the labels array in the constructor.
     */
    public static final int APPROACH = 0, RELOCATION = 1, CONTINUE = 2, USER_GUIDE = 3, STATISTICS = 4,
            ABOUT = 5, SOUND = 6, EXIT = 7;
    public Button logoButton;
    public Button[] buttons;
    public Paint paint = new Paint();
    public RectF panelRect = new RectF();
    public long touchDownTime = 0L;

    public MainMenuView() {
        super(MainActivity.appContext, null);
        setSystemUiVisibility(5126);
        final float logoY = Display.scaledHeight(0.12f, 0.1f) * 0.75f;
        final float logoHeight = Display.scaledHeight(0.075f, 0.05f);
        // The logo keeps its 523:79 ratio, its left edge a 5% margin of the screen height in.
        final float logoWidth = logoHeight / 79.0f * 523.0f;
        this.logoButton = new Button(R.drawable.logo, logoWidth, logoHeight, Display.height * 0.05f + logoWidth * 0.5f, logoY);
        final float buttonHeight = Display.scaledHeight(0.06f, 0.05f);
        final String[] labels = {"FINAL APPROACH AND DOCKING", "DOCKING PORT RELOCATION", "CONTINUE",
                "USER GUIDE", "STATISTICS", "ABOUT", "SOUND ON", "EXIT"};
        this.buttons = new Button[labels.length];
        // One centred column; each row is 1.25 button heights below the last.
        for (int i = 0; i < labels.length; i++) {
            // Every button is centred horizontally at half the display width. With a 50 px button
            // height, EXIT (i = 7) lies 437.5 px below the first row.
            this.buttons[i] = new Button(labels[i], 0.6f * buttonHeight, -16777216, -1, 10.0f * buttonHeight, buttonHeight,
                    Display.width * 0.5f, Display.scaledHeight(0.3f, 0.3f) + 1.25f * buttonHeight * i);
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        this.logoButton.draw(canvas);
        final float padding = Display.scaledHeight(0.03f, 0.02f);
        // The first button and the EXIT button bound the column from top and bottom. The panel
        // therefore spans all rows with padding on each side, and the same padding value serves as
        // the corner radius.
        this.panelRect.set(this.buttons[0].bounds.left - padding, this.buttons[0].bounds.top - padding,
                this.buttons[EXIT].bounds.right + padding, this.buttons[EXIT].bounds.bottom + padding);
        this.paint.setColor(Color.argb(140, 255, 255, 255));
        canvas.drawRoundRect(this.panelRect, padding, padding, this.paint);
        // A run can go on only if the saved one stopped before docking.
        this.buttons[CONTINUE].disabled = !SimulationEngine2.isBeforeDocking();
        this.buttons[SOUND].label = SoundManager.soundEnabled ? "SOUND ON" : "SOUND OFF";
        for (Button button : this.buttons) {
            button.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        // After masking off the pointer index, 0 and 1 are MotionEvent's ACTION_DOWN and
        // ACTION_UP.
        switch (motionEvent.getAction() & 0xFF) {
            case 0:
                // Marks the button under the finger; a touch on none is ignored when lifted.
                this.touchDownTime = 0L;
                for (Button button : this.buttons) {
                    // Once a button has set touchDownTime, every later button gets pressed set to
                    // false, so at most one button is pressed even where bounds overlap.
                    button.pressed = this.touchDownTime == 0L && button.contains(x, y);
                    if (button.pressed) {
                        this.touchDownTime = System.currentTimeMillis();
                    }
                }
                return true;
            case 1:
                // touchDownTime stays 0 when the down missed every button, so that lift does
                // nothing.
                if (this.touchDownTime > 0L && System.currentTimeMillis() - this.touchDownTime > 10L) {
                    for (int i = 0; i < this.buttons.length; i++) {
                        if (this.buttons[i].pressed && this.buttons[i].contains(x, y)) {
                            select(i);
                            break;
                        }
                    }
                }
                this.touchDownTime = 0L;
                for (Button button : this.buttons) {
                    button.pressed = false;
                }
                return true;
            // Every action is reported as handled, so the view keeps receiving the rest of the
            // gesture.
            default:
                return true;
        }
    }

    public void select(final int entry) {
        switch (entry) {
            case APPROACH:
                ScreenController.switchScreen(Screen.SIMULATION_CONFIG_APPROACH);
                break;
            case RELOCATION:
                ScreenController.switchScreen(Screen.SIMULATION_CONFIG_RELOCATION);
                break;
            case CONTINUE:
                // Checked again here, since select can be called with this index whatever the
                // button shows.
                if (SimulationEngine2.isBeforeDocking()) {
                    ScreenController.switchScreen(Screen.SIMULATION_CONTINUE);
                }
                break;
            case USER_GUIDE:
                ScreenController.switchScreen(Screen.USER_GUIDE);
                break;
            case STATISTICS:
                ScreenController.switchScreen(Screen.STATISTICS);
                break;
            case ABOUT:
                ScreenController.switchScreen(Screen.ABOUT);
                break;
            case SOUND:
                SoundManager.soundEnabled = !SoundManager.soundEnabled;
                // The new setting is saved at once. Then music starts or every player is released,
                // and invalidate redraws the button with its new label.
                AppData.saveOps();
                if (SoundManager.soundEnabled) {
                    SoundManager.playMusic();
                } else {
                    SoundManager.releaseAll();
                }
                invalidate();
                break;
            case EXIT:
                MainActivity.instance.closeActivity();
                break;
        }
    }
}

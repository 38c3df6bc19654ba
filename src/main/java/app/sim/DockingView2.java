/*
 * Lays out a fixed grid of option buttons over a translucent bottom panel and keeps the current
 * choice in mode, panelIndex, rangeIndex and four enable flags. onDraw works out every option
 * button's colours from that state on each frame. onTouchEvent marks the button under the finger
 * on down and acts on up only if that same button still holds the point. Mode and port taps update
 * the flags and push the port to SimulationEngine2 and Simulator at once. The range reaches
 * SimulationEngine2 only when OK is tapped, just before the switch to the simulation screen. NOSE
 * UP and NOSE DOWN limit which ports can be picked.
 */
package app.sim;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

/**
 * Setup screen for the final approach: picks ISS attitude mode, target port and initial range,
 * draws them, and hands the choice to SimulationEngine2 on touch.
 */
public class DockingView2 extends AppCompatImageView {
    /**
     * Decides only whether the ZVEZDA port button can be chosen: NOSE UP and NOSE DOWN clear it,
     * and NORMAL and RANDOM set it again.
     */
    public boolean attitudeEnabled;
    public Button backButton;
    /**
     * Selected attitude option, using the same number each tap passes to
     * SimulationEngine2.setAttitudeMode: 0 NORMAL, 1 NOSE UP, 2 NOSE DOWN, 3 RANDOM. It starts at
     * 0 by Java's int default.
     */
    public int mode;
    public Button targetPortLabel;
    public Button issAttitudeLabel;
    public Paint overlayPaint;
    public RectF overlayRect;
    /**
     * Whether the 50 m option can be chosen. While it is false, 50 m is drawn with the disabled
     * colours and taps on it are ignored. Every path that clears it first moves a rangeIndex of 0
     * to 1.
     */
    public boolean rangeVisible;
    public Button rassvetButton;
    public boolean rassvetEnabled;
    /**
     * Initial range choice: 0 for 50 m, 1 for 100 m, 2 for 200 m.
     */
    public int rangeIndex;
    public Button range200Button;
    public Button range100Button;
    public Button range50Button;
    public boolean poiskEnabled;
    public boolean pirsEnabled;
    /**
     * Selected target port: 0 ZVEZDA, 1 PIRS, 2 RASSVET, 3 POISK. The numbering differs from the
     * on-screen order, where POISK sits above RASSVET.
     */
    public int panelIndex;
    public Button initialRangeLabel;
    public Button okButton;
    public Button noseUpButton;
    public Button noseDownButton;
    public Button zvezdaButton;
    public Button pirsButton;
    public Button normalButton;
    public Button randomButton;
    public Button poiskButton;
    /**
     * Time in milliseconds of the last down that hit a button. Zero means no tap is pending, and
     * then the next up does nothing.
     */
    public long touchDownTime = 0L;
    public Button logoButton = null;

    /**
     * Every size and position is worked out once here from Display, so the layout follows whatever
     * the display reports when the view is built.
     */
    public DockingView2() {
        super(MainActivity.appContext, null);
        this.panelIndex = 0;
        this.rangeIndex = 0;
        this.rangeVisible = true;
        this.attitudeEnabled = true;
        this.pirsEnabled = true;
        this.poiskEnabled = true;
        this.rassvetEnabled = true;
        this.backButton = null;
        this.okButton = null;
        this.normalButton = null;
        this.noseUpButton = null;
        this.noseDownButton = null;
        this.randomButton = null;
        this.zvezdaButton = null;
        this.pirsButton = null;
        this.poiskButton = null;
        this.rassvetButton = null;
        this.range50Button = null;
        this.range100Button = null;
        this.range200Button = null;
        this.overlayPaint = new Paint();
        this.overlayRect = new RectF();
        this.setSystemUiVisibility(5126);
        float logoY = Display.scaledHeight(0.12f, 0.1f) * 0.75f;
        final float scaledLogoHeight = Display.scaledHeight(0.075f, 0.05f);
        // Keeps the logo at a fixed 523:79 width-to-height ratio. For example, a 79 px height
        // gives a 523 px width.
        final float logoWidth = scaledLogoHeight / 79.0f * 523.0f;
        // The x value is a left margin of 5% of the display height plus half the logo width.
        this.logoButton = new Button(R.drawable.logo, logoWidth, scaledLogoHeight, Display.height * 0.05f + logoWidth * 0.5f, logoY);
        final float height = Display.height;
        final float scaledHeight = Display.scaledHeight(0.12f, 0.1f);
        // Back and OK share one height and sit at the two bottom corners, each inset from its side
        // and from the bottom by the same scaledHeight. Both get -1 as their width.
        this.backButton = new Button(R.drawable.btnback2, -1.0f, scaledHeight, scaledHeight, height - scaledHeight);
        this.okButton = new Button(R.drawable.btnok2, -1.0f, scaledHeight, Display.width - scaledHeight, height - scaledHeight);
        final float fontSize = Display.scaledHeight(0.05f, 0.04f);
        final float textSize = 0.6f * fontSize;
        final float buttonHeight = fontSize;
        // Option buttons are five times as wide as they are tall. With a font size of 40 px they
        // are 200 by 40, with 24 px text and rows 48 px apart.
        final float buttonWidth = 5.0f * buttonHeight;
        final float buttonGap = 10.0f;
        final float centerX = Display.width * 0.5f;
        // The three columns sit at centerX minus this spacing, at centerX, and at centerX plus it:
        // attitude on the left, ports in the middle, ranges on the right.
        final float columnSpacing = Display.scaledWidth(textSize, buttonGap, buttonGap);
        final float buttonGapY = 1.2f * buttonHeight;
        final float buttonYPos = Display.scaledHeight(0.7f, 0.76f);
        // Row 0 holds the three headings, and rows 1 to 4 are buttonYPos plus one to four
        // buttonGapY steps. The range column has only three options, so row 4 holds just RANDOM
        // and RASSVET.
        this.issAttitudeLabel = new Button("ISS ATTITUDE", textSize, -1, 0, buttonWidth, buttonHeight, centerX - columnSpacing, buttonYPos);
        this.targetPortLabel = new Button("TARGET PORT", textSize, -1, 0, buttonWidth, buttonHeight, centerX, buttonYPos);
        this.initialRangeLabel = new Button("INITIAL RANGE", textSize, -1, 0, buttonWidth, buttonHeight, centerX + columnSpacing, buttonYPos);
        this.normalButton = new Button("NORMAL", textSize, -1, 0, buttonWidth, buttonHeight, centerX - columnSpacing, buttonYPos + buttonGapY);
        // onDraw replaces the colours passed here for option buttons before each draw. Only the
        // three headings keep the colours given in the constructor.
        this.zvezdaButton = new Button("ZVEZDA", textSize, -16777216, -16711936, buttonWidth, buttonHeight, centerX, buttonYPos + buttonGapY);
        this.range50Button = new Button("50 m", textSize, -1, 0, buttonWidth, buttonHeight, centerX + columnSpacing, buttonYPos + buttonGapY);
        this.noseUpButton = new Button("NOSE UP", textSize, -1, 0, buttonWidth, buttonHeight, centerX - columnSpacing, buttonYPos + buttonGapY + buttonGapY);
        this.pirsButton = new Button("PIRS", textSize, -1, 0, buttonWidth, buttonHeight, centerX, buttonYPos + buttonGapY + buttonGapY);
        this.range100Button = new Button("100 m", textSize, -1, 0, buttonWidth, buttonHeight, centerX + columnSpacing, buttonYPos + buttonGapY + buttonGapY);
        this.noseDownButton = new Button("NOSE DOWN", textSize, -1, 0, buttonWidth, buttonHeight, centerX - columnSpacing, buttonYPos + buttonGapY + buttonGapY + buttonGapY);
        this.poiskButton = new Button("POISK", textSize, -1, 0, buttonWidth, buttonHeight, centerX, buttonYPos + buttonGapY + buttonGapY + buttonGapY);
        this.range200Button = new Button("200 m", textSize, -1, 0, buttonWidth, buttonHeight, centerX + columnSpacing, buttonYPos + buttonGapY + buttonGapY + buttonGapY);
        this.randomButton = new Button("RANDOM", textSize, -1, 0, buttonWidth, buttonHeight, centerX - columnSpacing, buttonYPos + buttonGapY + buttonGapY + buttonGapY + buttonGapY);
        this.rassvetButton = new Button("RASSVET", textSize, -1, 0, buttonWidth, buttonHeight, centerX, buttonYPos + buttonGapY + buttonGapY + buttonGapY + buttonGapY);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Draw the logo button at the top left
        this.logoButton.draw(canvas);

        final float smallPadding = Display.scaledHeight(0.03f, 0.02f);
        final float panelSize = Display.scaledHeight(0.37f, 0.3f);

        // Draw a background panel
        this.overlayPaint.setColor(Color.argb(128, 0, 0, 0));
        this.overlayPaint.setStyle(Paint.Style.FILL);

        // Draw the translucent black background at the bottom
        final float bottomRectangleRightSide = panelSize * 2.5f;
        this.overlayRect.set(0, 0, bottomRectangleRightSide, panelSize);
        // The panel is 2.5 times as wide as it is tall and centred horizontally. Its top is at
        // height − panelSize + smallPadding, so its lower rounded corners fall below the screen.
        // With a 1000 px display, panelSize 300 and smallPadding 20, it spans y 720 to 1020.
        this.overlayRect.offset((Display.width - this.overlayRect.right) * 0.5f, Display.height - panelSize + smallPadding);

        canvas.drawRoundRect(this.overlayRect, smallPadding, smallPadding, this.overlayPaint);

        // Draw a white border around the panel
        this.overlayPaint.setColor(Display.withAlpha(-1, 128));
        this.overlayPaint.setStyle(Paint.Style.STROKE);
        this.overlayPaint.setStrokeWidth(Display.height * 0.003f);
        canvas.drawRoundRect(this.overlayRect, smallPadding, smallPadding, this.overlayPaint);

        // Reset to FILL style for button rendering
        this.overlayPaint.setStyle(Paint.Style.FILL);

        // Draw buttons
        this.backButton.draw(canvas);
        this.okButton.draw(canvas);
        this.issAttitudeLabel.draw(canvas);
        this.targetPortLabel.draw(canvas);
        this.initialRangeLabel.draw(canvas);

        // NORMAL
        this.normalButton.textColor = -16777216;
        // Mode buttons are always enabled. The one whose index equals mode gets the highlight
        // fill, and the rest get the plain fill.
        this.normalButton.fillColor = (this.mode == 0) ? -256 : -1;
        this.normalButton.draw(canvas);
        // NOSE UP
        this.noseUpButton.textColor = -16777216;
        this.noseUpButton.fillColor = (this.mode == 1) ? -256 : -1;
        this.noseUpButton.draw(canvas);
        // NOSE DOWN
        this.noseDownButton.textColor = -16777216;
        this.noseDownButton.fillColor = (this.mode == 2) ? -256 : -1;
        this.noseDownButton.draw(canvas);
        // RANDOM
        this.randomButton.textColor = -16777216;
        this.randomButton.fillColor = (this.mode == 3) ? -256 : -1;
        this.randomButton.draw(canvas);

        // ZVEZDA
        if (this.attitudeEnabled) {
            this.zvezdaButton.textColor = -16777216;
            // Port buttons use their own selected fill, unlike the mode and range columns. When a
            // port's flag is false, it shows the fixed disabled colour pair whatever panelIndex
            // is.
            this.zvezdaButton.fillColor = (this.panelIndex == 0) ? -16711936 : -1;
        } else {
            this.zvezdaButton.textColor = -4934476;
            this.zvezdaButton.fillColor = -10855846;
        }
        this.zvezdaButton.draw(canvas);

        // PIRS
        if (this.pirsEnabled) {
            this.pirsButton.textColor = -16777216;
            this.pirsButton.fillColor = (this.panelIndex == 1) ? -16711936 : -1;
        } else {
            this.pirsButton.textColor = -4934476;
            this.pirsButton.fillColor = -10855846;
        }
        this.pirsButton.draw(canvas);

        // POISK
        if (this.poiskEnabled) {
            this.poiskButton.textColor = -16777216;
            // POISK is matched against 3 and RASSVET below against 2, the same values onTouchEvent
            // stores for them.
            this.poiskButton.fillColor = (this.panelIndex == 3) ? -16711936 : -1;
        } else {
            this.poiskButton.textColor = -4934476;
            this.poiskButton.fillColor = -10855846;
        }
        this.poiskButton.draw(canvas);

        // RASSVET
        if (this.rassvetEnabled) {
            this.rassvetButton.textColor = -16777216;
            this.rassvetButton.fillColor = (this.panelIndex == 2) ? -16711936 : -1;
        } else {
            this.rassvetButton.textColor = -4934476;
            this.rassvetButton.fillColor = -10855846;
        }
        this.rassvetButton.draw(canvas);

        // 50 m
        if (this.rangeVisible) {
            this.range50Button.textColor = -16777216;
            // Only 50 m depends on rangeVisible; 100 m and 200 m are always drawn enabled.
            this.range50Button.fillColor = (this.rangeIndex == 0) ? -256 : -1;
        } else {
            this.range50Button.textColor = -4934476;
            this.range50Button.fillColor = -10855846;
        }
        this.range50Button.draw(canvas);

        // 100 m
        this.range100Button.textColor = -16777216;
        this.range100Button.fillColor = (this.rangeIndex == 1) ? -256 : -1;
        this.range100Button.draw(canvas);

        // 200 m
        this.range200Button.textColor = -16777216;
        this.range200Button.fillColor = (this.rangeIndex == 2) ? -256 : -1;
        this.range200Button.draw(canvas);

        // Screen title
        float instructionFontSize = Display.scaledHeight(0.035f, 0.027f);
        // The title is drawn last with the shared paint, which the earlier setStyle call left in
        // FILL, so the text is filled rather than outlined.
        this.overlayPaint.setColor(-1);
        this.overlayPaint.setTextAlign(Paint.Align.LEFT);
        this.overlayPaint.setTextSize(instructionFontSize);
        this.overlayPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText("FINAL APPROACH AND DOCKING", Display.height * 0.05f, Display.scaledHeight(0.18f, 0.14f), this.overlayPaint);
    }

    /**
     * Returns to the NORMAL defaults without calling SimulationEngine2, unlike tapping NORMAL.
     */
    public void reset() {
        // Leaves touchDownTime and the pressed flags as they are and does not call invalidate, so
        // the defaults show on the next redraw.
        this.mode = 0;
        this.panelIndex = 0;
        this.rangeIndex = 0;
        this.rangeVisible = true;
        this.attitudeEnabled = true;
        this.pirsEnabled = true;
        this.poiskEnabled = true;
        this.rassvetEnabled = true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        // Masking with 0xFF drops the pointer-index bits so only the action code is compared; 0 is
        // ACTION_DOWN and 1 is ACTION_UP. Every event, including moves and cancels, returns true
        // so the view keeps getting the rest of the gesture.
        switch (motionEvent.getAction() & 0xFF) {
            default: {
                return true;
            }
            case 0: {
                // A down starts a new tap. All pressed flags are cleared first so at most one
                // button is pressed at a time. Then the first button in this order that contains
                // the point is marked.
                this.backButton.pressed = false;
                this.okButton.pressed = false;
                this.normalButton.pressed = false;
                this.noseUpButton.pressed = false;
                this.noseDownButton.pressed = false;
                this.randomButton.pressed = false;
                this.zvezdaButton.pressed = false;
                this.pirsButton.pressed = false;
                this.poiskButton.pressed = false;
                this.rassvetButton.pressed = false;
                this.range50Button.pressed = false;
                this.range100Button.pressed = false;
                this.range200Button.pressed = false;
                this.touchDownTime = System.currentTimeMillis();
                if (this.backButton.contains(x, y)) {
                    this.backButton.pressed = true;
                } else if (this.okButton.contains(x, y)) {
                    this.okButton.pressed = true;
                } else if (this.normalButton.contains(x, y)) {
                    this.normalButton.pressed = true;
                } else if (this.noseUpButton.contains(x, y)) {
                    this.noseUpButton.pressed = true;
                } else if (this.noseDownButton.contains(x, y)) {
                    this.noseDownButton.pressed = true;
                } else if (this.randomButton.contains(x, y)) {
                    this.randomButton.pressed = true;
                } else if (this.zvezdaButton.contains(x, y)) {
                    // Disabled port buttons can still be marked here; their enable flag is checked
                    // only on up.
                    this.zvezdaButton.pressed = true;
                } else if (this.pirsButton.contains(x, y)) {
                    this.pirsButton.pressed = true;
                } else if (this.poiskButton.contains(x, y)) {
                    this.poiskButton.pressed = true;
                } else if (this.rassvetButton.contains(x, y)) {
                    this.rassvetButton.pressed = true;
                } else if (this.range50Button.contains(x, y)) {
                    this.range50Button.pressed = true;
                } else if (this.range100Button.contains(x, y)) {
                    this.range100Button.pressed = true;
                } else if (this.range200Button.contains(x, y)) {
                    this.range200Button.pressed = true;
                } else {
                    // A down outside every button zeroes the timestamp, so the next up does
                    // nothing.
                    this.touchDownTime = 0L;
                }
                return true;
            }
            case 1: {
                // An up acts only if a button was hit on down, more than 10 ms have passed, and
                // that same button still contains the up point. Sliding off a button before
                // lifting cancels the tap.
                if (this.touchDownTime > 0L && System.currentTimeMillis() - this.touchDownTime > 10L) {
                    if (this.backButton.pressed && this.backButton.contains(x, y)) {
                        ScreenController.switchScreen(Screen.MAIN_MENU);
                    } else if (this.okButton.pressed && this.okButton.contains(x, y)) {
                        // OK is the only place the range reaches SimulationEngine2; the attitude
                        // mode and port were sent when they were tapped.
                        SimulationEngine2.setRangeIndex(this.rangeIndex);
                        ScreenController.switchScreen(Screen.SIMULATION);
                    } else {
                        // Any mode or port tap falls through to the port push at the end of this
                        // block. Range taps, and taps that match nothing, leave early through
                        // break portSetup.
                        portSetup: {
                            if (this.normalButton.pressed && this.normalButton.contains(x, y)) {
                                // NORMAL re-enables all ports and 50 m and selects ZVEZDA. It
                                // keeps rangeIndex, so a range moved to 100 m earlier stays there.
                                this.rangeVisible = true;
                                this.attitudeEnabled = true;
                                this.pirsEnabled = true;
                                this.poiskEnabled = true;
                                this.rassvetEnabled = true;
                                this.mode = 0;
                                this.panelIndex = 0;
                                SimulationEngine2.clearPosition();
                                SimulationEngine2.setAttitudeMode(0);
                            } else if (this.noseUpButton.pressed && this.noseUpButton.contains(x, y)) {
                                // NOSE UP leaves POISK as the only port that can be chosen and
                                // selects it, passing -π/2 as the middle setPosition value; NOSE
                                // DOWN below passes +π/2 instead.
                                this.rangeVisible = true;
                                this.attitudeEnabled = false;
                                this.pirsEnabled = false;
                                this.poiskEnabled = true;
                                this.rassvetEnabled = false;
                                this.mode = 1;
                                this.panelIndex = 3;
                                SimulationEngine2.setPosition(0.0, -Math.PI / 2, 0.0);
                                SimulationEngine2.setAttitudeMode(1);
                            } else if (this.noseDownButton.pressed && this.noseDownButton.contains(x, y)) {
                                // NOSE DOWN allows PIRS and RASSVET and starts on PIRS.
                                this.rangeVisible = true;
                                this.attitudeEnabled = false;
                                this.pirsEnabled = true;
                                this.poiskEnabled = false;
                                this.rassvetEnabled = true;
                                this.mode = 2;
                                this.panelIndex = 1;
                                SimulationEngine2.setPosition(0.0, Math.PI / 2, 0.0);
                                SimulationEngine2.setAttitudeMode(2);
                            } else if (this.randomButton.pressed && this.randomButton.contains(x, y)) {
                                // RANDOM turns off 50 m, moving a rangeIndex of 0 to 1, and
                                // re-enables all four ports with ZVEZDA selected.
                                this.rangeVisible = false;
                                if (this.rangeIndex == 0) {
                                    this.rangeIndex = 1;
                                }
                                this.attitudeEnabled = true;
                                this.pirsEnabled = true;
                                this.poiskEnabled = true;
                                this.rassvetEnabled = true;
                                this.mode = 3;
                                // The setPosition call below takes asin of a uniform number in
                                // [-1, 1), which lies in [-π/2, π/2) and clusters near 0. The
                                // first two values are halved to [-π/4, π/4), and the third is
                                // divided by 3 to [-π/6, π/6). For Math.random() = 0.75, the first
                                // value is asin(0.5) / 2 ≈ 0.2618.
                                this.panelIndex = 0;
                                // Java's Math.asin() returns radians
                                SimulationEngine2.setPosition(Math.asin(Math.random() * 2.0 + -1.0) / 2.0, Math.asin(Math.random() * 2.0 + -1.0) / 2.0, Math.asin(Math.random() * 2.0 + -1.0) / 3.0);
                                SimulationEngine2.setAttitudeMode(3);
                            } else {
                                // A port tap counts only while that port's flag is set. A tap on a
                                // disabled port therefore matches nothing, drops into the range
                                // checks and leaves through break. ZVEZDA changes only panelIndex,
                                // unlike the three ports below.
                                if (this.attitudeEnabled && this.zvezdaButton.pressed && this.zvezdaButton.contains(x, y)) {
                                    this.panelIndex = 0;
                                } else {
                                    if (this.pirsEnabled && this.pirsButton.pressed && this.pirsButton.contains(x, y)) {
                                        // PIRS, POISK and RASSVET each move a rangeIndex of 0 to 1
                                        // and turn off 50 m before selecting their port. For
                                        // example, 50 m with PIRS becomes 100 m with panelIndex 1.
                                        if (this.rangeIndex == 0) {
                                            this.rangeIndex = 1;
                                        }
                                        this.rangeVisible = false;
                                        this.panelIndex = 1;
                                    } else if (this.poiskEnabled && this.poiskButton.pressed && this.poiskButton.contains(x, y)) {
                                        if (this.rangeIndex == 0) {
                                            this.rangeIndex = 1;
                                        }
                                        this.rangeVisible = false;
                                        this.panelIndex = 3;
                                    } else if (this.rassvetEnabled && this.rassvetButton.pressed && this.rassvetButton.contains(x, y)) {
                                        if (this.rangeIndex == 0) {
                                            this.rangeIndex = 1;
                                        }
                                        this.rangeVisible = false;
                                        this.panelIndex = 2;
                                    } else {
                                        // Range buttons only change the initial range
                                        if (this.rangeVisible && this.range50Button.pressed && this.range50Button.contains(x, y)) {
                                            // 50 m also needs rangeVisible; 100 m and 200 m are
                                            // taken whenever they were pressed and released on.
                                            this.rangeIndex = 0;
                                            this.invalidate();
                                        } else if (this.range100Button.pressed && this.range100Button.contains(x, y)) {
                                            this.rangeIndex = 1;
                                            this.invalidate();
                                        } else if (this.range200Button.pressed && this.range200Button.contains(x, y)) {
                                            this.rangeIndex = 2;
                                            this.invalidate();
                                        }
                                        break portSetup;
                                    }
                                }
                            }
                            // The same panelIndex goes to both SimulationEngine2.setPortA and
                            // Simulator.setDockingPort, so these two always name the same port.
                            SimulationEngine2.setPortA(this.panelIndex);
                            SimulationEngine2.showPortIndicator(true);
                            Simulator.setDockingPort(this.panelIndex);
                            // chooseTargets runs last, after setPortA, showPortIndicator and
                            // Simulator.setDockingPort have all been given the new port.
                            SimulationEngine2.chooseTargets();
                            this.invalidate();
                        }
                    }
                }
                // Every up ends the tap whatever it did: the timestamp and every pressed flag are
                // cleared, so the next gesture starts with no button pressed.
                this.touchDownTime = 0L;
                this.backButton.pressed = false;
                this.okButton.pressed = false;
                this.normalButton.pressed = false;
                this.noseUpButton.pressed = false;
                this.noseDownButton.pressed = false;
                this.randomButton.pressed = false;
                this.zvezdaButton.pressed = false;
                this.pirsButton.pressed = false;
                this.poiskButton.pressed = false;
                this.rassvetButton.pressed = false;
                this.range50Button.pressed = false;
                this.range100Button.pressed = false;
                this.range200Button.pressed = false;
                return true;
            }
        }
    }
}

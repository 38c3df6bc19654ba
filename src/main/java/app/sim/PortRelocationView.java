/*
 * A full-screen view for picking a pair of docking ports. A left column labelled FROM PORT and a
 * right column labelled TO PORT each list ZVEZDA, PIRS, POISK and RASSVET, which map to port
 * numbers 0, 1, 3 and 2. destPort and sourcePort are the shared state: the touch handler changes
 * them, onDraw derives every port button's colours from them, and each change is pushed to
 * SimulationEngine2 and Simulator at once. A button acts only when it was pressed on touch-down
 * and is still under the finger on touch-up. OK hands the final pair on and switches to the
 * simulation screen, and Back returns to the main menu.
 */
package app.sim;

import androidx.appcompat.widget.AppCompatImageView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

public class PortRelocationView extends AppCompatImageView {
    /**
     * Time of the touch-down that hit a button; 0 means no press is pending, and the next touch-up
     * then does nothing.
     */
    public long lastTouchTime = 0;
    /**
     * Port number chosen in the left column; it starts at 2, the RASSVET entry.
     */
    public int destPort;
    /**
     * Port number chosen in the right column; it starts at 1, the PIRS entry.
     */
    public int sourcePort;
    public Button logoButton;
    public Button backButton;
    public Button okButton;
    public Button zvezdaFromButton;
    public Button zvezdaToButton;
    public Button pirsFromButton;
    public Button pirsToButton;
    public Button poiskFromButton;
    public Button poiskToButton;
    public Button rassvetFromButton;
    public Button rassvetToButton;
    public Button fromPortLabel;
    public Button toPortLabel;
    public Paint paint;
    public RectF rect;

    public PortRelocationView() {
        // Built from the static MainActivity.appContext with no attribute set.
        super(MainActivity.appContext, null);
        this.destPort = 2;
        this.sourcePort = 1;
        this.logoButton = null;
        this.backButton = null;
        this.okButton = null;
        this.zvezdaFromButton = null;
        this.zvezdaToButton = null;
        this.pirsFromButton = null;
        this.pirsToButton = null;
        this.poiskFromButton = null;
        this.poiskToButton = null;
        this.rassvetFromButton = null;
        this.rassvetToButton = null;
        this.fromPortLabel = null;
        this.toPortLabel = null;
        this.paint = new Paint();
        this.rect = new RectF();
        // Immersive sticky fullscreen with hidden navigation
        this.setSystemUiVisibility(5126);
        final float logoY = Display.scaledHeight(0.12f, 0.1f) * 0.75f;
        final float logoHeight = Display.scaledHeight(0.075f, 0.05f);
        // Width keeps a 523:79 ratio to the logo height, so a height of 40 gives a width of about
        // 264.8.
        final float logoWidth = logoHeight / 79.0f * 523.0f;
        this.logoButton = new Button(R.drawable.logo, logoWidth, logoHeight, Display.height * 0.05f + logoWidth * 0.5f, logoY);
        final float buttonSize = Display.scaledHeight(0.12f, 0.1f);
        this.backButton = new Button(R.drawable.btnback2, -1.0f, buttonSize, buttonSize, Display.height - buttonSize);
        this.okButton = new Button(R.drawable.btnok2, -1.0f, buttonSize, Display.width - buttonSize, Display.height - buttonSize);
        final float rowHeight = Display.scaledHeight(0.05f, 0.04f);
        final float textSize = 0.6f * rowHeight;
        final float centerX = Display.width * 0.5f;
        final float columnOffset = Display.scaledWidth(textSize, 5.0f, 5.0f);
        final float labelY = Display.scaledHeight(0.7f, 0.76f);
        this.fromPortLabel = new Button("FROM PORT", textSize, -1, 0, rowHeight * 5.0f, rowHeight, centerX - columnOffset, labelY);
        this.toPortLabel = new Button("TO PORT", textSize, -1, 0, rowHeight * 5.0f, rowHeight, columnOffset + centerX, labelY);
        // Rows step down by 1.2 × rowHeight from the labels, so with rowHeight 50 the four port
        // rows sit 60, 120, 180 and 240 below labelY.
        final float zvezdaY = labelY + rowHeight * (1.0f + 0.2f);
        this.zvezdaFromButton = new Button("ZVEZDA", textSize, -1, 0, rowHeight * 5.0f, rowHeight, centerX - columnOffset, zvezdaY);
        // Right-column buttons start with a different colour pair from the left column, but onDraw
        // overwrites the text and fill colours of all eight port buttons on every frame.
        this.zvezdaToButton = new Button("ZVEZDA", textSize, -16777216, -16711936, rowHeight * 5.0f, rowHeight, columnOffset + centerX, zvezdaY);
        final float pirsY = zvezdaY + rowHeight * (1.0f + 0.2f);
        this.pirsFromButton = new Button("PIRS", textSize, -1, 0, rowHeight * 5.0f, rowHeight, centerX - columnOffset, pirsY);
        this.pirsToButton = new Button("PIRS", textSize, -16777216, -16711936, rowHeight * 5.0f, rowHeight, columnOffset + centerX, pirsY);
        final float poiskY = pirsY + rowHeight * (1.0f + 0.2f);
        this.poiskFromButton = new Button("POISK", textSize, -1, 0, rowHeight * 5.0f, rowHeight, centerX - columnOffset, poiskY);
        this.poiskToButton = new Button("POISK", textSize, -16777216, -16711936, rowHeight * 5.0f, rowHeight, columnOffset + centerX, poiskY);
        final float rassvetY = poiskY + rowHeight * (1.0f + 0.2f);
        this.rassvetFromButton = new Button("RASSVET", textSize, -1, 0, rowHeight * 5.0f, rowHeight, centerX - columnOffset, rassvetY);
        this.rassvetToButton = new Button("RASSVET", textSize, -16777216, -16711936, rowHeight * 5.0f, rowHeight, columnOffset + centerX, rassvetY);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        this.logoButton.draw(canvas);
        final float cornerRadius = Display.scaledHeight(0.03f, 0.02f);
        final float panelHeight = Display.scaledHeight(0.37f, 0.3f);
        // A half-transparent fill is drawn first, then the same rect is outlined with a
        // half-transparent stroke whose width scales with screen height.
        this.paint.setColor(Color.argb(128, 0, 0, 0));
        this.paint.setStyle(Paint.Style.FILL);
        // The panel is 1.7 × panelHeight wide and centred horizontally. Its top sits panelHeight -
        // cornerRadius above the screen bottom and its bottom sits cornerRadius below it, so only
        // the upper rounded corners show.
        this.rect.set(0.0f, 0.0f, 1.7f * panelHeight, panelHeight);
        this.rect.offset((Display.width - this.rect.right) * 0.5f, Display.height - panelHeight + cornerRadius);
        canvas.drawRoundRect(this.rect, cornerRadius, cornerRadius, this.paint);
        this.paint.setColor(Display.withAlpha(-1, 128));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(Display.height * 0.003f);
        canvas.drawRoundRect(this.rect, cornerRadius, cornerRadius, this.paint);
        // Style goes back to FILL so the title text drawn at the end is filled, not stroked.
        this.paint.setStyle(Paint.Style.FILL);
        this.backButton.draw(canvas);
        this.okButton.draw(canvas);
        this.fromPortLabel.draw(canvas);
        this.toPortLabel.draw(canvas);
        // Colour rule for each port: a left button whose port equals sourcePort gets the
        // unselectable colour pair, because the touch handler refuses it; otherwise the button
        // matching destPort gets its own fill. The right column mirrors this with the roles
        // swapped, so a port chosen in one column is shown as unavailable in the other.
        if (this.sourcePort != 0) {
            this.zvezdaFromButton.textColor = -16777216;
            this.zvezdaFromButton.fillColor = ((this.destPort == 0) ? -256 : -1);
        }
        else {
            this.zvezdaFromButton.textColor = -4934476;
            this.zvezdaFromButton.fillColor = -10855846;
        }
        this.zvezdaFromButton.draw(canvas);
        if (this.destPort != 0) {
            this.zvezdaToButton.textColor = -16777216;
            this.zvezdaToButton.fillColor = ((this.sourcePort == 0) ? -16711936 : -1);
        }
        else {
            this.zvezdaToButton.textColor = -4934476;
            this.zvezdaToButton.fillColor = -10855846;
        }
        this.zvezdaToButton.draw(canvas);
        if (this.sourcePort != 1) {
            this.pirsFromButton.textColor = -16777216;
            this.pirsFromButton.fillColor = ((this.destPort == 1) ? -256 : -1);
        }
        else {
            this.pirsFromButton.textColor = -4934476;
            this.pirsFromButton.fillColor = -10855846;
        }
        this.pirsFromButton.draw(canvas);
        if (this.destPort != 1) {
            this.pirsToButton.textColor = -16777216;
            this.pirsToButton.fillColor = ((this.sourcePort == 1) ? -16711936 : -1);
        }
        else {
            this.pirsToButton.textColor = -4934476;
            this.pirsToButton.fillColor = -10855846;
        }
        this.pirsToButton.draw(canvas);
        if (this.sourcePort != 3) {
            this.poiskFromButton.textColor = -16777216;
            this.poiskFromButton.fillColor = ((this.destPort == 3) ? -256 : -1);
        }
        else {
            this.poiskFromButton.textColor = -4934476;
            this.poiskFromButton.fillColor = -10855846;
        }
        this.poiskFromButton.draw(canvas);
        if (this.destPort != 3) {
            this.poiskToButton.textColor = -16777216;
            this.poiskToButton.fillColor = ((this.sourcePort == 3) ? -16711936 : -1);
        }
        else {
            this.poiskToButton.textColor = -4934476;
            this.poiskToButton.fillColor = -10855846;
        }
        this.poiskToButton.draw(canvas);
        if (this.sourcePort != 2) {
            this.rassvetFromButton.textColor = -16777216;
            this.rassvetFromButton.fillColor = ((this.destPort == 2) ? -256 : -1);
        }
        else {
            this.rassvetFromButton.textColor = -4934476;
            this.rassvetFromButton.fillColor = -10855846;
        }
        this.rassvetFromButton.draw(canvas);
        if (this.destPort != 2) {
            this.rassvetToButton.textColor = -16777216;
            this.rassvetToButton.fillColor = ((this.sourcePort == 2) ? -16711936 : -1);
        }
        else {
            this.rassvetToButton.textColor = -4934476;
            this.rassvetToButton.fillColor = -10855846;
        }
        this.rassvetToButton.draw(canvas);
        final float titleTextSize = Display.scaledHeight(0.035f, 0.027f);
        this.paint.setColor(-1);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize(titleTextSize);
        // Style 1 is Typeface.BOLD, so the title is drawn bold, starting at a left margin of 5% of
        // the display height.
        this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        canvas.drawText("DOCKING PORT RELOCATION", Display.height * 0.05f, Display.scaledHeight(0.18f, 0.14f), this.paint);
    }

    /**
     * Restores only the constructor defaults; nothing is sent to SimulationEngine2 or Simulator,
     * and the view is not invalidated.
     */
    public void resetSelection() {
        this.destPort = 2;
        this.sourcePort = 1;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        // Masking with 0xFF keeps only the action code: case 0 is ACTION_DOWN and case 1 is
        // ACTION_UP, while moves and other actions change nothing.
        switch (motionEvent.getAction() & 0xFF) {
            case 0: {
                // Every pressed flag is cleared first so that at most one button is marked per
                // gesture; buttons are tested in a fixed order and the first hit wins.
                this.backButton.pressed = false;
                this.okButton.pressed = false;
                this.zvezdaFromButton.pressed = false;
                this.zvezdaToButton.pressed = false;
                this.pirsFromButton.pressed = false;
                this.pirsToButton.pressed = false;
                this.poiskFromButton.pressed = false;
                this.poiskToButton.pressed = false;
                this.rassvetFromButton.pressed = false;
                this.rassvetToButton.pressed = false;
                this.lastTouchTime = System.currentTimeMillis();
                Button backButton;
                if (this.backButton.contains(x, y)) {
                    backButton = this.backButton;
                }
                else if (this.okButton.contains(x, y)) {
                    backButton = this.okButton;
                }
                else if (this.zvezdaFromButton.contains(x, y)) {
                    backButton = this.zvezdaFromButton;
                }
                else if (this.zvezdaToButton.contains(x, y)) {
                    backButton = this.zvezdaToButton;
                }
                else if (this.pirsFromButton.contains(x, y)) {
                    backButton = this.pirsFromButton;
                }
                else if (this.pirsToButton.contains(x, y)) {
                    backButton = this.pirsToButton;
                }
                else if (this.poiskFromButton.contains(x, y)) {
                    backButton = this.poiskFromButton;
                }
                else if (this.poiskToButton.contains(x, y)) {
                    backButton = this.poiskToButton;
                }
                else if (this.rassvetFromButton.contains(x, y)) {
                    backButton = this.rassvetFromButton;
                }
                else {
                    if (!this.rassvetToButton.contains(x, y)) {
                        // A touch-down on no button clears the pending time, so the matching
                        // touch-up is ignored.
                        this.lastTouchTime = 0L;
                        return true;
                    }
                    backButton = this.rassvetToButton;
                }
                backButton.pressed = true;
                break;
            }
            case 1: {
                // The release acts only after a touch-down on a button and only when more than 10
                // ms have passed, and each branch also needs the release point inside the button
                // pressed at touch-down. A faster release just clears the press.
                if (this.lastTouchTime > 0L && System.currentTimeMillis() - this.lastTouchTime > 10L) {
                    if (this.backButton.pressed && this.backButton.contains(x, y)) {
                        ScreenController.switchScreen(Screen.MAIN_MENU);
                    }
                    else if (this.okButton.pressed && this.okButton.contains(x, y)) {
                        // Sounds are released and the port pair is handed over, destPort first,
                        // before the screen switch.
                        SoundManager.releaseAll();
                        SimulationEngine2.setPortPair(this.destPort, this.sourcePort);
                        ScreenController.switchScreen(Screen.SIMULATION);
                    }
                    // Left column buttons set destPort, right column buttons set sourcePort
                    else if (this.zvezdaFromButton.pressed && this.zvezdaFromButton.contains(x, y) && this.sourcePort != 0) {
                        // The sourcePort != 0 guard refuses a port already chosen in the other
                        // column, which matches the colours onDraw gives that button.
                        this.destPort = 0;
                        // Each selection follows the same order. The left column updates port B
                        // and the right column updates port A; then the indicator is shown,
                        // Simulator gets the port just changed, targets are re-chosen, and
                        // invalidate redraws the button colours.
                        SimulationEngine2.setPortB(this.destPort);
                        SimulationEngine2.showPortIndicator(true);
                        Simulator.setDockingPort(this.destPort);
                        SimulationEngine2.chooseTargets();
                        this.invalidate();
                    }
                    else if (this.zvezdaToButton.pressed && this.zvezdaToButton.contains(x, y) && this.destPort != 0) {
                        this.sourcePort = 0;
                        SimulationEngine2.setPortA(this.sourcePort);
                        SimulationEngine2.showPortIndicator(true);
                        Simulator.setDockingPort(this.sourcePort);
                        SimulationEngine2.chooseTargets();
                        this.invalidate();
                    }
                    else if (this.pirsFromButton.pressed && this.pirsFromButton.contains(x, y) && this.sourcePort != 1) {
                        this.destPort = 1;
                        SimulationEngine2.setPortB(this.destPort);
                        SimulationEngine2.showPortIndicator(true);
                        Simulator.setDockingPort(this.destPort);
                        SimulationEngine2.chooseTargets();
                        this.invalidate();
                    }
                    else if (this.pirsToButton.pressed && this.pirsToButton.contains(x, y) && this.destPort != 1) {
                        this.sourcePort = 1;
                        SimulationEngine2.setPortA(this.sourcePort);
                        SimulationEngine2.showPortIndicator(true);
                        Simulator.setDockingPort(this.sourcePort);
                        SimulationEngine2.chooseTargets();
                        this.invalidate();
                    }
                    else if (this.poiskFromButton.pressed && this.poiskFromButton.contains(x, y) && this.sourcePort != 3) {
                        this.destPort = 3;
                        SimulationEngine2.setPortB(this.destPort);
                        SimulationEngine2.showPortIndicator(true);
                        Simulator.setDockingPort(this.destPort);
                        SimulationEngine2.chooseTargets();
                        this.invalidate();
                    }
                    else if (this.poiskToButton.pressed && this.poiskToButton.contains(x, y) && this.destPort != 3) {
                        this.sourcePort = 3;
                        SimulationEngine2.setPortA(this.sourcePort);
                        SimulationEngine2.showPortIndicator(true);
                        Simulator.setDockingPort(this.sourcePort);
                        SimulationEngine2.chooseTargets();
                        this.invalidate();
                    }
                    else if (this.rassvetFromButton.pressed && this.rassvetFromButton.contains(x, y) && this.sourcePort != 2) {
                        this.destPort = 2;
                        SimulationEngine2.setPortB(this.destPort);
                        SimulationEngine2.showPortIndicator(true);
                        Simulator.setDockingPort(this.destPort);
                        SimulationEngine2.chooseTargets();
                        this.invalidate();
                    }
                    else if (this.rassvetToButton.pressed && this.rassvetToButton.contains(x, y) && this.destPort != 2) {
                        this.sourcePort = 2;
                        SimulationEngine2.setPortA(this.sourcePort);
                        SimulationEngine2.showPortIndicator(true);
                        Simulator.setDockingPort(this.sourcePort);
                        SimulationEngine2.chooseTargets();
                        this.invalidate();
                    }
                }
                // Whatever the outcome, every touch-up clears the pending time and all pressed
                // flags so the next gesture starts clean.
                this.lastTouchTime = 0L;
                this.backButton.pressed = false;
                this.okButton.pressed = false;
                this.zvezdaFromButton.pressed = false;
                this.zvezdaToButton.pressed = false;
                this.pirsFromButton.pressed = false;
                this.pirsToButton.pressed = false;
                this.poiskFromButton.pressed = false;
                this.poiskToButton.pressed = false;
                this.rassvetFromButton.pressed = false;
                this.rassvetToButton.pressed = false;
                break;
            }
        }
        // Returning true for every event keeps this view receiving the rest of each gesture,
        // including the touch-up after a touch-down that hit no button.
        return true;
    }
}

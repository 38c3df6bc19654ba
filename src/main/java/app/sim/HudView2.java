/*
 * Draws the docking overlay from a copy of shared telemetry: readouts, a fill bar, a contact dot,
 * a timer banner and a coloured message box. startLoop runs a background thread that refills that
 * telemetry from SimulationEngine2 under its lock. The thread also starts and stops the engine
 * sound on contact and expires timed messages. It calls postInvalidate whenever something changed
 * or 500 ms have passed, and onDraw then copies the telemetry under the same lock. The message and
 * failure setters share the class lock, and leaving state NORMAL ends the loop.
 */
package app.sim;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatImageView;
import com.ixletro.soyuzsim.MainActivity;

public class HudView2 extends AppCompatImageView {
    /**
     * The loop runs only while the state is NORMAL, and either failure stops it. The stage-5 score
     * view is drawn only in NORMAL.
     */
    public enum DockState {
        NORMAL,
        COLLISION_FAILURE,
        OTHER_FAILURE
    }

    /**
     * RGB triplets that messageFg and messageBg point at; onDraw turns them into colours with
     * Color.rgb.
     */
    public static final int[] colorBlack;
    public static final int[] colorGreen;
    public static final int[] colorRed;
    public static final int[] colorWhite;
    public static final int[] colorYellow;

    /**
     * Time of the last pass that saw a contact; the engine sound stops 250 ms after it.
     */
    public static long lastActivity;
    public static long lastRefresh;
    public static int[] messageBg;
    public static int[] messageFg;
    /**
     * When the current message was set. A value of 0 means there is no timed message, so the
     * loop's expiry check skips it.
     */
    public static long messageTime;
    public static long messageDuration;
    public static String message;
    /**
     * Set by setMessage and cleared by the loop, which redraws once because of it.
     */
    public static boolean messagePending;
    /**
     * True while any contact or latch flag is set; it lights the contact dot.
     */
    public static boolean contactActive;
    public static Paint paint;
    /**
     * Time of the first draw after startLoop, and 0 until that draw.
     */
    public static long startTime;
    /**
     * True once telemetry is valid and more than a second has passed since startTime. Until then
     * the readouts show dashes.
     */
    public static boolean timerReady;

    public static HudView2 instance;
    public static DockState state;
    public static Telemetry telemetry;
    public static Telemetry drawnTelemetry;
    /**
     * Volatile, so the loop thread sees changes made on other threads.
     */
    public static volatile boolean running;
    public static Rect textBounds;
    public static RectF bannerRect;

    static {
        colorBlack  = new int[] {0, 0, 0};
        colorWhite  = new int[] {255, 255, 255};
        colorGreen  = new int[] {0, 255, 0};
        colorYellow = new int[] {255, 255, 0};
        colorRed    = new int[] {255, 0, 0};

        instance = null;
        state = DockState.NORMAL;
        telemetry = new Telemetry();
        drawnTelemetry = new Telemetry();
        running = true;

        lastRefresh = 0;
        messageTime = 0;
        messageDuration = 0;
        lastActivity = 0;

        message = "";
        messageFg = colorWhite;
        messageBg = colorGreen;

        messagePending = false;
        contactActive = false;
        startTime = 0;
        timerReady = false;

        bannerRect = new RectF();
        textBounds = new Rect();
        paint = new Paint();
    }

    /**
     * Registers itself in instance, which the loop thread uses for postInvalidate.
     */
    public HudView2() {
        super(MainActivity.appContext, null);
        this.setSystemUiVisibility(5126);
        instance = this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // After cancellation nothing is drawn, not even the base image.
        if (ThreadManager.cancelled) {
            // no-op
        } else {
            super.onDraw(canvas);
            // Drawn from a copy, so the loop's next refill cannot mix into this frame. The copy is
            // reused, as only the UI thread draws.
            Telemetry telemetry = drawnTelemetry;
            synchronized (HudView2.telemetry) {
                telemetry.copyFrom(HudView2.telemetry);
            }
            if (startTime == 0L) {
                startTime = System.currentTimeMillis();
            }

            timerReady = telemetry.valid && System.currentTimeMillis() - startTime > 1000L;
            // Every size and position scales with unit, which is 0.26 of the overlay's Y
            // coordinate. For example, an overlayY of 200 px gives 52 px text.
            float unit = 0.26F * (float) MainActivity.cameraController.overlayY;
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setColor(-1);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(unit);
            String xLine = "\u2206X    -.- m  f              \u2206Ya    -.-\u00ba";
            // Outside stage 5 the live readouts are drawn; in stage 5 the scores replace them.
            if (!SimulationEngine2.isStage(5)) {
                if (timerReady) {
                    // Multiplying positions by 10000, rounding and multiplying by 0.1 gives the
                    // value × 1000 to one decimal, so 0.01234 becomes 12.3. Angles turn from
                    // radians into degrees with their sign flipped.
                    xLine = String.format(
                            "\u2206X %+6.1f m  f              \u2206Ya %+6.1f\u00ba",
                            new Object[] {0.1 * (double) Math.round(10000.0 * telemetry.positions[0]), 57.29577951308232 * -telemetry.angles[0]}
                    );
                }

                String yLine = "\u2206Y    -.- m  r    -.- m     \u2206Pi    -.-\u00ba";
                if (timerReady) {
                    // Y is negated, and range uses the same ×1000, one-decimal scaling.
                    yLine = String.format(
                            "\u2206Y %+6.1f m  r  %5.1f m     \u2206Pi %+6.1f\u00ba",
                            new Object[] {
                                    -0.1 * (double) Math.round(10000.0 * telemetry.positions[1]),
                                    0.1 * (double) Math.round(10000.0 * telemetry.range),
                                    57.29577951308232 * -telemetry.angles[1]
                            }
                    );
                }

                // Gives rangeRate × 1000 to two decimals; for example, 0.000153 gives round(15.3)
                // = 15, shown as 0.15.
                double rangeRate = 0.01 * (double) Math.round(100000.0 * telemetry.rangeRate);
                Rect rect;
                // Below a range of 0.01 in stage 2, a box is drawn behind the readout. It is green
                // while rangeRate is from -0.2 to -0.1 and red otherwise. In a failure state no
                // colour is set here, so the box keeps the white set above.
                if (telemetry.range <= 0.01 && SimulationEngine2.isStage(2)) {
                    rect = new Rect(0, 0, (int) (7.5F * unit), (int) (unit * 1.05F));
                    // Centred horizontally, shifted left by a quarter unit, at 0.66 of overlayY.
                    rect.offset(
                            (int) ((float) (Display.width - rect.right) * 0.5F - 0.25F * unit),
                            (int) ((float) MainActivity.cameraController.overlayY * 0.66F)
                    );
                    paint.setStyle(Paint.Style.FILL);
                    if (state == DockState.NORMAL) {
                        if (rangeRate < -0.2 || rangeRate > -0.1) {
                            paint.setColor(Color.rgb(255, 0, 0));
                        } else {
                            paint.setColor(Color.rgb(0, 150, 0));
                        }
                    }

                    canvas.drawRect(rect, paint);
                }

                paint.setColor(Color.rgb(255, 255, 255));
                String zLine = "\u2206Z    -.- m  rr  -.-- m/s   \u2206Ro    -.-\u00ba";
                // The Z line also needs |rangeRate| of 9 or less, otherwise it shows dashes. Z is
                // negated by its -10000 factor. The roll sign flips twice, so roll is shown in
                // degrees without negation.
                if (Math.abs(rangeRate) <= 9.0 && timerReady) {
                    zLine = String.format(
                            "\u2206Z %+6.1f m  rr%+6.2f m/s   \u2206Ro %+6.1f\u00ba",
                            new Object[] {0.1 * (double) Math.round(-10000.0 * telemetry.positions[2]), rangeRate, -(57.29577951308232 * -telemetry.angles[2])}
                    );
                }

                // Baselines sit at 1.4, 2.4 and 3.4 units, centred.
                canvas.drawText(xLine, (float) Display.width * 0.5F, 1.4F * unit, paint);
                canvas.drawText(yLine, (float) Display.width * 0.5F, 1.4F * unit + unit, paint);
                canvas.drawText(zLine, (float) Display.width * 0.5F, 1.4F * unit + unit + unit, paint);
                // The bar track is 4.1 units wide in translucent white, with an opaque part
                // fillRatio of that width on top; a fillRatio of 0.5 fills half. Both are centred
                // and nudged right by 0.15 units.
                rect = new Rect(0, 0, (int) (4.1F * unit), (int) unit);
                Rect fillRect = new Rect(0, 0, (int) (4.1F * unit * telemetry.fillRatio), (int) unit);
                int barX = (int) (0.15F * unit + (float) (Display.width - rect.right) * 0.5F);
                int barY = (int) (0.5F * unit);
                rect.offset(barX, barY);
                fillRect.offset(barX, barY);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawRect(rect, paint);
                paint.setColor(-1);
                canvas.drawRect(fillRect, paint);
                Paint dotPaint = paint;
                int dotColor;
                // The dot sits 2.9 units right of centre: opaque white during contact, alpha 100
                // otherwise.
                if (contactActive) {
                    dotColor = Color.argb(255, 255, 255, 255);
                } else {
                    dotColor = Color.argb(100, 255, 255, 255);
                }

                dotPaint.setColor(dotColor);
                canvas.drawCircle((float) Display.width * 0.5F + 2.9F * unit, unit * 1.0F, 0.45F * unit, paint);
            } else if (state == DockState.NORMAL) {
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(unit);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.MONOSPACE);
                float textY = 1.4F * unit;
                float centerX = (float) Display.width * 0.5F;
                double fuelScore = telemetry.fuelScore;
                String fuelText;
                // A score of exactly 10.0 shows as 10!, and any other score shows to one decimal;
                // the same holds for all three scores.
                if (fuelScore == 10.0) {
                    fuelText = "10!";
                } else {
                    fuelText = String.format("%.1f", fuelScore);
                }

                double contactScore = telemetry.contactScore;
                String contactText;
                if (contactScore == 10.0) {
                    contactText = "10!";
                } else {
                    contactText = String.format("%.1f", contactScore);
                }

                double finalScore = telemetry.finalScore;
                String finalText;
                if (finalScore == 10.0) {
                    finalText = "10!";
                } else {
                    finalText = String.format("%.1f", finalScore);
                }

                paint.setColor(Color.rgb(180, 180, 180));
                canvas.drawText(String.format("fuel score     %s", fuelText), centerX, textY, paint);
                canvas.drawText(String.format("contact score  %s", contactText), centerX, textY + unit, paint);
                paint.setColor(-1);
                canvas.drawText(String.format("final score    %s", finalText), centerX, textY + unit + unit, paint);
            }

            // The banner is 5.5 by 2.5 units with its top 2 units above the screen bottom, so half
            // a unit lies past the edge. It gets a translucent black fill, then a 3 px translucent
            // white outline.
            bannerRect.set(0.0F, 0.0F, 5.5F * unit, 2.5F * unit);
            float corner = 0.5F * unit;
            bannerRect.offset((float) Display.width * 0.5F - bannerRect.right * 0.5F, (float) Display.height - 2.0F * unit);
            paint.setColor(Color.argb(128, 0, 0, 0));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(bannerRect, corner, corner, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3.0F);
            paint.setColor(Color.argb(128, 255, 255, 255));
            canvas.drawRoundRect(bannerRect, corner, corner, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(-1);
            paint.setTextSize(unit);
            float timeY = (float) Display.height - corner;
            float timeX = (float) Display.width * 0.5F;
            // For example, 125.4 s gives floor(2.09) = 2 minutes and round(5.4) = 5 seconds, shown
            // as 2m:05s.
            double missionTime = SimulationEngine2.getMissionTime();
            double minutes = Math.floor(missionTime / 60.0);
            double seconds = Math.round(missionTime - minutes * 60.0);
            canvas.drawText(String.format("%.0fm:%02.0fs", new Object[] {minutes, seconds}), timeX, timeY, paint);
            paint.setTextSize(unit);
            // The box is measured from the text, moved to the origin, widened by one unit and
            // given a fixed height of 1.1 units. It is then centred just below overlayY plus 0.5%
            // of the screen height. The text is drawn bold in the foreground colour over the
            // background colour.
            if (!message.equals("")) {
                paint.getTextBounds(message, 0, message.length(), textBounds);
                textBounds.offset(-textBounds.left, -textBounds.top);
                textBounds.right = (int) ((float) textBounds.right + unit);
                textBounds.bottom = (int) ((float) unit * 1.1F);
                float messageX = (float) (Display.width - textBounds.right) * 0.5F;
                float messageY = (float) MainActivity.cameraController.overlayY + 0.005F * (float) Display.height;
                textBounds.offset((int) messageX, (int) messageY);
                paint.setColor(Color.rgb(messageBg[0], messageBg[1], messageBg[2]));
                canvas.drawRect(textBounds, paint);
                paint.setColor(Color.rgb(messageFg[0], messageFg[1], messageFg[2]));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                canvas.drawText(message, (float) Display.width * 0.5F, messageY + 0.9F * unit, paint);
            }
        }
    }

    /**
     * Black text on green.
     */
    public static synchronized void showInfo(String text, long duration) {
        messageFg = colorBlack;
        messageBg = colorGreen;
        setMessage(text, duration);
    }

    /**
     * Stamps the text with the current time, so the loop clears it once more than duration ms have
     * passed. It also marks the message pending so the next loop pass redraws. Callers set
     * messageFg and messageBg first.
     */
    public static synchronized void setMessage(String text, long duration) {
        if (text.equals("")) {
            message = "";
            messageTime = 0L;
            messageDuration = 0L;
            messagePending = false;
        }

        message = text;
        messageTime = System.currentTimeMillis();
        messageDuration = duration;
        messagePending = true;
    }

    /**
     * White text on red.
     */
    public static synchronized void showWarning(String text, long duration) {
        messageFg = colorWhite;
        messageBg = colorRed;
        setMessage(text, duration);
    }

    /**
     * Ends the loop at its next check, and the stage-5 score view is then skipped.
     */
    public static synchronized void setCollisionFailure() {
        state = DockState.COLLISION_FAILURE;
    }

    /**
     * Black text on yellow.
     */
    public static synchronized void showAlert(String text, long duration) {
        messageFg = colorBlack;
        messageBg = colorYellow;
        setMessage(text, duration);
    }

    /**
     * Leaves the colours and messagePending as they are. The empty text hides the box in onDraw,
     * and messageTime 0 stops the expiry check.
     */
    public static synchronized void clearMessage() {
        message = "";
        messageTime = 0L;
        messageDuration = 0L;
    }

    /**
     * Like setCollisionFailure, this ends the loop at its next check.
     */
    public static synchronized void setOtherFailure() {
        state = DockState.OTHER_FAILURE;
    }

    /**
     * Resets state and the shared flags before starting the thread, so a restart after a failure
     * runs the loop again.
     */
    public void startLoop() {
        state = DockState.NORMAL;
        contactActive = false;
        running = true;
        startTime = 0L;
        timerReady = false;
        ThreadManager.startThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean soundOn = false;

                    // Loops until running is cleared, the thread manager cancels, or a failure
                    // state is set.
                    while(running && !ThreadManager.cancelled && HudView2.state == DockState.NORMAL) {
                        long now = System.currentTimeMillis();
                        // Filling under the telemetry lock pairs with the copy that onDraw takes
                        // under the same lock.
                        synchronized (telemetry) {
                            SimulationEngine2.copyTelemetry(telemetry);
                        }
                        // Recomputed on each pass: true if any of the three contact or latch flags
                        // is set.
                        contactActive = false;

                        for(int i = 0; i < 3; ++i) {
                            if (telemetry.contacts[i] || telemetry.latched[i]) {
                                contactActive = true;
                                lastActivity = now;
                                break;
                            }
                        }

                        // Redraw on sound changes, every 500 ms, and when the message changes or expires
                        boolean redraw;
                        // The sound starts on the first pass with contact and stops only after 250
                        // ms with none. For example, contact lost at t=1000 ms stops the sound on
                        // the first pass after t=1250.
                        if (contactActive && !soundOn) {
                            SoundManager.playEngine();
                            redraw = true;
                            soundOn = true;
                        } else if (soundOn && now - lastActivity > 250L) {
                            SoundManager.stopEngine();
                            redraw = true;
                            soundOn = false;
                        } else {
                            redraw = false;
                        }

                        // Forces a redraw on the first pass, when lastRefresh is 0, and then at
                        // least every 500 ms, so the timer and readouts keep updating.
                        if (lastRefresh == 0L || now - lastRefresh > 500L) {
                            redraw = true;
                            lastRefresh = now;
                        }

                        // Checked and cleared under the class lock, so a message set in between
                        // is not cleared unseen.
                        synchronized (HudView2.class) {
                            if (messageTime != 0L && now - messageTime > messageDuration) {
                                clearMessage();
                                redraw = true;
                            }
                        }

                        // Consumes the flag that setMessage sets.
                        if (messagePending) {
                            redraw = true;
                            messagePending = false;
                        }

                        if (redraw) {
                            instance.postInvalidate();
                        }

                        ThreadManager.delay(5L);
                    }

                    // A failure can end the loop while the engine sound plays, so it is stopped here.
                    if (soundOn) {
                        SoundManager.stopEngine();
                    }
                    // A final redraw shows the dimmed dot and, in a failure state, leaves out the
                    // score view.
                    contactActive = false;
                    instance.postInvalidate();
                } catch (Exception ignored) {
                }

            }
        }, "Data view");
    }
}

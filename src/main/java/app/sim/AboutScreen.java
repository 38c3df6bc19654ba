package app.sim;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

import java.util.Calendar;

public class AboutScreen extends androidx.appcompat.widget.AppCompatImageView {
    public Button backButton = null;
    public Rect logoBounds = new Rect();
    public Paint paint = new Paint();
    public long pressTime = 0;

    public AboutScreen() {
        super(MainActivity.appContext, null);
        // immersive full screen
        setSystemUiVisibility(5126);
        // The button is 12% of the screen height in landscape and 10% in portrait, and its center
        // sits 0.75 of that from the top and right edges. For example, a landscape height of 1000
        // gives 120, so the center is at (width - 90, 90).
        float scaledHeight = Display.scaledHeight(0.12f, 0.1f);
        float f2 = 0.75f * scaledHeight;
        float f3 = Display.width - f2;
        // Width -1 lets Button derive the width from the bitmap's aspect ratio when it is first
        // drawn.
        this.backButton = new Button(R.drawable.btnback3, -1.0f, scaledHeight, f3, f2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps the RGB of the base color and sets its alpha to 200, so whatever lies behind shows
        // faintly.
        canvas.drawColor(Display.withAlpha(-16342090, 200));
        Resources res = MainActivity.appContext.getResources();
        // The logo is decoded on every draw and recycled once drawn, so no bitmap is held between
        // frames.
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.logo);
        float scaledHeight = Display.scaledHeight(0.075f, 0.05f);
        // Scales the width to keep the logo's aspect ratio. For example, a landscape height of
        // 1000 gives a height of 75; a 200x100 bitmap then becomes 150 wide.
        float width2 = (scaledHeight / bitmap.getHeight()) * bitmap.getWidth();
        this.logoBounds.set(0, 0, (int) width2, (int) scaledHeight);
        // logoBounds.right equals the logo width here, so this centers it horizontally; its top
        // sits at 10% of the screen height.
        this.logoBounds.offset((int) (0.5d * (Display.width - this.logoBounds.right)), (int) (Display.height * 0.1f));
        canvas.drawBitmap(bitmap, (Rect) null, this.logoBounds, (Paint) null);
        bitmap.recycle();
        float f2 = Display.scaledHeight(0.04f, 0.025f);
        this.paint.setTextSize(f2);
        this.paint.setColor(-1);
        this.paint.setTextAlign(Paint.Align.CENTER);
        String verString2 = String.format("version %d.%d", 1, 0);
        canvas.drawText(verString2, Display.width * 0.5f, Display.height * 0.27f, this.paint);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        float yPos = Display.height * 0.45f;
        // Role labels are right-aligned to end one text size left of center, and names start one
        // text size right of center (xLeft2), leaving a gap of two text sizes.
        float xLeft = (Display.width * 0.5f) - f2;
        // Line spacing equals the text size in landscape and is 1.2 times it in portrait.
        float lineHeight = Display.scaledWidth(f2, 1.0f, 1.2f);
        canvas.drawText("software engineering", xLeft, yPos, this.paint);
        float yPos2 = yPos + lineHeight;
        canvas.drawText("simulation modeling", xLeft, yPos2, this.paint);
        float yPos3 = yPos2 + lineHeight;
        canvas.drawText("3D modeling", xLeft, yPos3, this.paint);
        float yPos4 = yPos3 + lineHeight;
        canvas.drawText("graphic design", xLeft, yPos4, this.paint);
        float yPos5 = yPos4 + lineHeight;
        canvas.drawText("audio effects", xLeft, yPos5, this.paint);
        // Skips one line: yPos5 + 2 lines is yPos + 6 lines, which matches the credit drawn at
        // yPos6 + 6 lines in the other column.
        canvas.drawText("licensed music", xLeft, (lineHeight * 2.0f) + yPos5, this.paint);
        this.paint.setTextAlign(Paint.Align.LEFT);
        float yPos6 = Display.height * 0.45f;
        float xLeft2 = (Display.width * 0.5f) + f2;
        // Style 1 is bold, used for the right column.
        this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        canvas.drawText("alex rivera", xLeft2, yPos6, this.paint);
        canvas.drawText("\"soyuz\" by Nova Tone", xLeft2, yPos6 + (6.0f * lineHeight), this.paint);
        canvas.drawText("www.novatone.example", xLeft2, (yPos6 + (6.0f * lineHeight)) + lineHeight, this.paint);
        float smallF1 = Display.scaledHeight(0.04f, 0.025f);
        this.paint.setTextSize(smallF1);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
        float smallF2 = Display.scaledHeight(0.035f, 0.025f);
        this.paint.setTextSize(smallF2);
        this.paint.setColor(Display.withAlpha(-1, 180));
        Calendar cal = Calendar.getInstance();
        String strCopy = "©" + cal.get(1) + " alex rivera";
        // The baseline sits two text sizes above the bottom edge.
        canvas.drawText(strCopy, Display.width * 0.5f, Display.height - (smallF2 * 2.0f), this.paint);
        this.backButton.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Masking with 255 keeps only the action code: 0 is a press, 1 is a release.
        switch (event.getAction() & 255) {
            case 0:
                // Each press clears the old flag first, so only a press that starts inside the
                // button arms it.
                this.backButton.pressed = false;
                if (this.backButton.contains(x, y)) {
                    this.backButton.pressed = true;
                }
                this.pressTime = System.currentTimeMillis();
                return true;
            case 1:
                // Navigates only if the press started on the button, the finger is still over it,
                // and more than 10 ms have passed since the press. Every event returns true, so
                // this view receives the whole gesture.
                if (this.pressTime > 0 && System.currentTimeMillis() - this.pressTime > 10 && this.backButton.pressed && this.backButton.contains(x, y)) {
                    ScreenController.switchScreen(Screen.MAIN_MENU);
                }
                this.pressTime = 0L;
                this.backButton.pressed = false;
                return true;
            default:
                return true;
        }
    }
}

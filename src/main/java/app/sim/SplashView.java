package app.sim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

import java.util.Calendar;

public class SplashView extends androidx.appcompat.widget.AppCompatImageView {

	public Button logo = null;
	public Paint paint = new Paint();
	public static boolean rendered = false;

    public SplashView() {
        super(MainActivity.appContext,null);
        setSystemUiVisibility(5126);

        logo = new Button(R.drawable.logo,-1.0f,Display.scaledHeight(0.075f,0.05f),Display.width * 0.5f, Display.height * 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		if (!MainActivity.loadFailed)
			canvas.drawColor(0xFF06A3B6);
		else
			canvas.drawARGB(255,255,100,100);

        logo.draw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        float f = Display.scaledHeight(0.035f,0.025f);
        paint.setTextSize(f);
        paint.setColor(Display.withAlpha(0xFFFFFFFF,180));

        Calendar c = Calendar.getInstance();

        // The year is read from the system clock on each draw.
        canvas.drawText("\u00A9" + c.get(Calendar.YEAR) + " alex " + "rowan",Display.width * 0.5f,Display.height - f*2,paint);
		if (!MainActivity.loadFailed) {
			rendered = true;
			return;
		}

		paint.setTypeface(Typeface.MONOSPACE);
		paint.setColor(0xFFFFFFFF);

		canvas.drawText("Check if memory is full or reinstall the app",Display.width * 0.5f,Display.height * 0.25f,paint);
		rendered = true;
    }
}

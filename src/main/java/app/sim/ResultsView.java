/*
 * Draws the back and trash buttons of the results screen over the image, and handles taps on them.
 * onDraw refreshes hasSelection from the overlay's selected position and chooses the enabled or
 * disabled trash icon. onTouchEvent notes which button a finger went down on, using pressStart and
 * the pressed flags. It acts on the lift only if the lift lands on that same button: back returns
 * to the main menu and trash deletes the overlay's selection.
 */
package app.sim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

public class ResultsView extends androidx.appcompat.widget.AppCompatImageView {

	public long pressStart = 0;
	public Button backButton = null;
	public Button trashButton = null;
	public Button trashDisabledButton = null;
	public boolean hasSelection = false;
	public Paint emptyPaint = new Paint();

	public ResultsView()
	{
		super(MainActivity.appContext,null);

		setSystemUiVisibility(5126);

		// Both buttons share one size, and the trash button sits 1.25 sizes to the left of the
		// back button.
		float sz = Display.scaledHeight(0.12f,0.10f);
		backButton = new Button(R.drawable.btnback2,-1.0f,sz,Display.width - sz * 0.75f,sz * 0.75f);
		trashButton = new Button(R.drawable.btntrash,-1.0f,sz,Display.width - sz * 0.75f - sz * 1.25f, sz * 0.75f);
		trashDisabledButton = new Button(R.drawable.btntrashdis,-1.0f,sz,Display.width - sz * 0.75f - sz * 1.25f, sz * 0.75f);
		hasSelection = MainActivity.overlayView.getSelectedPosition() >= 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		backButton.draw(canvas);

		// This is recomputed on every draw, so a later trash tap acts on the selection as it stood
		// at the last draw.
		hasSelection = MainActivity.overlayView.getSelectedPosition() >= 0;

		if (!ItemGridView.isEmpty) {
			if (hasSelection)
				trashButton.draw(canvas);
			else
				trashDisabledButton.draw(canvas);
		}

		if (MainActivity.overlayView.getCount() == 0) {
			emptyPaint.setColor(0xff888888);
			float sz = Display.scaledHeight(0.05f,0.03f);
			emptyPaint.setTextSize(sz);
			emptyPaint.setStyle(Paint.Style.FILL);
			emptyPaint.setTextAlign(Paint.Align.CENTER);
			// The baseline is lowered by half the text size so the line sits near the vertical
			// middle of the screen.
			canvas.drawText("no simulation results available",Display.width * 0.5f, Display.height * 0.5f + sz * 0.5f,emptyPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		final int mask = event.getAction() & MotionEvent.ACTION_MASK;

		boolean r = true;

		switch(mask)
		{
			case MotionEvent.ACTION_DOWN:
				pressStart = System.currentTimeMillis();
				backButton.pressed = trashButton.pressed = false;

				if (backButton.contains(x,y))
					backButton.pressed = true;
				else if (trashButton.contains(x,y))
					trashButton.pressed = true;
				else
				{
					// Returning false for a down touch outside both buttons declines the gesture,
					// so Android sends no further events of that gesture to this view.
					pressStart = 0;
					r = false;
				}

				break;
			case MotionEvent.ACTION_UP:
				// presses of 10 ms or less are ignored
				if (pressStart <= 0 || System.currentTimeMillis() - pressStart <= 10)
				{
					r = false;
				}
				else if (backButton.pressed && backButton.contains(x,y)) {
					ScreenController.switchScreen(Screen.MAIN_MENU);
					r = true;
				}
				else if (trashButton.pressed && trashButton.contains(x,y)) {
					// The trash button can be pressed while it is drawn disabled; without a
					// selection the tap is reported as unhandled and nothing is deleted.
					r = hasSelection;
					if (hasSelection)
						MainActivity.overlayView.deleteSelected();
				}
				else
				{
					r = false;
				}

				pressStart = 0;
				backButton.pressed = trashButton.pressed = false;
				break;
			default:
				r = false;
				break;
		}

		return r;
	}
}

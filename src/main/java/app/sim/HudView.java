/*
 * Draws the simulator's 2D heads-up layer on a full-screen image view. The constructor sizes and
 * places every control once from the display dimensions. onDraw then repaints the failure tints,
 * the crosshair, the top panel and the buttons on every refresh. What appears depends on shared
 * static state read at draw time: the failure state, the current screen, the shading mode in
 * GameView.swapInterval, and whether SimulationEngine2 is active along with its time-scale index.
 * Several Buttons share one position, and at most one of each such group is drawn per frame.
 */
package app.sim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

// HUD overlay drawn above the simulation view
public class HudView extends androidx.appcompat.widget.AppCompatImageView 
{
	public Button pauseButton = null;
	
	public Button shadingColorButton = null;
	public Button shadingBwButton = null;
	public Button shadingCrtButton = null;
	
	public Button cameraButton = null;
	
	public Button translationCmds = null;
	public Button rotationCmds = null;
	public Button rotationMux1 = null;
	public Button rotationMux2 = null;
	public Button rotationMux3 = null;
	
	public Button virtualViewButton = null;
	public Button crtButton = null;

	/**
	 * These fields record the command panel geometry: cmdUnit is the command box width, cmdHeight
	 * its height, and cmdWidth, rotationX and cmdTop repeat the placement values passed to the
	 * command Buttons.
	 */
	public float cmdWidth = 0.0f;
	public float cmdTop = 0.0f;
	public float cmdUnit = 0.0f;
	public float cmdHeight = 0.0f;
	public float rotationX = 0.0f;
	public float rotationY = 0.0f;
	public float cmdBoxHeight = 0.0f;	
	
	/**
	 * Recomputed on every onDraw as the visible bottom edge of the top panel, so it stays 0 until
	 * the first draw.
	 */
	public float overlayY;
	
	public RectF overlayRect;
	public Paint overlayPaint;
	
	public HudView()
	{
		super(MainActivity.appContext, null);
		overlayRect = new RectF();
		overlayPaint = new Paint();
		
		// hide the system bars
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
				  View.SYSTEM_UI_FLAG_FULLSCREEN |
				  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		float squareSize = Display.scaledHeight(0.12f, 0.1f);

		float cornerOffset = squareSize*0.75f;
		float halfW = Display.width*0.5f;

		// Pause and camera sit symmetrically, 1.5 square sizes either side of the horizontal
		// centre, both at y = height - cornerOffset.
		pauseButton = new Button(R.drawable.btnpause, squareSize, squareSize, halfW - squareSize*1.5f, Display.height - cornerOffset);
		cameraButton = new Button(R.drawable.btncamera, squareSize, squareSize, halfW + squareSize*1.5f, Display.height - cornerOffset);

		// The three shading buttons share one size and position, and onDraw draws only the one
		// matching the shading mode.
		shadingColorButton = new Button(R.drawable.btnshadingcol, squareSize, squareSize, cornerOffset, cornerOffset);
		shadingBwButton = new Button(R.drawable.btnshadingbw, squareSize, squareSize, cornerOffset, cornerOffset);
		shadingCrtButton = new Button(R.drawable.btnshadingbwcrt, squareSize, squareSize, cornerOffset, cornerOffset);

		cmdBoxHeight =  Display.scaledHeight(0.8f, 0.6f);
		// Width keeps a 591:1240 width-to-height ratio; for example, a 620 px tall box gets a
		// width of 295.5 px.
		float cmdBoxWidth = cmdBoxHeight/1240*591;
		cmdHeight = cmdBoxHeight;
		cmdUnit = cmdBoxWidth;

		rotationY = Display.height*0.55f;
		cmdTop = rotationY;
		cmdWidth = cmdUnit*0.65f;		
		// The translation and rotation panels mirror each other, each placed 0.65 box widths from
		// its side edge, at 55% of the screen height.
		translationCmds = new Button(R.drawable.translationcmds, cmdBoxWidth, cmdBoxHeight, cmdUnit*0.65f, cmdTop);
		rotationX =  Display.width-cmdUnit*0.65f;
		rotationCmds = new Button(R.drawable.rotationcmds, cmdBoxWidth, cmdBoxHeight, Display.width-cmdUnit*0.65f, cmdTop);		
		float rotMux = Display.scaledHeight(0.075f, 0.06f);
		float rotMuxOffset = rotMux*Display.scaledWidth(1.0f, 1.5f, 3.0f);

		// The three multiplier images share one size (406:110 width-to-height) and one position
		// under rotationX, and onDraw shows at most one of them, chosen by time-scale index.
		rotationMux1 = new Button(R.drawable.rotationmux1, rotMux/110*406 , rotMux, rotationX, rotMuxOffset);
		rotationMux2 = new Button(R.drawable.rotationmux2, rotMux/110*406, rotMux, rotationX, rotMuxOffset);
		rotationMux3 = new Button(R.drawable.rotationmux3, rotMux/110*406, rotMux, rotationX, rotMuxOffset);
		
		overlayY = 0.0f;
		float virtualViewSize = Display.scaledHeight(0.075f, 0.06f);
		float virtualViewWidth = virtualViewSize/59*271;
		float virtualViewOffset = virtualViewSize*0.5f + Display.height*0.01f;
		// Drawn only on the overview screen, in place of the shading button, with a 271:59
		// width-to-height ratio.
		virtualViewButton = new Button(R.drawable.virtualview, virtualViewWidth, virtualViewSize, virtualViewWidth*0.5f, virtualViewOffset);

		// Sized to the whole display and drawn only in shading mode 2, underneath the CRT shading
		// button.
		crtButton = new Button(R.drawable.crt, Display.width, Display.height, Display.width*0.5f, Display.height*0.5f);
	}
	
	// Called for every refresh
	@Override
	public void onDraw(Canvas canvas)
	{
		// Returning before super.onDraw means nothing at all is painted once cancelled, not even
		// the view's own image.
		if (ThreadManager.cancelled)
			return;
		super.onDraw(canvas);
		// Colored glass
		switch (HudView2.state)
		{
			case COLLISION_FAILURE:
			{
				// A collision paints a red tint at alpha 80 of 255 and, outside the overview
				// screen, stretches the broken-glass image over the whole display. OTHER_FAILURE
				// gets only the tint, and states without a case draw nothing here.
				int brokenGlassFactor = 255;
				canvas.drawARGB(80, brokenGlassFactor, 0, 0);
				if (!ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW))
				{
					Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.brokenglass );					
					canvas.drawBitmap(bitmap, null, new Rect(0, 0, (int)Display.width, (int)Display.height),null);
				}
			}
			break;
			case OTHER_FAILURE:
				canvas.drawARGB(80, 255, 0, 0);
				break;
		}
		// Crosshair with ticks and circle, hidden for Simulation Overview
		if (!ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW))
		{
			overlayPaint.setStyle(Paint.Style.STROKE);
			overlayPaint.setStrokeWidth(Display.height*0.004f);
			float centerX = Display.width*0.5f;
			float centerY = Display.height*0.5f;
			float radius = Display.height*0.3f;
			// With 12 ticks, tickSpacing is radius/6. The loop runs tick 0 to 6, stepping two
			// spacings each time, so seven ticks land at -r, -2r/3, …, +r on each axis, each one
			// spacing long.
			float tickcnt = 12;
			overlayPaint.setColor(Color.BLACK);

			float startX = centerX - radius;
			canvas.drawLine(startX, centerY, centerX + radius, centerY, overlayPaint);
			float startY = centerY - radius;
			canvas.drawLine(centerX, startY, centerX, centerY + radius, overlayPaint);
			// The axis lines were drawn black; the ticks and circle reuse the same stroke width in
			// white.
			overlayPaint.setColor(Color.WHITE);
			float tickSpacing = radius*2.0f/tickcnt;
			float tickoffset = tickSpacing/2.0f;
			for (int tick = 0; tick <= tickcnt/2; tick++)
			{
				canvas.drawLine(startX - tickoffset, centerY, startX + tickoffset, centerY, overlayPaint);
				startX += tickSpacing*2.0f;
				canvas.drawLine(centerX, startY - tickoffset, centerX, startY + tickoffset, overlayPaint);
				startY += tickSpacing*2.0f;
			}
			canvas.drawCircle(centerX, centerY, radius, overlayPaint);
		}
		//Draw Buttons
		// Shading Buttons - hidden for Simulation Overview
		if (!ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW))
		{
			// Mode 0, 1 or 2 picks which shading button to draw; mode 2 also paints the
			// full-screen crt image first, so the button stays on top. Any other value shows no
			// shading button.
			switch (GameView.swapInterval)
			{
				case 0:
					shadingColorButton.draw(canvas);
					break;
				case 1:
					shadingBwButton.draw(canvas);
					break;
				case 2:
					crtButton.draw(canvas);
					shadingCrtButton.draw(canvas);
					break;
				default:
					break;
			}
		} else {
			virtualViewButton.draw(canvas);
		}
		// Overlay rectangle
		float overlayHeight = Display.scaledHeight(0.15f, 0.13f);
		float borderRadius = Display.scaledHeight(0.025f, 0.025f);
		overlayY = overlayHeight - borderRadius;
		overlayRect.set(0, 0, 5.3f*overlayHeight, overlayHeight);
		overlayRect.offset((Display.width - overlayRect.right)*0.5f, -borderRadius);
		overlayPaint.setStyle(Paint.Style.FILL);
		// In shading mode 2 the panel fill is opaque black; otherwise it is black at alpha 180.
		// Both are then outlined in white at alpha 128.
		if (GameView.swapInterval != 2) {
			overlayPaint.setColor(Color.argb(180, 0, 0, 0));
		} else	{
			overlayPaint.setColor(Color.BLACK);
		}
		canvas.drawRoundRect(overlayRect, borderRadius, borderRadius, overlayPaint);
		overlayPaint.setStyle(Paint.Style.STROKE);
		overlayPaint.setStrokeWidth(Display.height*0.003f);
		overlayPaint.setColor(Color.argb(128, 255, 255, 255));
		canvas.drawRoundRect(overlayRect, borderRadius, borderRadius, overlayPaint);
		// In-game Buttons
		//Place Pause/Camera buttons
		pauseButton.draw(canvas);
		cameraButton.draw(canvas);
		//Draw Command buttons
		if (SimulationEngine2.isActive())
		{
			translationCmds.draw(canvas);
			rotationCmds.draw(canvas);
			// Only indices 1 to 3 show a multiplier image; any other index shows none.
			int scaleIdx = SimulationEngine2.getTimeScaleIndex();
			switch (scaleIdx) {
				case 1:
					rotationMux1.draw(canvas);
					break;
				case 2:
					rotationMux2.draw(canvas);
					break;
				case 3:
					rotationMux3.draw(canvas);
					break;
			}
		}
	}
}

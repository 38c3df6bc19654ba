/*
 * Turns multi-touch input on the simulation screen into control input for SimulationEngine2.
 * onTouchEvent sends each new pointer to pressAt and each lift to releaseAt, and it runs each move
 * through every control's onDrag. All three paths write the shared inputState and then pass it to
 * SimulationEngine2.setInput. Levers and jet buttons respond only while the engine is active; the
 * menu-row buttons respond regardless. In the overview screen a finger that no control claims
 * turns the camera through Simulator.steerOffset and wobblePhase. Every path checks
 * ThreadManager.cancelled and stops acting once it is set.
 */
package app.sim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

public class SimulationView extends androidx.appcompat.widget.AppCompatImageView {

	public Bitmap handleBitmap = null;
	public DraggableSprite throttleLever = null;
	public DraggableSprite pitchLever = null;
	public DraggableSprite rollLever = null;
	public ClickableSprite leftJetButton = null;
	public ClickableSprite rightJetButton = null;
	public ClickableSprite lowJetButton = null;
	public ClickableSprite midJetButton = null;
	public ClickableSprite highJetButton = null;
	public ClickableSprite menuButton = null;
	public ClickableSprite simButton = null;
	public ClickableSprite overviewButton = null;
	public OrientationState inputState = new OrientationState();
	/**
	 * Each of these one-element arrays is handed to several sprites. The left array goes to the
	 * throttle and the two side jet buttons, the right array to the pitch and roll levers and the
	 * three time-scale buttons, and the menu array to the menu, sim and overview buttons. reset
	 * clears each slot to -1.
	 */
	public int leftPointers[] = {-1};
	public int rightPointers[] = {-1};
	public int menuPointers[] = {-1};
	/**
	 * Copied from SimulationEngine2.isActive() at the start of each touch event. While it is
	 * false, levers and jet buttons are skipped.
	 */
	public boolean dragging = false;
	/**
	 * Id of the pointer steering the overview camera, or -1 when there is none; dragX and dragY
	 * hold its last position.
	 */
	public int dragPointerId = -1;
	public float dragX = 0, dragY = 0;

	public SimulationView()
	{
		super(MainActivity.appContext,null);

		setSystemUiVisibility(5126);

		inputState.reset();
		dragging = false;
		dragPointerId = -1;
		if (handleBitmap == null)
			handleBitmap = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.handle);

		HudView gr = MainActivity.cameraController;
		float sz = gr.cmdUnit * 0.48f;

		throttleLever = new DraggableSprite(gr.cmdWidth,gr.cmdTop + gr.cmdHeight * 0.263f,sz * 0.48f, sz, handleBitmap, leftPointers);
		pitchLever = new DraggableSprite(gr.rotationX,gr.rotationY + gr.cmdBoxHeight * 0.263f,sz * 0.48f, sz, handleBitmap, rightPointers);
		rollLever = new DraggableSprite(gr.rotationX,gr.rotationY - gr.cmdBoxHeight * 0.263f,sz * 0.48f, sz, handleBitmap, rightPointers);
		rollLever.fixed = true;

		float bsz = Display.scaledHeight(0.075f,0.06f);
		sz = Display.scaledWidth(1,1.5f,3) * bsz;

		float jsz = Display.scaledHeight(0.1f,0.08f);
		lowJetButton = new ClickableSprite(gr.rotationX - jsz,sz,bsz * 0.5f, rightPointers);
		midJetButton = new ClickableSprite(gr.rotationX,sz,bsz * 0.5f, rightPointers);
		highJetButton = new ClickableSprite(gr.rotationX + jsz,sz,bsz * 0.5f, rightPointers);

		float x = Display.width * 0.5f;
		sz = Display.scaledHeight(0.12f,0.10f);
		float y = Display.height - sz * 0.75f;
		menuButton = new ClickableSprite(x - sz * 1.5f, y, sz * 0.5f, menuPointers);
		overviewButton = new ClickableSprite(x + sz * 1.5f, y, sz * 0.5f, menuPointers);
		// Menu and overview share one y and sit 1.5 sizes either side of the screen's horizontal
		// middle.
		simButton = new ClickableSprite(sz * 0.75f, sz * 0.75f, sz * 0.5f, menuPointers);

		sz = gr.cmdUnit * 0.25f;
		leftJetButton = new ClickableSprite(gr.cmdWidth + gr.cmdUnit * 0.22f,gr.cmdTop - Display.scaledHeight(0.295f,0.224f),sz,handleBitmap, leftPointers);
		rightJetButton = new ClickableSprite(gr.cmdWidth - gr.cmdUnit * 0.22f,gr.cmdTop - Display.scaledHeight(0.15f,0.115f),sz,handleBitmap, leftPointers);
	}

	/**
	 * Offers the new pointer to each control in turn and ORs their results. Every control is
	 * tried, even after one has claimed the pointer. Grabbing a lever zeroes its axes at once, and
	 * the resulting inputState is sent before the redraw.
	 */
	public final boolean pressAt(int pid, float x, float y)
	{
		if (ThreadManager.cancelled)
			return false;

		boolean r = false;

		if (dragging)
		{
			final int thr = throttleLever.tryPress(pid,x,y);
			if (thr != 0)
			{
				inputState.translation[1] = inputState.translation[2] = 0;
			}

			r |= thr != 0;

			final int rl = rollLever.tryPress(pid,x,y);
			if (rl != 0)
			{
				inputState.angularRates[0] = 0;
			}
			r |= rl != 0;

			final int rg = pitchLever.tryPress(pid,x,y);
			if (rg != 0)
			{
				inputState.angularRates[2] = inputState.angularRates[1] = 0;
			}
			r |= rg != 0;

			r |= lowJetButton.tryPress(pid,x,y) != 0;
			r |= midJetButton.tryPress(pid,x,y) != 0;
			r |= highJetButton.tryPress(pid,x,y) != 0;

			final int ljl = rightJetButton.tryPress(pid,x,y);
			// rightJetButton sets translation[0] to -1 and leftJetButton sets it to 1. If both
			// report a press for the same pointer, the left value is written last and wins.
			if (ljl > 0)
			{
				inputState.translation[0] = -1;
			}

			r |= ljl != 0;

			final int rjl = leftJetButton.tryPress(pid,x,y);
			if (rjl > 0)
				inputState.translation[0] = 1;

			r |= rjl != 0;
		}

		r |= menuButton.tryPress(pid,x,y) >0;

		if (ScreenController.isCurrentScreen(Screen.SIMULATION))
			r |= simButton.tryPress(pid,x,y) !=0;

		r |= overviewButton.tryPress(pid,x,y) !=0;

		// in the overview a touch on no control starts a camera drag
		if (!(r || !ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW)) && dragPointerId == -1) {
			dragPointerId = pid;
			dragX = x;
			dragY = y;
			r = true;
		}

		if (ThreadManager.cancelled)
			return false;

		SimulationEngine2.setInput(inputState);

		if (r)
			invalidate();

		return r;
	}
	/**
	 * Handles a lifted pointer in the same way as pressAt. Levers zero their axes, and the three
	 * time-scale buttons set 0.25, 0.5 or 1.0 and redraw the HUD. The jet buttons clear
	 * translation[0].
	 */
	public final boolean releaseAt(int pid, float x, float y)
	{
		if (ThreadManager.cancelled)
			return false;

		boolean r = false;
		if (dragging)
		{
			final int thr = throttleLever.release(pid);
			if (thr > 0)
				inputState.translation[1] = inputState.translation[2] = 0;

			r |= thr != 0;

			final int rl = rollLever.release(pid);
			if (rl > 0)
				inputState.angularRates[0] = 0;

			r |= rl != 0;

			final int rg = pitchLever.release(pid);
			if (rg > 0)
				inputState.angularRates[2] = inputState.angularRates[1] = 0;

			r |= rg != 0;


			final int lw = lowJetButton.release(pid,x,y);
			if (lw > 0)
			{
				SimulationEngine2.setTimeScale(0.25);
				MainActivity.cameraController.invalidate();
			}

			r |= lw != 0;

			final int md = midJetButton.release(pid,x,y);
			if (md > 0)
			{
				SimulationEngine2.setTimeScale(0.5);
				MainActivity.cameraController.invalidate();
			}

			r |= md != 0;

			final int hh = highJetButton.release(pid,x,y);
			if (hh > 0)
			{
				SimulationEngine2.setTimeScale(1.0);
				MainActivity.cameraController.invalidate();
			}

			r |= hh != 0;

			final int ljl = rightJetButton.release(pid,x,y);
			if (ljl != 0)
				inputState.translation[0] = 0;

			r |= ljl != 0;

			// Both jet buttons clear on any nonzero result, a lift inside or outside the button.
			final int rjl = leftJetButton.release(pid,x,y);

			if (rjl != 0)
				inputState.translation[0] = 0;

			r |= rjl != 0;
		}

		final int mbr = menuButton.release(pid,x,y);
		if (mbr > 0)
		{
			ScreenController.switchScreen(Screen.MAIN_MENU);
			// Returns at once, which skips the remaining releases and the final setInput call.
			return true;
		}

		r |= mbr != 0;

		if (ScreenController.isCurrentScreen(Screen.SIMULATION))
		{
			final int mbfs = simButton.release(pid,x,y);
			if (mbfs > 0)
			{
				// Cycles the swap interval from 0 to 1 to 2 and back to 0; any other value is left
				// as it is. The new value is then saved through AppData.saveOps.
				switch (GameView.swapInterval) {
					case 0:
						GameView.swapInterval = 1;
						break;
					case 1:
						GameView.swapInterval = 2;
						break;
					case 2:
						GameView.swapInterval = 0;
						break;
				}

				AppData.saveOps();
				SimulationRenderer.setBrightness(0.0f);
				MainActivity.cameraController.invalidate();
			}

			r |= mbfs != 0;
		}

		final int over = overviewButton.release(pid,x,y);
		if (over > 0)
		{
			// Toggles between the cockpit screen and the overview screen, then invalidates both
			// controller views so they redraw for the new screen.
			ScreenController.switchScreen(ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW) ?
				Screen.SIMULATION : Screen.SIMULATION_OVERVIEW);
			MainActivity.cameraController.invalidate();
			MainActivity.inputController.invalidate();
		}

		r |= over != 0;

		// Lifting the drag finger ends the camera drag, and counts as handled even when no control
		// claimed it.
		if (dragPointerId == pid)
		{
			dragPointerId = -1;
			r = true;
		}

		if (ThreadManager.cancelled)
			return false;

		SimulationEngine2.setInput(inputState);

		if (r)
			invalidate();

		return r;
	}

	/**
	 * Returns every control and every shared pointer slot to idle, so no pointer id from an
	 * earlier touch stays attached to a control.
	 */
	public void reset()
	{
		inputState.reset();
		leftPointers[0] = rightPointers[0] = menuPointers[0] = -1;
		dragging = false;
		dragPointerId = -1;
		dragX = dragY = 0;
		leftJetButton.activeId = rightJetButton.activeId = overviewButton.activeId = simButton.activeId = menuButton.activeId = -1;

		throttleLever.reset();
		pitchLever.reset();
		rollLever.reset();

		lowJetButton.activeId = midJetButton.activeId = highJetButton.activeId = -1;
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (ThreadManager.cancelled)
			return;

		super.onDraw(canvas);

		menuButton.draw(canvas);
		simButton.draw(canvas);
		overviewButton.draw(canvas);

		// Levers and jet buttons are drawn only while the engine is active, the same condition
		// that gates them in touch handling.
		if (!SimulationEngine2.isActive())
			return;

		throttleLever.draw(canvas);
		rollLever.draw(canvas);
		pitchLever.draw(canvas);

		lowJetButton.draw(canvas);
		midJetButton.draw(canvas);
		highJetButton.draw(canvas);

		leftJetButton.draw(canvas);
		rightJetButton.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (ThreadManager.cancelled)
			return false;

		dragging = SimulationEngine2.isActive();

		final int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
		// For POINTER_DOWN and POINTER_UP, the index of the changing pointer is packed into the
		// action bits; for MOVE, every pointer is walked instead.
		final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		boolean handled = false;

		switch (actionMask) {
			case MotionEvent.ACTION_MOVE:
				boolean anyHandled = false;
				for (int i = 0; i < event.getPointerCount(); i++) {
					int pointerId = event.getPointerId(i);

					float xMove = event.getX(i);
					float yMove = event.getY(i);

					if (ThreadManager.cancelled)
						continue;

					// Angular rates scale with the time scale: at 0.25, a roll offset of 0.4 sends
					// -0.1.
					double timeScale = SimulationEngine2.getTimeScale();


					if (dragging) {
						final int tl = throttleLever.onDrag(pointerId, xMove, yMove);
						if (tl > 0) {
							// The first assignment to translation[2] is overwritten at once. The
							// net result is translation[1] = -dragOffsetX and translation[2] =
							// -dragOffsetY.
							inputState.translation[2] = inputState.translation[1] = -throttleLever.dragOffsetX;
							inputState.translation[2] = -throttleLever.dragOffsetY;
						}
						else if (tl < 0) {
							inputState.translation[1] = 0;
							inputState.translation[2] = 0;
						}

						handled |= tl != 0;

						final int rl = rollLever.onDrag(pointerId, xMove, yMove);
						if (rl > 0)
							inputState.angularRates[0] = -rollLever.dragOffsetX * timeScale;
						else if (rl < 0)
							inputState.angularRates[0] = 0;

						handled |= rl != 0;

						final int pl = pitchLever.onDrag(pointerId, xMove, yMove);
						if (pl > 0) {
							inputState.angularRates[1] = pitchLever.dragOffsetY * timeScale;
							inputState.angularRates[2] = pitchLever.dragOffsetX * timeScale;
						}
						else if (pl < 0)
							inputState.angularRates[2] = inputState.angularRates[1] = 0;

						handled |= pl != 0;

						final int lj = leftJetButton.onDrag(pointerId, xMove, yMove);
						if (lj > 0)
							inputState.translation[0] = 1;
						else if (lj < 0)
							inputState.translation[0] = 0;

						handled |= lj != 0;

						final int rj = rightJetButton.onDrag(pointerId, xMove, yMove);
						if (rj > 0)
							inputState.translation[0] = -1;
						else if (rj < 0)
							inputState.translation[0] = 0;

						handled |= rj != 0;

						handled |= lowJetButton.onDrag(pointerId, xMove, yMove) != 0;
						handled |= midJetButton.onDrag(pointerId, xMove, yMove) != 0;
						handled |= highJetButton.onDrag(pointerId, xMove, yMove) != 0;
					}

					handled |= menuButton.onDrag(pointerId, xMove, yMove) != 0;
					if (ScreenController.isCurrentScreen(Screen.SIMULATION))
						handled |= simButton.onDrag(pointerId, xMove, yMove) != 0;
					handled |= overviewButton.onDrag(pointerId, xMove, yMove) != 0;

					// A drag pointer that moves after the screen has left the overview is dropped,
					// so steering again needs a fresh touch.
					if (dragPointerId == pointerId) {
						// Example: dragging up by a tenth of the screen height adds 5 degrees,
						// about 0.087 radians, to steerOffset. dragX and dragY are then updated,
						// so each move uses only the change since the last event.
						if (ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW)) {
							// vertical drag tilts the camera (kept within +-89 degrees), horizontal drag turns it
							Simulator.steerOffset = Math.max(-1.5533430342749532, Math.min(1.5533430342749532,
									(dragY - yMove) / Display.height * 50.0f * 0.017453292519943295 + Simulator.steerOffset));
							Simulator.wobblePhase = (dragX - xMove) / Display.height * 50.0f * 0.017453292519943295 + Simulator.wobblePhase;
							dragX = xMove;
							dragY = yMove;
							handled = true;
						}
						else
							dragPointerId = -1;
					}

					if (ThreadManager.cancelled)
						handled = false;
					else {
						SimulationEngine2.setInput(inputState);

						if (handled)
							invalidate();
					}
					anyHandled |= handled;
					// handled is reset for each pointer, so the redraw above depends only on that
					// pointer; anyHandled carries the total out.
					handled = false;
				}
				handled = anyHandled;
				break;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				handled = pressAt(event.getPointerId(pointerIndex),event.getX(pointerIndex),event.getY(pointerIndex));
				break;

			case MotionEvent.ACTION_POINTER_UP:
				handled = releaseAt(event.getPointerId(pointerIndex),event.getX(pointerIndex),event.getY(pointerIndex));
				break;

			case MotionEvent.ACTION_UP:
				// On ACTION_UP only the last pointer remains, so index 0 is the one being lifted.
				handled = releaseAt(event.getPointerId(0),event.getX(0),event.getY(0));
				break;
		}

		return handled;
	}

	/**
	 * Recycles the handle bitmap and drops the reference. The constructor decodes it again only in
	 * a new SimulationView, where the field starts null.
	 */
	public void recycleBitmap()
	{
		if (handleBitmap != null) {
			handleBitmap.recycle();
			handleBitmap = null;
		}
	}
}

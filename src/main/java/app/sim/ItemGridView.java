/*
 * Shows the stored score records as a three-column grid of DockingView panels and keeps at most
 * one selected cell. clearItems reloads the records through AppData and drops the selection.
 * deleteSelected removes the record at the selected index before reloading, so grid positions, the
 * selection and the stored order stay in step. The two static bitmaps are decoded by the first
 * constructor and shared until recycleBitmaps frees them.
 */
package app.sim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

import java.util.ArrayList;

/**
 * Statistics grid: one DockingView panel for each record in the stats file. A tap selects a
 * panel, a tap on the selected one clears the selection.
 */
public class ItemGridView extends GridView {
    public static final int COLUMNS = 3;
    /**
     * Set by each constructor to a third of the display width; for example, 1080 px gives 360 px
     * cells.
     */
    public static int cellSize = 0;
    public static boolean isEmpty = true;
    public static Bitmap dockingPortBitmap = null;
    public static Bitmap crossBitmap = null;

    public ArrayList<Settings> items = new ArrayList<>();
    public int selected = -1;
    public int pressedPosition = -1;
    public long touchDownTime = 0L;

    public BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a DockingView; any other view is replaced
            // by a new panel.
            DockingView panel = convertView instanceof DockingView ? (DockingView) convertView : new DockingView();
            panel.setData(items.get(position));
            panel.setDimmed(position == selected);
            return panel;
        }
    };

    public ItemGridView() {
        super(MainActivity.appContext);
        setSystemUiVisibility(5126);
        cellSize = (int) (Display.width / COLUMNS);
        // Both bitmaps are set and cleared together, so checking the first one is enough to tell
        // whether an earlier instance left them loaded.
        if (dockingPortBitmap == null) {
            dockingPortBitmap = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.dockingport);
            crossBitmap = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.cross);
        }
        setNumColumns(COLUMNS);
        setColumnWidth(cellSize);
        setStretchMode(NO_STRETCH);
        // The top is left free for ResultsView's buttons.
        setPadding(0, (int) (Display.scaledHeight(0.12f, 0.1f) * 1.5f), 0, 0);
        setAdapter(adapter);
    }

    public void clearItems() {
        AppData.loadScores(items);
        selected = -1;
        isEmpty = items.isEmpty();
        adapter.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void deleteSelected() {
        // selected indexes items in the order loadScores filled it, and deleteScore receives that
        // same index; the reload then refreshes the grid and clears the selection.
        AppData.deleteScore(selected);
        clearItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressedPosition = position;
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only when it lands on a cell (pointToPosition gives -1 off the
                // cells), ends on the cell it started on and lasts over 10 ms. Tapping the
                // selected cell again sets the selection back to -1.
                if (position >= 0 && position == pressedPosition && System.currentTimeMillis() - touchDownTime > 10L) {
                    selected = selected == position ? -1 : position;
                    adapter.notifyDataSetChanged();
                    MainActivity.hudView.invalidate();
                }
                pressedPosition = -1;
                break;
        }
        // The event still reaches GridView's own handling, so scrolling works alongside taps.
        return super.onTouchEvent(event);
    }

    public void recycleBitmaps() {
        if (dockingPortBitmap != null) {
            dockingPortBitmap.recycle();
            crossBitmap.recycle();
        }
        dockingPortBitmap = null;
        crossBitmap = null;
    }
}

/*
 * Shows the user guide PDF inside a scroll view, either one page at a time at full display width
 * or as a four-column grid of numbered thumbnails. The constructor opens the file at
 * AppData.getUserGuidePath() and builds a PdfRenderer over it, and the first onDraw renders page 0
 * because pageIndex is still -1. Horizontal swipes step through pages by calling showPage. In
 * overview mode, a short tap is mapped by onTapAt to a grid cell, which opens that page. Every
 * render replaces the shared pageBitmap shown in the child PageImageView, and releaseResources
 * closes the renderer and descriptor and drops the view and bitmap.
 */
package app.sim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ixletro.soyuzsim.MainActivity;

import java.io.File;

public class PdfPageView extends ScrollView {

    /**
     * Stays open as long as the renderer reads from it, and is closed only in releaseResources.
     */
    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer pdfRenderer = null;
    public PageImageView pageView = null;
    public PdfRenderer.Page currentPage;
    /**
     * Stays -1 until the first showPage, and onDraw uses that negative value to trigger the first
     * render.
     */
    public int pageIndex = -1;
    public int pageCount = -1;
    /**
     * Holds either the single rendered page or the whole overview sheet, and is recycled before
     * each replacement.
     */
    public Bitmap pageBitmap = null;
    public Rect pageRect = new Rect();
    public float swipeStartX, swipeStartY;
    /**
     * True from a touch down until a swipe fires, vertical travel passes its limit, or the finger
     * lifts. This keeps a swipe to one page step per gesture, and at ACTION_UP it tells whether
     * the touch is still a tap candidate.
     */
    public boolean swipeTracking = false;
    /**
     * While true, swipes are ignored and a tap opens the page under the finger.
     */
    public boolean overviewMode = false;
    public float tapStartX = 0, tapStartY = 0;
    public long touchDownTime = 0;

    public int getPageCount() {
        return pdfRenderer.getPageCount();
    }

    /**
     * Requests sticky immersive full screen, so the status and navigation bars stay hidden while
     * the guide is open.
     */
    public PdfPageView() {
        super(MainActivity.appContext);
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // If opening or parsing fails, the exception is printed and pdfRenderer stays null.
        try {
            fileDescriptor = ParcelFileDescriptor.open(new File(AppData.getUserGuidePath()), ParcelFileDescriptor.MODE_READ_ONLY);
            if (fileDescriptor != null) {
                pdfRenderer = new PdfRenderer(fileDescriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The image view wraps its content, so a page or grid taller than the screen makes the
        // ScrollView scrollable.
        pageView = new PageImageView();
        pageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(pageView);
    }

    public void releaseResources() {
        // All closes share one try block, so an exception from one of them skips the closes after
        // it.
        try {
            if (currentPage != null) {
                currentPage.close();
            }
            pdfRenderer.close();
            fileDescriptor.close();
        } catch (Exception ignored) {
        }
        this.removeAllViews();
        if (pageView != null) pageView.setImageBitmap(null);
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        pageView = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Masking drops the pointer-index bits, so multi-touch variants map to the plain action
        // codes.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                swipeTracking = true;
                swipeStartX = x;
                swipeStartY = y;
                tapStartX = x;
                tapStartY = y;
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!overviewMode) {
                    if (swipeTracking) {
                        float vx = x - swipeStartX;
                        float vy = y - swipeStartY;
                        // Vertical travel beyond 10% of the display height abandons the swipe, and
                        // the gesture is left to the ScrollView as a vertical scroll.
                        if (Math.abs(vy) > 0.1f * Display.height) {
                            swipeTracking = false;
                        } else if (vx * vx + vy * vy >= (0.1f * Display.width) * (0.1f * Display.width)) {
                            // A leftward swipe (negative vx) goes forward and a rightward one goes
                            // back, each bounded by the first and last page. showPage then resets
                            // pageIndex from the page it actually opened.
                            if (vx < 0 && pageIndex < pageCount - 1) {
                                showPage(++pageIndex);
                            } else if (vx > 0 && pageIndex > 0) {
                                showPage(--pageIndex);
                            }
                            swipeTracking = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (overviewMode && swipeTracking) {
                    // A tap needs a press longer than 10 ms and a movement under 1% of the display
                    // height. For example, at a height of 2000 the finger must move less than 20
                    // px.
                    if (System.currentTimeMillis() - touchDownTime > 10) {
                        double vx = x - tapStartX;
                        double vy = y - tapStartY;
                        if (Math.sqrt(vx * vx + vy * vy) < 0.01f * Display.height) {
                            onTapAt(tapStartX, tapStartY);
                        }
                    }
                }
                touchDownTime = 0;
                swipeTracking = false;
                break;
        }
        // Every event is still passed to the ScrollView, so vertical scrolling works in both
        // modes, and its result is returned.
        return super.onTouchEvent(ev);
    }

    /**
     * Uses the same cell geometry as showOverview: a cell is a quarter of the display wide and
     * 297/210 times as tall. At a width of 1000, cells are 250 by about 353.6. A tap at x=600 and
     * a scrolled y of 400 lands in column 2, row 1, which gives page 6 (zero-based).
     */
    public void onTapAt(float x, float y) {
        // Adds the scroll offset, because the grid can be taller than the screen and the touch
        // coordinates are relative to the visible area.
        y = y + getScrollY();
        float w = Display.width / 4f;
        float h = w / 210 * 297;
        // A tap below the last page gives an index at or above the page count, which showPage
        // ignores, so the overview stays.
        int page = (int) (x / w) + (int) (y / h) * 4;
        overviewMode = page >= pdfRenderer.getPageCount();
        showPage(page);
    }

    /**
     * Only the upper bound is checked here. The page is rendered at full display width with its
     * height scaled to keep the page's aspect ratio. For a 595 by 842 page on a 1080-wide display,
     * h = 1080 / 595 * 842, which is about 1528.
     */
    public final void showPage(int page) {
        if (pdfRenderer.getPageCount() <= page) {
            return;
        }
        currentPage = pdfRenderer.openPage(page);
        if (null != pageBitmap) {
            pageBitmap.recycle();
        }
        int w = (int) Display.width;
        int h = (int) (Display.width / currentPage.getWidth() * currentPage.getHeight());
        pageRect.set(0, 0, w, h);
        pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        currentPage.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The index comes from the opened page, so the pre-incremented value from the swipe
        // handler is confirmed rather than trusted.
        pageIndex = currentPage.getIndex();
        pageCount = pdfRenderer.getPageCount();
        // The page is closed right after rendering, because PdfRenderer allows only one open page
        // at a time and showOverview opens pages in turn.
        currentPage.close();
        currentPage = null;
        pageView.setImageBitmap(pageBitmap);
        // Reports a one-based page number and the total to the soundPlayer view.
        MainActivity.soundPlayer.setPage(pageIndex + 1, pageCount);
        // Each newly shown page starts scrolled to the top.
        setScrollY(0);
    }

    public void showOverview() {
        if (pageCount == 0) return;
        overviewMode = true;
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }
        float w = Display.width;
        float pw = w / 4f;
        float ph = pw / 210 * 297;
        // The number of rows is the page count divided by four, rounded up. For example, 10 pages
        // give 3 rows, so the sheet is 3 * ph tall.
        float h = (float) (ph * Math.ceil(pageCount / 4f));
        Rect r = new Rect(0, 0, (int) pw, (int) ph);
        pageBitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(pageBitmap);
        c.drawColor(Color.rgb(0, 0, 0));
        // This local pageBitmap hides the field. It is one cell-sized thumbnail reused for every
        // page, while this.pageBitmap is the full sheet that gets displayed.
        Bitmap pageBitmap = Bitmap.createBitmap((int) pw, (int) ph, Bitmap.Config.ARGB_8888);
        Canvas pageCanvas = new Canvas(pageBitmap);
        Paint bp = new Paint();
        bp.setStyle(Paint.Style.STROKE);
        bp.setColor(Color.rgb(0, 0, 0));
        bp.setStrokeWidth(0.005f * w);
        Paint tp = new Paint();
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setStrokeWidth(0.01f * w);
        tp.setTextSize(0.25f * ph);
        float tx = .5f * pw;
        // Puts the baseline half a text size below the cell centre, so the digits sit roughly
        // centred vertically.
        float ty = .5f * tp.getTextSize() + .5f * ph;
        for (int i = 0; i < pageCount; i++) {
            // Clears the thumbnail to opaque white, because render draws over whatever the bitmap
            // already holds and the previous page would otherwise show through.
            pageCanvas.drawColor(-1);
            currentPage = pdfRenderer.openPage(i);
            currentPage.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            currentPage.close();
            currentPage = null;
            // Draws the number twice, first as a white stroked outline and then as a teal fill on
            // top, so it stays readable on both light and dark pages.
            tp.setColor(-1);
            tp.setStyle(Paint.Style.STROKE);
            pageCanvas.drawText(String.format("%d", i + 1), tx, ty, tp);
            tp.setColor(0xFF06A3B6);
            tp.setStyle(Paint.Style.FILL);
            pageCanvas.drawText(String.format("%d", i + 1), tx, ty, tp);
            // Page i goes to column i % 4 and row i / 4. For example, i = 5 lands in column 1, row
            // 1.
            float px = (i % 4) * pw;
            float py = (i / 4) * ph;
            Rect pr = new Rect(r);
            pr.offset((int) px, (int) py);
            // Copies the thumbnail into its cell at the same size and then outlines the cell in
            // black.
            c.drawBitmap(pageBitmap, null, pr, null);
            c.drawRect(pr, bp);
        }
        pageView.setImageBitmap(this.pageBitmap);
        setScrollY(0);
        MainActivity.soundPlayer.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the background with opaque white.
        canvas.drawColor(-1);
        // The first draw is where the initial page gets rendered, so no page is rendered before
        // the view is laid out and drawn.
        if (pageIndex < 0) {
            showPage(0);
        }
    }

    public class PageImageView extends androidx.appcompat.widget.AppCompatImageView {
        public PageImageView() {
            super(MainActivity.appContext, null);
        }
    }
}

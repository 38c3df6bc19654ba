/*
 * Represents an on-canvas button of one of three kinds, chosen by the constructor: an image from a
 * drawable resource, an invisible hit area, or a rounded text pill. Positions are given as
 * centers, and bounds is a rectangle centered on them that is used both for drawing and for hit
 * testing through contains. Image buttons compute their bounds only in draw, so before the first
 * draw contains tests an empty rectangle and returns false. Owning screens set and clear pressed
 * themselves; draw does not read it.
 */
package app.sim;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.ixletro.soyuzsim.MainActivity;

public class Button {
    public float cornerRadius = 0.0f;
    public float height = 1.0f;
    public Bitmap bitmap = null;
    public Rect bounds = new Rect();
    public int centerX = 0;
    public int centerY = 0;
    public int fillColor = 0;
    public boolean disabled = false;
    public String label = "";
    public int textColor = 0;
    public float textSize = 0.0f;
    public Paint paint = new Paint();
    public boolean pressed = false;
    public boolean usesImage = false;
    public float width = 1.0f;
    public int imageRes = 0;

    /**
     * A width or height of zero or less is derived from the bitmap's aspect ratio on the first
     * draw.
     */
    public Button(int imgRes, float w, float h, float x, float y) {
        this.imageRes = imgRes;
        this.width = w;
        this.height = h;
        this.centerX = (int) x;
        this.centerY = (int) y;
        this.usesImage = true;
    }

    /**
     * Nothing is drawn for this kind: usesImage is false and the label is empty, so it serves only
     * as a hit area.
     */
    public Button(float w, float h, float x, float y) {
        this.width = w;
        this.height = h;
        this.centerX = (int) x;
        this.centerY = (int) y;
        this.bounds.set(0, 0, (int) this.width, (int) this.height);
        // Centers the rectangle on the given point. For example, w 100 and h 40 at (200, 300) give
        // bounds from (150, 280) to (250, 320).
        this.bounds.offset(this.centerX - this.bounds.right / 2, this.centerY - this.bounds.bottom / 2);
    }

    public Button(String lbl, float fontSize, int textCol, int fillCol, float w, float h, float x, float y) {
        this.label = lbl;
        // A size of zero or less defaults to 90% of the button height.
        this.textSize = fontSize <= 0.0f ? 0.9f * h : fontSize;
        this.textColor = textCol;
        this.fillColor = fillCol;
        this.width = w;
        this.height = h;
        this.centerX = (int) x;
        this.centerY = (int) y;
        this.bounds.set(0, 0, (int) this.width, (int) this.height);
        // A corner radius of half the height rounds both ends into semicircles.
        this.cornerRadius = this.height * 0.5f;
        this.bounds.offset(this.centerX - this.bounds.right / 2, this.centerY - this.bounds.bottom / 2);
    }

    public boolean contains(float x, float y) {
        if (this.bounds == null) {
            return false;
        }
        // Coordinates are truncated to int; the left and top edges count as inside, while the
        // right and bottom edges do not.
        return this.bounds.contains((int) x, (int) y);
    }

    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (this.usesImage) {
            Resources res = MainActivity.appContext.getResources();
            this.bitmap = BitmapFactory.decodeResource(res, this.imageRes);
            // an unset side follows the bitmap's aspect ratio
            if (!(this.width * this.height > 0.0f)) {
                if (this.width > 0.0f) {
                    this.height = (this.width * this.bitmap.getHeight()) / this.bitmap.getWidth();
                } else {
                    this.width = (this.height * this.bitmap.getWidth()) / this.bitmap.getHeight();
                }
            }
            this.bounds.set(0, 0, (int) this.width, (int) this.height);
            this.bounds.offset(this.centerX - this.bounds.right / 2, this.centerY - this.bounds.bottom / 2);
            canvas.drawBitmap(this.bitmap, (Rect) null, this.bounds, (Paint) null);
            this.bitmap.recycle();
            this.bitmap = null;
        } else if (this.label != null && !this.label.equals("") && this.textSize > 0.0f) {
            this.paint.setStyle(Paint.Style.FILL);
            if (!this.disabled) {
                this.paint.setColor(this.fillColor);
                canvas.drawRoundRect(new RectF(this.bounds), this.cornerRadius, this.cornerRadius, this.paint);
                this.paint.setColor(this.textColor);
            } else {
                // When disabled, the fill is faint translucent black, the text is black, and the
                // typeface is not switched to bold.
                this.paint.setColor(Color.argb(50, 0, 0, 0));
                canvas.drawRoundRect(new RectF(this.bounds), this.cornerRadius, this.cornerRadius, this.paint);
                this.paint.setColor(-16777216);
            }
            this.paint.setTextAlign(Paint.Align.CENTER);
            this.paint.setTextSize(this.textSize);
            if (!this.disabled) {
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
            }
            // The baseline is moved down by 0.3 of the text size so the text sits roughly centered
            // vertically.
            canvas.drawText(this.label, this.centerX, this.centerY + (this.textSize * 0.3f), this.paint);
        }
    }
}

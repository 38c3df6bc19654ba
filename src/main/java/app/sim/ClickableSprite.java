/*
 * A circular touch target that one pointer id can hold at a time. It coordinates with other
 * sprites through a shared one-element array whose slot holds the owning id, or -1 when free.
 * tryPress claims the sprite for a touch inside the circle, onDrag keeps the claim while the
 * pointer stays inside and drops it on leaving, and release frees it. Each of these returns 0 when
 * the call does not apply, 1 for inside and -1 for outside. draw paints the bitmap only while this
 * sprite holds the claim.
 */
package app.sim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

    public class ClickableSprite {
        public float centerX;
        public float centerY;
        public float radius;
        public float radiusSq;
        public int activeId;
        /**
         * Shared claim slot: stateRef[0] is the id of the pointer holding any sprite that shares
         * this array, or -1.
         */
        public int[] stateRef;
        public Bitmap bitmap;
        public Rect bounds;

        public ClickableSprite(float x, float y, float radius, Bitmap bm, int[] owner) {
            this.bitmap = null;
            this.bounds = null;
            this.stateRef = null;
            this.centerX = x;
            this.centerY = y;
            this.radius = radius;
            this.radiusSq = radius * radius;
            this.activeId = -1;
            this.stateRef = owner;
            this.bitmap = bm;
            // The bitmap box is 5 × radius on each side and centred on the sprite; radius 20 gives
            // a 100 × 100 rect offset by (centerX - 50, centerY - 50), truncated to ints.
            this.bounds = new Rect(0, 0, (int) (2.0f * radius * 2.5f), (int) ((radius * 2.0f) * 2.5f));
            this.bounds.offset((int) (centerX - (this.bounds.right / 2)), (int) (centerY - (this.bounds.bottom / 2)));
        }

        /**
         * Without a bitmap, bounds stays null and draw returns before using it.
         */
        public ClickableSprite(float x, float y, float radius, int[] owner) {
            this.bitmap = null;
            this.bounds = null;
            this.stateRef = null;
            this.centerX = x;
            this.centerY = y;
            this.radius = radius;
            this.radiusSq = radius * radius;
            this.activeId = -1;
            this.stateRef = owner;
        }

        public int tryPress(int id, float x, float y) {
            // A press is refused while this sprite, or any other sprite on the same slot, already
            // holds a pointer.
            if (this.activeId != -1 || this.stateRef[0] != -1) {
                return 0;
            }

            float dx = x - centerX;
            float dy = y - centerY;
            // Comparing squared distances avoids a square root; a point exactly on the edge counts
            // as inside.
            if ((dx * dx) + (dy * dy) > radiusSq) {
                return 0;
            }

            this.activeId = id;
            this.stateRef[0] = id;
            return 1;
        }

        public int release(int id, float x, float y) {
            if (this.activeId != id || this.stateRef[0] != id) {
                return 0;
            }

            // The claim is cleared before the hit test, so it is freed even when the lift lands
            // outside and -1 is returned.
            this.activeId = -1;
            this.stateRef[0] = -1;
            float dx = x - centerX;
            float dy = y - centerY;
            if ((dx * dx) + (dy * dy) > radiusSq) {
                return -1;
            }

            return 1;
        }

        public int onDrag(int id, float x, float y) {
            if (activeId != id || this.stateRef[0] != id) {
                return 0;
            }

            float dx = x - centerX;
            float dy = y - centerY;
            if ((dx * dx) + (dy * dy) > radiusSq) {
                // Once the claim is dropped here, a later release with the same id returns 0.
                this.activeId = -1;
                this.stateRef[0] = -1;
                return -1;
            }

            return 1;
        }

        public void draw(Canvas canvas) {
            if (this.bitmap == null || this.activeId < 0 || this.stateRef[0] != this.activeId) {
                return;
            }

            canvas.drawBitmap(this.bitmap, null, this.bounds, null);
        }
    }

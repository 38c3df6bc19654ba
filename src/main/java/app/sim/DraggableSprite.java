/*
 * A circular knob that, once pressed inside its radius, follows the pointer as an offset from its
 * centre. The offset is measured in units of size and capped at 1, and small movements snap back
 * to the centre. It shares a one-element claim slot with other sprites, where -1 means free and
 * any other value is the holding pointer id. tryPress claims the knob, onDrag moves posX and posY
 * or drops the claim when the pointer strays too far, and release or reset return the knob to its
 * centre. draw paints the bitmap at the current position only while this sprite holds the claim.
 */
package app.sim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

    public class DraggableSprite {
        public int[] stateRef;
        public float centerX;
        public float centerY;
        public float radius;
        public float radiusSq;
        public float size;
        public float sizeSq;
        /**
         * Squared drop distance for dragging, (1.2 × size)²; size 40 gives 2304, a reach of 48.
         */
        public float dragRadiusSq;
        /**
         * Offset from the centre in units of size, so 1 places the knob one size away.
         */
        public float dragOffsetX;
        public float dragOffsetY;
        /**
         * Draw position; it equals the centre whenever the knob is released or inside the dead
         * zone.
         */
        public float posX;
        public float posY;
        public int activeId;
        public Bitmap bitmap;
        public Rect bounds;
        // When set, the sprite only moves horizontally
        public boolean fixed;

        public DraggableSprite(float x, float y, float radius, float size, Bitmap bm, int[] owner) {
            this.radius = 1.0f;
            this.sizeSq = 1.0f;
            this.size = 1.0f;
            this.radiusSq = 1.0f;
            this.dragRadiusSq = 1.0f;
            this.dragOffsetX = 0.0f;
            this.dragOffsetY = 0.0f;
            this.posX = -1.0f;
            this.posY = -1.0f;
            this.activeId = -1;
            this.bitmap = null;
            this.bounds = null;
            this.fixed = false;
            this.stateRef = null;
            this.activeId = -1;
            this.bitmap = bm;
            this.centerX = x;
            this.centerY = y;
            this.stateRef = owner;
            this.size = size;
            this.sizeSq = size * size;
            // The press radius is clamped so it never exceeds size; size 40 with radius 60 gives
            // radiusSq 1600 and radius 40.
            this.radiusSq = Math.min(this.sizeSq, radius * radius);
            this.radius = this.radiusSq > 0.0f ? (float) Math.sqrt(this.radiusSq) : 0.0f;
            this.dragRadiusSq = this.sizeSq * 1.2f * 1.2f;

            if (this.dragRadiusSq > 0.0f) {
                Math.sqrt(this.dragRadiusSq);
            }

            this.dragOffsetY = 0.0f;
            this.dragOffsetX = 0.0f;
            this.posX = this.centerX;
            this.posY = this.centerY;
            // Box of 2.5 × size per side, centred on the origin; draw copies it and shifts it by
            // posX and posY, so size 40 yields a 100 × 100 rect spanning -50 to 50.
            this.bounds = new Rect(0, 0, (int) (this.size * 2.5f), (int) (this.size * 2.5f));
            Rect rect = this.bounds;
            rect.offset(-(this.bounds.right / 2), -(this.bounds.bottom / 2));
        }

        public void reset() {
            this.dragOffsetY = 0.0f;
            this.dragOffsetX = 0.0f;
            this.posX = this.centerX;
            this.posY = this.centerY;
            this.activeId = -1;
        }

        public int tryPress(int id, float x, float y) {
            // A press is refused while any sprite on the shared slot holds a pointer.
            if (this.activeId != -1 || this.stateRef[0] != -1) {
                return 0;
            }

            float dx = this.centerX - x;
            float dy = this.centerY - y;
            float distSq = dx * dx + dy * dy;
            // A miss also recentres the knob and clears activeId; only the squared distance is
            // used, so the reversed sign of dx and dy here has no effect.
            if (distSq > this.radiusSq) {
                this.activeId = -1;
                this.dragOffsetY = 0.0f;
                this.dragOffsetX = 0.0f;
                this.posX = this.centerX;
                this.posY = this.centerY;
                return 0;
            }

            this.dragOffsetY = 0.0f;
            this.dragOffsetX = 0.0f;
            this.posX = this.centerX;
            this.posY = this.centerY;
            this.activeId = id;
            this.stateRef[0] = id;
            return 1;
        }

        public void draw(Canvas canvas) {
            if (this.activeId == -1 || this.bitmap == null || this.stateRef[0] != this.activeId) {
                return;
            }

            // Copying keeps the stored bounds centred on the origin across frames.
            Rect rect = new Rect(this.bounds);
            rect.offset((int) this.posX, (int) this.posY);
            canvas.drawBitmap(this.bitmap, null, rect, null);
        }

        public int release(int id) {
            // Release does not test the lift position; a matching id always recentres the knob and
            // returns 1.
            if (this.activeId != id || this.stateRef[0] != id) {
                return 0;
            }

            this.activeId = -1;
            this.stateRef[0] = -1;
            this.dragOffsetY = 0.0f;
            this.dragOffsetX = 0.0f;
            this.posX = this.centerX;
            this.posY = this.centerY;
            return 1;
        }

        public int onDrag(int id, float x, float y) {
            if (this.activeId != id || this.stateRef[0] != id) {
                return 0;
            }

            float dx = x - this.centerX;
            float dy = y - this.centerY;
            float distSq = dx * dx + dy * dy;
            // Beyond 1.2 × size the claim is dropped and -1 is returned, so a later release with
            // this id returns 0.
            if (distSq > this.dragRadiusSq) {
                this.activeId = -1;
                this.stateRef[0] = -1;
                this.dragOffsetY = 0.0f;
                this.dragOffsetX = 0.0f;
                this.posX = this.centerX;
                this.posY = this.centerY;
                return -1;
            }

            // Dead zone: distSq below radiusSq × 0.5 means closer than about 0.71 × radius, so the
            // knob stays centred but keeps the claim.
            if (distSq < this.radiusSq * 0.5f) {
                this.dragOffsetY = 0.0f;
                this.dragOffsetX = 0.0f;
                this.posX = this.centerX;
                this.posY = this.centerY;
                return 1;
            }

            if (!this.fixed) {
                if (distSq > this.dragRadiusSq) {
                    this.activeId = -1;
                    this.stateRef[0] = -1;
                    this.dragOffsetY = 0.0f;
                    this.dragOffsetX = 0.0f;
                    this.posX = this.centerX;
                    this.posY = this.centerY;
                    return -1;
                }
            } else if (dx * dx > this.dragRadiusSq || dy * dy > this.radiusSq) {
                // In fixed mode the claim is dropped when the horizontal distance exceeds 1.2 ×
                // size or the vertical distance exceeds radius.
                this.activeId = -1;
                this.stateRef[0] = -1;
                this.dragOffsetY = 0.0f;
                this.dragOffsetX = 0.0f;
                this.posX = this.centerX;
                this.posY = this.centerY;
                return -1;
            }

            // Each component under half the radius counts as zero. With size 40 and radius 40, dx
            // 30 gives 0.75 and posX = centerX + 30, while dx 45 gives 1.125, capped to 1, so posX
            // = centerX + 40. Math.min limits the offset from above only.
            this.dragOffsetX = Math.abs(dx) < this.radius * 0.5f ? 0.0f : dx / this.size;
            // In fixed mode dragOffsetY is forced to 0 whatever dy is.
            this.dragOffsetY = this.fixed || Math.abs(dy) < this.radius * 0.5f ? 0.0f : dy / this.size;
            this.dragOffsetX = Math.min(1.0f, this.dragOffsetX);
            this.dragOffsetY = Math.min(1.0f, this.dragOffsetY);
            this.posX = this.centerX + this.size * this.dragOffsetX;
            this.posY = this.centerY + this.size * this.dragOffsetY;
            return 1;
        }
    }

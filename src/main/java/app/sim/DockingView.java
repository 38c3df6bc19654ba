/*
 * Draws a fixed-size results panel for one docking run: a title, the run's date, port names, range
 * and attitude or relocation ports, and the duration. Below that it shows either the fuel and
 * contact scores with a crosshair placed on a port icon, or a failure reason. setData loads the
 * values into the view's own Settings object and asks for a redraw. onDraw then reads only that
 * object. Panel size lives in static fields, so every instance shares the size fixed by the first
 * constructor call that found a nonzero cell size.
 */
package app.sim;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixletro.soyuzsim.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.appcompat.widget.AppCompatImageView;

public class DockingView extends AppCompatImageView {
  public Settings state;
  public Paint paint;
  /**
   * Shared by every instance; written only by the constructor, and only while panelHeight is still
   * zero.
   */
  public static int panelWidth;
  public static int panelHeight;
  /**
   * When true, onDraw tints the whole canvas instead of painting the white inset background.
   */
  public boolean dimmed;
  public Rect backgroundRect;
  public Rect fuelIconRect;
  public Rect contactIconRect;

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.setStrokeWidth(1.0f);

    if (dimmed) {
      canvas.drawColor(Display.withAlpha(-16342090, 50));
    } else {
      paint.setStyle(Paint.Style.FILL);
      // The inset is 0.5% of the panel height but at least 2 px, e.g. height 300 gives (int)1.5 =
      // 1, raised to 2.
      int margin = Math.max((int) (panelHeight * 0.005f), 2);
      backgroundRect.set(margin, margin, panelWidth - margin - 1, panelHeight - margin - 1);
      paint.setColor(Color.WHITE);
      canvas.drawRect(backgroundRect, paint);
    }

    // All text sizes and line steps derive from pad = 7% of panel height, e.g. height 200 gives
    // pad 14, title baseline 28 and a line step of 17.5.
    float pad = panelHeight * 0.07f;
    paint.setStyle(Paint.Style.FILL);
    float fontSize1 = pad * 2.0f;
    float fontSize2 = pad * 1.25f;
    paint.setTextSize(pad * 1.2f);
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    // Stage 5 selects the score layout below; its title uses the same colour as the dimmed tint,
    // and every other stage gets red.
    if (state.stage == 5) {
      paint.setColor(-16342090);
    } else {
      paint.setColor(Color.RED);
    }

    String title;

    if (state.relocation) {
      title = "DOCKING PORT RELOCATION";
    } else {
      title = "FINAL APPROACH AND DOCKING";
    }

    canvas.drawText(title, pad, fontSize1, paint);

    paint.setTextSize(pad);
    float y = fontSize1 + fontSize2;
    // SimpleDateFormat uses the device's default locale and time zone, so month names and hours
    // follow the device settings.
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    // timestamp holds the run time in epoch milliseconds; the cast drops any fraction.
    Date d = new Date((long) state.timestamp);
    String s = sdf.format(d);
    canvas.drawText(s, pad, y, paint);

    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    paint.setColor(Color.BLACK);
    paint.setTypeface(Typeface.MONOSPACE);
    y += 2.0f * fontSize2;

    if (state.relocation) {
      canvas.drawText(String.format("From port     : %s", moduleName(state.sourcePort)), pad, y, paint);
      y += fontSize2;
      canvas.drawText(String.format("To port       : %s", moduleName(state.targetPort)), pad, y, paint);
    } else {
      canvas.drawText(String.format("Target port   : %s", moduleName(state.targetPort)), pad, y, paint);
      y += fontSize2;

      String range = "?";
      // Any rangeIndex other than 0, 1 or 2 leaves "?".
      switch (state.rangeIndex) {
        case 0:
          range = "50 m";
          break;
        case 1:
          range = "100 m";
          break;
        case 2:
          range = "200 m";
          break;
      }

      canvas.drawText(String.format("Range         : %s", range), pad, y, paint);
      y += fontSize2;

      String issStab = "?";
      // The cases are not in numeric order: 1 and 2 are the nose modes, 3 is random, and any other
      // value shows "?".
      switch (state.attitudeMode) {
        case 0:
          issStab = "NORMAL";
          break;
        case 3:
          issStab = "RANDOM";
          break;
        case 1:
          issStab = "NOSE UP";
          break;
        case 2:
          issStab = "NOSE DOWN";
          break;
      }

      canvas.drawText(String.format("ISS attitude  : %s", issStab), pad, y, paint);
    }

    y += fontSize2;
    // The duration is in seconds, e.g. 125.6 gives min 2 and sec round(5.6) = 6, shown as
    // "2m:06s". A remainder of 59.5 or more rounds to 60 rather than carrying into the minutes.
    double min = Math.floor(state.duration / 60.0);
    double sec = Math.round(state.duration - min * 60.0);
    canvas.drawText(String.format("Duration      : %s", String.format("%.0fm:%02.0fs", min, sec)), pad, y, paint);

    y += fontSize2;
    // The icon side is 40% of panel height, and the crosshair and final-score placement are sized
    // from it.
    float iconSize = 0.4f * panelHeight;
    float gapY = 1.1f * pad;

    // The rect is reset to the origin on every draw because the offset call below adds to its
    // current position, so reusing it without set() would drift the icon.
    fuelIconRect.set(0, 0, (int) iconSize, (int) iconSize);

    if (state.stage == 5) {
      canvas.drawText(String.format("Fuel score    : %s", formatDistance(state.fuelScore)), pad, y, paint);
      canvas.drawText(String.format("Contact score : %s", formatDistance(state.contactScore)), pad, y + gapY, paint);

      // The icon's left edge sits 1.25 icon widths in from the right edge, leaving a quarter-icon
      // margin.
      float xo = panelWidth - 1.25f * iconSize;
      float yo = 4.5f * pad;
      fuelIconRect.offset((int) xo, (int) yo);
      canvas.drawBitmap(ItemGridView.dockingPortBitmap, null, fuelIconRect, paint);

      float crossSize = 0.35f * iconSize;
      float halfIcon = 0.5f * iconSize;
      float centerX = xo + halfIcon;
      // meters_to_icon maps an offset of 0.0004625 to half the icon, e.g. iconSize 80 gives
      // halfIcon 40 and about 86486 px per unit, so an offset of 0.0002 shifts the cross by about
      // 17 px.
      contactIconRect.set(0, 0, (int) crossSize, (int) crossSize);
      // the cross is shifted from the icon centre by the contact offsets
      double meters_to_icon = halfIcon / 0.0004625;
      float halfCross = 0.5f * crossSize;
      // contactOffsetZ is subtracted, so positive values move the cross left; positive contactOffsetY
      // moves it down.
      float cx = centerX - halfCross - (float) ((state.contactOffsetZ) * meters_to_icon);
      float cy = yo + halfIcon - halfCross + (float) ((state.contactOffsetY) * meters_to_icon);
      // cx and cy are the cross's top-left corner, so subtracting halfCross earlier puts the
      // cross's centre on the icon centre plus the offset.
      contactIconRect.offset((int) cx, (int) cy);
      canvas.drawBitmap(ItemGridView.crossBitmap, null, contactIconRect, paint);

      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(fontSize1);
      paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
      paint.setColor(Color.BLACK);
      // Centre alignment on centerX puts the final score under the icon, with its baseline 1.4
      // icon sizes below the icon top.
      canvas.drawText(formatDistance(state.finalScore), centerX, iconSize * 1.4f + yo, paint);
    } else {
      paint.setColor(Color.RED);
      String status = "unknown";
      // Stages 6 to 9 have named reasons; any other stage other than 5 is reported as "unknown".
      switch (state.stage) {
        case 6:
          status = "collision / no-fly-zone";
          break;
        case 7:
          status = "wrong alignment";
          break;
        case 8:
          status = "range rate out of limits";
          break;
        case 9:
          status = "no fuel";
          break;
      }

      canvas.drawText(String.format("Failure       : %s", status), pad, y, paint);
    }
  }

  /**
   * Rounds to one decimal first, then shows values under 10 (including negatives) with one decimal
   * and larger ones as whole numbers, e.g. 3.14 gives "3.1" and 47.83 gives 47.8 and then "48".
   */
  public final String formatDistance(double d) {
    double dd = Math.round(d * 10.0) * 0.1;

    if (dd < 10.0) {
      return String.format("%.1f", dd);
    } else {
      return String.format("%.0f", dd);
    }
  }

  /**
   * Ids 0 to 3 map to module names; any other id returns "?".
   */
  public final String moduleName(int id) {
    String name = "?";

    switch (id) {
      case 0:
        name = "ZVEZDA";
        break;
      case 1:
        name = "PIRS";
        break;
      case 2:
        name = "RASSVET";
        break;
      case 3:
        name = "POISK";
        break;
    }

    return name;
  }

  /**
   * Needs MainActivity.appContext and ItemGridView.cellSize set beforehand. Width is one cell and
   * height half of it, and a zero cell size leaves panelHeight zero so the next construction tries
   * again.
   */
  public DockingView() {
    super(MainActivity.appContext, null);
    state = new Settings();
    dimmed = false;
    paint = new Paint();
    backgroundRect = new Rect();
    fuelIconRect = new Rect();
    contactIconRect = new Rect();

    if (panelHeight == 0) {
      panelWidth = ItemGridView.cellSize;
      panelHeight = (int) (panelWidth * 0.5f);
    }

    // Equal minimum and maximum values pin the view to the shared panel size.
    setMinimumHeight(panelHeight);
    setMaxHeight(panelHeight);
    setMinimumWidth(panelWidth);
    setMaxWidth(panelWidth);
  }

  /**
   * Issues no invalidate, so the new value appears on the next redraw.
   */
  public void setDimmed(boolean dim) {
    dimmed = dim;
  }

  /**
   * Loads the values into this view's own Settings via copyFrom and requests a redraw, so onDraw
   * never reads the caller's object.
   */
  public void setData(Settings data) {
    state.copyFrom(data);
    invalidate();
  }
}

package a.b.k;

import android.util.Log;

/**
 * The project's log and angle helper.
 */
public class s {
    public static void a(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void b(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static double a(double degrees) {
        return Math.toRadians(degrees);
    }
}

/*
 * Reads the processor count and memory figures through ActivityManager, logs them, and judges from
 * the stored values whether the device has enough capacity.
 */
package app.sim;

import android.app.ActivityManager;
import android.content.Context;

import android.util.Log;
import com.ixletro.soyuzsim.MainActivity;

public class DeviceInfo {
  public static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
  public static int processorCount;

  /**
   * Depends on logDeviceInfo having run first; before that, processorCount is 0 and this returns
   * false. Needs more than 4 processors and at least 400 × 1048576 bytes available.
   */
  public static boolean hasEnoughMemory() {
    return processorCount > 4 && memoryInfo.availMem >= 419430400L;
  }

  public static void logDeviceInfo() throws Exception {
    if (MainActivity.appContext == null)
      throw new Exception("Cannot asses device performance");
    processorCount = Runtime.getRuntime().availableProcessors();
    ActivityManager activityManager = (ActivityManager)MainActivity.appContext.getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(memoryInfo);
    Log.i("DeviceInfo",
            String.format("%d processors; %.0f MB / %.0f MB RAM", processorCount, memoryInfo.availMem / 1048576.0D, memoryInfo.totalMem / 1048576.0D));
  }
}

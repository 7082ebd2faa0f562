/*
 * Reports whether the device model string matches one of six fixed model names, ignoring case.
 */
package jp.melrara.common;

import android.os.Build;

public class Common {
	/**
	 * Galaxy系の端末かどうかを判定する
	 */
	public static boolean isGalaxy() {
	  // Model name reported by the platform.
	  String model = Build.MODEL;
	  if (model.equalsIgnoreCase("GT-I9000") ||
	      model.equalsIgnoreCase("SPH-D700") ||
	      model.equalsIgnoreCase("SGH-I897") ||
	      model.equalsIgnoreCase("SGH-T959") ||
        model.equalsIgnoreCase("SCH-I500") ||
        model.equalsIgnoreCase("SCH-I400")
    ) {
	    return true;
	  }
	  return false;
	}
}

/*
 * Tells whether a service with a given class name is among the services the ActivityManager
 * reports as running.
 */
package jp.melrara.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ServiceUtil {

    // Checks whether the service with the given class name is running
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            // getClassName gives the fully qualified name, so serviceName must match it exactly;
            // the loop stops at the first hit.
            if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }
}

/*
 * Caches facts about the host app and the running process in static fields, reading them through
 * the shared ImageDownloadUtils.context. That context must be set before any getter other than
 * getPid and isMainThread is called. The version name and code prefer values stored in the
 * "vdm_ulink" preferences and fall back to the PackageManager entry for getPackageName(). The
 * version code and process name stay unset after a failed lookup, so the next call tries again.
 * isMainProcess builds on getProcessName to tell the application's default process from secondary
 * ones.
 */
package com.ucweb.union.base.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.base.util.StringUtils;

import java.util.List;

public final class AppInfo {
    private static String processName;
    private static String packageName = null;
    private static String versionName = null;
    /**
     * Integer.MIN_VALUE marks "not loaded yet". It stays after a NameNotFoundException, so that
     * call returns it and the next call retries.
     */
    private static int versionCode = Integer.MIN_VALUE;

    public static String getPackageName() {
        if (packageName == null) {
            packageName = ImageDownloadUtils.context.getPackageName();
        }
        return packageName;
    }

    public static String getVersionName() {
        if (versionName == null) {
            try {
                SharedPreferences pref = ImageDownloadUtils.context.getSharedPreferences("vdm_ulink", Context.MODE_PRIVATE);
                String storedVersionName = pref.getString("app_ver_name", "");
                // A non-empty stored name takes precedence over the installed package's
                // versionName.
                if (!TextUtils.isEmpty(storedVersionName)) {
                    versionName = storedVersionName;
                } else {
                    PackageInfo packageInfo = ImageDownloadUtils.context.getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            versionName = StringUtils.emptyIfNull(versionName);
        }
        return versionName;
    }

    public static int getVersionCode() {
        if (versionCode == Integer.MIN_VALUE) {
            try {
                SharedPreferences pref = ImageDownloadUtils.context.getSharedPreferences("vdm_ulink", Context.MODE_PRIVATE);
                int storedVersionCode = pref.getInt("app_ver_code", 0);
                // Only a positive stored code counts; 0, the default for a missing key, falls
                // through to the PackageManager value.
                if (storedVersionCode > 0) {
                    versionCode = storedVersionCode;
                } else {
                    PackageInfo packageInfo = ImageDownloadUtils.context.getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return versionCode;
    }

    public static String getProcessName() {
        List<ActivityManager.RunningAppProcessInfo> processes;
        // Only a name that was found is cached. With no context, no ActivityManager, no matching
        // pid or any Throwable, the result is null and the next call scans the list again.
        if (processName == null) {
            try {
                int pid = Process.myPid();
                ActivityManager manager = (ActivityManager) (ImageDownloadUtils.context != null
                        ? ImageDownloadUtils.context.getSystemService(Context.ACTIVITY_SERVICE) : null);
                if (manager != null) {
                    processes = manager.getRunningAppProcesses();
                } else {
                    processes = null;
                }
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process.pid == pid) {
                            processName = process.processName;
                            return processName;
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
        return processName;
    }

    public static int getPid() {
        return Process.myPid();
    }

    public static boolean isMainProcess() {
        String manifestProcessName;
        // ApplicationInfo.processName is the process declared for the application as a whole, so a
        // secondary process such as "app:remote" compares unequal to "app" and gets false.
        ApplicationInfo appInfo = ImageDownloadUtils.context.getApplicationInfo();
        if (appInfo == null) {
            manifestProcessName = "";
        } else {
            manifestProcessName = appInfo.processName;
        }
        String runningProcessName = getProcessName();
        if (StringUtils.isEmpty(runningProcessName) || !runningProcessName.equals(manifestProcessName)) {
            return false;
        }
        return true;
    }

    public static boolean isMainThread() {
        // A thread with no Looper gets null from myLooper(), so it counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}

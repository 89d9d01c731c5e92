/*
 * Answers package questions through the PackageManager of ImageDownloadUtils.context: whether a
 * package is installed, its PackageInfo and version code, and a text dump of every installed
 * application. Lookup errors are swallowed and show up as false, null, 0 or missing dump entries.
 * getVersionCode and dumpInstalledPackages both go through getPackageInfo, and getSelfPackageInfo
 * points it at AppInfo.getPackageName().
 */
package com.ucweb.union.base.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.base.app.AppInfo;

import java.io.File;
import java.util.List;

public final class PackageUtils {
    private static String TAG = PackageUtils.class.getSimpleName();
    private static int UNKNOWN_TYPE = -1;
    private static int SYSTEM_TYPE = 1;

    public static boolean isPackageInstalled(String packageName) {
        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = ImageDownloadUtils.context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also returns apps removed with their data kept, so the APK
            // at sourceDir must still exist for the package to count. Any lookup error, such as an
            // unknown name, gives false.
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception ignored) {
        }
        if (appInfo != null) {
            String appFile = appInfo.sourceDir;
            File apkFile = new File(appFile);
            boolean remain = apkFile.exists();
            if (remain) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static PackageInfo getSelfPackageInfo() {
        return getPackageInfo(AppInfo.getPackageName());
    }

    private static PackageInfo getPackageInfo(String pkgName) {
        PackageInfo packageInfo = null;
        PackageManager pm = ImageDownloadUtils.context.getPackageManager();
        try {
            // Flags 0 request only the basic fields; any failure yields null.
            packageInfo = pm.getPackageInfo(pkgName, 0);
        } catch (Exception ignored) {
        }
        return packageInfo;
    }

    public static int getVersionCode(String pkgName) {
        PackageInfo pkgInfo = getPackageInfo(pkgName);
        // A package that can't be found reports version code 0.
        return pkgInfo != null ? pkgInfo.versionCode : 0;
    }

    public static String dumpInstalledPackages() {
        StringBuilder info = new StringBuilder();
        PackageManager pm = ImageDownloadUtils.context.getPackageManager();
        List<ApplicationInfo> pkgs = null;
        try {
            pkgs = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception ignored) {
        }
        if (pkgs != null) {
            for (ApplicationInfo app : pkgs) {
                // Each app is fetched again as PackageInfo, and apps whose lookup fails are left
                // out of the dump.
                PackageInfo pkgInfo = getPackageInfo(app.packageName);
                if (pkgInfo != null) {
                    // Entries are joined with no separator, e.g. "[pkg:a vc:3 vn:1.0 type:0 ft:…
                    // ut:…][pkg:b …]".
                    info.append("[").append("pkg:").append(pkgInfo.packageName).append(" vc:").append(pkgInfo.versionCode).append(" vn:").append(pkgInfo.versionName).append(" type:");
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                        // Type is 1 for system apps, 0 otherwise, and -1 on SDK 7 or lower.
                        boolean isSystemApp = (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                        info.append(isSystemApp ? SYSTEM_TYPE : 0);
                    } else {
                        info.append(UNKNOWN_TYPE);
                    }
                    // ft and ut are the first-install and last-update times in epoch milliseconds.
                    info.append(" ft:").append(pkgInfo.firstInstallTime).append(" ut:").append(pkgInfo.lastUpdateTime).append("]");
                }
            }
        }
        return info.toString();
    }
}

package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.base.util.PackageUtils;

/** Reports the installed packages. */
public class AppListUploader extends StatReport {
  public AppListUploader() {
    super(PRODUCT);
  }

  @Override
  public void run() {
    event.put("apps", PackageUtils.dumpInstalledPackages());
    super.run();
  }
}

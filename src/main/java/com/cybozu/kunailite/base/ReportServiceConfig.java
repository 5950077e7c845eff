/*
 * Loads the report service's test-mode flag and access URL from the private accessMode
 * preferences, decrypting the stored URL. save writes both back with the URL encrypted.
 * getAccessUrl uses the fields to choose which URL to call.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cybozu.kunailite.crypto.CryptoUtil;

final class ReportServiceConfig {

  final ReportService service;
  boolean testMode;
  String accessUrl;

  ReportServiceConfig(ReportService service, ReportServiceArgs args) {
    this.service = service;

    SharedPreferences preferences = this.service.getSharedPreferences(
        "accessMode", Activity.MODE_PRIVATE);
    // Both default when missing: test mode off and an empty URL string.
    testMode = preferences.getBoolean("isTestMode", false);
    accessUrl = preferences.getString("accessUrl", "");
    // decrypt runs only when h.e returns false for the stored string; otherwise the stored string
    // is kept as is.
    if (androidx.core.app.h.e(accessUrl) == false) {
      accessUrl = CryptoUtil.decrypt(service, accessUrl);
    }
  }

  // The stored URL is used only in test mode; otherwise the default endpoint.
  static String getAccessUrl(ReportServiceConfig config) {
    return config.testMode && !androidx.core.app.h.e(config.accessUrl) ? config.accessUrl
        : "https://www.report.example/api/m?";
  }

  static void save(ReportServiceConfig config) {
    // commit writes synchronously, and the URL is encrypted again on every save, so it round-trips
    // with the constructor's decrypt.
    config.service.getSharedPreferences("accessMode", Activity.MODE_PRIVATE).edit()
        .putBoolean("isTestMode", config.testMode)
        .putString("accessUrl", CryptoUtil.encrypt(config.service, config.accessUrl)).commit();
  }
}

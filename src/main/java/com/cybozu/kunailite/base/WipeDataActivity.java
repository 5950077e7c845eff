/*
 * Keeps a themed screen up while a wipe runs and closes it once the wipe reports completion with
 * no error log. While resumed it listens to the log-preferences-name preferences. Each change, and
 * each resume, rechecks status and hasErrorlog. Pausing stops the listening.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cybozu.kunailite.R;

public class WipeDataActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

  private SharedPreferences preferences = null;

  private void updateFinishState() {
    int status =
      getSharedPreferences("log-preferences-name", MODE_PRIVATE)
        .getInt("status", 2);
    // Only status 3 counts as complete; a missing status reads as 2, so the screen stays open.
    boolean complete = (status == 3);
    // check complete
    if (complete) {
      // When an error log exists, the screen stays open even after completion.
      boolean hasErrorLog =
        getSharedPreferences("log-preferences-name", MODE_PRIVATE).getBoolean(
          "hasErrorlog", false);
      // no error log
      if (!hasErrorLog) {
        finish();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that the window is created with it.
    setTheme(R.style.wipe_data);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stop listening to SharedPreferenceChanges
    if (preferences != null) {
      preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Get this processes SharedPreference.
    preferences = getSharedPreferences("log-preferences-name", MODE_PRIVATE);
    // Start listening to SharedPreferenceChanges
    preferences.registerOnSharedPreferenceChangeListener(this);
    // The state is also checked on resume, because changes made while paused were not heard.
    updateFinishState();
  }

  @Override
  public void onBackPressed() {
    // Disable Back Key.
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences pref, String arg1) {
    updateFinishState();
  }

}

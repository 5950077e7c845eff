package com.cybozu.kunailite.prefs;

public class DefaultUsageLogger extends BaseUsageLog {
  private static DefaultUsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static DefaultUsageLogger getInstance() {
    // Creates the instance on the first call; later calls return that same instance.
    if (instance == null) {
      instance = new DefaultUsageLogger();
    }
    return instance;

  }
    
}

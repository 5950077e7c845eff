/*
 * Wraps one object in a ProviderBinding whose get returns that same reference on every call; of
 * runs the instance through a null check with a message before calling the private constructor.
 */
package app.inject;

import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;

/**
 * A provider that always returns the instance it was created with.
 */
public final class InstanceProvider implements ProviderBinding {

  public static ProviderBinding of(Object instance) {
    ScheduleUtil.requireNonNullWithMessage(instance, "instance cannot be null");
    return new InstanceProvider(instance);
  }

  static {
    new InstanceProvider(null);
  }

  private final Object instance;

  private InstanceProvider(Object instance) {
    this.instance = instance;
  }

  @Override
  public Object get() {
    return instance;
  }
}

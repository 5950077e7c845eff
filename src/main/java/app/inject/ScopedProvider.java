package app.inject;

import javax.inject.Provider;

/**
 * A {@link Provider} that calls its delegate once and then returns the memoized value.
 */
public final class ScopedProvider implements Provider {

  /**
   * A sentinel, so that a null result can still be memoized and told apart from "not computed".
   */
  private static final Object UNINITIALIZED = new Object();

  // the delegate factory; nulled out after the instance is initialized
  private volatile Provider provider;

  // the memoized instance, lazily initialized
  private volatile Object value = UNINITIALIZED;

  private ScopedProvider(Provider provider) {
    this.provider = provider;
  }

  @SuppressWarnings("ReferenceEquality")
  public static Object checkResult(Object value, Object result) {
    if (value != UNINITIALIZED && value != result) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + value
              + " & "
              + result
              + ". This is likely due to a circular dependency.");
    }
    return result;
  }

  @Override
  public Object get() {
    // Double-checked locking. The volatile fields make the unlocked first read see a fully stored
    // value.
    Object tempInstance = value;
    if (tempInstance == UNINITIALIZED) {
      synchronized (this) {
        tempInstance = value;
        if (tempInstance == UNINITIALIZED) {
          tempInstance = provider.get();
          // Re-reads value: if provider.get() re-entered get() on this thread and stored a result,
          // the outer result must be the same object.
          value = checkResult(value, tempInstance);
          // Releases the delegate once the value is fixed; it is never called again.
          provider = null;
        }
      }
    }
    return tempInstance;
  }

  /**
   * Returns a scoped provider for the given provider. If the given provider is already a {@link
   * ScopedProvider}, it is returned without change.
   */
  public static Provider of(Provider provider) {
    if ((provider == null)) {
      // Throwing null raises a NullPointerException.
      throw null;
    }
    // Avoids wrapping twice.
    return provider instanceof ScopedProvider ? provider : new ScopedProvider(provider);
  }
}

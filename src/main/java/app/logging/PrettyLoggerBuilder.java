/*
 * Collects PrettyLogger settings through chained setters that each return this builder. The
 * defaults are a method count of 2, a stack offset of 0, thread info shown and the tag
 * "PRETTY_LOGGER".
 */
package app.logging;

/**
 * Builder for {@link PrettyLogger}.
 * <p>
 * Not thread-safe.
 */
public class PrettyLoggerBuilder {
  int methodCount = 2;
  int stackOffset = 0;
  boolean showThreadInfo = true;
  String tag = "PRETTY_LOGGER";

  LogPrinter printer;

  /**
   * The argument is ignored; every default comes from the field initializers.
   */
  PrettyLoggerBuilder(BuilderArgument _ignored) {
  }

  public PrettyLoggerBuilder setMethodCount(int methodCount) {
    this.methodCount = methodCount;

    return this;
  }

  public PrettyLoggerBuilder setStackOffset(int stackOffset) {
    this.stackOffset = stackOffset;

    return this;
  }

  public PrettyLoggerBuilder setShowThreadInfo(boolean showThreadInfo) {
    this.showThreadInfo = showThreadInfo;

    return this;
  }

  public PrettyLoggerBuilder setTag(String tag) {
    this.tag = tag;

    return this;
  }

  public PrettyLogger build() {
    // A LogcatPrinter is filled in only when no printer was set, and it is stored on this builder
    // before the builder is passed on.
    if(printer == null) {
      this.printer = new LogcatPrinter();
    }
    return new PrettyLogger(this, null);
  }
}

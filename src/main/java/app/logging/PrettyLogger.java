package app.logging;

import com.orhanobut.logger.PrettyFormatStrategy;

/**
 * {@link SinkHub} that draws each record as a bordered box (optional thread line and calling
 * methods, then the message) and prints it through the builder's {@link LogPrinter}. The drawing is
 * done by the logger library this package was taken from.
 */
public class PrettyLogger implements SinkHub {

  private final PrettyFormatStrategy strategy;

  PrettyLogger(PrettyLoggerBuilder builder, BuilderArgument _ignored) {
    final LogPrinter printer = builder.printer;
    strategy = PrettyFormatStrategy.newBuilder()
        .methodCount(builder.methodCount)
        .methodOffset(builder.stackOffset)
        .showThreadInfo(builder.showThreadInfo)
        .tag(builder.tag)
        .logStrategy((severity, tag, message) -> printer.log(severity, tag, message))
        .build();
  }

  public static PrettyLoggerBuilder newBuilder() {
    return new PrettyLoggerBuilder(null);
  }

  @Override
  public void log(int severity, String tag, String message) {
    strategy.log(severity, tag, message);
  }
}

package app.logging;

/**
 * Marker type of the package-private {@link PrettyLoggerBuilder} and {@link PrettyLogger}
 * constructors; always passed as null.
 */
final class BuilderArgument {

  private BuilderArgument() {
  }
}

package app.wire;

import java.io.IOException;

/**
 * Thrown when wire-format data is malformed or ends too early.
 */
public class InvalidWireDataException extends IOException {

  public InvalidWireDataException(String description) {
    super(description);
  }
}

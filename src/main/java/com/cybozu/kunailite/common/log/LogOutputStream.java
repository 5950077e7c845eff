/*
 * OutputStream wrapper that forwards every write to the wrapped stream and also decodes array
 * writes as UTF-8 for Logger.debug.
 */
package com.cybozu.kunailite.common.log;

import java.io.IOException;
import java.io.OutputStream;

public class LogOutputStream extends OutputStream {

  private OutputStream out;

  public LogOutputStream(OutputStream out) {
    this.out = out;
  }

  @Override
  public void close() throws IOException {
    super.close();
    out.close();
  }

  @Override
  public void write(int oneByte) throws IOException {
    out.write(oneByte);
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException {
    out.write(buffer, offset, count);
    // Single-byte writes are not logged, and a multi-byte character split across two calls decodes
    // as replacement characters.
    Logger.debug(new String(buffer, offset, count, "utf-8"));
  }

}

/*
 * Guesses the character set of a byte buffer with the Mozilla chardet detector, whose
 * CharsetObserver callback writes results into the public found and charset fields.
 */
package com.cybozu.kunailite.charset;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsPSMDetector;

public final class CharsetDetector {
  public boolean found = false;
  public String charset = null;
  public String[] probableCharsets = null;

  public String detect(byte[] buf) {
    nsDetector det = new nsDetector(nsPSMDetector.ALL);

    // Set an observer...
    // The Notify() will be called when a matching charset is found.
    det.Init(new CharsetObserver(this, null));

    boolean isAscii = det.isAscii(buf, buf.length);
    if (!isAscii) {
      det.DoIt(buf, buf.length, false);
    }
    det.DataEnd();

    if (isAscii) {
      charset = "ASCII";
      found = true;
    }

    // The probable list is filled only when neither the observer nor the ASCII check matched;
    // detect then returns null.
    if (!found) {
      probableCharsets = det.getProbableCharsets();
    }

    return charset;
  }
}

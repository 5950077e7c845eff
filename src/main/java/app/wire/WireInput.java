package app.wire;

/**
 * Reads wire-format values (tags, varints, little-endian fixed values, length-delimited bytes)
 * from a byte array.
 */
public final class WireInput {

  private final byte[] buffer;
  private final int limit;
  private int pos;
  private int lastTag;

  public WireInput(byte[] buffer) {
    this(buffer, 0, buffer.length);
  }

  public WireInput(byte[] buffer, int offset, int length) {
    this.buffer = buffer;
    this.pos = offset;
    this.limit = offset + length;
  }

  /** Returns the next tag, or 0 at the end of the data. */
  public int readTag() throws InvalidWireDataException {
    if (pos == limit) {
      lastTag = 0;
      return 0;
    }
    lastTag = (int) readVarint64();
    if (lastTag >>> 3 == 0) {
      throw new InvalidWireDataException("Protocol message contained an invalid tag (zero).");
    }
    return lastTag;
  }

  /** Checks that the last tag read was the given one (the end-group tag of a group). */
  public void checkLastTag(int value) throws InvalidWireDataException {
    if (lastTag != value) {
      throw new InvalidWireDataException("Protocol message end-group tag did not match expected tag.");
    }
  }

  public long readVarint64() throws InvalidWireDataException {
    long result = 0;
    for (int shift = 0; shift < 64; shift += 7) {
      byte b = readByte();
      result |= (long) (b & 0x7F) << shift;
      if ((b & 0x80) == 0) {
        return result;
      }
    }
    throw new InvalidWireDataException("Protocol message contained a malformed varint.");
  }

  public int readFixed32() throws InvalidWireDataException {
    int result = 0;
    for (int i = 0; i < 4; i++) {
      result |= (readByte() & 0xFF) << (8 * i);
    }
    return result;
  }

  public long readFixed64() throws InvalidWireDataException {
    long result = 0;
    for (int i = 0; i < 8; i++) {
      result |= (long) (readByte() & 0xFF) << (8 * i);
    }
    return result;
  }

  /** Reads a varint length and then that many bytes. */
  public byte[] readBytes() throws InvalidWireDataException {
    long size = readVarint64();
    if (size < 0 || size > limit - pos) {
      throw new InvalidWireDataException("Protocol message had a length outside the data.");
    }
    byte[] bytes = new byte[(int) size];
    System.arraycopy(buffer, pos, bytes, 0, bytes.length);
    pos += bytes.length;
    return bytes;
  }

  private byte readByte() throws InvalidWireDataException {
    if (pos == limit) {
      throw new InvalidWireDataException("While parsing a protocol message, the input ended unexpectedly.");
    }
    return buffer[pos++];
  }
}

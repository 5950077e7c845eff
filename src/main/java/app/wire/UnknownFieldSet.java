package app.wire;

import java.util.Arrays;

/**
 * Fields live in parallel tag and value arrays. Only the first size entries are in use; the rest
 * is spare capacity.
 */
public final class UnknownFieldSet {

  private static final UnknownFieldSet EMPTY =
      new UnknownFieldSet(0, new int[0], new Object[0], false);

  private int size;
  private int[] tags;
  private Object[] values;

  /** Whether or not this set supports mutation. */
  private boolean mutable;

  private UnknownFieldSet() {
    this(0, new int[8], new Object[8], true);
  }

  private UnknownFieldSet(int size, int[] tags, Object[] values, boolean mutable) {
    this.size = size;
    this.tags = tags;
    this.values = values;
    this.mutable = mutable;
  }

  /**
   * Creates a new mutable instance which is the merger of the two specified sets.
   */
  static UnknownFieldSet merge(
      UnknownFieldSet first, UnknownFieldSet second) {
    // The result holds the fields of first, then those of second, in fresh arrays. It is always
    // mutable, even when both inputs are immutable.
    int size = first.size + second.size;
    int[] tags = Arrays.copyOf(first.tags, size);
    System.arraycopy(second.tags, 0, tags, first.size, second.size);
    Object[] values = Arrays.copyOf(first.values, size);
    System.arraycopy(second.values, 0, values, first.size, second.size);
    return new UnknownFieldSet(size, tags, values, true);
  }

  /** Gets the shared, immutable empty set. */
  public static UnknownFieldSet getDefaultInstance() {
    return EMPTY;
  }

  /** Returns a new mutable instance with no fields set. */
  static UnknownFieldSet newInstance() {
    return new UnknownFieldSet(0, new int[8], new Object[8], true);
  }

  /**
   * Makes this set immutable.
   */
  public void makeImmutable() {
    mutable = false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof UnknownFieldSet)) {
      return false;
    }
    UnknownFieldSet other = (UnknownFieldSet) o;
    return (size == other.size)
        && Arrays.equals(Arrays.copyOf(tags, size), Arrays.copyOf(other.tags, size))
        && Arrays.deepEquals(Arrays.copyOf(values, size), Arrays.copyOf(other.values, size));
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + size;
    result = 31 * result + Arrays.hashCode(Arrays.copyOf(tags, size));
    result = 31 * result + Arrays.deepHashCode(Arrays.copyOf(values, size));
    return result;
  }

  /**
   * Reads a field from the stream. If the stream contains an end-group tag within this
   * field, the set is ended and this returns {@code false}.
   */
  boolean mergeField(int tag, WireInput input) throws InvalidWireDataException {
    if (!mutable) {
      throw new UnsupportedOperationException();
    }
    // the low three bits hold the wire type, the rest the field number
    int fieldNumber = tag >>> 3;
    // The wire types are 0 varint, 1 fixed64, 2 length-delimited, 3 start group, 4 end group and 5
    // fixed32.
    switch (tag & 7) {
      case 0:
        storeField(tag, input.readVarint64());
        return true;
      case 1:
        storeField(tag, input.readFixed64());
        return true;
      case 2:
        storeField(tag, input.readBytes());
        return true;
      case 3:
        UnknownFieldSet subMessageSet = UnknownFieldSet.newInstance();
        int endtag;
        // Reads nested fields until a tag of 0 or an end-group tag, which makes mergeField return
        // false.
        while ((endtag = input.readTag()) != 0) {
          if (!subMessageSet.mergeField(endtag, input)) {
            break;
          }
        }
        // The group must close with the end-group tag of the same field, e.g. field 5 gives 5 << 3
        // | 4 = 44.
        input.checkLastTag(fieldNumber << 3 | 4);
        storeField(tag, subMessageSet);
        return true;
      case 4:
        return false;
      case 5:
        storeField(tag, input.readFixed32());
        return true;
      default:
        throw new InvalidWireDataException("Protocol message tag had invalid wire type.");
    }
  }

  final void printTo(StringBuilder buffer, int indent) {
    // Prints the field number (tag >>> 3), not the full tag.
    for (int i = 0; i < size; i++) {
      MessagePrinter.printField(buffer, indent, String.valueOf(tags[i] >>> 3), values[i]);
    }
  }

  private void storeField(int tag, Object value) {
    if (size == tags.length) {
      // Grows by 8 below 4 entries, otherwise by half. For example, 0 grows to 8, 8 to 12 and 12
      // to 18.
      int increment = size < 4 ? 8 : size >> 1;
      int newSize = size + increment;
      tags = Arrays.copyOf(tags, newSize);
      values = Arrays.copyOf(values, newSize);
    }
    tags[size] = tag;
    values[size] = value;
    size++;
  }
}

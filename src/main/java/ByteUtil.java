// Writes numbers into byte arrays.
public final class ByteUtil
{
    // Writes value big-endian at offset, as DataInputStream reads a short.
    public static void writeShort(final byte[] array, final int offset, final short value)
    {
        // High byte first, so 0x1234 puts 0x12 at offset and 0x34 after it.
        array[offset] = (byte)(value >> 8);
        array[offset + 1] = (byte)value;
    }
}

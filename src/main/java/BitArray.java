// Reads bit sets laid out as a short bit count at 0, a short set-bit count at 2 and the bits from byte 4.
public final class BitArray
{
    // Tells whether bit i is set.
    public static boolean get(final byte[] array, final int i)
    {
        // Bits go lowest first from byte 4. For example, bit 10 is bit 2 of byte 5.
        return (array[4 + i / 8] & 1 << i % 8) != 0;
    }
    // Returns the set-bit count stored at offset 2.
    public static int count(final byte[] array)
    {
        return (array[2] & 0xFF) << 8 | (array[3] & 0xFF);
    }
}

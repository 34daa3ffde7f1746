// Joins and patches byte arrays.
public final class ArrayUtil
{
    // Returns a new array holding a, then b.
    public static byte[] concat(final byte[] a, final byte[] b)
    {
        final byte[] array = new byte[a.length + b.length];
        System.arraycopy(a, 0, array, 0, a.length);
        System.arraycopy(b, 0, array, a.length, b.length);
        return array;
    }
    // XORs patch over data from its start, so applying it twice leaves data as it was.
    public static void applyPatch(final byte[] data, final byte[] patch)
    {
        // Patch must be no longer than data, or the loop indexes past data's end and throws.
        for (int i = 0; i < patch.length; ++i)
        {
            data[i] ^= patch[i];
        }
    }
}

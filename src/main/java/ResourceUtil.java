public final class ResourceUtil
{
    // Loads a resource; for composite ids the base resource is loaded and joined with its appended part if present.
    public static byte[] loadResource(final int n)
    {
        // Composite ids have top-bit group 0x06 and a zero middle byte; the low 15 bits select
        // offset entries n2 and n2+2.
        if ((n & 0x1F000000) == 0x6000000 && (n & 0xFF0000) == 0x0)
        {
            final int n2 = n & 0x7FFF;
            final int n3 = ResourceReader.offsets[n2];
            final int n4 = ResourceReader.offsets[n2 + 2];
            // The base resource is loaded recursively, so it may itself be composite.
            final byte[] loadResource = loadResource(n3);
            final byte[] bytes = ResourceReader.readBytes(n4);
            byte[] array;
            // No appended part leaves the base unchanged.
            if (bytes == null)
            {
                array = loadResource;
            }
            else
            {
                array = ArrayUtil.concat(loadResource, bytes);
            }
            return array;
        }
        return ResourceReader.readBytes(n);
    }
    // Splits a sprite into a grid of 16x16 sub-sprites.
    public static Sprite[] split(final Sprite sprite, final int n, final int n2)
    {
        // Partial tiles at the right and bottom edges are dropped; a 40x20 sprite gives 2x1
        // pieces.
        final int n3 = sprite.getWidth() / 16;
        final int rows = sprite.getHeight() / 16;
        final Sprite[] array = new Sprite[rows * n3];
        for (int i = 0; i < rows; ++i)
        {
            for (int j = 0; j < n3; ++j)
            {
                // Pieces are stored row by row; the arguments n and n2 are not used.
                array[i * n3 + j] = new Sprite(sprite, j << 4, i << 4);
            }
        }
        return array;
    }
}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

// Reads the game's resources from the jar by numeric id, keeping them in a cache of bounded size.
public final class ResourceReader
{
    // Returns the whole resource with the given id, or null where there is none.
    public static byte[] readBytes(final int id)
    {
        final Integer key = new Integer(id);
        byte[] bytes = (byte[])ResourceReader.cache.get(key);
        if (bytes == null)
        {
            // Ids become eight zero-padded lower-case hex digits. For example, 0x2a reads
            // data/0000002a.
            String name = Integer.toHexString(id);
            bytes = readFile("00000000".substring(name.length()) + name);
            if (bytes == null)
            {
                return null;
            }
            ResourceReader.cache.put(key, bytes);
            // cached sums the lengths of all entries, which the eviction below compares with its
            // 65536-byte budget.
            ResourceReader.cached += bytes.length;
        }
        // Moves the id to the end of order, so order runs from least to most recently used.
        touch(id);
        // Past the budget, unlocked entries leave, least recently used first.
        for (int i = 0; ResourceReader.cached > 65536 && i < ResourceReader.order.size(); )
        {
            final Object old = ResourceReader.order.elementAt(i);
            if (ResourceReader.locked.contains(old))
            {
                // Removing an element shifts the next one into i, so i only advances past locked
                // entries.
                ++i;
            }
            else
            {
                // This can drop the entry just read, but bytes still holds it for the caller.
                ResourceReader.order.removeElementAt(i);
                ResourceReader.cached -= ((byte[])ResourceReader.cache.remove(old)).length;
            }
        }
        return bytes;
    }
    // Opens a stream over the resource with the given id, read through the cache.
    public static DataInputStream openStream(final int id)
    {
        return new DataInputStream(new ByteArrayInputStream(readBytes(id)));
    }
    // Marks a cached resource as just used.
    public static void touch(final int id)
    {
        final Integer key = new Integer(id);
        if (ResourceReader.cache.containsKey(key))
        {
            // Vector matches by equals, so a fresh Integer finds the stored key.
            ResourceReader.order.removeElement(key);
            ResourceReader.order.addElement(key);
        }
    }
    // Reads the resources in and keeps them in the cache until they are unlocked.
    public static void lock(final int[] ids)
    {
        for (int i = 0; i < ids.length; ++i)
        {
            // Locked before the read, so the read's own eviction can never drop it.
            ResourceReader.locked.addElement(new Integer(ids[i]));
            readBytes(ids[i]);
        }
    }
    // Lets resources locked by lock leave the cache again.
    public static void unlock(final int[] ids)
    {
        for (int i = 0; i < ids.length; ++i)
        {
            // Only one occurrence goes, so an id locked twice needs two unlocks.
            ResourceReader.locked.removeElement(new Integer(ids[i]));
        }
    }
    // Reads a file of the data folder whole, or returns null where there is none.
    private static byte[] readFile(final String name)
    {
        try
        {
            final InputStream in = ResourceReader.class.getResourceAsStream("/data/" + name);
            if (in == null)
            {
                return null;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (final Exception ex)
        {
            // Any read failure counts as a missing resource.
            return null;
        }
    }
    // Reads the composite table, an int an entry.
    private static int[] readOffsets()
    {
        final byte[] table = readFile("offsets");
        // Trailing bytes past a multiple of four are ignored.
        final int[] array = new int[table.length / 4];
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(table));
        try
        {
            for (int i = 0; i < array.length; ++i)
            {
                array[i] = in.readInt();
            }
        }
        catch (final Exception ex)
        {
        }
        return array;
    }
    private static final Hashtable cache = new Hashtable();
    private static final Vector order = new Vector();
    private static final Vector locked = new Vector();
    private static int cached;
    /**
     * Read when the class loads. The field is not final, so tests can replace it.
     */
    static int[] offsets = readOffsets();
}

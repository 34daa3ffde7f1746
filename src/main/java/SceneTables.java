// The scene tables that TileData.loadTables allocates; nothing fills or reads them yet.
public final class SceneTables
{
    /**
     * Package-private, so classes in the same package assign the tables directly.
     */
    static short[][] rects;
    static int[] ids;
    static int[] counts;
    static int[] widths;
    static int[] heights;
    static int[] originsX;
    static int[] originsY;
    static int[] slotsCount;
}

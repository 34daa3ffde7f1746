/*
 * Works on the shipped data, reloading the tables and unloading every layer before each test so
 * none sees another's slots. Tests check which tiles layer 0 gives slots per mask, the colour of a
 * slot's first pixel, unloading by mask, and packed positions and sizes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

// TileData on the shipped data: tables, layers, masks, recolouring and sizes.
public class TileDataTest
{
    /**
     * The only tiles mask 0 of layer 0 gives a slot; the first test expects every other tile below
     * 2424 to have none.
     */
    private static final List<Integer> MASK_0 = Arrays.asList(0, 1, 10, 100, 101, 1000);

    @Before
    public void loadTables()
    {
        Host.setUp();
        TileData.loadTables();
        TileData.resetAll();
    }

    /**
     * Top left pixel of the tile's slot image, alpha dropped.
     */
    private static int colour(final int tile)
    {
        final int[] rgb = new int[1];
        TileData.getSlot(tile, false).data.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void maskZeroGivesSpritesToItsTilesRecolouredWhereItsGroupSays() throws Exception
    {
        TileData.loadLayer(0, 0);
        for (int i = 0; i < 2424; ++i)
        {
            assertEquals("tile " + i, MASK_0.contains(i), TileData.getSlot(i, false) != null);
        }
        assertEquals("recoloured by its dictionary", 0xC00000, colour(10));
        final InputStream in = getClass().getResourceAsStream("/data/220802f7");
        final byte[] file = new byte[84];
        in.read(file);
        // readBytes names the file by the id in hex padded to eight digits, so 0x220802f7 reads
        // /data/220802f7, and its cached copy must match the bytes read straight from the jar.
        assertArrayEquals("the cached bytes are as read", file, ResourceReader.readBytes(0x220802f7));
    }

    @Test
    public void releasingMaskOneKeepsMaskZeroAndTheLastMaskUnloadsTheLayer()
    {
        TileData.loadLayer(0, 0);
        TileData.loadLayer(0, 1);
        assertEquals("the same block outside the slot group keeps its colour", 0x808080, colour(2423));
        TileData.releaseMask(0, 1);
        // Tile 2000 comes only from mask 1, so releasing that mask empties its slot while mask 0's
        // tiles keep their images.
        assertNull(TileData.getSlot(2000, false));
        for (int i = 0; i < MASK_0.size(); ++i)
        {
            assertNotNull(TileData.getSlot(MASK_0.get(i), false).data);
        }
        TileData.releaseMask(0, 0);
        assertNull(TileData.getSlot(0, false));
        assertNull("the layer is unloaded", TileData.layerTiles[0]);
    }

    @Test
    public void aBlockOfLevelOneLoadsFromItsOwnResource()
    {
        TileData.loadLayer(0, 0);
        assertEquals(0xE0E000, colour(1000));
    }

    @Test
    public void sizesAndPositionsOfBlocksAndExtras()
    {
        TileData.loadLayer(0, 0);
        // The high half holds 32 and the low half 16, the same split render uses for x and y; 2424
        // + 3 indexes an entry past the tiles.
        assertEquals("plain 32x16 block", 32 << 16 | 16, TileData.packedPosition(100));
        assertEquals("the same block under a swapping transform", 16 << 16 | 32, TileData.packedPosition(101));
        assertEquals(5, TileData.getFlags(101));
        assertEquals(16, TileData.getSize(101));
        assertEquals("extra entry 3", 48 << 16 | 11, TileData.packedPosition(2424 + 3));
        assertEquals(3, TileData.getSize(2424 + 3));
    }
}

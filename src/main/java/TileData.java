/*
 * Reads one shared table stream into static arrays once, then loads per-layer records from their
 * own streams when a layer is first asked for. 2424 tile indices map through slotIndex onto 1063
 * shared sprite slots, and 54 further indices from 2424 upward address the extra entries.
 * loadLayer marks a mask visible and fills the sprites of every tile in its bit set. releaseMask
 * hides a mask, empties sprites that no other visible mask still covers, and drops the layer's
 * arrays once none of its masks remain visible. loadTables must run before any other method,
 * because they all index arrays that it allocates.
 */
import java.io.DataInputStream;

// Loads and caches the tile tables and per-layer data, and manages the sprites assigned to tile slots.
public final class TileData
{
    // Loads the core tables of the tile system from a resource stream.
    public static void loadTables()
    {
        // The loaded array is only assigned near the end of the read, so a read that throws before
        // that point leaves it null and a later call starts over.
        if (loaded != null)
        {
            return;
        }
        try
        {
            SceneTables.rects = new short[1][3];
            SceneTables.ids = new int[5];
            SceneTables.counts = new int[5];
            SceneTables.widths = new int[5];
            SceneTables.heights = new int[5];
            SceneTables.originsX = new int[5];
            SceneTables.originsY = new int[5];
            SceneTables.slotsCount = new int[6];
            // Every later read comes from this one stream in a fixed order, so the loops below
            // must match the stream's layout record for record.
            final DataInputStream dataInputStream = ResourceReader.openStream(50332307);
            ResourceReader.touch(50332307);
            TileData.dictionaries = new byte[48][];
            for (int i = 0; i < 48; ++i)
            {
                // Each of the 48 dictionaries is stored as a short length followed by that many
                // bytes; slotGroups picks one of them by index, or -1 for none.
                TileData.dictionaries[i] = new byte[dataInputStream.readShort()];
                dataInputStream.readFully(TileData.dictionaries[i]);
            }
            // Entry k is the number of blocks in level k, which encodeIndex uses to split a block
            // id into a level and a place within it.
            TileData.levelSizes = new short[25];
            for (int j = 0; j < 25; ++j)
            {
                TileData.levelSizes[j] = dataInputStream.readShort();
            }
            // One record per shared slot: a short block id followed by a byte group index.
            TileData.blockIds = new short[1063];
            TileData.slotGroups = new byte[1063];
            TileData.slots = new Sprite[1063];
            for (int k = 0; k < 1063; ++k)
            {
                TileData.blockIds[k] = dataInputStream.readShort();
                TileData.slotGroups[k] = dataInputStream.readByte();
            }
            // One record per tile index: the slot it uses, a flag byte and a size byte, so several
            // tile indices can share one sprite.
            TileData.slotIndex = new short[2424];
            TileData.flags = new byte[2424];
            TileData.sizes = new byte[2424];
            for (int l = 0; l < 2424; ++l)
            {
                TileData.slotIndex[l] = dataInputStream.readShort();
                TileData.flags[l] = dataInputStream.readByte();
                TileData.sizes[l] = dataInputStream.readByte();
            }
            // Extra entries are addressed as index minus 2424; each record is an int key, two
            // shorts and a flag byte.
            TileData.extraKeys = new int[54];
            TileData.extraX = new short[54];
            TileData.extraY = new short[54];
            TileData.extraFlags = new byte[54];
            for (int n2 = 0; n2 < 54; ++n2)
            {
                TileData.extraKeys[n2] = dataInputStream.readInt();
                TileData.extraX[n2] = dataInputStream.readShort();
                TileData.extraY[n2] = dataInputStream.readShort();
                TileData.extraFlags[n2] = dataInputStream.readByte();
            }
            TileData.groupCounts = new short[32];
            TileData.groupFrames = new short[32][];
            TileData.groupDurations = new short[32][];
            TileData.groupOffsetsX = new short[32][];
            TileData.groupOffsetsY = new short[32][];
            // Each of the 32 groups is a short count followed by that many records of four shorts.
            for (short n3 = 0; n3 < 32; ++n3)
            {
                final short short1 = dataInputStream.readShort();
                TileData.groupCounts[n3] = short1;
                TileData.groupFrames[n3] = new short[short1];
                TileData.groupDurations[n3] = new short[short1];
                TileData.groupOffsetsX[n3] = new short[short1];
                TileData.groupOffsetsY[n3] = new short[short1];
                for (int n4 = 0; n4 < short1; ++n4)
                {
                    TileData.groupFrames[n3][n4] = dataInputStream.readShort();
                    TileData.groupDurations[n3][n4] = dataInputStream.readShort();
                    TileData.groupOffsetsX[n3][n4] = dataInputStream.readShort();
                    TileData.groupOffsetsY[n3][n4] = dataInputStream.readShort();
                }
            }
            // Per-layer arrays are only allocated here and are filled by loadLayer; loaded is
            // assigned last so it also marks this whole read as finished.
            TileData.loaded = new boolean[98];
            TileData.layerCounts = new short[98];
            TileData.layerKinds = new byte[98][];
            TileData.layerTiles = new short[98][][];
            TileData.layerMasks = new int[98][][];
            TileData.overlayCounts = new short[98];
            TileData.overlayKinds = new byte[98][];
            TileData.overlayTiles = new short[98][][];
            TileData.overlayMasks = new int[98][][];
            TileData.effectCounts = new short[98];
            TileData.effectKinds = new short[98][];
            TileData.effectTiles = new short[98][][];
            TileData.effectDelays = new int[98][][];
            TileData.maskCounts = new byte[98];
            TileData.maskVisible = new boolean[98][];
            TileData.maskData = new byte[98][][];
            TileData.maskFlags = new byte[98][];
            dataInputStream.close();
        }
        catch (final Exception ex2)
        {
        }
    }
    // Loads layer data (base layers, overlays, effects and bitmasks) on demand and loads the sprites of the given mask.
    public static void loadLayer(final int layerIndex, final int maskIndex)
    {
        // A value of -1 for either argument means there is nothing to load.
        if (layerIndex == -1 || maskIndex == -1)
        {
            return;
        }
        final int n3 = layerIndex;
        try
        {
            if (!TileData.loaded[n3])
            {
                // The flag is set before reading, so the stream is read at most once until
                // unloadLayer clears the flag again.
                TileData.loaded[n3] = true;
                // Layer streams use consecutive ids, one above the table stream's id, so layer 0
                // uses the next id and layer 5 the one five further on.
                final DataInputStream dataInputStream = ResourceReader.openStream(n3 + 50332308);
                ResourceReader.touch(n3 + 50332308);
                final short short1 = dataInputStream.readShort();
                TileData.layerCounts[n3] = short1;
                TileData.layerKinds[n3] = new byte[short1];
                TileData.layerTiles[n3] = new short[short1][];
                TileData.layerMasks[n3] = new int[short1][];
                // Each base-layer record is a byte count, then that many pairs of a short tile and
                // a 32-bit mask.
                for (int n5 = 0; n5 < short1; ++n5)
                {
                    final byte byte1 = dataInputStream.readByte();
                    TileData.layerKinds[n3][n5] = byte1;
                    TileData.layerTiles[n3][n5] = new short[byte1];
                    TileData.layerMasks[n3][n5] = new int[byte1];
                    for (int n6 = 0; n6 < byte1; ++n6)
                    {
                        TileData.layerTiles[n3][n5][n6] = dataInputStream.readShort();
                        // The low short is masked with 0xFFFF so its sign does not spill into the
                        // high half; a high short of 1 and a low short of -1 give 0x0001FFFF,
                        // which is 131071.
                        TileData.layerMasks[n3][n5][n6] = (dataInputStream.readShort() << 16 | (0xFFFF & dataInputStream.readShort()));
                    }
                }
                final short short2 = dataInputStream.readShort();
                TileData.overlayCounts[n3] = short2;
                TileData.overlayKinds[n3] = new byte[short2];
                TileData.overlayTiles[n3] = new short[short2][];
                TileData.overlayMasks[n3] = new int[short2][];
                for (int n7 = 0; n7 < short2; ++n7)
                {
                    final byte byte2 = dataInputStream.readByte();
                    TileData.overlayKinds[n3][n7] = byte2;
                    TileData.overlayTiles[n3][n7] = new short[byte2];
                    TileData.overlayMasks[n3][n7] = new int[byte2];
                    for (int n8 = 0; n8 < byte2; ++n8)
                    {
                        TileData.overlayTiles[n3][n7][n8] = dataInputStream.readShort();
                        TileData.overlayMasks[n3][n7][n8] = (dataInputStream.readShort() << 16 | (0xFFFF & dataInputStream.readShort()));
                    }
                }
                final short short3 = dataInputStream.readShort();
                TileData.effectCounts[n3] = short3;
                TileData.effectKinds[n3] = new short[short3];
                TileData.effectTiles[n3] = new short[short3][];
                TileData.effectDelays[n3] = new int[short3][];
                for (int n9 = 0; n9 < short3; ++n9)
                {
                    final byte byte3 = dataInputStream.readByte();
                    TileData.effectKinds[n3][n9] = byte3;
                    TileData.effectTiles[n3][n9] = new short[byte3];
                    TileData.effectDelays[n3][n9] = new int[byte3];
                    for (int n10 = 0; n10 < byte3; ++n10)
                    {
                        TileData.effectTiles[n3][n9][n10] = dataInputStream.readShort();
                        // Stored delays are scaled by ten, so a stored 5 becomes 50.
                        TileData.effectDelays[n3][n9][n10] = 10 * dataInputStream.readShort();
                    }
                }
                final byte byte4 = dataInputStream.readByte();
                TileData.maskCounts[n3] = byte4;
                TileData.maskVisible[n3] = new boolean[byte4];
                TileData.maskData[n3] = new byte[byte4][];
                TileData.maskFlags[n3] = new byte[byte4];
                for (int n11 = 0; n11 < byte4; ++n11)
                {
                    final byte[][] array = TileData.maskData[n3];
                    final int n12 = n11;
                    // The bit count is read unsigned, and the header keeps it in the first two
                    // bytes as it is in the needed set below.
                    final int bitCount = dataInputStream.readUnsignedShort();
                    final byte[] array2 = new byte[bitCount + 4];
                    ByteUtil.writeShort(array2, 0, (short)bitCount);
                    // Reads two more header bytes and then the bit bytes, starting at offset 2; a
                    // count of 2424 bits needs 303 bit bytes, so 305 bytes are read.
                    dataInputStream.readFully(array2, 2, 2 + ((bitCount + 7) / 8));
                    array[n12] = array2;
                    TileData.maskFlags[n3][n11] = dataInputStream.readByte();
                }
                dataInputStream.close();
            }
        }
        catch (final Exception ex)
        {
        }
        // This runs whether or not the layer was read just now, so asking again for a mask that is
        // already visible does nothing.
        if (!TileData.maskVisible[n3][maskIndex])
        {
            TileData.maskVisible[n3][maskIndex] = true;
            // Needed-set layout is a two-byte bit count, two more bytes that hold a count, then
            // the bits from offset 4; 871 bits need 109 bytes, and 4 + 109 gives 113.
            final byte[] needed = new byte[113];
            ByteUtil.writeShort(needed, 0, (short)871);
            int[] resourceIds = null;
            // First pass collects the needed resources, second pass loads them into the sprites.
            for (int i = 0; i < 2; ++i)
            {
                for (int j = 0; j < 2424; ++j)
                {
                    // Each tile index whose bit is set in the mask takes part; its block id comes
                    // through the tile's shared slot.
                    if (BitArray.get(TileData.maskData[n3][maskIndex], j))
                    {
                        final short blockId = TileData.blockIds[TileData.slotIndex[j]];
                        // A sprite is created for the slot if it has none, so the second pass
                        // always has one to fill.
                        final Sprite slot = getSlot(j, true);
                        final byte b = TileData.flags[j];
                        // Bit 24 plus the tile's flag byte in the sprite flags is tested per flag
                        // value; tiles whose bit is already set are skipped, and releaseMask
                        // clears this bit.
                        if ((slot.flags & 1 << b + 24) == 0x0)
                        {
                            if (i == 0)
                            {
                                // A slot with no data adds its block to the needed set; a slot
                                // that already has data is instead passed null with this tile's
                                // flag.
                                if (slot.data == null)
                                {
                                    int added;
                                    if (BitArray.get(needed, blockId))
                                    {
                                        added = 0;
                                    }
                                    else
                                    {
                                        // Sets the block's bit in the needed set; block id 10 sets
                                        // bit 2 of byte 5.
                                        needed[4 + blockId / 8] |= 1 << blockId % 8;
                                        added = 1;
                                    }
                                    // Writes a count into bytes 2 and 3 of the needed set.
                                    ByteUtil.writeShort(needed, 2, (short)(BitArray.count(needed) + added));
                                }
                                else
                                {
                                    slot.setData(null, b);
                                }
                            }
                            else
                            {
                                // Second pass reads each tile's bytes by the resource id that
                                // encodeIndex gives for its block.
                                final byte[] frame = ResourceReader.readBytes(encodeIndex(blockId));
                                if (TileData.slotGroups[TileData.slotIndex[j]] != -1)
                                {
                                    // When the slot has a dictionary, the frame is patched with it
                                    // before it is handed to the sprite and again afterward.
                                    ArrayUtil.applyPatch(frame, TileData.dictionaries[TileData.slotGroups[TileData.slotIndex[j]]]);
                                }
                                slot.setData(frame, b);
                                if (TileData.slotGroups[TileData.slotIndex[j]] != -1)
                                {
                                    ArrayUtil.applyPatch(frame, TileData.dictionaries[TileData.slotGroups[TileData.slotIndex[j]]]);
                                }
                            }
                        }
                    }
                }
                if (i == 0)
                {
                    // Lists the needed resource ids in ascending block order, sized by the needed
                    // set's count.
                    resourceIds = new int[BitArray.count(needed)];
                    int n25 = 0;
                    for (int k = 0; k < 871; ++k)
                    {
                        if (BitArray.get(needed, k))
                        {
                            resourceIds[n25++] = encodeIndex(k);
                        }
                    }
                    // The needed resources are locked between the two passes and unlocked after
                    // the second, so each lock is matched by one unlock.
                    ResourceReader.lock(resourceIds);
                }
                else
                {
                    ResourceReader.unlock(resourceIds);
                }
            }
        }
    }
    // Releases a mask of a layer, freeing sprites no other visible mask uses, and unloads the layer once no mask is visible.
    public static void releaseMask(final int layerIndex, final int maskIndex)
    {
        // Without this check, a layer that is not loaded would have no mask arrays to read.
        if (!TileData.loaded[layerIndex])
        {
            return;
        }
        int n = 0;
        release:
        {
            // Hiding a mask that is already hidden changes nothing and skips the unload check
            // below.
            if (TileData.maskVisible[layerIndex][maskIndex])
            {
                TileData.maskVisible[layerIndex][maskIndex] = false;
                // Each tile index with an existing sprite is checked against every visible mask of
                // every loaded layer, and the search stops at the first mask that still covers it.
                for (int i = 0; i < 2424; ++i)
                {
                    final Sprite slot;
                    if ((slot = getSlot(i, false)) != null)
                    {
                        int n3 = 0;
                        int n4 = 0;
                        while (n4 < 98 && n3 == 0)
                        {
                            if (TileData.loaded[n4])
                            {
                                int n5 = 0;
                            masks:
                                while (true)
                                {
                                    while (n5 < TileData.maskCounts[n4])
                                    {
                                        if (TileData.maskVisible[n4][n5] && BitArray.get(TileData.maskData[n4][n5], i))
                                        {
                                            n3 = 1;
                                            break masks;
                                        }
                                        else
                                        {
                                            ++n5;
                                        }
                                    }
                                    break;
                                }
                            }
                            ++n4;
                        }
                        // No visible mask covers the tile, so its flag bit is cleared and
                        // loadLayer will fill it again later.
                        if (n3 == 0)
                        {
                            final byte b = TileData.flags[i];
                            slot.flags &= ~(1 << b + 24);
                            // The sprite's data and its slot are dropped only when the sprite
                            // reports that it is not in use; otherwise only the flag bit changes.
                            if (!slot.isInUse())
                            {
                                slot.data = null;
                                setSlot(i, null);
                            }
                        }
                    }
                }
                n = 1;
                break release;
            }
            n = 0;
        }
        // Only a mask that was just hidden can cause its layer to unload, and only when none of
        // that layer's masks are still visible.
        if (n != 0)
        {
            int n6 = 0;
            for (int j = 0; j < TileData.maskCounts[layerIndex]; ++j)
            {
                if (TileData.maskVisible[layerIndex][j])
                {
                    n6 = 1;
                    break;
                }
            }
            if (n6 == 0)
            {
                unloadLayer(layerIndex);
            }
        }
    }
    // Clears all slots and unloads all layers.
    public static void resetAll()
    {
        // Clearing by tile index reaches every slot that any tile uses, and slots shared by
        // several tiles are simply set to null more than once.
        for (int i = 0; i < 2424; ++i)
        {
            setSlot(i, null);
        }
        // unloadLayer skips layers that are not loaded, so looping over all 98 layers is harmless.
        for (int j = 0; j < 98; ++j)
        {
            unloadLayer(j);
        }
    }
    // Returns size metadata for a given index.
    public static int getSize(final int n)
    {
        // Tile indices read the size table directly, while extra indices read the flag byte of
        // their extra entry; index 2430 reads extra entry 6.
        if (isBlock(n))
        {
            return TileData.sizes[n];
        }
        return TileData.extraFlags[n - 2424];
    }
    // Returns width and height for an index packed into 16-bit halves, swapped when flag 0x4 is set.
    static int packedPosition(final int index)
    {
        // The two values are packed as first value in the high 16 bits and second in the low 16
        // bits.
        int n;
        int n2;
        if (isBlock(index))
        {
            final Sprite slot = getSlot(index, false);
            // When flag bit 0x4 is set, width and height are swapped; a 16-wide, 32-high sprite
            // gives 0x00100020 without the flag and 0x00200010 with it.
            if ((TileData.flags[index] & 0x4) == 0x0)
            {
                // A tile whose slot has no sprite yet reports zero for both values instead of
                // failing.
                if (slot == null)
                {
                    n = 0;
                    n2 = 0;
                }
                else
                {
                    n = slot.getWidth();
                    n2 = slot.getHeight();
                }
            }
            else if (slot == null)
            {
                n = 0;
                n2 = 0;
            }
            else
            {
                n = slot.getHeight();
                n2 = slot.getWidth();
            }
        }
        else
        {
            // Extra entries take their two values from the stored shorts instead of from a sprite.
            final int n3 = index - 2424;
            n = TileData.extraX[n3];
            n2 = TileData.extraY[n3];
        }
        return n << 16 | n2;
    }
    // Determines if the provided index belongs to the block range.
    static boolean isBlock(final int n)
    {
        return n < 2424;
    }
    // Determines if the provided index maps to the extra entries beyond the block range.
    static boolean isExtra(final int n)
    {
        return n >= 2424;
    }
    // Unloads a layer and drops its data references.
    private static void unloadLayer(final int n)
    {
        // Only the per-layer arrays are dropped; the count arrays and the sprites in the slots
        // stay as they are.
        if (TileData.loaded[n])
        {
            TileData.loaded[n] = false;
            TileData.layerKinds[n] = null;
            TileData.layerTiles[n] = null;
            TileData.layerMasks[n] = null;
            TileData.overlayKinds[n] = null;
            TileData.overlayTiles[n] = null;
            TileData.overlayMasks[n] = null;
            TileData.effectKinds[n] = null;
            TileData.effectTiles[n] = null;
            TileData.effectDelays[n] = null;
            TileData.maskVisible[n] = null;
            TileData.maskData[n] = null;
            TileData.maskFlags[n] = null;
        }
    }
    // Assigns the given sprite to the slot of an index.
    private static void setSlot(final int n, final Sprite sprite)
    {
        // Writes through slotIndex, so every tile index that shares this slot sees the change.
        TileData.slots[TileData.slotIndex[n]] = sprite;
    }
    // Retrieves the sprite assigned to the given index, creating one if requested.
    static Sprite getSlot(final int n, final boolean create)
    {
        // With create false the result can be null, and callers check for that.
        Sprite sprite = TileData.slots[TileData.slotIndex[n]];
        if (create && sprite == null)
        {
            sprite = new Sprite();
            setSlot(n, sprite);
        }
        return sprite;
    }
    // Returns the flags associated with a given tile index.
    static byte getFlags(final int n)
    {
        return TileData.flags[n];
    }
    // Maps a block id to its resource id, using the level sizes to find the level it belongs to.
    private static int encodeIndex(final int n)
    {
        int n2 = 0;
        int n3;
        // Subtracts each level's size until the rest fits in the current level; with sizes 40 and
        // 30, block 45 ends in level 1 at place 5, giving the base plus 65536 plus 5.
        for (n3 = n; n3 >= TileData.levelSizes[n2]; n3 -= TileData.levelSizes[n2], ++n2)
        {
        }
        // The level number goes in bits 16 and up and the place in that level is added; block 0 in
        // level 0 gives the base number itself.
        return 570950390 + (n2 << 16) + n3;
    }
    /**
     * Number of blocks per level, in level order.
     */
    private static short[] levelSizes;
    /**
     * Patch data chosen per slot by slotGroups.
     */
    private static byte[][] dictionaries;
    private static short[] blockIds;
    /**
     * Shared sprites, one per slot, reached only through slotIndex.
     */
    private static Sprite[] slots;
    private static byte[] slotGroups;
    /**
     * Maps each of the 2424 tile indices to one of the 1063 slots.
     */
    private static short[] slotIndex;
    /**
     * Per-tile flag byte; it picks the sprite flag bit 24 plus this value, and bit 0x4 swaps width
     * and height.
     */
    private static byte[] flags;
    private static byte[] sizes;
    static int[] extraKeys;
    private static short[] extraX;
    private static short[] extraY;
    private static byte[] extraFlags;
    private static short[] groupCounts;
    static short[][] groupFrames;
    static short[][] groupDurations;
    static short[][] groupOffsetsX;
    static short[][] groupOffsetsY;
    /**
     * Per-layer load flag, and also the marker that loadTables has finished.
     */
    private static boolean[] loaded;
    private static short[] layerCounts;
    static byte[][] layerKinds;
    static short[][][] layerTiles;
    static int[][][] layerMasks;
    private static short[] overlayCounts;
    static byte[][] overlayKinds;
    static short[][][] overlayTiles;
    static int[][][] overlayMasks;
    private static short[] effectCounts;
    private static short[][] effectKinds;
    static short[][][] effectTiles;
    static int[][][] effectDelays;
    private static byte[] maskCounts;
    /**
     * Per-layer, per-mask flag that is set while the mask is visible; releaseMask counts these
     * when deciding whether to unload a layer.
     */
    private static boolean[][] maskVisible;
    /**
     * Per-layer, per-mask bit sets over tile indices, each stored after a four-byte header.
     */
    private static byte[][][] maskData;
    static byte[][] maskFlags;
}

import javax.microedition.lcdui.Graphics;

// Runs the game loop, draws the current layer's tiles and keeps the view, the size and the paused state.
public final class GameEngine
{
    // Loads layer 0, then moves the view by the held keys and repaints once a frame until the game ends.
    public static void runLoop()
    {
        TileData.loadTables();
        TileData.loadLayer(0, 0);
        GameEngine.layer = 0;
        while (GameEngine.running)
        {
            if (!GameEngine.paused)
            {
                // Each held key moves the view 4 pixels a frame. Keys 2 and 8 step viewY, and 4
                // and 6 step viewX.
                if (KeyDispatcher.held['2'])
                {
                    GameEngine.viewY -= 4;
                }
                if (KeyDispatcher.held['8'])
                {
                    GameEngine.viewY += 4;
                }
                if (KeyDispatcher.held['4'])
                {
                    GameEngine.viewX -= 4;
                }
                if (KeyDispatcher.held['6'])
                {
                    GameEngine.viewX += 4;
                }
            }
            // Repaints even while paused, so the Paused label keeps being drawn.
            GameEngine.canvas.repaint();
            try
            {
                // About 20 frames a second. An interrupt only cuts one frame short.
                Thread.sleep(50);
            }
            catch (final InterruptedException ex)
            {
            }
        }
        // Layer goes to -1 before resetAll, so a render after that skips the tile tables.
        GameEngine.layer = -1;
        TileData.resetAll();
        GameEngine.midlet.notifyDestroyed();
    }
    // Clears the screen and draws each tile of the current layer where it stands less the view offset.
    public static void render(final Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameEngine.width, GameEngine.height);
        // Read once, so the whole frame indexes a single layer's tables.
        final int l = GameEngine.layer;
        if (l >= 0)
        {
            for (int e = 0; e < TileData.layerTiles[l].length; ++e)
            {
                for (int k = 0; k < TileData.layerTiles[l][e].length; ++k)
                {
                    final short tile = TileData.layerTiles[l][e][k];
                    // The high 16 bits hold x and the low 16 bits hold a signed y. For example,
                    // 0x00200010 is x 32, y 16.
                    final int position = TileData.layerMasks[l][e][k];
                    final Sprite sprite = TileData.getSlot(tile, false);
                    // Tiles whose slot is not loaded are skipped.
                    if (sprite != null)
                    {
                        sprite.draw(g, (position >> 16) - GameEngine.viewX, (short)position - GameEngine.viewY, TileData.getFlags(tile));
                    }
                }
            }
        }
        // Drawn after the tiles, so the label sits on top of them.
        if (GameEngine.paused)
        {
            g.setColor(0xFFFFFF);
            g.drawString("Paused", GameEngine.width / 2, GameEngine.height / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }
    // Sets the paused state and repaints.
    public static void pause(final boolean on)
    {
        GameEngine.paused = on;
        GameEngine.canvas.repaint();
    }
    // Clears the paused state and repaints.
    public static void resume()
    {
        pause(false);
    }
    // Keeps the size of the drawable area that render clears.
    public static void resize(final int w, final int h)
    {
        GameEngine.width = w;
        GameEngine.height = h;
    }
    static boolean paused;
    static boolean running;
    static GameCanvas canvas;
    static GameMidlet midlet;
    static int viewX;
    static int viewY;
    private static int layer = -1;
    private static int width;
    private static int height;
}

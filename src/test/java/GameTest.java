/*
 * Starts the whole game on the headless host through GameMidlet.startApp and checks it from
 * outside, polling pixels and static flags in 50 ms steps because the loop runs on its own thread.
 * Each test starts a new MIDlet and ends it with the Exit command. The test then waits for
 * Host.destroyed and zeroes the view, since GameEngine keeps its state in static fields that
 * outlive one run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The game as the host runs it: GameMidlet starts it, GameCanvas takes keys, paints and exits.
public class GameTest
{
    private GameCanvas canvas;

    @Before
    public void startGame() throws Exception
    {
        Host.setUp();
        // The flag is static and the previous test's exit set it, so without this reset exitGame
        // would pass before this run's loop had ended.
        Host.destroyed = false;
        // A new GameMidlet has a null canvas, so startApp builds a fresh canvas, sets running and
        // starts a new loop thread.
        new GameMidlet().startApp();
        // GameMidlet keeps its canvas private, so the test takes the one it handed to GameEngine.
        canvas = GameEngine.canvas;
        // The loop has loaded layer 0 once a frame shows its tiles.
        for (int i = 0; i < 100 && pixel(4, 4) == 0; ++i)
        {
            Thread.sleep(50);
        }
    }

    @After
    public void exitGame() throws Exception
    {
        // Once the loop sees running false it resets TileData and calls notifyDestroyed, which
        // Host's proxy records.
        canvas.commandAction(new Command("Exit", Command.EXIT, 1), canvas);
        for (int i = 0; i < 100 && !Host.destroyed; ++i)
        {
            Thread.sleep(50);
        }
        assertTrue("the loop ended and the MIDlet was destroyed", Host.destroyed);
        // runLoop never resets the view, so a moved view would shift the next test's pixels.
        GameEngine.viewX = 0;
        GameEngine.viewY = 0;
    }

    /**
     * Paints one frame off screen and drops the alpha byte; render clears to black, so 0 means no
     * tile covers that point.
     */
    private int pixel(final int x, final int y)
    {
        final Image frame = Image.createImage(176, 220);
        canvas.paint(frame.getGraphics());
        final int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startDrawsLayerZeroAndExitEndsTheLoop()
    {
        assertEquals("the recoloured tile at 16,16", 0xC00000, pixel(20, 20));
        assertEquals("the level 1 tile at 16,48", 0xE0E000, pixel(20, 52));
        assertEquals("a shared-slot tile", 0x00A000, pixel(4, 4));
    }

    @Test
    public void keysMapOntoTheKeypadAndMoveTheView() throws Exception
    {
        final int[] codes = {'t', '2', 0x5eff};
        for (int i = 0; i < codes.length; ++i)
        {
            canvas.keyPressed(codes[i]);
            assertTrue(KeyDispatcher.held['2']);
            canvas.keyReleased(codes[i]);
            assertFalse(KeyDispatcher.held['2']);
        }
        // About six 50 ms frames at 4 pixels each move viewX right; the 100 ms wait lets the loop
        // see the release before x is read.
        canvas.keyPressed('6');
        Thread.sleep(300);
        canvas.keyReleased('6');
        Thread.sleep(100);
        final int x = GameEngine.viewX;
        assertTrue("the view moved right", x > 0);
        Thread.sleep(200);
        assertEquals("the view stopped", x, GameEngine.viewX);
        // render draws each tile at its position less viewX, so the tile at 96 now covers 100 - x.
        assertEquals("the tile at 96,16 moved left", 0x0000C0, pixel(100 - x, 20));
    }

    @Test
    public void hidingPausesAndShowingOrAKeyResumes() throws Exception
    {
        final Display display = Display.getDisplay(GameEngine.midlet);
        display.setCurrent(new Form("Call"));
        for (int i = 0; i < 100 && !GameEngine.paused; ++i)
        {
            Thread.sleep(50);
        }
        assertTrue(GameEngine.paused);
        display.setCurrent(canvas);
        for (int i = 0; i < 100 && GameEngine.paused; ++i)
        {
            Thread.sleep(50);
        }
        assertFalse("showing the canvas again resumes the game", GameEngine.paused);
        // Called directly so the pause happens at once; the next press then resumes through
        // dispatchKey's first branch, which skips recording the key.
        canvas.hideNotify();
        canvas.keyPressed('6');
        assertFalse(GameEngine.paused);
        assertFalse("the resuming press is not held", KeyDispatcher.held['6']);
    }
}

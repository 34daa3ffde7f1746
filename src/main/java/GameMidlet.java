import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the host starts: shows the game canvas and runs the game loop on its own thread.
public final class GameMidlet extends MIDlet
{
    // On the first start, creates the canvas with its Exit command, shows it and starts the loop.
    protected void startApp()
    {
        // startApp can be called again after pauseApp. Only the first call builds the canvas and
        // starts the thread.
        if (canvas == null)
        {
            canvas = new GameCanvas();
            canvas.addCommand(new Command("Exit", Command.EXIT, 1));
            canvas.setCommandListener(canvas);
            GameEngine.canvas = canvas;
            GameEngine.midlet = this;
            Display.getDisplay(this).setCurrent(canvas);
            // Must be true before the thread starts, or the loop would end at once.
            GameEngine.running = true;
            new Thread(canvas).start();
        }
    }
    // Nothing to do: GameCanvas.hideNotify pauses the game.
    protected void pauseApp()
    {
    }
    // Ends the game loop.
    protected void destroyApp(final boolean unconditional)
    {
        GameEngine.running = false;
    }
    private GameCanvas canvas;
}

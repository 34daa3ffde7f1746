import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Both the canvas and the command listener; all real work is forwarded to GameEngine and
 * KeyDispatcher.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
  public GameCanvas() {
    super();
    setFullScreenMode(true);
  }

  // Pauses the game when the canvas is hidden.
  public final void hideNotify() {
    // Only pauses when not already paused, so a second hide does not pause twice.
    if (!GameEngine.paused) GameEngine.pause(true);
  }

  // Resumes the game when the canvas is shown again.
  public final void showNotify() {
    // Resumes only while the paused flag is set, so a game that was not paused is left as it is.
    if (GameEngine.paused) GameEngine.resume();
  }

  // Maps QWERTY letters and CJK characters onto keypad codes and dispatches the press.
  public final void keyPressed(int code) {
    // Each key maps onto its own keypad code, so a press that already is that code passes through
    // unchanged and no two rules can both fire.
    if ((code == 'm' || code == '0' || code == 0x4e00)) code = '0';
    if ((code == 'r' || code == '1' || code == 0x53e3)) code = '1';
    if ((code == 't' || code == '2' || code == 0x5eff)) code = '2';
    if ((code == 'y' || code == '3' || code == 0x535c)) code = '3';
    if ((code == 'f' || code == '4' || code == 0x706b)) code = '4';
    if ((code == 'g' || code == '5' || code == 0x571f)) code = '5';
    if ((code == 'h' || code == '6' || code == 0x7af9)) code = '6';
    if ((code == 'v' || code == '7' || code == 0x5973)) code = '7';
    if ((code == 'b' || code == '8' || code == 0x6708)) code = '8';
    if ((code == 'n' || code == '9' || code == 0x5f13)) code = '9';
    if ((code == 'j' || code == '#' || code == 0x5341)) code = '#';
    if ((code == 'u' || code == '*' || code == 0x5c71)) code = '*';
    // Key presses always reach the dispatcher, mapped or not; unmapped codes pass through as
    // received.
    KeyDispatcher.dispatchKey(code, true);
  }

  // Maps QWERTY letters and CJK characters onto keypad codes and dispatches the release.
  public final void keyReleased(int code) {
    // Must stay identical to the keyPressed table, or a press and its release would reach the
    // dispatcher as different keys.
    if ((code == 'm' || code == '0' || code == 0x4e00)) code = '0';
    if ((code == 'r' || code == '1' || code == 0x53e3)) code = '1';
    if ((code == 't' || code == '2' || code == 0x5eff)) code = '2';
    if ((code == 'y' || code == '3' || code == 0x535c)) code = '3';
    if ((code == 'f' || code == '4' || code == 0x706b)) code = '4';
    if ((code == 'g' || code == '5' || code == 0x571f)) code = '5';
    if ((code == 'h' || code == '6' || code == 0x7af9)) code = '6';
    if ((code == 'v' || code == '7' || code == 0x5973)) code = '7';
    if ((code == 'b' || code == '8' || code == 0x6708)) code = '8';
    if ((code == 'n' || code == '9' || code == 0x5f13)) code = '9';
    if ((code == 'j' || code == '#' || code == 0x5341)) code = '#';
    if ((code == 'u' || code == '*' || code == 0x5c71)) code = '*';
    KeyDispatcher.dispatchKey(code, false);
  }

  // Runs the game loop.
  public final void run() {
    // The loop runs on whatever thread is started with this canvas as its Runnable.
    GameEngine.runLoop();
  }

  // Paints the current frame.
  public final void paint(Graphics g) {
    GameEngine.render(g);
  }

  // Forwards command actions to the key dispatcher.
  public final void commandAction(Command cmd, Displayable d) {
    KeyDispatcher.dispatchCommand(cmd);
  }

  // Updates the rendering size based on the canvas dimensions.
  public final void sizeChanged(int w, int h) {
    // Called by the platform after full-screen mode or rotation changes the drawable area.
    GameEngine.resize(w, h);
  }

  // Touch input is ignored.
  public final void pointerDragged(int x, int y) {}

  // Touch input is ignored.
  public final void pointerPressed(int x, int y) {}

  // Touch input is ignored.
  public final void pointerReleased(int x, int y) {}
}

import javax.microedition.lcdui.Command;

// Turns the canvas's keys and commands into the game's held keys, resumes and exit.
public final class KeyDispatcher
{
    // Resumes the game on a press while paused; otherwise records a keypad key as held or released.
    public static void dispatchKey(final int code, final boolean pressed)
    {
        // The press that resumes is used up, so it never leaves a key marked held.
        if (pressed && GameEngine.paused)
        {
            GameEngine.resume();
        }
        else if ((code >= '0' && code <= '9') || code == '*' || code == '#')
        {
            KeyDispatcher.held[code] = pressed;
        }
    }
    // Ends the game loop on the Exit command.
    public static void dispatchCommand(final Command cmd)
    {
        if (cmd.getCommandType() == Command.EXIT)
        {
            GameEngine.running = false;
        }
    }
    /**
     * Indexed by character code. '*' and '#' lie below '0', so '9' + 1 entries cover the whole
     * keypad.
     */
    static final boolean[] held = new boolean['9' + 1];
}

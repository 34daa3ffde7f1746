/*
 * Sets up MicroEmulator's device once per JVM, so Image, Graphics and Display work under plain
 * JUnit. The MicroEmulator it installs is a dynamic proxy that returns null for every call and
 * only notes notifyDestroyed.
 */
import java.io.InputStream;
import java.lang.reflect.Proxy;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Sets MicroEmulator's device up once without a screen, as org.microemu.app.Headless does, and
// records the MIDlet's notifyDestroyed.
final class Host
{
    /**
     * Written on the game loop's thread when runLoop calls notifyDestroyed and read by the test
     * thread while it polls, so it is volatile.
     */
    static volatile boolean destroyed;
    private static boolean ready;

    /**
     * Synchronized with ready so that only the first caller installs the device; every later call
     * returns at once.
     */
    static synchronized void setUp()
    {
        if (ready)
        {
            return;
        }
        ready = true;
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        final EmulatorContext context = new EmulatorContext()
        {
            // Built in the initializer with this context, so it sees the same component, input and
            // fonts.
            final DeviceDisplay display = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent()
            {
                return component;
            }

            public InputMethod getDeviceInputMethod()
            {
                return input;
            }

            public DeviceDisplay getDeviceDisplay()
            {
                return display;
            }

            public FontManager getDeviceFontManager()
            {
                return fonts;
            }

            // The emulator's own resource lookups go to the test classpath.
            public InputStream getResourceAsStream(final String name)
            {
                return Host.class.getResourceAsStream(name);
            }

            public boolean platformRequest(final String url)
            {
                return false;
            }
        };
        final J2SEDevice device = new J2SEDevice();
        device.init(context);
        DeviceFactory.setDevice(device);
        // Every call but notifyDestroyed does nothing; null is a valid result for that void
        // method.
        MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(Host.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, (proxy, method, args) ->
            {
                if (method.getName().equals("notifyDestroyed"))
                {
                    destroyed = true;
                }
                return null;
            }));
    }
}

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts warpc in MicroEmulator headless in this JVM, presses keys on the canvas
// that Display shows, and reads the game's own fields and back buffer.
class GameDriver
{
    static final int CONFIRM = -1;
    static final int BACK = -4;

    static WarpGameCanvas start(String rms, String... extra) throws Exception
    {
        String args[] = new String[5 + extra.length];
        args[0] = "--rms";
        args[1] = rms;
        args[2] = "--appclassloader";
        args[3] = "system";
        args[4] = "warpc";
        System.arraycopy(extra, 0, args, 5, extra.length);
        Headless.main(args);
        waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof WarpGameCanvas, 5000);
        WarpGameCanvas canvas = (WarpGameCanvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        waitFor(() -> getInt(canvas, "state") == 2, 5000);
        return canvas;
    }

    // A canvas of the running MIDlet whose game thread is stopped, so that tests call its
    // methods one step at a time.
    static WarpGameCanvas stopped(String url) throws Exception
    {
        WarpGameCanvas canvas = new WarpGameCanvas((warpc)MIDletBridge.getCurrentMIDlet(), url);
        canvas.gameThread.interrupt();
        canvas.gameThread.join();
        return canvas;
    }

    // Holds a key for about two frames.
    static void press(WarpGameCanvas canvas, int key) throws Exception
    {
        canvas.keyPressed(key);
        Thread.sleep(150);
        canvas.keyReleased(key);
        Thread.sleep(150);
    }

    // Presses each key of the string in turn.
    static void type(WarpGameCanvas canvas, String keys) throws Exception
    {
        for(char key : keys.toCharArray())
            press(canvas, key);
    }

    static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while(System.currentTimeMillis() < end)
        {
            if(condition.call())
                return true;
            Thread.sleep(20);
        }
        return condition.call();
    }

    static Field field(Object target, String name) throws ReflectiveOperationException
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(Object target, String name)
    {
        try
        {
            return field(target, name).get(target);
        }
        catch(ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static int getInt(Object target, String name)
    {
        return ((Number)get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        field(target, name).set(target, value);
    }

    static IntHolder sprite(WarpGameCanvas canvas, int slot)
    {
        return ((IntHolder[])get(canvas, "sprites"))[slot];
    }

    // The colour that the game drew at x, y of its back buffer.
    static int pixel(WarpGameCanvas canvas, int x, int y)
    {
        return pixel(canvas, "backBuffer", x, y);
    }

    // The colour at x, y of the canvas's image in the named field.
    static int pixel(WarpGameCanvas canvas, String image, int x, int y)
    {
        int rgb[] = new int[1];
        ((Image)get(canvas, image)).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}

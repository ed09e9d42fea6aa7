/*
 * MIDlet entry point that builds the game canvas, passing an optional score URL, and shows it on
 * start; exitApp shuts the application down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class warpc extends MIDlet
{
    private final WarpGameCanvas screen;

    public warpc()
    {
	String scoreUrl = null;
	// If the lookup throws, scoreUrl stays null and the canvas is still built.
	try { scoreUrl = getAppProperty("URLSCORE"); } catch (Exception ex) { }
        screen = new WarpGameCanvas(this, scoreUrl);
    }

    public void startApp()
    {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp()
    {}

    public void destroyApp(boolean unconditional)
    {}

    void exitApp()
    {
	// The platform does not call destroyApp after notifyDestroyed, so it is called here first.
	destroyApp(false);
	notifyDestroyed();
    }
}

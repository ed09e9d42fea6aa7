/*
 * Walks the options menu from the title screen: the sound toggle, the about page, help scrolling,
 * and exit. The select helper opens the menu with BACK, moves down with '8', and picks with
 * CONFIRM. The labels array is read once at the start, and the later checks on that same array
 * show that the toggle rewrites its entries in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OptionsTest
{
    static WarpGameCanvas game;

    static void select(int item) throws Exception
    {
        GameDriver.press(game, GameDriver.BACK);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 7, 1000));
        // Each '8' moves the cursor down one item, starting from the first item.
        for(int i = 0; i < item; i++)
            GameDriver.press(game, '8');
        GameDriver.press(game, GameDriver.CONFIRM);
    }

    @Test
    public void soundAboutHelpAndExit() throws Exception
    {
        game = GameDriver.start("memory");
        String labels[] = (String[])GameDriver.get(game, "menuLabels");
        select(0);
        // A menu opened from the title does not set gamePaused, unlike the in-game pause in
        // PauseTest.
        assertFalse(game.gamePaused);
        assertEquals("the second item reads ACERCA DE", 0, GameDriver.pixel(game, 59, 25));
        assertFalse((Boolean)GameDriver.get(game, "soundOn"));
        assertEquals("SONIDO NO", labels[1]);
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue((Boolean)GameDriver.get(game, "soundOn"));
        assertEquals("SONIDO SI", labels[1]);
        GameDriver.press(game, GameDriver.BACK);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 2, 1000));

        select(1);
        // The about page uses state 8, the same state as the contest results page.
        assertEquals(8, GameDriver.getInt(game, "state"));
        assertEquals("about.png at 0,10", 0xc8a000, GameDriver.pixel(game, 0, 10));
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 2, 1000));

        select(2);
        assertEquals(10, GameDriver.getInt(game, "state"));
        String text = "";
        for(String line : (String[])GameDriver.get(game, "helpLines"))
            text = text + line;
        assertTrue(text, text.startsWith("Tecla izquierda: jugar"));
        GameDriver.press(game, '8');
        // '8' scrolls the help down; four '2' presses then bring it back to 0 and no lower, so
        // scrolling stops at the top.
        assertTrue(GameDriver.getInt(game, "helpIndex") > 0);
        for(int i = 0; i < 4; i++)
            GameDriver.press(game, '2');
        assertEquals(0, GameDriver.getInt(game, "helpIndex"));
        GameDriver.press(game, GameDriver.BACK);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 2, 1000));

        // The MIDlet is captured before exiting so the wait can compare identity with whatever
        // MIDlet is current afterwards.
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        GameDriver.press(game, GameDriver.BACK);
        // One step up from the first item reaches SALIR, so the menu wraps from top to bottom.
        GameDriver.press(game, '2');
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue("SALIR ends the MIDlet", GameDriver.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 2000));
    }
}

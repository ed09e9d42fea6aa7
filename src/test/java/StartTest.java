/*
 * Checks the title attract mode: the demo ship moves and fires, the high-score page takes over at
 * frame 160 of every 256, and the title returns at every 300th frame. frameCounter is set directly
 * so that each switch comes within a few frames.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void titleShipMovesAndFiresAndHighScorePageTakesOverAndHandsBack() throws Exception
    {
        WarpGameCanvas game = GameDriver.start("memory");
        IntHolder ship = GameDriver.sprite(game, 0);
        int x = ship.posX;
        assertTrue("the attract ship moves", GameDriver.waitFor(() -> ship.posX != x, 20000));
        assertTrue("the attract ship fires", GameDriver.waitFor(() -> GameDriver.sprite(game, 1).stateCode == 2 || GameDriver.sprite(game, 2).stateCode == 2, 10000));

        // Frame 160 of every 256 brings the high-score page, drawn on the green gradient.
        GameDriver.set(game, "frameCounter", 150);
        // With the counter at 150, frame 160 arrives about ten frames later, well inside the 3 s
        // wait.
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 3, 3000));
        // Shifting right by 8 bits leaves red and green, and the mask keeps red and blue, so
        // together the two tests require a pixel that is pure green.
        assertTrue(GameDriver.waitFor(() -> GameDriver.pixel(game, 94, 30) >> 8 > 0 && (GameDriver.pixel(game, 94, 30) & 0xff00ff) == 0, 1000));
        // Every 300th frame hands back to the title.
        GameDriver.set(game, "frameCounter", 290);
        // From 290, the 300th frame is about ten frames away.
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 2, 3000));
    }
}

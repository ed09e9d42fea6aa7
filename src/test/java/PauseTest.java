/*
 * Pauses a game in play with CONFIRM, checks that the menu shows TERMINAR and that scrolling
 * stops, resumes with BACK, then ends the game through TERMINAR. The distance field measures
 * whether play has advanced.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
    @Test
    public void confirmPausesBackResumesAndTerminarEndsTheGame() throws Exception
    {
        WarpGameCanvas game = GameDriver.start("memory");
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.sprite(game, 0).stateCode == 4, 3000));
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 7, 1000));
        assertTrue(game.gamePaused);
        // The second item reads TERMINAR, which ends before x 59 where ACERCA DE still runs.
        assertEquals(0xffffff, GameDriver.pixel(game, 59, 25));
        int distance = GameDriver.getInt(game, "distance");
        Thread.sleep(300);
        // 300 ms is several frames, so an unchanged distance shows that the game loop does not
        // scroll while paused.
        assertEquals("play stands still", distance, GameDriver.getInt(game, "distance"));

        GameDriver.press(game, GameDriver.BACK);
        assertEquals(4, GameDriver.getInt(game, "state"));
        // The BACK press sleeps about 300 ms, so distance must grow, but by fewer than 10, with no
        // jump for the paused time.
        assertTrue(GameDriver.getInt(game, "distance") > distance && GameDriver.getInt(game, "distance") < distance + 10);
        assertEquals(4, GameDriver.sprite(game, 0).stateCode);

        GameDriver.press(game, GameDriver.CONFIRM);
        // CONFIRM pauses again, and one '8' moves to the second item, TERMINAR.
        GameDriver.press(game, '8');
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 2, 1000));
        assertFalse(game.gamePaused);
    }
}

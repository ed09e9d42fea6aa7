import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest
{
    // Starts a game and ends it at once on flagged terrain with the given score.
    static void gameOver(WarpGameCanvas game, int score) throws Exception
    {
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.sprite(game, 0).stateCode == 4, 3000));
        GameDriver.set(game, "score", score);
        GameDriver.set(game, "lives", 1);
        PlayTest.fill(game, 4);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 6, 15000));
    }

    @Test
    public void aNewHighScoreIsNamedSavedAndShownAtTheNextStart() throws Exception
    {
        // A record store on disk, in a home of this test's own, lives through a restart.
        System.setProperty("user.home", Files.createTempDirectory("warp").toString());
        WarpGameCanvas game = GameDriver.start("file");
        gameOver(game, 1234);
        char text[] = (char[])GameDriver.get(game, "scoreText");
        assertEquals("01234  .......", new String(text, 0, 14));
        GameDriver.type(game, "2626648");
        String name = new String(text, 7, 7);
        // 2 steps up from '.' to A, 8 down to Z; 6 and 4 move the cursor.
        assertTrue(name, name.matches("[AB]{2}[ZY]\\.{4}"));
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 9, 1000));
        // A number left empty goes back to the title.
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 2, 1000));

        RecordStore store = RecordStore.openRecordStore("warpscore", false);
        byte record[] = store.enumerateRecords(null, null, false).nextRecord();
        store.closeRecordStore();
        assertEquals("01234  " + name, new String(record, 0, 14, "ISO-8859-1"));

        WarpGameCanvas next = GameDriver.start("file");
        assertTrue(next != game);
        assertEquals("01234  " + name, new String((char[])GameDriver.get(next, "scoreText"), 0, 14));
        assertEquals(1234, ((int[])GameDriver.get(next, "highScores"))[0]);
        // The high-score page shows the letters, wider than dots, so the row ends further right.
        assertEquals(0, GameDriver.pixel(next, "scrollTileB", 85, 12));
    }
}

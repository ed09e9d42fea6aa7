/*
 * Runs a full score-contest round against a local HTTP server, which stands in for the contest
 * server and records each raw query string. The server answers every request with the same four
 * position#name#score lines, and the game finds it through the URLSCORE line of a temporary JAD.
 * The test ends a game, types a phone number, and checks the query that was sent and the page
 * drawn from the reply. It then checks that a short number sends nothing. Last, a canvas with a
 * stopped game thread submits to the closed server, and the test checks the error it draws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class ContestTest
{
    /**
     * Returns true at the first pixel of the back buffer that is not white, scanning rows top up
     * to but not including bottom across all 96 columns; when top >= bottom the loop does not run
     * and the result is false.
     */
    static boolean anyInk(WarpGameCanvas game, int top, int bottom)
    {
        for(int y = top; y < bottom; y++)
            for(int x = 0; x < 96; x++)
                if(GameDriver.pixel(game, x, y) != 0xffffff)
                    return true;
        return false;
    }

    @Test
    public void theTopRowAndNumberAreSentAndTheReplyShown() throws Exception
    {
        // The handler adds from the server's thread while waitFor polls size from the test thread,
        // so a synchronized Vector is used.
        final List<String> queries = new Vector<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/score", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte body[] = "1#AAA#09000\r\n2#BBB#05000\r\n3#.......#01234\r\n4#-#-\r\n".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try(OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        String url = "localhost:" + server.getAddress().getPort() + "/score";
        File jad = File.createTempFile("warp", ".jad");
        try(FileWriter writer = new FileWriter(jad))
        {
            writer.write("MIDlet-1: Warp, , warpc\nMIDlet-Name: Warp\nMIDlet-Vendor: Warp\nMIDlet-Version: 1.0\nURLSCORE: " + url + "\n");
        }
        // The game takes URLSCORE from this JAD, so every submission reaches the handler above.
        WarpGameCanvas game = GameDriver.start("memory", "--propertiesjad", jad.getPath());

        HighScoreTest.gameOver(game, 1234);
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 9, 1000));
        // Nine digits, then BACK drops the final 9 and 3 replaces it, giving 655512233 as asserted
        // below.
        GameDriver.type(game, "655512239");
        GameDriver.press(game, GameDriver.BACK);
        GameDriver.type(game, "3");
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> queries.size() == 1, 5000));
        // The name was never edited, so it is still seven dots, and the score is zero-padded to
        // five digits: 1234 becomes 01234.
        assertEquals("user=.......&score=01234&tel=655512233", queries.get(0));
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 8, 1000));
        assertEquals("PUNTUACION GLOBAL", 0, GameDriver.pixel(game, 5, 8));
        // Rows 18 to 25 and 48 to 55 carry ink only when the first and fourth reply lines are
        // drawn.
        assertTrue("the four lines", anyInk(game, 18, 26) && anyInk(game, 48, 56));
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 2, 1000));

        // A number shorter than 9 digits returns to the title without a request.
        HighScoreTest.gameOver(game, 2000);
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 9, 1000));
        // Nine BACK presses empty a number of up to nine digits, such as the one left from the
        // first round, so that only 612 remains.
        for(int i = 0; i < 9; i++)
            GameDriver.press(game, GameDriver.BACK);
        GameDriver.type(game, "612");
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 2, 1000));
        // Still one query: the three-digit number went back to title without a request.
        assertEquals(1, queries.size());

        // A server that does not answer gives ERROR DE RECEPCION.
        server.stop(0);
        WarpGameCanvas offline = GameDriver.stopped(url);
        // A nine-digit number is set directly so that the length check does not skip the
        // submission.
        GameDriver.set(offline, "phoneNumber", "600112233");
        // The thread of this canvas is stopped, so submitScore runs on the test thread and its
        // result can be asserted at once.
        offline.submitScore();
        assertEquals(0xffffff, GameDriver.pixel(offline, 5, 8));
        assertEquals(0, GameDriver.pixel(offline, 6, 22));
        assertEquals(8, GameDriver.getInt(offline, "state"));
    }
}

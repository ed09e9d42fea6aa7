/*
 * Tests play in two ways. One test drives the running MIDlet with real key presses and timed
 * waits. The others use playing() to build a canvas whose game thread is stopped, then call
 * updateSprite and handleCollision directly, frame by frame. Sprites live in twelve slots, with
 * slot 0 as the ship. In these tests stateCode 4 marks a ship in play, 5 a flying shot, 6 a shot
 * that has hit, and 8 the pieces of a dead ship. Terrain is forced by overwriting every entry of
 * cellType.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest
{
    static WarpGameCanvas game;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        game = GameDriver.start("memory");
    }

    static int count(WarpGameCanvas canvas, int stateCode)
    {
        int n = 0;
        // Counts across all twelve sprite slots, the ship's slot 0 included.
        for(int i = 0; i < 12; i++)
            if(GameDriver.sprite(canvas, i).stateCode == stateCode)
                n++;
        return n;
    }

    static void fill(WarpGameCanvas canvas, int type)
    {
        // Every cell gets the same type, so whatever the ship or a shot touches is of that type.
        java.util.Arrays.fill((int[])GameDriver.get(canvas, "cellType"), type);
    }

    // A fresh press of 5, one frame released and one held, on the ship of a stopped canvas.
    static void fire(WarpGameCanvas canvas)
    {
        IntHolder ship = GameDriver.sprite(canvas, 0);
        canvas.keyReleased('5');
        // The released update comes first so that the press in the next update is seen as new; a
        // key held across calls would not fire again.
        canvas.updateSprite(ship);
        canvas.keyPressed('5');
        canvas.updateSprite(ship);
    }

    // A stopped canvas in play, its ship settled at x 42.
    static WarpGameCanvas playing() throws Exception
    {
        // No score URL is needed, since these tests never submit.
        WarpGameCanvas canvas = GameDriver.stopped(null);
        canvas.startGame();
        IntHolder ship = GameDriver.sprite(canvas, 0);
        ship.stateCode = 4;
        // phase is set to the same 42 as posX, which settles the ship in place.
        ship.posX = ship.phase = 42;
        ship.posY = 57;
        return canvas;
    }

    @Test
    public void confirmStartsLevelOneWhereTheShipMovesFiresShieldsAndDiesOnTheTerrain() throws Exception
    {
        GameDriver.press(game, GameDriver.CONFIRM);
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "state") == 4, 2000));
        assertEquals(1, GameDriver.getInt(game, "level"));
        IntHolder ship = GameDriver.sprite(game, 0);
        assertTrue(GameDriver.waitFor(() -> ship.stateCode == 4, 3000));
        int x = ship.posX;
        GameDriver.press(game, '6');
        // One column is 12 pixels.
        assertTrue("6 moves a column right", GameDriver.waitFor(() -> ship.posX == x + 12, 1000));
        GameDriver.press(game, '4');
        assertTrue("4 moves a column left", GameDriver.waitFor(() -> ship.posX == x, 1000));
        GameDriver.press(game, '5');
        // By the time this is checked, the single shot may still be flying (5) or may already have
        // hit (6), so both counts are summed.
        assertEquals(1, count(game, 5) + count(game, 6));
        GameDriver.press(game, '8');
        assertTrue("8 raises the shield", GameDriver.getInt(game, "shieldTimer") > 0);
        int scroll = GameDriver.getInt(game, "distance");
        assertTrue(GameDriver.waitFor(() -> GameDriver.getInt(game, "distance") > scroll, 1000));
        // Lives start at 3, so 2 means one death, allowed up to 90 s without input.
        assertTrue("the terrain kills sooner or later", GameDriver.waitFor(() -> GameDriver.getInt(game, "lives") == 2, 90000));
    }

    @Test
    public void atMostTwoShotsAndOneShieldALife() throws Exception
    {
        WarpGameCanvas canvas = playing();
        IntHolder ship = GameDriver.sprite(canvas, 0);
        for(int i = 0; i < 3; i++)
            fire(canvas);
        // Three fresh presses yield only two shots.
        assertEquals(2, count(canvas, 5));
        canvas.keyPressed('8');
        canvas.updateSprite(ship);
        // The shield starts at 55 frames.
        assertEquals(55, GameDriver.getInt(canvas, "shieldTimer"));
        // Once spent, the shield stays down.
        GameDriver.set(canvas, "shieldTimer", -1);
        canvas.updateSprite(ship);
        // A timer of -1 is left alone by the update, while 0 lets '8' raise the shield.
        assertEquals(-1, GameDriver.getInt(canvas, "shieldTimer"));
    }

    @Test
    public void withAllTwelveSlotsBusyNoShotSpawnsAndNoneIsCounted() throws Exception
    {
        WarpGameCanvas canvas = playing();
        for(int i = 1; i < 12; i++)
            GameDriver.sprite(canvas, i).stateCode = 10;
        fire(canvas);
        // A shot that finds no free slot is not counted in shotsFired.
        assertEquals(0, GameDriver.getInt(canvas, "shotsFired"));
        // Freeing only the last slot is enough, so the slot search reaches slot 11.
        GameDriver.sprite(canvas, 11).stateCode = 0;
        fire(canvas);
        assertEquals(1, count(canvas, 5));
    }

    @Test
    public void flaggedTilesKillAndTheThirdDeathIsGameOver() throws Exception
    {
        WarpGameCanvas canvas = playing();
        IntHolder ship = GameDriver.sprite(canvas, 0);
        for(int lives = 3; lives > 0; lives--)
        {
            // Level 1's type 1 is passable; type 4 is flagged.
            fill(canvas, 1);
            canvas.updateSprite(ship);
            assertEquals(4, ship.stateCode);
            fill(canvas, 4);
            canvas.updateSprite(ship);
            assertEquals(0, ship.stateCode);
            // The dead ship leaves five pieces, which the loop below updates in slots 1 to 5 for
            // up to 100 frames until they are gone.
            assertEquals(5, count(canvas, 8));
            for(int frame = 0; frame < 100 && count(canvas, 8) > 0; frame++)
                for(int i = 1; i < 6; i++)
                    canvas.updateSprite(GameDriver.sprite(canvas, i));
            if(lives > 1)
            {
                assertEquals(lives - 1, GameDriver.getInt(canvas, "lives"));
                assertEquals(4, ship.stateCode);
                // Each new life resets shieldTimer to 0, so the shield can be raised again.
                assertEquals("a new life brings the shield back", 0, GameDriver.getInt(canvas, "shieldTimer"));
            }
        }
        assertEquals("GAME OVER", 5, GameDriver.getInt(canvas, "state"));
        // GAME OVER is 45 pixels wide, centred on a 96-pixel screen of height 65: x = 51/2 + 2 =
        // 27 and y = 32 + 2 = 34 by integer division, which must be ink.
        assertEquals(0, GameDriver.pixel(canvas, (96 - 45) / 2 + 2, 65 / 2 + 2));
    }

    @Test
    public void hitsScoreByValueAndOnlyDestructibleTilesScoreFive() throws Exception
    {
        WarpGameCanvas canvas = playing();
        IntHolder target = GameDriver.sprite(canvas, 1);
        IntHolder shot = GameDriver.sprite(canvas, 2);
        target.stateCode = 12;
        shot.stateCode = 5;
        canvas.handleCollision(target, shot);
        // A target with stateCode 12 is worth 10, and scoreString pads it to five digits.
        assertEquals(10, GameDriver.getInt(canvas, "score"));
        assertEquals("00010", GameDriver.get(canvas, "scoreString"));
        assertEquals(0, target.stateCode);
        assertEquals(6, shot.stateCode);

        // Level 1's type 4 stops a shot and stays; type 3 breaks, scores 5 and turns passable.
        int cells[] = (int[])GameDriver.get(canvas, "cellType");
        // Type 4 runs first, so its check sees no passable cell left by type 3.
        for(int type = 4; type >= 3; type--)
        {
            fill(canvas, type);
            shot.stateCode = 5;
            shot.posX = 42;
            shot.posY = 40;
            canvas.updateSprite(shot);
            assertEquals(6, shot.stateCode);
            int passable = 0;
            for(int cell : cells)
                if(cell == 0)
                    passable++;
            // Exactly one cell, the one the shot hit, turns to type 0.
            assertEquals(type == 3 ? 1 : 0, passable);
        }
        // 10 from the hit above plus 5 for the one broken tile; type 4 adds nothing.
        assertEquals(15, GameDriver.getInt(canvas, "score"));
    }

    @Test
    public void twoCombosAfterDistance420LoadTheNextLevelAndLevelFourLeadsToOne() throws Exception
    {
        WarpGameCanvas canvas = playing();
        // The first five tile offsets of level one are kept, to compare them after the levels wrap
        // around.
        int levelOneTiles[] = java.util.Arrays.copyOf((int[])GameDriver.get(canvas, "tileOffset"), 5);
        IntHolder target = GameDriver.sprite(canvas, 1);
        int expected[] = {1, 2, 3, 4, 1};
        for(int i = 0; i < expected.length; i++)
        {
            GameDriver.set(canvas, "distance", i == 0 ? 420 : 421);
            // Ten hits on stateCode 10 targets make the two combos, and each round should advance
            // the level once: 1, 2, 3, 4, then back to 1.
            for(int hit = 0; hit < 10; hit++)
            {
                target.stateCode = 10;
                canvas.handleCollision(target, GameDriver.sprite(canvas, 2));
            }
            assertEquals(expected[i], GameDriver.getInt(canvas, "level"));
        }
        assertEquals(22, GameDriver.getInt(canvas, "levelDataPos"));
        // After the wrap, level one's tile offsets are loaded again.
        assertTrue(java.util.Arrays.equals(levelOneTiles, java.util.Arrays.copyOf((int[])GameDriver.get(canvas, "tileOffset"), 5)));
    }
}

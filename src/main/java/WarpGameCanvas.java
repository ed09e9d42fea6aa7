/*
 * Runs a vertically scrolling shooter for a small phone screen. A single thread, started last in
 * the constructor, steps a state machine roughly every 90 ms, draws into a 96x65 back buffer and
 * has paint copy that buffer to the centre of the canvas. The ground is two 96x72 images that
 * slide down together and wrap. Beside them, a ring of 12 rows by 10 cells records the sprite and
 * tile type at each spot, so new rows are generated above the screen and sprites can test the ring
 * for solid tiles. Twelve sprite slots hold the player, shots, explosions, debris, enemies and
 * their bullets, and updateSprite moves each one by its state code, while the key callbacks only
 * set keyCode for the loop to read. The title, menu, help, name entry, phone entry and score
 * upload screens are further states of the same loop, with the score table kept in a record store
 * and sent with an HTTP GET.
 */
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class WarpGameCanvas extends Canvas
    implements Runnable
{

    /**
     * Sets the fixed view sizes before anything derived from them, loads the three image sets and
     * the stored scores, and starts the game thread only as the last step, so run never sees
     * half-initialised fields. state begins at 1, so the first frame clears the slots and builds
     * the title screen.
     */
    public WarpGameCanvas(warpc owner, String url)
    {
        state = 1;
        phoneNumber = null;
        phoneMask = "--------";
        cursor = "_";
        gamePaused = false;
        viewWidth = 96;
        viewHeight = 72;
        // The back buffer is the view minus a 7-pixel strip, 96x65. Soft-key labels are drawn into
        // its bottom 7 rows at bufHeight - 7.
        bufWidth = viewWidth;
        bufHeight = viewHeight - 7;
        spriteIndex = new int[spriteHeight.length];
        spriteHalfHeight = new int[spriteHeight.length];
        tileFlags = new int[9];
        tileOffset = new int[9];
        tileAltSprite = new int[9];
        // tileTargets[a][b] is the tile offset drawn for a cell of type b whose left-hand
        // neighbour has type a.
        tileTargets = new int[9][9];
        // 32 slots, so random.nextInt() & 0x1f can pick one directly. loadLevel fills them in
        // proportion to each tile type's weight.
        randomTileTypes = new int[32];
        // Level table, read in sequence by loadLevel through levelDataPos. Each level holds a type
        // count n, then n tile offsets, then n weights that together fill the 32 randomTileTypes
        // slots, then n flag words. After those, each type with flag bit 0x2 has one alternate
        // sprite, and each type with bit 0x1 has n transition targets. The first level reads as
        // count 4, offsets 1,4,7,8 and weights 21,6,3,2, which sum to 32.
        levelData = (new int[] {
            4, 1, 4, 7, 8, 21, 6, 3, 2, 0, 
            0, 3, 1, 9, 2, 5, 7, 8, 3, 6, 
            7, 8, 8, 0, 29, 30, 31, 32, 33, 34, 
            35, 7, 7, 7, 3, 2, 2, 2, 2, 0, 
            0, 0, 2, 2, 0, 0, 1, 38, 39, 0, 
            29, 30, 36, 37, 33, 34, 35, 6, 10, 11, 
            12, 13, 14, 15, 20, 3, 2, 2, 3, 2, 
            0, 0, 0, 0, 3, 1, 16, 17, 11, 19, 
            13, 14, 15, 18, 20, 19, 13, 14, 15, 6, 
            21, 22, 23, 24, 25, 26, 20, 3, 2, 1, 
            3, 3, 0, 0, 0, 0, 3, 1, 28, 27, 
            22, 23, 24, 25, 26, 27, 22, 23, 24, 25, 
            26
        });
        // Twelve slots shared by every moving object. Slot 0 is the player, or the ship on the
        // title. A slot whose stateCode is 0 or below is free for spawnSprite.
        sprites = new IntHolder[12];
        // Character 18, the trailing '0', is overwritten with the level digit by loadLevel.
        levelLabel = (new char[] {
            'E', 'N', 'T', 'R', 'A', 'N', 'D', 'O', ' ', 'E', 
            'N', ' ', 'N', 'I', 'V', 'E', 'L', ' ', '0'
        });
        // Six table entries, plus a seventh used as scratch while a new score is inserted.
        highScores = new int[7];
        soundOn = true;
        // Seven rows of 14 characters: five score digits, two spaces and a seven-character name.
        // Only the first 84 characters (six rows) are loaded and saved; the seventh row is scratch
        // for insertion.
        scoreText = new char[98];
        random = new Random();
        scoreString = "";
        midlet = owner;
        serverUrl = url;
        // With the 96x72 view this gives 8 tile columns, 6 rows and a ring of 6*2*(8+2) = 120
        // cells. That is 12 rows, enough for both ground images, each row 10 cells wide with a
        // margin cell at column 0 and at column 9.
        tilesPerRow = bufWidth / 12;
        rowCount = viewHeight / 12;
        bufferLength = rowCount * 2 * (tilesPerRow + 2);
        canvasHeight = getHeight();
        canvasWidth = getWidth();
        borderDrawn = false;
        // Centres the back buffer on the canvas; paint and every repaint call use this same
        // rectangle. On a 101x80 canvas, for example, offsetX is 2 and offsetY is 7.
        offsetX = (canvasWidth - bufWidth) / 2;
        offsetY = (canvasHeight - bufHeight) / 2;
        cellSprite = new int[bufferLength];
        cellType = new int[bufferLength];
        // All frame drawing goes into backBuffer. scrollTileA and scrollTileB are the two
        // full-view ground images that state 4 slides down the screen and that the title screens
        // reuse.
        backBuffer = Image.createImage(bufWidth, bufHeight);
        bufferGraphics = backBuffer.getGraphics();
        scrollTileA = Image.createImage(viewWidth, viewHeight);
        scrollTileB = Image.createImage(viewWidth, viewHeight);
        tileGraphicsA = scrollTileA.getGraphics();
        tileGraphicsB = scrollTileB.getGraphics();
        // Each call appends to its own array in file order, so the image indices passed to
        // drawSprite are positions in the matching index file.
        loadSprites("statics1");
        loadSprites("mobiles1");
        loadSprites("chardata");
        try
        {
            // If either image fails to load, the exception is dropped and the field stays null.
            titleImage = Image.createImage("/warpinic.png");
            aboutImage = Image.createImage("/about.png");
        }
        catch(Exception exception) { }
        random.setSeed(System.currentTimeMillis());
        loadHighScores();
        // spriteIndex maps animFrame to mobile image index one to one. Half heights are worked out
        // once here so drawActor can centre each frame vertically.
        for(int i = 0; i < spriteHeight.length; i++)
        {
            spriteIndex[i] = i;
            spriteHalfHeight[i] = spriteHeight[i] / 2;
        }

        for(int j = 0; j < 12; j++)
            sprites[j] = new IntHolder();

        sound = new Sound();
        // This thread is the only driver of game logic; keyPressed and keyReleased just set
        // keyCode for it to read.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Returns a new array one longer than images (length one for null) with image at the end; the
     * caller must store the result.
     */
    private Image[] appendImage(Image images[], Image image)
    {
        Image result[];
        if(images == null)
            result = new Image[1];
        else
            System.arraycopy(images, 0, result = new Image[images.length + 1], 0, images.length);
        result[result.length - 1] = image;
        return result;
    }

    // The .idx file lists the start offset of every image packed into the matching .mop file
    private void loadSprites(String s)
    {
        // kind selects the target array: 0 static, 1 mobile, 2 character. offset ends up holding
        // the last index entry.
        int kind = 0;
        int offset = 0;
        int offsets[] = null;
        InputStream inputstream = null;
        try
        {
            if(s == "statics1")
            {
                inputstream = getClass().getResourceAsStream(s + ".idx");
                // The first byte is the number of images n, and n+1 offsets follow, the last
                // marking the end of the data. A count byte of 3, for example, yields four
                // offsets.
                offsets = new int[inputstream.read() + 1];
                for(int i = 0; i < offsets.length; i++)
                {
                    // Each offset is two bytes, high byte first: bytes 0x01 0x2C give 300.
                    offset = ((inputstream.read() & 0xff) << 8) + (inputstream.read() & 0xff);
                    offsets[i] = offset;
                }

                kind = 0;
            } else
            if(s == "mobiles1")
            {
                inputstream = getClass().getResourceAsStream(s + ".idx");
                offsets = new int[inputstream.read() + 1];
                for(int i = 0; i < offsets.length; i++)
                {
                    offset = ((inputstream.read() & 0xff) << 8) + (inputstream.read() & 0xff);
                    offsets[i] = offset;
                }

                kind = 1;
            } else
            if(s == "chardata")
            {
                inputstream = getClass().getResourceAsStream(s + ".idx");
                offsets = new int[inputstream.read() + 1];
                for(int i = 0; i < offsets.length; i++)
                {
                    offset = ((inputstream.read() & 0xff) << 8) + (inputstream.read() & 0xff);
                    offsets[i] = offset;
                }

                kind = 2;
            }
            InputStream dataStream = getClass().getResourceAsStream(s + ".mop");
            DataInputStream datainputstream = new DataInputStream(dataStream);
            // The final offset is the total data length, so one readFully loads the whole .mop
            // file.
            byte data[] = new byte[offset];
            datainputstream.readFully(data);
            dataStream.close();
            inputstream.close();
            // Image j is the byte range from offsets[j] up to offsets[j+1]. With offsets
            // 0,120,300, image 0 is 120 bytes and image 1 is 180 bytes, each decoded with
            // Image.createImage.
            for(int j = 0; j < offsets.length; j++)
            {
                int start = offsets[j];
                byte imageData[] = new byte[offsets[j + 1] - start];
                System.arraycopy(data, start, imageData, 0, imageData.length);
                switch(kind)
                {
                case 0: // '\0'
                    staticImages = appendImage(staticImages, Image.createImage(imageData, 0, imageData.length));
                    break;

                case 1: // '\001'
                    mobileImages = appendImage(mobileImages, Image.createImage(imageData, 0, imageData.length));
                    break;

                case 2: // '\002'
                    charImages = appendImage(charImages, Image.createImage(imageData, 0, imageData.length));
                    break;

                default:
                    break;
                }
            }

        }
        catch(Exception exception) { }
    }

    /**
     * Draws image index from set type with its top-left corner at x, y and at the image's own
     * size. Set 0 holds the static tiles and labels, 1 the mobile sprite frames, 2 the text
     * glyphs.
     */
    void drawSprite(boolean overlay, int index, int type, int x, int y, int w, int h, int clip, Graphics graphics)
    {
        try
        {
            switch(type)
            {
            case 0: // '\0'
                // A missing image or bad index draws nothing, because exceptions are swallowed
                // here.
                graphics.drawImage(staticImages[index], x, y, Graphics.TOP | Graphics.LEFT);
                break;

            case 1: // '\001'
                graphics.drawImage(mobileImages[index], x, y, Graphics.TOP | Graphics.LEFT);
                break;

            case 2: // '\002'
                graphics.drawImage(charImages[index], x, y, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Draws s left to right in glyph images, advancing x by each glyph's width. Only characters
     * from space (32) to '[' (91) have table entries.
     */
    void drawText(String s, int x, int y, Graphics graphics)
    {
        int length = s.length();
        textOffset = 0;
        for(int k = 0; k < length; k++)
        {
            // Both tables start at space. 'A' (65) gives c = 33, glyph 11, width 6; '0' gives c =
            // 16, glyph 1, width 8; space gives glyph 10, width 3.
            int c = s.charAt(k) - 32;
            drawSprite(true, charSpriteIndex[c], 2, x, y, textOffset, 8, 0, graphics);
            x += charWidths[c];
        }

    }

    /**
     * The arguments fill one slot. They are the centre position; tileIdx, which is a ring cell or,
     * for debris, the rise speed; velocity, a direction code or speed; stateCode, which picks the
     * behaviour in updateSprite; and animFrame and phase, a per-state counter or target.
     */
    boolean spawnSprite(int x, int y, int tileIdx, int velocity, int stateCode, int animFrame, int phase)
    {
        int slot;
        // This takes the first slot whose state code is not positive. When all 12 slots are busy
        // nothing spawns and the result is false.
        for(slot = 0; slot < 12 && sprites[slot].stateCode > 0; slot++);
        if(slot == 12)
            return false;
        // posX and posY hold the centre. drawActor subtracts the half sizes.
        sprites[slot].posX = x;
        sprites[slot].posY = y;
        sprites[slot].tileIdx = tileIdx;
        sprites[slot].velocity = velocity;
        sprites[slot].stateCode = stateCode;
        sprites[slot].animFrame = animFrame;
        sprites[slot].phase = phase;
        return true;
    }

    /**
     * Builds both title backgrounds. Image A is tiled with one random static tile, 3 or 5 since
     * nextInt() & 2 is 0 or 2, over 9 columns and 7 rows, one past each edge, so it can be shown
     * shifted. Image B gets the green gradient and the high-score table. Ends by entering state 2.
     */
    void initTitleScreen()
    {
        bgTile = 3 + (random.nextInt() & 2);
        tileGraphicsA.setColor(0);
        tileGraphicsA.fillRect(0, 0, bufWidth, bufHeight);
        for(int row = 0; row <= rowCount; row++)
        {
            for(int col = 0; col <= tilesPerRow; col++)
                drawSprite(false, bgTile, 0, col * 12, row * 12, 12, 12, 0, tileGraphicsA);

        }

        keyCode = 0;
        drawGradient(tileGraphicsB);
        drawHighScores(tileGraphicsB, tileGraphicsB);
        state = 2;
    }

    /**
     * Resets level, lives and score and readies the ground. Image B stays on screen at scrollB 0,
     * still holding the last title picture. Image A is cleared and placed directly above it, and
     * every ring cell becomes type 0. Slot 0 switches to state 3 so the ship glides to a start
     * cell, then loadLevel reads level 1.
     */
    void startGame()
    {
        level = 0;
        lives = 3;
        resetScore();
        scrollB = 0;
        scrollA = -viewHeight;
        sprites[0].stateCode = 3;
        tileGraphicsA.setColor(0);
        tileGraphicsA.fillRect(0, 0, viewWidth, viewHeight);
        for(int i = 0; i < bufferLength; i++)
        {
            cellSprite[i] = 0;
            cellType[i] = 0;
        }

        // The first generated row sits at pixel 48 of image A and at ring offset 40, which is ring
        // row 4. On screen that is 24 pixels above the top edge, because image A starts at -72.
        trackY = (rowCount - 2) * 12;
        rowBase = (rowCount - 2) * (tilesPerRow + 2);
        shotsFired = 0;
        levelDataPos = 0;
        for(int col = 1; col < tilesPerRow + 1; col++)
        {
            cellType[rowBase + col] = 0;
            cellSprite[rowBase + col] = 6;
        }

        loadLevel();
        state = 4;
        shieldTimer = 0;
    }

    /**
     * Draws the four-item options menu into the back buffer and enters state 7 with the marker on
     * item 0. Items sit 9 pixels apart from y = 14; state 7 uses the same spacing to erase and
     * redraw the marker.
     */
    void showMenu()
    {
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 0, bufWidth, bufHeight);
        drawText(menuLabels[0], 25, 1, bufferGraphics);
        // While paused, the second item shows menuLabels[7] in place of its normal label, and
        // state 7 acts on that item accordingly.
        for(int i = 0; i < 4; i++)
            if(gamePaused && i == 1)
                drawText(menuLabels[7], 14, 14 + i * 9, bufferGraphics);
            else
                drawText(menuLabels[i + 1], 14, 14 + i * 9, bufferGraphics);

        drawSprite(false, 0, 0, 0, bufHeight - 7, 25, 7, 0, bufferGraphics);
        drawSprite(false, 2, 0, bufWidth - 23, bufHeight - 7, 23, 7, 0, bufferGraphics);
        keyCode = 0;
        state = 7;
        drawSprite(true, 48, 0, 2, 14, 9, 7, 0, bufferGraphics);
        menuIndex = 0;
    }

    /**
     * Shows the about picture and enters state 8, which leaves on a confirm key or after 150
     * frames. frameCounter is zeroed so that timeout counts from here.
     */
    void showAbout()
    {
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 0, bufWidth, bufHeight);
        bufferGraphics.drawImage(aboutImage, 0, 10, 0);
        frameCounter = 0;
        state = 8;
    }

    /**
     * Advances level and reads that level's record from levelData at levelDataPos, leaving
     * levelDataPos at the next record, so levels must be loaded in order; handleCollision rewinds
     * to 0 after level 4. It also resets the per-level counters, so the next rows start again from
     * distance 0.
     */
    void loadLevel()
    {
        level++;
        int typeCount = levelData[levelDataPos++];
        for(int i = 0; i < typeCount; i++)
            tileOffset[1 + i] = levelData[levelDataPos++];

        int slot = 0;
        // Each weight w adds w copies of its type number. Weights 21,6,3,2 fill slots 0..20 with
        // type 1, 21..26 with type 2, 27..29 with type 3 and 30..31 with type 4, so type 1 is
        // drawn 21 times in 32.
        for(int i = 0; i < typeCount; i++)
        {
            for(int j = 0; j < levelData[levelDataPos]; j++)
                randomTileTypes[slot++] = i + 1;

            levelDataPos++;
        }

        for(int i = 0; i < typeCount; i++)
            tileFlags[1 + i] = levelData[levelDataPos++];

        // Types with flag bit 0x2 get an alternate sprite, stored already offset by 6, that
        // replaces the tile when a shot destroys it. Types with bit 0x1 read their own n targets.
        // For other types the plain offsets are copied in, so a cell with such a type on its left
        // keeps its plain look.
        for(int type = 1; type <= typeCount; type++)
        {
            if((tileFlags[type] & 2) > 0)
                tileAltSprite[type] = 6 + levelData[levelDataPos++];
            if((tileFlags[type] & 1) > 0)
            {
                for(int next = 1; next <= typeCount; next++)
                    tileTargets[type][next] = levelData[levelDataPos++];

                continue;
            }
            for(int next = 1; next <= typeCount; next++)
                tileTargets[type][next] = tileOffset[next];

        }

        // 48 is '0', so levels 1..4 show as the digits 1..4.
        levelLabel[18] = (char)(48 + level);
        drawText(new String(levelLabel), 0, bufHeight, bufferGraphics);
        if(soundOn)
            Sound.playTone(tones[4][0], tones[4][1]);
        comboCount = 0;
        comboHits = 0;
        bonusCounter = 0;
        distance = 0;
        shieldTimer = 0;
    }

    /**
     * Fills the view with horizontal green lines whose brightness rises about 4 per row, from 0 at
     * the top to 255 by the last of the 65 rows. The loop takes 8 steps per row but draws only on
     * every eighth, carrying rounding bits from step to step.
     */
    void drawGradient(Graphics graphics)
    {
        int carry = 0;
        for(int i = 0; i < bufHeight * 8; i++)
        {
            int green = i / 2 - carry;
            if(green > 255)
                green = 255;
            else
            if(green < 0)
                green = 0;
            // carry is minus the low four bits of green (green 0x37 gives -7), so the next step
            // adds those bits back.
            carry = (green & 0xf0) - green;
            if(i % 8 == 0)
            {
                graphics.setColor(0, green, 0);
                graphics.drawLine(0, i / 8, bufWidth, i / 8);
            }
        }

    }

    void resetScore()
    {
        score = 0;
        scoreString = "00000";
    }

    /**
     * Rebuilds scoreString from score one digit at a time, then pads it with zeros to five
     * characters: 1234 becomes "01234" and 0 becomes "00000". Scores over 99999 keep all their
     * digits.
     */
    void formatScore()
    {
        int i = 0;
        int value = score;
        for(scoreString = ""; value > 0; value /= 10)
            scoreString = Integer.toString(value % 10) + scoreString;

        int length = scoreString.length();
        for(i = 0; i < 5 - length; i++)
            scoreString = "0" + scoreString;

    }

    /**
     * Game loop. Each pass runs the current state's step, repaints the back-buffer rectangle and
     * sleeps. The states are: 1 reset to title, 2 scrolling title, 3 high-score display, 4 play, 5
     * game-over pause, 6 name entry, 7 options menu, 8 timed info screen, 9 phone-number entry, 10
     * help. An InterruptedException ends the loop.
     */
    public void run()
    {
        try
        {
            long frameStart;
            while(true)
            {
                frameStart = System.currentTimeMillis();
                frameCounter++;
                switch(state)
                {
                // Frees every slot and puts the title ship in slot 0 at the bottom centre, heading
                // for x = 48. frameCounter restarts so the title's timed switches count from here.
                case 1: // '\001'
                    for(int i = 0; i < 12; i++)
                        sprites[i].stateCode = 0;

                    spawnSprite(bufWidth / 2, bufHeight - 15, 0, 0, 1, 0, bufWidth / 2);
                    frameCounter = 0;
                    initTitleScreen();
                    break;

                // colIndex and scrollRow are zeroed on every frame here, so state 3 always starts
                // refilling image A from its top-left tile.
                case 2: // '\002'
                    scrollRow = colIndex = 0;
                    // Two copies of image A, 72 pixels apart, are offset by 0..22 pixels. The tile
                    // pattern repeats every 12 pixels, so the jump from 22 back to 0 is seamless
                    // and the background seems to scroll down 2 pixels per frame.
                    bufferGraphics.drawImage(scrollTileA, 0, 2 * (frameCounter % 12), Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(scrollTileA, 0, 2 * (frameCounter % 12) - viewHeight, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(titleImage, (bufWidth - 101) / 2, 0, 0);
                    drawSprite(false, 46, 0, bufWidth - 33, bufHeight - 7, 33, 7, 0, bufferGraphics);
                    drawSprite(false, 47, 0, 0, bufHeight - 7, 20, 7, 0, bufferGraphics);
                    // Only slots 0..2 are in use on the title: the ship and up to two of its
                    // shots.
                    for(int i = 0; i < 3; i++)
                    {
                        updateSprite(sprites[i]);
                        drawActor(sprites[i]);
                    }

                    // With frameCounter zeroed in state 1, this first fires at frame 160. State 3
                    // returns here at frame 300, and the next switch comes at frame 416, whose low
                    // byte is 160 again.
                    if((frameCounter & 0xff) == 160)
                    {
                        state = 3;
                        bgTile = 3 + (random.nextInt() & 2);
                    }
                    // Before starting, the current title picture is copied into image B, which
                    // startGame leaves on screen, so play begins with the title scrolling away.
                    if(keyCode == 9)
                    {
                        tileGraphicsB.drawImage(scrollTileA, 0, 2 * (frameCounter % 12), Graphics.TOP | Graphics.LEFT);
                        tileGraphicsB.drawImage(scrollTileA, 0, 2 * (frameCounter % 12) - viewHeight, Graphics.TOP | Graphics.LEFT);
                        tileGraphicsB.drawImage(titleImage, (bufWidth - 101) / 2, 0, 0);
                        keyCode = 0;
                        startGame();
                    } else
                    if(keyCode == 10)
                        showMenu();
                    break;

                // Shows image B (gradient and scores) while repainting image A one tile per frame
                // with the newly chosen bgTile, left to right and top to bottom. The 8 columns by
                // 7 rows take 56 frames. Keys act as in state 2.
                case 3: // '\003'
                    bufferGraphics.drawImage(scrollTileB, 0, 0, Graphics.TOP | Graphics.LEFT);
                    drawSprite(false, 46, 0, bufWidth - 33, bufHeight - 7, 33, 7, 0, bufferGraphics);
                    drawSprite(false, 47, 0, 0, bufHeight - 7, 20, 7, 0, bufferGraphics);
                    for(int i = 0; i < 3; i++)
                    {
                        updateSprite(sprites[i]);
                        drawActor(sprites[i]);
                    }

                    if(colIndex == tilesPerRow)
                    {
                        colIndex = 0;
                        scrollRow++;
                    }
                    if(scrollRow <= rowCount)
                    {
                        drawSprite(false, bgTile, 0, 12 * colIndex, 12 * scrollRow, 12, 12, 0, tileGraphicsA);
                        colIndex++;
                    }
                    if(frameCounter % 300 == 0)
                        state = 2;
                    if(keyCode == 9)
                    {
                        keyCode = 0;
                        startGame();
                    } else
                    if(keyCode == 10)
                        showMenu();
                    break;

                // Play step. A confirm key pauses and opens the menu. Otherwise both ground images
                // move down 2 pixels, a ring row is generated every sixth frame and drawn in
                // slices, objects spawn, everything moves, collisions are checked and the frame is
                // composed.
                case 4: // '\004'
                    if(keyCode == 9)
                    {
                        gamePaused = true;
                        keyCode = 0;
                        showMenu();
                        state = 7;
                        break;
                    }
                    // Each image wraps by 144 pixels, two view heights, once it passes the bottom
                    // of the buffer, which puts it directly above the other image. An image at 66
                    // moves to -78 while the other sits at -6.
                    scrollA += 2;
                    scrollB += 2;
                    if(scrollA > bufHeight)
                        scrollA -= viewHeight * 2;
                    if(scrollB > bufHeight)
                        scrollB -= viewHeight * 2;
                    // rowPhase is how far the ground has scrolled since the last row was
                    // generated, in even steps 0..10. Adding 120 keeps the sum positive after a
                    // wrap, since scrollA never goes below -78, so the result stays in 0..11.
                    rowPhase = (scrollA + rowCount * 2 * 10) % 12;
                    distance++;
                    if(rowPhase == 0)
                    {
                        // A new row starts 12 pixels higher in the image pair and one ring row
                        // earlier. At the wrap, rowBase goes from 0 to 110 and trackY gains 144,
                        // keeping trackY within 0..143, where 0..71 is image A and 72..143 is
                        // image B.
                        trackY -= 12;
                        rowBase -= tilesPerRow + 2;
                        if(rowBase < 0)
                        {
                            rowBase += bufferLength;
                            trackY += viewHeight * 2;
                        }
                        // With 6 rows the thresholds are 49 (12*6*45/65) and 22 (12*6*20/65), and
                        // distance grows by 1 per frame. Rows generated at distance 50..379 take
                        // random tile types. At 22..49 and 380..400 they show the level's type-1
                        // tile but are stored as type 0, so they are passable. Otherwise they are
                        // blank sprite 6.
                        if(distance > 12 * rowCount * 45 / 65 && distance < 380)
                        {
                            int previous = 1;
                            for(int col = tilesPerRow; col > 0; col--)
                            {
                                // Columns are filled right to left, so each cell's right neighbour
                                // already has a type. A cell gets its plain sprite, then rewrites
                                // the right neighbour's sprite with tileTargets[type][previous].
                                // previous starts at 1, so margin cell 9 gets the entry for a
                                // type-1 neighbour.
                                int type = randomTileTypes[random.nextInt() & 0x1f];
                                cellType[rowBase + col] = type;
                                cellSprite[rowBase + col] = 6 + tileOffset[type];
                                cellSprite[rowBase + col + 1] = 6 + tileTargets[type][previous];
                                previous = type;
                            }

                        } else
                        if(distance >= 12 * rowCount * 20 / 65 && distance <= 400)
                        {
                            for(int col = 1; col < tilesPerRow + 1; col++)
                            {
                                cellType[rowBase + col] = 0;
                                cellSprite[rowBase + col] = 6 + tileOffset[1];
                            }

                        } else
                        {
                            for(int col = 1; col < tilesPerRow + 1; col++)
                            {
                                cellType[rowBase + col] = 0;
                                cellSprite[rowBase + col] = 6;
                            }

                        }
                    } else
                    if(rowPhase < 10)
                    {
                        // The new row is drawn in four slices over the frames between full rows
                        int cellIndex = 0;
                        int drawX = 0;
                        int count = 0;
                        // For 8 columns only the first case applies. rowPhase 2, 4, 6 and 8 draw
                        // columns 1-2, 3-4, 5-6 and 7-8 at x 0, 24, 48 and 72. The other cases
                        // spread any remainder over the later slices; 9 columns, for example, draw
                        // 2, 2, 2 and 3 tiles.
                        switch(tilesPerRow % 4)
                        {
                        case 0: // '\0'
                            count = tilesPerRow / 4;
                            cellIndex = rowBase + (rowPhase / 2 - 1) * count + 1;
                            drawX = 12 * ((rowPhase / 2 - 1) * count);
                            break;

                        case 1: // '\001'
                            switch(rowPhase)
                            {
                            case 2: // '\002'
                                count = tilesPerRow / 4;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * count + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * count);
                                break;

                            case 4: // '\004'
                                count = tilesPerRow / 4;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * count + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * count);
                                break;

                            case 6: // '\006'
                                count = tilesPerRow / 4;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * count + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * count);
                                break;

                            case 8: // '\b'
                                count = tilesPerRow / 4 + 1;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * (count - 1) + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * (count - 1));
                                break;
                            }
                            break;

                        case 2: // '\002'
                            switch(rowPhase)
                            {
                            case 2: // '\002'
                                count = tilesPerRow / 4;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * count + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * count);
                                break;

                            case 4: // '\004'
                                count = tilesPerRow / 4;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * count + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * count);
                                break;

                            case 6: // '\006'
                                count = tilesPerRow / 4 + 1;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * (count - 1) + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * (count - 1));
                                break;

                            case 8: // '\b'
                                count = tilesPerRow / 4 + 1;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * (count - 1) + 2;
                                drawX = 12 * ((rowPhase / 2 - 1) * (count - 1) + 1);
                                break;
                            }
                            break;

                        case 3: // '\003'
                            switch(rowPhase)
                            {
                            case 2: // '\002'
                                count = tilesPerRow / 4;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * count + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * count);
                                break;

                            case 4: // '\004'
                                count = tilesPerRow / 4 + 1;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * (count - 1) + 1;
                                drawX = 12 * ((rowPhase / 2 - 1) * (count - 1));
                                break;

                            case 6: // '\006'
                                count = tilesPerRow / 4 + 1;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * (count - 1) + 2;
                                drawX = 12 * ((rowPhase / 2 - 1) * (count - 1) + 1);
                                break;

                            case 8: // '\b'
                                count = tilesPerRow / 4 + 1;
                                cellIndex = rowBase + (rowPhase / 2 - 1) * (count - 1) + 3;
                                drawX = 12 * ((rowPhase / 2 - 1) * (count - 1) + 2);
                                break;
                            }
                            break;
                        }
                        // A trackY below 72 lies in image A; otherwise the row is in image B at
                        // trackY - 72. The row is still above the visible area while it is drawn,
                        // since its screen top is -24 plus rowPhase.
                        if(trackY < viewHeight)
                        {
                            for(int k = 0; k < count; k++)
                                drawSprite(false, cellSprite[cellIndex + k], 0, drawX + k * 12, trackY, 12, 12, 0, tileGraphicsA);

                        } else
                        {
                            for(int k = 0; k < count; k++)
                                drawSprite(false, cellSprite[cellIndex + k], 0, drawX + k * 12, trackY - viewHeight, 12, 12, 0, tileGraphicsB);

                        }
                    } else
                    {
                        // At rowPhase 10, once per row, at most one object is spawned at the top
                        // edge (y -10) over a column of the new row.
                        int bits = random.nextInt() & 0xffffff;
                        if(distance > 12 * rowCount * 45 / 65 && distance < 380)
                        {
                            if((bits & 1) == 0)
                            {
                                // bits & 0x1c is 0, 4, ..., 28, giving column 1..8 and centre x
                                // 6..90; 0x10 gives column 5 and x 54. Bit 0x20 picks one of the
                                // level's two ordinary objects: states 10 or 11 on level 1, 14 or
                                // 15 on level 2, 18 or 19 on level 3, 22 or 23 on level 4. The
                                // object appears only over a passable cell.
                                int x = 3 * (bits & 0x1c) + 6;
                                int tile = rowBase + ((bits & 0x1c) >> 2) + 1;
                                int item = 4 * (level - 1) + ((bits & 0x20) >> 5);
                                if(tileFlags[cellType[tile]] == 0)
                                    spawnSprite(x, -10, tile, 0, 10 + item, itemSprites[item], 0);
                            }
                        } else
                        if(distance > 420 && comboCount < 2 && bonusCounter < 5 && (frameCounter & 4) == 0 && sprites[0].stateCode > 0)
                        {
                            // Past distance 420 the special objects come in, as state
                            // level*4+comboCount+8: 12 or 13 on level 1, up to 24 or 25 on level
                            // 4. At most five spawn per combo step, because bonusCounter stops
                            // them at 5, and only while fewer than two steps are done and the
                            // player is alive. x comes from frameCounter bits and runs 6..90 in
                            // 12-pixel steps.
                            bonusCounter++;
                            spawnSprite(6 + 3 * ((frameCounter & 0x38) >> 1), -10, 0, 0, level * 4 + comboCount + 8, itemSprites[level * 4 + comboCount - 2], 0);
                        }
                    }
                    // Ground first, then the level banner, then sprites and the score line on top,
                    // so later draws cover earlier ones.
                    bufferGraphics.drawImage(scrollTileA, 0, scrollA, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage(scrollTileB, 0, scrollB, Graphics.TOP | Graphics.LEFT);
                    // The banner shows while distance is 22..31 (65/3 = 21, 65/2 = 32).
                    if(distance > bufHeight / 3 && distance < bufHeight / 2)
                        drawText(new String(levelLabel), (bufWidth - 96) / 2, bufHeight / 2, bufferGraphics);
                    for(int i = 0; i < 12; i++)
                        updateSprite(sprites[i]);

                    // Only bullets (state 9) and objects (10 and up) are tested against the
                    // player; shots, explosions and debris use codes 5 to 8.
                    for(int i = 1; i < 12; i++)
                        if(sprites[i].stateCode > 8)
                        {
                            // Each box uses the two half widths and the mean of the two heights,
                            // less 3 pixels of slack. Player frame 0 (half width 7, height 15)
                            // against bullet frame 17 (half width 2, height 6) gives dx 6 and dy
                            // 7, so a hit needs the centres closer than 6 across and 7 down.
                            int dx = (spriteHalfWidth[sprites[0].animFrame] + spriteHalfWidth[sprites[i].animFrame]) - 3;
                            int dy = (spriteHeight[sprites[0].animFrame] + spriteHeight[sprites[i].animFrame]) / 2 - 3;
                            if(sprites[i].posX < sprites[0].posX + dx && sprites[i].posX > sprites[0].posX - dx && sprites[i].posY < sprites[0].posY + dy && sprites[i].posY > sprites[0].posY - dy)
                            {
                                // While the shield is up (shieldTimer >= 1) a touched object is
                                // destroyed instead of the player.
                                if(shieldTimer < 1)
                                {
                                    onPlayerHit();
                                    // Setting i to 12 ends the scan, since onPlayerHit has just
                                    // emptied the other slots.
                                    i = 12;
                                    continue;
                                }
                                // The object explodes in its own slot as code 7, which, unlike
                                // a shot's code 6, leaves shotsFired alone when it ends.
                                if(sprites[i].stateCode > 9)
                                {
                                    handleCollision(sprites[i], sprites[i]);
                                    sprites[i].stateCode = 7;
                                } else
                                    sprites[i].stateCode = 0;
                            }
                        }

                    for(int i = 0; i < 12; i++)
                        drawActor(sprites[i]);

                    // The shield uses mobile frames 54 and 55 in turn, placed 11 pixels up and
                    // left of the player's centre. It loses 2 per frame, so a value of 55 shows
                    // for 28 frames.
                    if(shieldTimer > 0)
                    {
                        drawSprite(true, 54 + (frameCounter & 1), 1, sprites[0].posX - 11, sprites[0].posY - 11, 22, 22, 0, bufferGraphics);
                        shieldTimer -= 2;
                    }
                    drawText(scoreString, 0, 0, bufferGraphics);
                    // One '[' glyph per spare life, 8 pixels apart, starting 24 pixels left of the
                    // right edge.
                    for(int i = 0; i < lives - 1; i++)
                        drawText("[", bufWidth - 24 + i * 8, 0, bufferGraphics);

                    break;

                // Game over. After 40 frames, a qualifying score opens the name editor; otherwise
                // play returns to the title. A score must beat the sixth entry, and a tie ranks
                // below the entry it equals.
                case 5: // '\005'
                    if(frameCounter > 40)
                    {
                        if(score > highScores[5])
                        {
                            // Insertion step. The score enters scratch entry 6 and climbs while it
                            // beats the entry above, moving each passed row of text down 14
                            // characters. With entries 900,700,500,300,200,100, a score of 400
                            // stops at row 3.
                            highScores[6] = score;
                            int row = 6;
                            while(row > 0 && score > highScores[row - 1]) 
                            {
                                highScores[row] = highScores[row - 1];
                                for(int k = 0; k < 14; k++)
                                    scoreText[row * 14 + k] = scoreText[row * 14 + k - 14];

                                row--;
                                highScores[row] = score;
                            }
                            // The new row's name is reset to seven dots. Its five digits are then
                            // written from the right by dividing score down, which leaves score at
                            // 0 for any score under 100000.
                            for(int k = 7; k < 14; k++)
                                scoreText[row * 14 + k] = '.';

                            for(int k = 4; k >= 0; k--)
                            {
                                scoreText[row * 14 + k] = (char)(48 + score % 10);
                                score /= 10;
                            }

                            bufferGraphics.setColor(0xffffff);
                            bufferGraphics.fillRect(0, 0, bufWidth, bufHeight);
                            drawHighScores(bufferGraphics, bufferGraphics);
                            drawSprite(false, 1, 0, 0, bufHeight - 7, 11, 7, 0, bufferGraphics);
                            drawSprite(true, 48, 0, 0, 10 + row * 8, 9, 7, 0, bufferGraphics);
                            // Editing starts at the first name character, column 7 of the 14.
                            editRow = row;
                            editCol = 7;
                            state = 6;
                        } else
                        {
                            state = 1;
                        }
                    }
                    break;

                // Name entry. A frame with no key held re-arms keyLatch, so cursor moves happen
                // once per press, while letter changes repeat on every frame the key is held.
                case 6: // '\006'
                    if(keyCode == 0)
                    {
                        keyLatch = true;
                        break;
                    }
                    switch(keyCode)
                    {
                    case KEY_NUM2:
                        // Letters cycle '.', A..Z, '.'. '.' plus 1 is below 'A', so it becomes
                        // 'A', and 'Z' plus 1 (91) wraps to '.'.
                        scoreText[editRow * 14 + editCol]++;
                        if(scoreText[editRow * 14 + editCol] > 90)
                            scoreText[editRow * 14 + editCol] = '.';
                        else
                        if(scoreText[editRow * 14 + editCol] < 65)
                            scoreText[editRow * 14 + editCol] = 'A';
                        break;

                    case KEY_NUM6:
                        // The cursor stays within name columns 7..13.
                        if(editCol < 13 && keyLatch)
                        {
                            editCol++;
                            keyLatch = false;
                        }
                        break;

                    case KEY_NUM8:
                        // Downward the cycle runs the other way: 'A' minus 1 becomes '.', and '.'
                        // minus 1 (45) becomes 'Z'.
                        scoreText[editRow * 14 + editCol]--;
                        if(scoreText[editRow * 14 + editCol] < 46)
                            scoreText[editRow * 14 + editCol] = 'Z';
                        else
                        if(scoreText[editRow * 14 + editCol] < 65)
                            scoreText[editRow * 14 + editCol] = '.';
                        break;

                    case KEY_NUM4:
                        if(editCol > 7 && keyLatch)
                        {
                            editCol--;
                            keyLatch = false;
                        }
                        break;
                    }
                    // Confirm saves the table and moves to the phone-number screen; the row is not
                    // redrawn on this frame.
                    if(keyCode == 9)
                    {
                        saveHighScores();
                        keyCode = 0;
                        showPhoneEntry();
                        break;
                    }
                    bufferGraphics.setColor(0xffffff);
                    // Redraws the whole edited row after clearing from x 46 to the buffer's right
                    // edge, which covers the name area.
                    bufferGraphics.fillRect(46, 10 + editRow * 8, 50, 7);
                    drawText(new String(scoreText, editRow * 14, 14), 10, 10 + editRow * 8, bufferGraphics);
                    break;

                // Options menu. Up and down erase the marker and move it, wrapping around the four
                // items.
                case 7: // '\007'
                    if(keyCode == KEY_NUM2 || keyCode == KEY_NUM8)
                    {
                        bufferGraphics.setColor(0xffffff);
                        bufferGraphics.fillRect(2, 14 + menuIndex * 9, 9, 7);
                        // Adding 3 and masking with 3 moves up one place modulo 4, so 0 goes to 3.
                        if(keyCode == KEY_NUM2)
                            menuIndex = menuIndex + 3 & 3;
                        else
                            menuIndex = menuIndex + 1 & 3;
                    }
                    drawSprite(true, 48, 0, 2, 14 + menuIndex * 9, 9, 7, 0, bufferGraphics);
                    // Confirm acts on the selected item. Item 0 toggles sound. Item 1 opens the
                    // about screen or, while paused, abandons the game. Item 2 opens help, and
                    // item 3 calls the owner's exitApp.
                    if(keyCode == 9)
                        if(menuIndex == 0)
                        {
                            // menuLabels[1] is what showMenu draws for item 0, so it is swapped to
                            // the label for the new setting before soundOn flips.
                            if(soundOn)
                                menuLabels[1] = menuLabels[6];
                            else
                                menuLabels[1] = menuLabels[5];
                            soundOn = !soundOn;
                            bufferGraphics.setColor(0xffffff);
                            bufferGraphics.fillRect(14, 14, 60, 7);
                            drawText(menuLabels[1], 14, 14, bufferGraphics);
                        } else
                        if(menuIndex == 3)
                            midlet.exitApp();
                        else
                        if(menuIndex == 2)
                            showHelp();
                        else
                        if(gamePaused)
                        {
                            // Abandoning a paused game goes straight to state 1, which rebuilds
                            // the title; the break skips the back-key check below.
                            gamePaused = false;
                            keyCode = 0;
                            state = 1;
                            break;
                        } else
                        {
                            showAbout();
                        }
                    // Back resumes a paused game in state 4, or otherwise returns to the title.
                    // keyCode is cleared every frame, so one press acts once.
                    if(keyCode == 10)
                    {
                        if(gamePaused)
                            state = 4;
                        else
                            state = 1;
                        gamePaused = false;
                    }
                    keyCode = 0;
                    break;

                // Info screen, showing the about picture or the online result. It waits for
                // confirm or 150 frames, then returns to the menu if a game is paused, otherwise
                // to the title.
                case 8: // '\b'
                    if(keyCode == 9 || frameCounter > 150)
                    {
                        keyCode = 0;
                        if(gamePaused)
                        {
                            showMenu();
                            state = 7;
                        } else
                        {
                            state = 1;
                        }
                    }
                    break;

                // Phone-number entry, redrawn each frame, with the cursor alternating between '|'
                // and ' ' so it blinks.
                case 9: // '\t'
                {
                    if(cursor == "|")
                        cursor = " ";
                    else
                        cursor = "|";
                    String s;
                    // The display is the typed digits, then the cursor, then the rest of the
                    // 8-character mask: "612" shows as "612|-----". Nine digits fill the field and
                    // the cursor is dropped.
                    if(phoneNumber == null)
                        s = cursor + phoneMask;
                    else
                    if(phoneNumber.length() < 9)
                        s = phoneNumber + cursor + phoneMask.substring(0, 8 - phoneNumber.length());
                    else
                        s = phoneNumber;
                    if(keyCode == 9)
                    {
                        // Confirm sends the score only with nine digits; with fewer it drops back
                        // to the title without sending.
                        if(phoneNumber == null || phoneNumber.length() < 9)
                        {
                            state = 1;
                            keyCode = 0;
                            break;
                        }
                        keyCode = 0;
                        state = 8;
                        submitScore();
                        break;
                    }
                    // Digit keys arrive as their own character codes, so (char) keyCode is the
                    // digit itself. Nothing is added once nine digits are present.
                    if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
                        if(phoneNumber == null || phoneNumber.length() < 9)
                        {
                            if(phoneNumber == null)
                                phoneNumber = String.valueOf((char)keyCode);
                            else
                                phoneNumber = phoneNumber + (char)keyCode;
                            if(phoneNumber.length() < 9)
                                s = phoneNumber + cursor + phoneMask.substring(0, 8 - phoneNumber.length());
                            else
                                s = phoneNumber;
                        }
                    // Back removes the last digit, and an empty result stays non-null. phoneNumber
                    // is not reset elsewhere in this class after construction, so a later entry
                    // starts from the digits typed before.
                    if(keyCode == 10)
                        if(phoneNumber != null && phoneNumber.length() >= 1)
                        {
                            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
                            s = phoneNumber + cursor + phoneMask.substring(0, 8 - phoneNumber.length());
                        }
                    // Soft-key labels: two while the number is incomplete, one once it has nine
                    // digits.
                    if(phoneNumber == null || phoneNumber.length() < 9)
                    {
                        drawSprite(false, 42, 0, 0, bufHeight - 7, 35, 7, 0, bufferGraphics);
                        drawSprite(false, 43, 0, 69, bufHeight - 7, 27, 7, 0, bufferGraphics);
                    } else
                    {
                        drawSprite(false, 41, 0, 0, bufHeight - 7, 24, 7, 0, bufferGraphics);
                    }
                    bufferGraphics.setColor(0xffffff);
                    bufferGraphics.fillRect(22, 43, 52, 12);
                    bufferGraphics.setColor(0);
                    bufferGraphics.drawString(s, 26, 45, Graphics.TOP | Graphics.LEFT);
                    keyCode = 0;
                    break;
                }

                // Help viewer. Back leaves, to the menu if paused or else to the title. Up and
                // down move helpIndex within 0..helpLines.length-1 and redraw.
                case 10: // '\n'
                    if(keyCode == 10)
                    {
                        if(gamePaused)
                        {
                            showMenu();
                            state = 7;
                        } else
                        {
                            state = 1;
                        }
                    } else
                    if(keyCode == KEY_NUM2)
                    {
                        helpIndex--;
                        if(helpIndex <= 0)
                            helpIndex = 0;
                        drawHelp(bufferGraphics);
                    } else
                    if(keyCode == KEY_NUM8)
                    {
                        helpIndex++;
                        if(helpIndex >= helpLines.length - 1)
                            helpIndex = helpLines.length - 1;
                        drawHelp(bufferGraphics);
                    }
                    break;
                }
                // serviceRepaints waits for the pending paint to finish, so the next frame's
                // drawing into the back buffer does not overlap the copy made in paint.
                repaint(offsetX, offsetY, bufWidth, bufHeight);
                serviceRepaints();
                // Frames shorter than 70 ms are padded to 90 ms, so 30 ms of work sleeps 60 ms.
                // Slower frames still sleep 20 ms, so an 80 ms frame takes about 100.
                long elapsed = System.currentTimeMillis() - frameStart;
                if(elapsed < 70L)
                {
                    Thread.sleep(90L - elapsed);
                    continue;
                }
                Thread.sleep(20L);
            }
        }
        catch(InterruptedException interruptedexception) { }
    }

    /**
     * Draws a live slot centred on posX, posY, using the frame's half width and half height from
     * the tables.
     */
    void drawActor(IntHolder sprite)
    {
        if(sprite.stateCode > 0)
            drawSprite(true, spriteIndex[sprite.animFrame], 1, sprite.posX - spriteHalfWidth[sprite.animFrame], sprite.posY - spriteHalfHeight[sprite.animFrame], 16, spriteHeight[sprite.animFrame], 0, bufferGraphics);
    }

    /**
     * Kills the player. Every other slot is cleared, which is why shotsFired restarts at 0. Five
     * debris pieces burst from the ship, and the ground schedule is moved past the random rows
     * while they play. Case 8 of updateSprite later respawns the player or ends the game.
     */
    void onPlayerHit()
    {
        shotsFired = 0;
        for(int i = 1; i < 12; i++)
            sprites[i].stateCode = 0;

        // Each piece rises 1..4 pixels per frame, stored in tileIdx, and drifts -3..4 pixels
        // sideways, starting at animFrame 4.
        for(int j = 1; j < 6; j++)
            spawnSprite(sprites[0].posX, sprites[0].posY, 1 + (random.nextInt() & 3), (random.nextInt() & 7) - 3, 8, 4, 0);

        sprites[0].stateCode = 0;
        // A death past distance 400 resumes in the closing section; an earlier death restarts the
        // level's rows from distance 0.
        if(distance > 400)
            savedDistance = distance;
        else
            savedDistance = 0;
        // At 380 or more no random rows are made and no ordinary objects spawn, since both need a
        // distance under 380.
        if(distance < 380)
            distance = 380;
        // The vibration lasts until the debris stops rising (updateSprite, case 8).
        Vibrator.startVibrator();
        vibrating = true;
        if(soundOn)
            Sound.playTone(tones[3][0], tones[3][1]);
        shieldTimer = -1;
    }

    /**
     * Moves one slot by one frame according to its stateCode. The codes are: 1 title ship, 2 title
     * shot, 3 ship gliding in, 4 player, 5 player shot, 6 and 7 explosions, 8 debris, 9 enemy
     * bullet, and 10 and up the level objects, two ordinary and two special kinds per level. A
     * free slot (0) or an unknown code does nothing.
     */
    void updateSprite(IntHolder sprite)
    {
        switch(sprite.stateCode)
        {
        case 1: // '\001'
        {
            int bits = random.nextInt();
            // About one frame in 16 the ship picks a new target x, from 16 to 76 in steps of 4. It
            // starts at 48 and moves 4 per frame, so it lands exactly on the target.
            if((bits & 0xf) == 0)
                sprite.phase = 16 + 4 * ((bits >> 4) & 0xf);
            if(sprite.posX < sprite.phase)
            {
                sprite.posX += 4;
                sprite.animFrame = 2;
            } else
            if(sprite.posX > sprite.phase)
            {
                sprite.posX -= 4;
                sprite.animFrame = 1;
            } else
            {
                sprite.animFrame = 0;
            }
            // About one frame in 8 (bits 0x0e00 clear) it fires, provided slot 1 or slot 2 is
            // free.
            if((bits & 0xe00) == 0 && (sprites[1].stateCode == 0 || sprites[2].stateCode == 0))
                spawnSprite(sprite.posX, sprite.posY - 5, 0, 0, 2, 0, 0);
            return;
        }

        // Title shot: rises 6 per frame, switching between frames 3 and 4, and frees its slot once
        // at or above y -10.
        case 2: // '\002'
            if(sprite.posY > -10)
                sprite.posY -= 6;
            else
                sprite.stateCode = 0;
            sprite.animFrame = 3 + (frameCounter & 1);
            return;

        // Moves 2 pixels per frame toward x 42 until it reaches any column centre, where x % 12 is
        // 6: from 48 it stops at 42, from 16 at 18. y grows by 1 per frame up to 57 (bufHeight -
        // 8). There the ship becomes the player, and phase takes its x.
        case 3: // '\003'
            if(sprite.posX % 12 != 6)
                if(sprite.posX < 42)
                    sprite.posX += 2;
                else
                if(sprite.posX > 42)
                    sprite.posX -= 2;
            if(sprite.posY < bufHeight - 8)
            {
                sprite.posY++;
            } else
            {
                sprite.stateCode = 4;
                sprite.phase = sprite.posX;
            }
            return;

        case 4: // '\004'
        {
            // A new column move starts only once the ship has reached its target, and only while x
            // stays within 6..90. phase moves by 12 and the ship follows at 4 pixels per frame, so
            // each column takes 3 frames.
            if(sprite.phase == sprite.posX && keyCode == KEY_NUM4 && sprite.posX > 6)
                sprite.phase -= 12;
            else
            if(sprite.phase == sprite.posX && keyCode == KEY_NUM6 && sprite.posX < bufWidth - 6)
                sprite.phase += 12;
            if(sprite.posX < sprite.phase)
            {
                sprite.posX += 4;
                sprite.animFrame = 2;
            } else
            if(sprite.posX > sprite.phase)
            {
                sprite.posX -= 4;
                sprite.animFrame = 1;
            } else
            {
                sprite.animFrame = 0;
            }
            // Finds the ring cell under the ship. A new row is generated 24 pixels above the
            // screen top and then scrolls down by rowPhase, so a screen y lies (y + 24 - rowPhase)
            // / 12 rows below rowBase. At y 57 and rowPhase 0 that is 81 / 12 = 6 rows. x 42 gives
            // ring column 3 + 1 = 4, and the index wraps modulo 120.
            int y = (sprite.posY + 24) - rowPhase;
            sprite.tileIdx = ((sprite.posX / 12 + (tilesPerRow + 2) * (y / 12) + 1) + rowBase) % bufferLength;
            // Firing needs the button released since the last shot (keyLatch) and fewer than two
            // shots out. The tone plays and the latch clears even when no slot is free.
            if(keyCode == 8)
            {
                if(shotsFired < 2 && keyLatch)
                {
                    if(spawnSprite(sprite.posX, sprite.posY - 5, 0, 0, 5, 0, 0))
                        shotsFired++;
                    keyLatch = false;
                    if(soundOn)
                        Sound.playTone(tones[4][0], tones[4][1]);
                }
            } else
            {
                keyLatch = true;
            }
            // The shield arms only when shieldTimer is exactly 0. It counts 55, 53, ..., 1, -1, so
            // it never returns to 0 by itself. It works once until a respawn or a new level resets
            // it.
            if(keyCode == KEY_NUM8 && shieldTimer == 0)
                shieldTimer = 55;
            // Standing on any solid (flagged) tile kills the player, whether or not the shield is
            // up.
            if(tileFlags[cellType[sprite.tileIdx]] > 0)
                onPlayerHit();
            return;
        }

        // Player shot: rises 6 per frame and checks the ring cell it is now over, then, if that
        // cell is not solid, the objects. Once at or above y 0 it frees its slot and gives its
        // count back to shotsFired.
        case 5: // '\005'
            if(sprite.posY > 0)
            {
                sprite.posY -= 6;
                sprite.animFrame = 3 + (frameCounter & 1);
                int row = (sprite.posY + 24 - rowPhase) / 12;
                int cell = ((sprite.posX / 12 + (tilesPerRow + 2) * row + 1) + rowBase) % bufferLength;
                if(tileFlags[cellType[cell]] > 0)
                {
                    sprite.stateCode = 6;
                    // Flag values 2 and 3 mark destructible tiles. The tile is redrawn in place
                    // with its alternate sprite, on whichever ground image holds the row. It
                    // scores 5 and becomes type 0, so it is passable. Flag 1 tiles only stop the
                    // shot and show a short burst.
                    if(tileFlags[cellType[cell]] > 1)
                    {
                        sprite.animFrame = 5;
                        // tileY is the row's top within the 144-pixel image pair, wrapped: trackY
                        // 120 and row 3 give 156 - 144 = 12, which is image A at y 12.
                        int tileY = row * 12 + trackY;
                        if(tileY > viewHeight * 2 - 1)
                            tileY -= viewHeight * 2;
                        if(tileY < viewHeight)
                        {
                            drawSprite(false, tileAltSprite[cellType[cell]], 0, 12 * (sprite.posX / 12), tileY, 12, 12, 0, tileGraphicsA);
                            // The right neighbour is redrawn as well, with the entry that
                            // tileTargets[1] gives for its type.
                            cellSprite[cell + 1] = 6 + tileTargets[1][cellType[cell + 1]];
                            drawSprite(false, cellSprite[cell + 1], 0, 12 * (sprite.posX / 12) + 12, tileY, 12, 12, 0, tileGraphicsA);
                        } else
                        {
                            drawSprite(false, tileAltSprite[cellType[cell]], 0, 12 * (sprite.posX / 12), tileY - viewHeight, 12, 12, 0, tileGraphicsB);
                            cellSprite[cell + 1] = 6 + tileTargets[1][cellType[cell + 1]];
                            drawSprite(false, cellSprite[cell + 1], 0, 12 * (sprite.posX / 12) + 12, tileY - viewHeight, 12, 12, 0, tileGraphicsB);
                        }
                        cellSprite[cell] = tileAltSprite[cellType[cell]];
                        cellType[cell] = 0;
                        score += 5;
                        formatScore();
                        if(soundOn)
                            Sound.playTone(tones[1][0], tones[1][1]);
                    } else
                    {
                        sprite.animFrame = 9;
                        if(soundOn)
                            Sound.playTone(tones[0][0], tones[0][1]);
                    }
                } else
                {
                    // Tests the shot against objects (state 10 and up) within 11 pixels across and
                    // 9 down. Only the first match is handled, and the shot's own slot becomes the
                    // explosion.
                    for(int i = 1; i < 12; i++)
                        if(sprites[i].stateCode > 9 && sprites[i].posX < sprite.posX + 11 && sprites[i].posX > sprite.posX - 11 && sprites[i].posY < sprite.posY + 9 && sprites[i].posY > sprite.posY - 9)
                        {
                            handleCollision(sprites[i], sprite);
                            i = 12;
                        }

                }
            } else
            {
                sprite.stateCode = 0;
                shotsFired--;
            }
            return;

        // Explosions drift down 2 per frame and advance one frame at a time until frame 9 or 11. A
        // burst starting at frame 5 lasts 4 frames; one starting at 9 lasts 2. Only code 6, the
        // code a player shot turns into, gives its count back to shotsFired.
        case 6: // '\006'
        case 7: // '\007'
            sprite.posY += 2;
            sprite.animFrame++;
            if(sprite.animFrame == 11 || sprite.animFrame == 9)
            {
                if(sprite.stateCode == 6)
                    shotsFired--;
                sprite.stateCode = 0;
            }
            return;

        // Debris moves by velocity and rises by tileIdx each frame. Frames 4..8 play first, then
        // phase counts frames.
        case 8: // '\b'
            sprite.posX += sprite.velocity;
            sprite.posY -= sprite.tileIdx;
            if(sprite.animFrame < 8)
            {
                sprite.animFrame++;
                return;
            }
            if(vibrating)
                try
                {
                    Vibrator.startVibrator();
                    vibrating = false;
                }
                finally
                {
                    Vibrator.stopVibrator();
                }
            sprite.phase++;
            // The first piece to count to 6 hides all five at x -20 with phase 8. It also sets
            // distance to 500, which gives blank rows, and bonusCounter to 10, so no special
            // objects spawn during the wait.
            if(sprite.phase == 6)
            {
                for(int i = 1; i < 6; i++)
                {
                    sprites[i].phase = 8;
                    sprites[i].posX = -20;
                    sprites[i].velocity = 0;
                }

                bonusCounter = 10;
                distance = 500;
                return;
            }
            // 12*6*50/65 = 55. The first piece to reach it ends the wait. If lives remain, the
            // ship respawns where it was with one life fewer and the saved distance; on the last
            // life GAME OVER is shown and state 5 begins.
            if(sprite.phase == 12 * rowCount * 50 / 65)
            {
                for(int i = 1; i < 6; i++)
                    sprites[i].stateCode = 0;

                if(lives > 1)
                {
                    if(lives == 3)
                        lives = 2;
                    else
                        lives = 1;
                    bonusCounter = 0;
                    comboCount = 0;
                    comboHits = 0;
                    distance = savedDistance;
                    sprites[0].stateCode = 4;
                    shieldTimer = 0;
                    return;
                }
                // frameCounter restarts so state 5 waits 40 frames from here.
                frameCounter = 0;
                drawText("GAME OVER", (bufWidth - 45) / 2, bufHeight / 2, bufferGraphics);
                state = 5;
            }
            return;

        // Enemy bullet: falls 5 per frame, showing frames phase and phase + 1 in turn. On a solid
        // tile it bursts (code 7, frame 9); the tile is found with the same ring lookup as the
        // player's.
        case 9: // '\t'
        {
            sprite.posY += 5;
            if(sprite.posY > viewHeight + 3)
            {
                sprite.stateCode = 0;
                return;
            }
            sprite.animFrame = sprite.phase + (frameCounter & 1);
            int row = (sprite.posY + 24 - rowPhase) / 12;
            int cell = ((sprite.posX / 12 + (tilesPerRow + 2) * row + 1) + rowBase) % bufferLength;
            if(tileFlags[cellType[cell]] > 0)
            {
                sprite.stateCode = 7;
                sprite.animFrame = 9;
                if(soundOn)
                    Sound.playTone(tones[0][0], tones[0][1]);
            }
            return;
        }

        // Walking object. It moves down with the ground (+2), and in steps of 6 frames it moves
        // one 12-pixel cell up, down, left or right by dirDx/dirDy[velocity], keeping tileIdx on
        // its ring cell. A sideways walk continues while the next cell is passable and x stays
        // within 6..90; anything else stops it.
        case 10: // '\n'
            sprite.posY += 2;
            sprite.posX += dirDx[sprite.velocity];
            sprite.posY += dirDy[sprite.velocity];
            if(sprite.velocity > 0)
            {
                sprite.phase--;
                if(sprite.phase <= 0)
                    if(sprite.velocity == 3 && sprite.posX > 6 && tileFlags[cellType[sprite.tileIdx - 1]] == 0)
                    {
                        sprite.phase = 6;
                        sprite.tileIdx--;
                    } else
                    if(sprite.velocity == 4 && sprite.posX < bufWidth - 6 && tileFlags[cellType[sprite.tileIdx + 1]] == 0)
                    {
                        sprite.phase = 6;
                        sprite.tileIdx++;
                    } else
                    {
                        sprite.velocity = 0;
                    }
            }
            // There are two animation loops, 14..16 and 46..49, and which one runs depends on the
            // starting frame.
            sprite.animFrame++;
            if(sprite.animFrame == 17)
                sprite.animFrame = 14;
            else
            if(sprite.animFrame == 50)
                sprite.animFrame = 46;
            if(sprite.posY > viewHeight + 3)
            {
                sprite.stateCode = 0;
                return;
            }
            // A stopped object prefers the cell below, one ring row on and wrapping at 120, then
            // right, then left. If all of them are solid it stays put and scrolls with the ground.
            if(sprite.velocity == 0)
            {
                if(tileFlags[cellType[(sprite.tileIdx + (tilesPerRow + 2)) % bufferLength]] == 0)
                {
                    sprite.velocity = 2;
                    sprite.phase = 6;
                    sprite.tileIdx = (sprite.tileIdx + (tilesPerRow + 2)) % bufferLength;
                } else
                if(sprite.posX < bufWidth - 6 && tileFlags[cellType[sprite.tileIdx + 1]] == 0)
                {
                    sprite.velocity = 4;
                    sprite.phase = 6;
                    sprite.tileIdx++;
                } else
                if(sprite.posX > 6 && tileFlags[cellType[sprite.tileIdx - 1]] == 0)
                {
                    sprite.velocity = 3;
                    sprite.phase = 6;
                    sprite.tileIdx--;
                }
            }
            return;

        // Like case 10 but with no vertical moves and animating 11..13. It fires a bullet (code 9,
        // frames 17/18) when within 20 pixels of the player across and frameCounter's low four
        // bits equal those of its y.
        case 11: // '\013'
            sprite.posY += 2;
            sprite.posX += dirDx[sprite.velocity];
            if(sprite.velocity > 0)
            {
                sprite.phase--;
                if(sprite.phase <= 0)
                    if(sprite.velocity == 3 && sprite.posX > 6 && tileFlags[cellType[sprite.tileIdx - 1]] == 0)
                    {
                        sprite.phase = 6;
                        sprite.tileIdx--;
                    } else
                    if(sprite.velocity == 4 && sprite.posX < bufWidth - 6 && tileFlags[cellType[sprite.tileIdx + 1]] == 0)
                    {
                        sprite.phase = 6;
                        sprite.tileIdx++;
                    } else
                    {
                        sprite.velocity = 0;
                    }
            }
            sprite.animFrame++;
            if(sprite.animFrame > 13)
                sprite.animFrame = 11;
            if(sprite.posY > viewHeight + 3)
            {
                sprite.stateCode = 0;
                return;
            }
            if(sprite.velocity == 0)
                if(sprite.posX < bufWidth - 6 && tileFlags[cellType[sprite.tileIdx + 1]] == 0)
                {
                    sprite.velocity = 4;
                    sprite.phase = 6;
                    sprite.tileIdx++;
                } else
                if(sprite.posX > 6 && tileFlags[cellType[sprite.tileIdx - 1]] == 0)
                {
                    sprite.velocity = 3;
                    sprite.phase = 6;
                    sprite.tileIdx--;
                }
            if(sprite.posX < sprites[0].posX + 20 && sprite.posX > sprites[0].posX - 20 && (frameCounter & 0xf) == (sprite.posY & 0xf))
            {
                spawnSprite(sprite.posX, sprite.posY + 7, 0, 0, 9, 17, 17);
                if(soundOn)
                    Sound.playTone(tones[4][0], tones[4][1]);
            }
            return;

        // Special objects, codes 12/13, 16/17, 20/21 and 24/25. They fall 3 per frame, or 4 above
        // code 20, and odd codes also sweep sideways 3 per frame between x 6 and 90. They wrap to
        // the top instead of leaving, so they stay until destroyed.
        case 12: // '\f'
        case 13: // '\r'
        case 16: // '\020'
        case 17: // '\021'
        case 20: // '\024'
        case 21: // '\025'
        case 24: // '\030'
        case 25: // '\031'
        {
            sprite.posY += 3;
            if(sprite.stateCode > 20)
                sprite.posY++;
            if((sprite.stateCode & 1) > 0)
                if(sprite.velocity == 0)
                {
                    if(sprite.posX < bufWidth - 6)
                        sprite.posX += 3;
                    else
                        sprite.velocity = 1;
                } else
                if(sprite.posX > 6)
                    sprite.posX -= 3;
                else
                    sprite.velocity = 0;
            // The firing interval shortens as the code rises: code 12 fires when frameCounter + y
            // is a multiple of 27, code 25 when it is a multiple of 14.
            int interval = 39 - sprite.stateCode;
            if(sprite.posX < sprites[0].posX + 20 && sprite.posX > sprites[0].posX - 20 && (frameCounter + sprite.posY) % interval == 0)
            {
                spawnSprite(sprite.posX, sprite.posY + 8, 0, 0, 9, 17, 17);
                if(soundOn)
                    Sound.playTone(tones[4][0], tones[4][1]);
            }
            if(sprite.posY > viewHeight + 3)
                sprite.posY = -15;
            return;
        }

        // Walks sideways as in case 11. Its frames rise toward 45 while the player is below it
        // within 20 pixels across, and fall back toward 42 otherwise.
        case 14: // '\016'
            sprite.posY += 2;
            sprite.posX += dirDx[sprite.velocity];
            if(sprite.velocity > 0)
            {
                sprite.phase--;
                if(sprite.phase <= 0)
                    if(sprite.velocity == 3 && sprite.posX > 6 && tileFlags[cellType[sprite.tileIdx - 1]] == 0)
                    {
                        sprite.phase = 6;
                        sprite.tileIdx--;
                    } else
                    if(sprite.velocity == 4 && sprite.posX < bufWidth - 6 && tileFlags[cellType[sprite.tileIdx + 1]] == 0)
                    {
                        sprite.phase = 6;
                        sprite.tileIdx++;
                    } else
                    {
                        sprite.velocity = 0;
                    }
            }
            if(sprite.posX < sprites[0].posX + 20 && sprite.posX > sprites[0].posX - 20 && sprite.posY < sprites[0].posY)
            {
                if(sprite.animFrame < 45)
                    sprite.animFrame++;
            } else
            if(sprite.animFrame > 42)
                sprite.animFrame--;
            // Fires frame 50/51 bullets only when fully raised (frame 45), within 12 pixels, on
            // every fourth frame, and while slot 11 is free.
            if(sprite.animFrame == 45 && sprite.posX < sprites[0].posX + 12 && sprite.posX > sprites[0].posX - 12 && sprite.posY < sprites[0].posY && sprites[11].stateCode == 0 && (frameCounter & 3) == 0)
            {
                spawnSprite(sprite.posX, sprite.posY + 7, 0, 0, 9, 50, 50);
                if(soundOn)
                    Sound.playTone(tones[4][0], tones[4][1]);
            }
            if(sprite.posY > viewHeight + 3)
            {
                sprite.stateCode = 0;
                return;
            }
            if(sprite.velocity == 0)
                if(sprite.posX < bufWidth - 6 && tileFlags[cellType[sprite.tileIdx + 1]] == 0)
                {
                    sprite.velocity = 4;
                    sprite.phase = 6;
                    sprite.tileIdx++;
                } else
                if(sprite.posX > 6 && tileFlags[cellType[sprite.tileIdx - 1]] == 0)
                {
                    sprite.velocity = 3;
                    sprite.phase = 6;
                    sprite.tileIdx--;
                }
            return;

        // Falls 4 per frame, looping frames 46..49, and leaves once below y 75.
        case 15: // '\017'
            sprite.posY += 4;
            sprite.animFrame++;
            if(sprite.animFrame == 50)
                sprite.animFrame = 46;
            if(sprite.posY > viewHeight + 3)
                sprite.stateCode = 0;
            return;

        // Falls 4 per frame, switching between frames 21 and 22.
        case 18: // '\022'
            sprite.posY += 4;
            sprite.animFrame = 21 + (frameCounter & 1);
            if(sprite.posY > viewHeight + 3)
                sprite.stateCode = 0;
            return;

        // Phase 0 plays frames up to 29. Phase 1 plays back down to 23 and then hides at x -20.
        // Phase 2 tries one random column per frame and reappears only over a type-1 cell in the
        // ring row that holds tileIdx.
        case 19: // '\023'
            sprite.posY += 2;
            if(sprite.phase == 0)
            {
                sprite.animFrame++;
                if(sprite.animFrame == 30)
                {
                    sprite.animFrame = 29;
                    sprite.phase = 1;
                }
            } else
            if(sprite.phase == 1)
            {
                sprite.animFrame--;
                if(sprite.animFrame == 22)
                {
                    sprite.animFrame = 23;
                    sprite.phase = 2;
                    sprite.posX = -20;
                }
            } else
            {
                int col = random.nextInt() & 7;
                int cell = (tilesPerRow + 2) * (sprite.tileIdx / (tilesPerRow + 2)) + 1 + col;
                if(cellType[cell] == 1)
                {
                    sprite.tileIdx = cell;
                    sprite.posX = 6 + 12 * col;
                    sprite.phase = 0;
                }
            }
            if(sprite.posY > viewHeight + 3)
                sprite.stateCode = 0;
            return;

        // Sweeps 5 pixels per frame fully across and back, turning just past each side (x over 103
        // or under -7), with frames 32 and 33 for the two directions.
        case 22: // '\026'
            sprite.posY += 2;
            if(sprite.phase == 0)
            {
                sprite.posX += 5;
                sprite.animFrame = 32;
                if(sprite.posX > 103)
                    sprite.phase = 1;
            } else
            {
                sprite.posX -= 5;
                sprite.animFrame = 33;
                if(sprite.posX < -7)
                    sprite.phase = 0;
            }
            if(sprite.posY > viewHeight + 3)
                sprite.stateCode = 0;
            return;

        // Falls 4 per frame. In phase 0 it cycles frames 34, 35, 36, 35 and tests the cell 8
        // pixels further down than other sprites do (y + 32 rather than + 24). On a solid cell it
        // plays 37..39 (phase 1), then back to 36 (phase 2), sinking an extra pixel per frame
        // meanwhile.
        case 23: // '\027'
            sprite.posY += 4;
            if(sprite.posY > viewHeight + 3)
            {
                sprite.stateCode = 0;
                return;
            }
            if(sprite.phase == 0)
            {
                sprite.animFrame = 34 + animCycle[frameCounter & 3];
                int row = (sprite.posY + 32 - rowPhase) / 12;
                int cell = ((sprite.posX / 12 + (tilesPerRow + 2) * row + 1) + rowBase) % bufferLength;
                if(tileFlags[cellType[cell]] > 0)
                {
                    sprite.phase = 1;
                    sprite.animFrame = 37;
                }
                return;
            }
            if(sprite.phase == 1)
            {
                sprite.animFrame++;
                sprite.posY++;
                if(sprite.animFrame == 40)
                {
                    sprite.animFrame = 39;
                    sprite.phase = 2;
                }
                return;
            }
            sprite.animFrame--;
            sprite.posY++;
            if(sprite.animFrame == 36)
                sprite.phase = 0;
            return;

        default:
            return;
        }
    }

    /**
     * Destroys target and turns explosion into a code-6 burst at the target's place, scoring by
     * the target's code: code 10 scores scoreValues[0] = 15. explosion is either the shot that
     * hit, or, under the shield, the target itself.
     */
    void handleCollision(IntHolder target, IntHolder explosion)
    {
        explosion.posX = target.posX;
        explosion.posY = target.posY;
        score += scoreValues[target.stateCode - 10];
        formatScore();
        if(soundOn)
            Sound.playTone(tones[2][0], tones[2][1]);
        target.stateCode = 0;
        explosion.stateCode = 6;
        explosion.animFrame = 5;
        // Only kills past distance 420 count toward combos. Every fifth one raises comboCount and
        // reopens five special spawns, and the second such step completes the level. After level
        // 4, levelData is rewound so loadLevel starts level 1 again.
        if(distance > 420)
        {
            comboHits++;
            if(comboHits == 5)
            {
                comboCount++;
                comboHits = 0;
                bonusCounter = 0;
                if(comboCount == 2)
                {
                    if(level == 4)
                    {
                        level = 0;
                        levelDataPos = 0;
                    }
                    loadLevel();
                }
            }
        }
    }

    /**
     * Draws the heading and the six 14-character rows 8 pixels apart from y 10, at x 10 in the
     * 96-pixel buffer; state 6 relies on the same row positions.
     */
    void drawHighScores(Graphics graphics, Graphics target)
    {
        drawText("HIGHSCORE", (bufWidth - 50) / 2, 1, target);
        for(int i = 0; i < 6; i++)
            drawText(new String(scoreText, i * 14, 14), (bufWidth - 75) / 2, 10 + i * 8, target);

    }

    /**
     * Reads the first record of the "warpscore" store into the first 84 text characters and parses
     * each row's five digits into highScores. Any failure is dropped, and the defaults below then
     * fill an empty table.
     */
    void loadHighScores()
    {
        try
        {
            scoreStore = RecordStore.openRecordStore("warpscore", true);
            RecordEnumeration enumeration = scoreStore.enumerateRecords(null, null, false);
            if(enumeration.hasNextElement())
            {
                byte record[] = enumeration.nextRecord();
                for(int i = 0; i < 84; i++)
                    scoreText[i] = (char)record[i];

                for(int j = 0; j < 6; j++)
                {
                    highScores[j] = 0;
                    // '0'..'9' minus 48 accumulate left to right, so "00350" gives 350.
                    for(int k = 0; k < 5; k++)
                        highScores[j] = highScores[j] * 10 + (scoreText[j * 14 + k] - 48);

                }

            }
            scoreStore.closeRecordStore();
        }
        catch(Exception exception) { }
        // A zero first character means nothing was read, since a new char array holds zeros. Each
        // row then becomes "00000  .......", and highScores stays at 0.
        if(scoreText[0] == 0)
        {
            for(int row = 0; row < 6; row++)
            {
                for(int k = 0; k < 5; k++)
                    scoreText[row * 14 + k] = '0';

                for(int k = 5; k < 7; k++)
                    scoreText[row * 14 + k] = ' ';

                for(int k = 7; k < 14; k++)
                    scoreText[row * 14 + k] = '.';

            }

        }
    }

    /**
     * Writes the six table rows as one 84-byte record, each character cut to a byte. When the
     * store has records, the one with ID one below getNextRecordID() is deleted first, replacing
     * the last record added.
     */
    void saveHighScores()
    {
        try
        {
            byte data[] = new byte[84];
            for(int i = 0; i < 84; i++)
                data[i] = (byte)scoreText[i];

            scoreStore = RecordStore.openRecordStore("warpscore", true);
            if(scoreStore.getNumRecords() > 0)
                scoreStore.deleteRecord(scoreStore.getNextRecordID() - 1);
            scoreStore.addRecord(data, 0, 84);
            scoreStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Sends the score to the server, blocking the game thread while it does. It shows a waiting
     * message, requests the URL, then shows the reply's four lines of three fields as a centred
     * table, or an error text. It ends in state 8 so the result stays up for up to 150 frames.
     */
    void submitScore()
    {
        String firstColumn[] = new String[4];
        String secondColumn[] = new String[4];
        String thirdColumn[] = new String[4];
        boolean received = false;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 0, bufWidth, bufHeight);
        bufferGraphics.setColor(0);
        bufferGraphics.drawString("CONECTANDO...", 5, 25, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawString("Un momento por favor", 5, 10, Graphics.TOP | Graphics.LEFT);
        repaint(offsetX, offsetY, bufWidth, bufHeight);
        serviceRepaints();
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        try
        {
            // The query values come from the table's first row: characters 7..13 as the name and
            // 0..4 as the score, plus the nine-digit phone number.
            httpconnection = (HttpConnection)Connector.open("http://" + serverUrl + "?user=" + new String(scoreText, 7, 7) + "&score=" + new String(scoreText, 0, 5) + "&tel=" + phoneNumber);
            httpconnection.setRequestProperty("User-Agent", "Warp");
            inputstream = httpconnection.openInputStream();
            StringBuffer stringbuffer = new StringBuffer();
            int c = 0;
            while((c = inputstream.read()) != -1) 
                stringbuffer.append((char)c);
            String s = stringbuffer.toString();
            // Each reply line holds three '#'-separated fields ending in CR LF
            int pos = 0;
            // For a reply such as "A#B#C\r\nD#E#F\r\n...", line j fills the three columns and pos
            // skips past the CR LF. A line whose first '#' is missing or sits at pos stops
            // parsing, and only four complete lines set received.
            for(int j = 0; j < 4; j++)
            {
                int sep = s.indexOf('#', pos);
                if(sep > pos)
                {
                    firstColumn[j] = s.substring(pos, sep);
                    int start = sep + 1;
                    sep = s.indexOf('#', start);
                    secondColumn[j] = s.substring(start, sep);
                    start = sep + 1;
                    sep = s.indexOf('\r', start);
                    thirdColumn[j] = s.substring(start, sep);
                    pos = sep + 2;
                    if(j == 3)
                        received = true;
                } else
                {
                    j = 4;
                }
            }

            System.gc();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            // A bad reply or a failed read closes the stream and the connection too.
            try
            {
                if(inputstream != null)
                    inputstream.close();
                if(httpconnection != null)
                    httpconnection.close();
            }
            catch(Exception exception) { }
        }
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 0, bufWidth, bufHeight);
        if(received)
        {
            drawText("PUNTUACION GLOBAL", 3, 6, bufferGraphics);
            bufferGraphics.setColor(0);
            int firstWidth = 0;
            int secondWidth = 0;
            int thirdWidth = 0;
            // Each column is as wide as its widest entry, measured with the small system font used
            // to draw it.
            for(int i = 0; i < 4; i++)
            {
                if(font.stringWidth(firstColumn[i]) > firstWidth)
                    firstWidth = font.stringWidth(firstColumn[i]);
                if(font.stringWidth(secondColumn[i]) > secondWidth)
                    secondWidth = font.stringWidth(secondColumn[i]);
                if(font.stringWidth(thirdColumn[i]) > thirdWidth)
                    thirdWidth = font.stringWidth(thirdColumn[i]);
            }

            for(int i = 0; i < 4; i++)
            {
                // The three columns plus two 4-pixel gaps are centred on x 48. Widths 20, 30 and
                // 10 give a 68-pixel table starting at 14, with the columns at 14, 38 and 72.
                bufferGraphics.drawString(firstColumn[i], 48 - (firstWidth + secondWidth + thirdWidth + 8) / 2, 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString(secondColumn[i], (48 - (firstWidth + secondWidth + thirdWidth + 8) / 2 + firstWidth) + 4, 18 + i * 10, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawString(thirdColumn[i], ((48 - (firstWidth + secondWidth + thirdWidth + 8) / 2) + firstWidth + secondWidth) + 8, 18 + i * 10, Graphics.TOP | Graphics.LEFT);
            }

        } else
        {
            drawText("ERROR DE RECEPCION", 4, 20, bufferGraphics);
        }
        drawSprite(false, 2, 0, 0, bufHeight - 7, 23, 7, 0, bufferGraphics);
        keyCode = 0;
        frameCounter = 0;
        state = 8;
    }

    /**
     * Copies the back buffer to the centre of the canvas. The one-pixel border around it is drawn
     * on the first paint only.
     */
    public void paint(Graphics graphics)
    {
        if(!borderDrawn)
        {
            int left = offsetX - 1;
            int right = offsetX + bufWidth;
            int top = offsetY - 1;
            int bottom = offsetY + bufHeight;
            tileGraphicsA.setColor(0);
            graphics.drawLine(left, top, left, bottom);
            graphics.drawLine(left, bottom, right, bottom);
            graphics.drawLine(right, bottom, right, top);
            graphics.drawLine(right, top, left, top);
            borderDrawn = true;
        }
        graphics.drawImage(backBuffer, (canvasWidth - bufWidth) / 2, (canvasHeight - bufHeight) / 2, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int key)
    {
        // Input is mapped onto the codes the states test: KEY_NUM2, KEY_NUM8, KEY_NUM4 and
        // KEY_NUM6 for movement, 8 fire (key 5 too, except in the phone entry, which takes it as a
        // digit), 9 confirm, 10 back.
        if(key == 1 || key == -59)
            keyCode = KEY_NUM2;
        else
        if(key == 6 || key == -60)
            keyCode = KEY_NUM8;
        else
        if(key == 2 || key == -61)
            keyCode = KEY_NUM4;
        else
        if(key == 5 || key == -62)
            keyCode = KEY_NUM6;
        else
        if(key == 8)
            keyCode = 8;
        else
        if(key == -1)
            keyCode = 9;
        else
        if(key == -4)
            keyCode = 10;
        else
        if(key == KEY_NUM5 && state != 9)
            keyCode = 8;
        else
            keyCode = key;
    }

    /**
     * Releasing any key clears keyCode, so the states see a held key only between press and
     * release.
     */
    public void keyReleased(int key)
    {
        keyCode = 0;
    }

    /**
     * Draws the phone-entry screen: prompt text in the small system font, the input box and the
     * soft-key labels. It shows the screen at once and enters state 9, which redraws only the box
     * and the labels.
     */
    void showPhoneEntry()
    {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 0, bufWidth, bufHeight);
        bufferGraphics.setColor(0);
        bufferGraphics.drawString("Escribe tu nº de movil", 0, 1, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawString("y envia así tus puntos", 0, 10, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawString("para el concurso ESTELAR.", 0, 19, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawString("¡ El espacio te espera !", 1, 30, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawString(cursor + phoneMask, 26, 45, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawRect(21, 42, 54, 14);
        drawSprite(false, 42, 0, 0, bufHeight - 7, 35, 7, 0, bufferGraphics);
        drawSprite(false, 43, 0, 69, bufHeight - 7, 27, 7, 0, bufferGraphics);
        repaint(offsetX, offsetY, bufWidth, bufHeight);
        serviceRepaints();
        state = 9;
    }

    /**
     * Loads the help text on first use, shows it from the top and enters state 10.
     */
    void showHelp()
    {
        loadHelpText();
        helpIndex = 0;
        drawHelp(bufferGraphics);
        state = 10;
    }

    /**
     * Draws a framed white box with a grey shadow, the help lines from helpIndex on, a heading
     * drawn twice and a scroll bar at the right. Line i sits at y 13 + 10 * (i - helpIndex), so
     * four lines (y 13..43) fit the box.
     */
    void drawHelp(Graphics graphics)
    {
        graphics.setColor(255, 255, 255);
        bufferGraphics.fillRect(0, 0, bufWidth, bufHeight);
        graphics.setColor(190, 190, 190);
        graphics.fillRect(5, 14, bufWidth - 6, bufHeight - 24);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(2, 11, bufWidth - 6, bufHeight - 24);
        graphics.setColor(150, 150, 150);
        graphics.drawRect(2, 11, bufWidth - 6, bufHeight - 24);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(150, 150, 150);
        for(int i = 0; i < helpLines.length && helpLines[i] != null; i++)
            graphics.drawString(helpLines[i], 4, clampY(13 + 10 * (i - helpIndex)), Graphics.TOP | Graphics.LEFT);

        graphics.setColor(190, 190, 190);
        graphics.drawString("A Y U D A", (bufWidth - 50) / 2, 2, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(150, 199, 150);
        graphics.drawRect(bufWidth - 8, 15, 2, bufHeight - 30);
        // The bar is one slot of 45 / helpLines.length pixels and moves down one slot per line
        // scrolled; 9 lines give a 5-pixel bar at 15 + 5 * helpIndex.
        int barY = 15 + ((bufHeight - 20) / helpLines.length) * helpIndex;
        int barHeight = (bufHeight - 20) / helpLines.length;
        graphics.fillRect(bufWidth - 8, barY, 2, barHeight);
        graphics.drawString("A Y U D A", (bufWidth - 50) / 2 - 1, 1, Graphics.TOP | Graphics.LEFT);
        drawSprite(false, 2, 0, bufWidth - 23, bufHeight - 7, 23, 7, 0, bufferGraphics);
    }

    // Lines outside the help box are moved off screen
    private int clampY(int y)
    {
        // The box spans y 8 to bufHeight - 20, which is 45; -20 puts a line above the buffer.
        if(y < 8)
            return -20;
        if(y > bufHeight - 20)
            return -20;
        else
            return y;
    }

    /**
     * Same growth-by-copy as appendImage, for strings.
     */
    private String[] appendString(String strings[], String s)
    {
        String result[];
        if(strings == null)
            result = new String[1];
        else
            System.arraycopy(strings, 0, result = new String[strings.length + 1], 0, strings.length);
        result[result.length - 1] = s;
        return result;
    }

    // Reads the help file, breaking lines at '~' and word-wrapping long ones
    public void loadHelpText()
    {
        // The text is read once; later calls keep the existing helpLines.
        if(helpLines != null)
            return;
        int lineCount = 0;
        int column = 0;
        int lastSpace = 0;
        // In the 96-pixel buffer a line holds 15 characters (96 / 6 - 1).
        int maxColumns = bufWidth / 6 - 1;
        byte buffer[] = new byte[1];
        try
        {
            InputStream inputstream = getClass().getResourceAsStream("/ayuda.txt");
            for(String s = ""; inputstream.read(buffer) > 0;)
                if((new String(buffer)).equals("~"))
                {
                    helpLines = appendString(helpLines, s);
                    s = "";
                    lineCount++;
                    column = 0;
                    lastSpace = 0;
                } else
                if((new String(buffer)).equals(" "))
                {
                    // lastSpace is the length up to and including this space, which is where a
                    // wrap will cut.
                    lastSpace = s.length() + 1;
                    column++;
                    s = s + new String(buffer);
                } else
                if(column >= maxColumns)
                {
                    // Once 15 columns are used, the next non-space byte cuts the line at the last
                    // space, and the rest carries over with the new byte. If no space has been
                    // seen on the line, lastSpace is 0, so an empty line is emitted and the whole
                    // text carries over. Text after the last '~' is not added.
                    helpLines = appendString(helpLines, s.substring(0, lastSpace));
                    lineCount++;
                    s = s.substring(lastSpace) + new String(buffer);
                    column = s.length();
                } else
                {
                    column++;
                    s = s + new String(buffer);
                }

            inputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Tone pairs passed to Sound.playTone. Pair 0 is a shot stopped by a solid tile or a bullet
     * bursting, 1 a tile destroyed, 2 an object destroyed, 3 the player hit, and 4 a level start,
     * a player shot or enemy fire.
     */
    private int tones[][] = {
        {
            1000, 150
        }, {
            500, 250
        }, {
            400, 250
        }, {
            220, 700
        }, {
            750, 100
        }
    };
    /**
     * Entries 1..4 are the menu items. Entries 5 and 6 are the two sound labels swapped into entry
     * 1, and entry 7 replaces the second item while paused.
     */
    private String menuLabels[] = {
        "OPCIONES", "SONIDO SI", "ACERCA DE", "AYUDA", "SALIR", "SONIDO SI", "SONIDO NO", "TERMINAR"
    };
    private final warpc midlet;
    int offsetX;
    int offsetY;
    int viewWidth;
    int viewHeight;
    int bufWidth;
    int bufHeight;
    int tilesPerRow;
    int rowCount;
    int bufferLength;
    /**
     * colIndex and scrollRow give the next tile position for state 3's one-tile-per-frame redraw
     * of image A.
     */
    byte colIndex;
    byte scrollRow;
    int canvasHeight;
    int canvasWidth;
    boolean borderDrawn;
    /**
     * Screen y of images A and B; they stay 72 pixels apart, each wrapping by 144.
     */
    private int scrollA;
    private int scrollB;
    /**
     * Top of the newest ring row within the image pair: 0..71 is image A, 72..143 is image B.
     */
    private int trackY;
    /**
     * Ring index of column 0 of the newest row. It moves back one row (10 cells) per generated row
     * and wraps at 120, so rowBase + 10 is the row below.
     */
    private int rowBase;
    private int rowPhase;
    /**
     * Frames since the level started. It chooses the kind of rows and spawns (thresholds 22, 49,
     * 380, 400, 420) and is changed when the player dies.
     */
    private int distance;
    private int state;
    private int score;
    private int level;
    private int levelDataPos;
    /**
     * comboCount counts groups of five late kills, which comboHits tallies; the second group loads
     * the next level.
     */
    private int comboCount;
    /**
     * Player shots in flight, at most 2. A count is returned when a shot leaves the top or its
     * code-6 burst ends.
     */
    private int shotsFired;
    private int lives;
    private int comboHits;
    private int savedDistance;
    /**
     * 0 means the shield can be raised; 55 counts down by 2 while the shield shows; -1 after a
     * death.
     */
    private int shieldTimer;
    /**
     * Special objects spawned in the current combo step; at 5 or more, spawning stops.
     */
    private int bonusCounter;
    private int bgTile;
    private int frameCounter;
    private int menuIndex;
    private int textOffset;
    private int helpIndex;
    private int spriteIndex[];
    private int spriteHalfHeight[];
    /**
     * One entry per tile type: 0 is passable and any other value is solid. Bit 0x2 also makes the
     * tile destructible, and bit 0x1 means loadLevel read explicit transition targets. Entry 0
     * stays 0, so type 0 is passable.
     */
    private int tileFlags[];
    /**
     * tileOffset[type] is the plain sprite offset; cellSprite stores it plus 6.
     */
    private int tileOffset[];
    private int tileAltSprite[];
    private int tileTargets[][];
    private int randomTileTypes[];
    private final int levelData[];
    private IntHolder sprites[];
    private char levelLabel[];
    /**
     * Numeric values of the table rows, kept in step with scoreText; entry 6 is scratch.
     */
    private int highScores[];
    private char scoreText[];
    private int editCol;
    private int editRow;
    /**
     * Last key as mapped by keyPressed, or 0 after a release or once a state has used it.
     */
    private int keyCode;
    private RecordStore scoreStore;
    /**
     * Set while no key, or a key other than fire, is held. One-shot actions clear it, so they need
     * a fresh press.
     */
    private boolean keyLatch;
    private boolean soundOn;
    private boolean vibrating;
    /**
     * Ring of 120 cells, 12 rows of 10, holding the static image drawn for each cell and its tile
     * type for collisions. A cell's index is rowBase + 10 * rowsBelow + column, modulo 120.
     */
    private int cellSprite[];
    private int cellType[];
    private Image backBuffer;
    private Graphics bufferGraphics;
    private Image scrollTileA;
    private Image scrollTileB;
    private Graphics tileGraphicsA;
    private Graphics tileGraphicsB;
    private Random random;
    private Image staticImages[];
    private Image mobileImages[];
    private Image charImages[];
    private Image titleImage;
    private Image aboutImage;
    Thread gameThread;
    private String scoreString;
    private Sound sound;
    /**
     * Glyph index into the character images, indexed by character code minus 32.
     */
    private final int charSpriteIndex[] = {
        10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 37, 0, 0, 1, 2, 3, 
        4, 5, 6, 7, 8, 9, 0, 0, 0, 0, 
        0, 0, 0, 11, 12, 13, 14, 15, 16, 17, 
        18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 
        28, 29, 30, 31, 32, 33, 34, 35, 36, 38
    };
    /**
     * Pixel advance for each glyph, with the same indexing; digits are 8 wide.
     */
    private final int charWidths[] = {
        3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 4, 0, 8, 8, 8, 8, 
        8, 8, 8, 8, 8, 8, 0, 0, 0, 0, 
        0, 0, 0, 6, 6, 5, 6, 5, 5, 6, 
        6, 3, 6, 6, 5, 7, 6, 6, 6, 6, 
        6, 6, 5, 6, 5, 7, 5, 5, 6, 8
    };
    /**
     * Half width for each animFrame, used to centre a frame and to size the player's collision
     * box; spriteHeight below is the matching full height.
     */
    private final int spriteHalfWidth[] = {
        7, 6, 9, 7, 7, 4, 5, 7, 8, 4, 
        6, 7, 7, 7, 7, 8, 7, 2, 2, 8, 
        8, 8, 8, 7, 7, 7, 7, 7, 7, 7, 
        8, 8, 7, 7, 7, 7, 7, 7, 7, 7, 
        8, 8, 7, 7, 7, 7, 7, 7, 7, 7, 
        3, 3, 8, 8
    };
    private final int spriteHeight[] = {
        15, 16, 16, 6, 6, 8, 11, 14, 16, 5, 
        5, 14, 14, 14, 15, 15, 15, 6, 6, 16, 
        16, 15, 15, 6, 8, 9, 11, 12, 13, 14, 
        16, 16, 17, 17, 16, 16, 16, 16, 16, 16, 
        16, 16, 13, 13, 13, 13, 14, 14, 14, 14, 
        7, 7, 16, 16
    };
    /**
     * Pixel offsets for each direction code: 0 none, 1 up, 2 down, 3 left, 4 right. Walkers move 2
     * pixels per frame, so a 6-frame step covers 12.
     */
    private final int dirDx[] = {
        0, 0, 0, -2, 2
    };
    private final int dirDy[] = {
        0, -2, 2, 0, 0
    };
    /**
     * Frame offsets for a 0, 1, 2, 1 back-and-forth cycle over four frames.
     */
    private final int animCycle[] = {
        0, 1, 2, 1
    };
    /**
     * Starting animFrame for each object, indexed by 4 * (level - 1) + kind, where kinds 0..1 are
     * ordinary and 2..3 special; the index equals the object's state code minus 10.
     */
    private final int itemSprites[] = {
        15, 12, 19, 20, 42, 46, 52, 53, 21, 23, 
        30, 31, 32, 34, 40, 41
    };
    /**
     * Points per object, indexed by state code minus 10, in the same order as itemSprites.
     */
    private final int scoreValues[] = {
        15, 25, 10, 15, 25, 15, 15, 20, 15, 30, 
        20, 25, 25, 20, 25, 30
    };
    /**
     * True while a game is suspended in the menu; decides where the menu, info and help screens
     * return to.
     */
    public boolean gamePaused;
    private String serverUrl;
    /**
     * Digits typed on the phone screen; null until the first one.
     */
    private String phoneNumber;
    private String phoneMask;
    private String cursor;
    /**
     * Wrapped help lines; null until loadHelpText first runs.
     */
    private String helpLines[];
}

// Mutable group of int values passed around as a single object.
class IntHolder
{
    /**
     * All fields start at zero; the holder enforces no ranges.
     */
    int posX;
    int viewWidth;
    int tilesPerRow;
    int random;
    int bonusCounter;
    int sprites;
    int tileFlags;
    int soundOn;
    int posY;
    int tileIdx;
    int velocity;
    int stateCode;
    int animFrame;
    int phase;
}

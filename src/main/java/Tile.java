/**
 * Holds one tile in narrow fields. The seven-argument constructor sets id, column, row, pixel
 * position, type and extra. The five-argument one sets id, pixel position, width and height. The
 * copy constructor copies every field, including flags, which neither other constructor sets.
 * Values beyond byte or short range wrap.
 */
public class Tile {

    byte tileId;
    byte flags;
    byte row;
    byte column;
    byte type;
    short pixelX;
    short pixelY;
    byte w;
    byte h;
    byte extra;

    Tile(int id, int col, int rowVal, int x, int y, int typeVal, int extraVal) {
        this.column = (byte) col;
        tileId = (byte) id;
        row = (byte) rowVal;
        pixelX = (short) x;
        pixelY = (short) y;
        this.type = (byte) typeVal;
        extra = (byte) extraVal;
    }

    Tile(int id, int x, int y, int tileW, int tileH) {
        tileId = (byte) id;
        pixelX = (short) x;
        pixelY = (short) y;
        w = (byte) tileW;
        h = (byte) tileH;
    }

    //copy constructor
    Tile(Tile aTile) {
        tileId = aTile.tileId;
        column = aTile.column;
        row = aTile.row;
        pixelX = aTile.pixelX;
        pixelY = aTile.pixelY;
        flags = aTile.flags;
        type = aTile.type;
        h = aTile.h;
        w = aTile.w;
        extra = aTile.extra;
    }
}

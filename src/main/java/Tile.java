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

    /**
     * Values are narrowed to byte or short, so ids beyond -128..127 and pixels beyond
     * -32768..32767 wrap.
     */
    Tile(int tile_id, int col, int rowVal, int pxl_x, int pxl_y, int kind_name, int extraVal) {
        this.column = (byte) col;
        tileId = (byte) tile_id;
        row = (byte) rowVal;
        pixelX = (short) pxl_x;
        pixelY = (short) pxl_y;
        this.type = (byte) kind_name;
        extra = (byte) extraVal;
    }

    /**
     * Sized tile; row, column, type and extra stay 0.
     */
    Tile(int tile_id, int pxl_x, int pxl_y, int tileW, int tileH) {
        tileId = (byte) tile_id;
        pixelX = (short) pxl_x;
        pixelY = (short) pxl_y;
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

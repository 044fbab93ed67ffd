/*
 * Runs a whole 128×128 platform game on one full-screen canvas: splash screens, stepwise asset
 * loading, menus, help, a camera tour at the start of each stage, and the level loop. A separate
 * thread in run() only paces repaints. paint() dispatches on gameState, updateLevel both advances
 * and draws a level frame, and key events reach handleKey, which changes the same fields. Levels
 * are stacked 48-pixel floors built by loadLevel and loadStageData. World coordinates become
 * screen coordinates by adding scrollX and scrollY, which movePlayer keeps following the player.
 * Monsters, bullets and door or death effects live in arrays and Vectors that the update and draw
 * methods share within each frame.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is its own Runnable. The thread started by startThread only schedules repaints, so
 * all game logic runs inside paint() and the key callbacks, on the thread that delivers them.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /** 背景声音开关 */
    boolean soundOn = true;
    /**
     * Built anew by playSound(0) when the opening screen first appears, and stopped by the * key
     * in the main menu.
     */
    Sound introSound;
    /**
     * Built anew by playSound(1) each time a stage loads while soundOn is set, and stopped by the
     * * key during a level.
     */
    Sound gameSound;
    /** 是否找到主角所在的移动盒子 */
    boolean targetFound;
    /** 屏幕进入游戏后开始的初始化点 */
    int startX;
    /**
     * With startX, holds the scroll position that loadLevel chose. It is captured before the
     * camera tour so updateTour can snap back to it when the tour ends.
     */
    int startY;
    /** 开场镜头经过的路径点索引 */
    byte pathIndex;
    /** 开场镜头的移动方向 */
    int stepX = 1;
    /**
     * With stepX, the sign (+1 or −1) of the tour camera's motion. updateTour subtracts step × 10
     * from the scroll, so +1 moves the view 10 px toward larger world coordinates each frame.
     */
    int stepY = 1;
    /**
     * Scratch reference shared by updateEnemyBullets and updatePlayerBullets for the bullet being
     * processed; it means something only during those loops.
     */
    Effect curBullet;
    /**
     * Scratch reference to the monster being tested by the bullet and stomp checks.
     */
    Vehicle curMonster;
    /**
     * Hit width of curMonster: Vehicle.frameSizes when its phase is 0, Vehicle.bodySizes
     * otherwise.
     */
    byte curMonsterWidth;
    /** 子弹的碰撞宽高 */
    int hitW;
    /**
     * Collision box of the current bullet: 8×7 for kind 2 bullets and 5×5 for the others.
     * bulletCol is the floor row, spriteY / 48, that the bullet travels on.
     */
    int hitH;
    /** 子弹所在的层 */
    int bulletCol;
    /** 已取得的重要物品数 */
    byte keyItemCount;
    /** 移动盒子每帧的移动距离 */
    byte pushStep = 6;
    /**
     * Row of blockData holding the shaft last found by findTarget or by the walking and jumping
     * code. blockData[row][idx][2] is the index of that shaft's box in blocks.
     */
    int curBlockRow;
    /**
     * Entry within curBlockRow. resetGame puts both back to 0, so after a reset updateBlocks reads
     * entry [0][0] of the new stage's data.
     */
    int curBlockIdx;
    /**
     * Tells the falling pose (frame 11) whether the fall happens inside a box shaft. When true,
     * updateLevel lands the player on the box or the shaft floor and deducts health per floor
     * fallen. When false, it just snaps the feet to the next floor line.
     */
    boolean shaftFall;
    /**
     * Result flag of checkPillarRange, checkPillarHit and the walking code. checkPillarRange only
     * ever sets it, so callers must clear it first, as updatePlayer does on entry.
     */
    boolean collided;
    /**
     * Diagonal-jump mode. −1 is a normal jump; 0 means the jump hit a side and now moves only
     * vertically; 1 means the player is in a shaft and lands on box or shaft surfaces. Case 7 of
     * updateLevel resets it to −1 on landing.
     */
    int jumpMode = -1;
    /** 当前门的索引号 */
    byte doorIdx;
    /**
     * Scratch reference to the box of the shaft currently being tested.
     */
    Obstacle targetBlock;
    /**
     * Width of a shaft cell. boxW is the box width (also 32) and blockH the box height; the code
     * treats a box as having two standing surfaces, its top and blockH − 8 = 48 px below the top.
     */
    byte blockW = 32;
    byte boxW = 32;
    byte blockH = 56;
    /** 关卡中的移动盒子 */
    Obstacle[] blocks;
    /**
     * Left x of the shaft being tested, set from blockData in updatePlayer; hitRight is that x
     * plus blockW.
     */
    int hitLeft;
    int hitRight;
    /**
     * Created once in startThread.
     */
    Thread thread;
    /** 屏幕开始跟随主角滚动的范围 */
    short leftBound = 70;
    /**
     * Player world x at or beyond which the view stops following and pins to −maxScrollX.
     * loadLevel sets it per stage; in stage 1 it is 198, and 198 − 128 puts the player back at the
     * 70 px screen anchor.
     */
    short rightBound;
    /**
     * topBound 69 and bottomBound do vertically what leftBound and rightBound do horizontally. 70
     * and 69 are the player's screen anchor used in movePlayer.
     */
    short topBound = 69;
    short bottomBound;
    /** 屏幕X,Y轴的最大移动距离 */
    int maxScrollX;
    /**
     * Largest scroll distance on each axis: scrollX stays within −maxScrollX..0 and scrollY within
     * −maxScrollY..0.
     */
    int maxScrollY;
    /** 主角相对屏幕中心的偏移 */
    int offsetX;
    /**
     * Written by setScroll as the player's position minus the anchor plus the scroll. So 70 +
     * offsetX and 69 + offsetY give the player's screen position.
     */
    int offsetY;
    /** 屏幕的滚动坐标 */
    int scrollX;
    /**
     * Negative world-to-screen offsets: screen x = world x + scrollX, screen y = world y +
     * scrollY.
     */
    int scrollY;
    int cellWidth = 32;
    /**
     * Tolerance in pixels used when comparing the player's feet with a box's underside.
     */
    int jumpMargin = 8;
    int screenX;
    /**
     * Copy of the player's screen position, written on each level frame.
     */
    int screenY;
    /** 关卡数目 */
    byte stage = 1;
    /** 地图的层数 */
    byte mapRows;
    /** 地图宽度 */
    short mapWidth;
    /** 开场镜头是否在移动中 */
    boolean waiting = true;
    /** 每关需要取得的重要物品数 */
    byte[] stageKeyItemCounts = {3, 3, 3, 4, 4, 5, 6};
    /**
     * Per-row byte list set by loadLevel alongside monsterCounts, holding the same values as
     * monsterCounts' first column.
     */
    byte[] rowKinds;
    /** 门的样式 */
    int variant;
    /** 射击瞄准的怪物索引号 */
    byte nearMonsterIdx;
    /** 每层的怪物 */
    Vehicle[][] monsters;
    /** 每层怪物的上限和当前数量 */
    byte[][] monsterCounts;
    /** 怪物的重生计时 */
    long[] spawnTimes;
    /**
     * Per row, true while a spawn countdown runs in spawnMonsters; clearFarMonsters cancels it.
     */
    boolean[] spawnPending;
    /** 时间提示文字的帧计数 */
    int endTextFrame;
    /**
     * Output of checkEnemyNear. When true, nearMonsterIdx names a monster in the player's row close
     * enough to be hit without firing a bullet.
     */
    boolean enemyNear;
    /**
     * Set when an item-door animation ends with the player inside; blackoutTime stamps that
     * moment, and after 5000 ms updateLevel forces the player out.
     */
    boolean blackout;
    long blackoutTime;
    /** 关卡切换效果的步数 */
    byte fadeStep;
    /**
     * Set while walking on a box that sits between floors at a height from which stepping off is
     * refused.
     */
    boolean noBlockFlag;
    /**
     * For straight jumps: true when the jump began on the floor (frame 0 or 1), false when it
     * began on a box (frame 9 or 10). This selects the landing rules in case 6 of updateLevel.
     */
    boolean onGround = true;
    /** 游戏剩余时间 */
    short timeLeft;
    boolean tickFlag = true;
    /**
     * Start of the current one-second countdown tick; tickFlag asks updateLevel to restart the
     * tick.
     */
    long lastTickTime;
    /** 门内随机得到的道具 */
    int randomOut;
    /** 是否重新生成顶部和底部的信息栏 */
    boolean redrawTop = true;
    /**
     * redrawTop and redrawBottom ask drawHud to rebuild its cached top-bar and bottom-box images.
     */
    boolean redrawBottom = true;
    /** 主角所在的梯子 */
    byte curMapRow;
    /**
     * With curMapRow, the ladderData row and index of the escalator being ridden in frames 2 and
     * 3.
     */
    byte curMapIdx;
    /** 主角所在的层 */
    int curMapCol;
    /** 屏幕最顶层和最底层 */
    byte firstVisibleRow;
    /**
     * Rows spanned by the 128-px view, from −scrollY / 48 to (−scrollY + 128) / 48.
     */
    byte lastVisibleRow;
    /** 主角动作的图片名 */
    String[] imageNames = {"sw", "sd", "ssgun", "smachine", "", "", "jump", "jump", "", "", "sw", "jump",
            "spritedead"};
    // 游戏帮助信息文字
    String[] helpText = {"             游戏帮助", "游戏简介：",
            "白天她是一个漂亮的女", "大学生，到了晚上她就", "变成了让警察伤透脑筋",
            "让富翁们担惊受怕的女", "飞贼。每次行动她都会", "预先送上一张卡片通知",
            "             游戏帮助", "对方，因为伴随着预告", "卡片的是一支玫瑰，所",
            "以她被人称作玫瑰怪盗", "使用规则：", "玩家扮演这个神通广大",
            "的玫瑰怪盗在守卫的重", "重保护之下取走放在特", "             游戏帮助",
            "殊标志门中的重要物品", "取走场景中所有的重要", "物品并安全到达最下方",
            "出口则游戏胜利。玩家", "通过自动扶梯和电梯往", "来与各个楼层，可以从",
            "某些特殊的门内获得各", "             游戏帮助", "种道具，要善于利用各",
            "种道具摆脱守卫比如破", "坏红外灯，躲进门里等", "等。", "操作方法：", "上方向键：",
            "站立/进门", "             游戏帮助", "上扶梯/电梯向上", "下方向键：", "下蹲/出门",
            "下扶梯/电梯向下", "左方向键：向左", "右方向键：向右", "数字键1：左斜跳",
            "             游戏帮助", "数字键2：直跳", "数字键3：右斜跳", "数字键5：射击",
            "左软键：菜单/确定", "右软键：返回", "＃号键：暂停", "*号键：声音开关",
            "             游戏帮助", "客服信息：", "客服电话：", "010-12345678", "客服信箱：",
            "service@support", ".example", "", "             游戏帮助", "其它：", "发J到100000",
            "进入星游激情游戏世界", "", "", "", ""};
    /** 屏幕变暗效果 */
    boolean overlayOn;
    /**
     * Time the darkening started; updateLevel ends the darkening 10000 ms later.
     */
    long overlayStart;
    /** 走路的步长 */
    byte walkStep = 6;
    /** 跳跃的水平步长 */
    byte jumpStep = 10;
    /** 扶梯的宽度 */
    byte ladderWidth = 70;
    /** 关卡的初始化变量 */
    boolean needLoad = true;
    /** 主角所在移动盒子的索引号 */
    byte targetIdx;
    /**
     * Results of clampScreen: whether the next position lies inside the follow zone, on each axis.
     */
    boolean clampX;
    boolean clampY;
    /** 每关每层的墙图片编号,11表示没有 */
    byte[][] tileTypes = {{11, 8, 8, 8, 9, 9, 9, 8, 9, 8, 9, 6}, {11, 0, 0, 0, 0, 3, 3, 3, 1},
            {11, 0, 0, 0, 3, 3, 3, 0, 3, 0, 1}, {11, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {11, 2, 2, 7, 2, 7},
            {11, 5, 5, 5, 5, 5}, {11, 2, 2, 2, 6, 6, 4, 4, 4}};
    /**
     * Semi-transparent strip tiled over the screen during darkening, created on demand and dropped
     * when it ends.
     */
    Image overlayImage;
    /**
     * Cached top-bar and bottom-box images and their graphics contexts. releaseImages drops them
     * so drawHud rebuilds them.
     */
    Image hudImage;
    Image timeImage;
    Graphics hudGraphics;
    Graphics timeGraphics;
    Image extraImage;
    Image gangImage;
    /**
     * Digit frames 0–9 cut from number.png; drawNumber indexes them by character − '0'.
     */
    Image[] digitImages = new Image[10];
    Image moveImage;
    Image logoImage;
    Image sloganImage;
    /**
     * tileImages[1] is the plain background tile and tileImages[2] the shaft tile; loadAssetStep
     * fills only those slots.
     */
    Image[] tileImages = new Image[5];
    /**
     * Player animation strips, indexed like imageNames. loadItemImage loads them lazily and the
     * pose code frees them when the pose changes.
     */
    Image[] itemImages = new Image[24];
    Image[] spareImages = new Image[10];
    /**
     * Monster walking strips, indexed by monster type 0–2.
     */
    Image[] moveEnemyImages = new Image[3];
    /**
     * Monster death strips, loaded by drawDeathAnim when needed and dropped after the animation.
     */
    Image[] deadImages = new Image[3];
    Image[] shootEnemyImages = new Image[3];
    /**
     * Door images for the two door styles chosen by variant. door1Images and door2Images hold the
     * two marks drawn on item and key doors in style 1 and style 0.
     */
    Image[] doorImages = new Image[2];
    Image[] door1Images = new Image[2];
    Image[] door2Images = new Image[2];
    Image[] wallImages = new Image[10];
    Image[] openDoorImages = new Image[2];
    Image ladderImage;
    Image backPicImage;
    Image arrowImage;
    Image pillarImage;
    Image liftImage;
    Image flameImage;
    /**
     * Nine 16×16 frames of item.png. The code draws [6] once per health point, [8] beside the item
     * count, [7] or [4] beside the ammo count, [1] for lives and the menu cursor, [0] behind a
     * rising item, and [randomOut] for the item won.
     */
    Image[] itemIcons = new Image[9];
    Image[] bulletImages = new Image[3];
    /** 开场镜头经过的路径点 */
    short[][] pathPoints;
    /** 每关出口的位置 */
    short[][] stageExits = {{10, 543}, {5, 398}, {6, 494}, {334, 448}, {752, 254}, {912, 62}, {850, 396}};
    /** 地图的数据资源 */
    short[][][] blockData;
    /**
     * Per-stage layout arrays indexed [row][entry][field], filled by loadStageData (flameData by
     * generateFlames). Entries are an x, a y and a type or index field; unused entries stay zero,
     * so most loops stop at an x of 0.
     */
    short[][][] flameData;
    /**
     * Field 2 is the escalator type: 0 is empty, 1 and 2 run both ways, 3 and 5 only up, 4 and 6
     * only down, judged by the checks in handleKey. An entry stored in row r serves riding down
     * from r and riding up from r + 1.
     */
    short[][][] ladderData;
    /**
     * Field 2 is the decoration kind 0–4 that drawBackPieces cuts from backpic.png.
     */
    short[][][] spriteData;
    /**
     * Field 2: 0 means no door and ends the list, 1 an ordinary door, 2 an item door, 3 a key-item
     * door. A key or item door becomes 1 once emptied.
     */
    short[][][] doorData;
    /**
     * Pillars are 8 px wide, at the x in field 0.
     */
    short[][][] pillarData;
    /**
     * The player. health is at most 3, drawn as icons; facing is 0 left, 1 right; frame is the pose
     * code switched on in updateLevel.
     */
    Player player = new Player(18, 21);
    /**
     * Shot in progress: 0 none, 1 pistol, 2 machine gun. It selects the sprite branches in
     * updateLevel.
     */
    byte playerAction;
    int playerW = 21;
    /**
     * Together with playerW, the player's collision size, 21×27.
     */
    int playerH = 27;
    /**
     * Only column 0 is read, as the reach passed to checkPillarHit for a bullet of that kind.
     */
    byte[][] bulletSpeeds = {{3, 1}, {3, 1}, {5, 3}};
    /** 子弹数 */
    short ammo = 20;
    /** 机枪剩余子弹数 */
    short boostTime;
    /** 敌人的子弹 */
    Vector enemyBullets = new Vector(20);
    /** 主角的子弹 */
    Vector bulletList = new Vector(10);
    /** 门和怪物的效果 */
    Vector enemyEffects = new Vector(10);
    /**
     * Shared random source for door style, items, light placement and spawns.
     */
    Random rng = new Random();
    /**
     * Set while a direction key is down. updateLevel replays keyCode through handleKey every
     * frame, so walking continues one step per frame.
     */
    boolean keyHeld;
    int keyCode;
    boolean spareFlag;
    Image openImage;
    Image open1Image;
    Image introImage;
    /**
     * Counter for the mission-complete screen; handleKey returns to the menu only when it equals
     * 64.
     */
    byte endCounter;
    Image qqImage;
    /**
     * Shared by the splash states. When true, the next splash frame records flashStartTime; each
     * splash sets it back to true when it ends, so the following splash starts its own timer.
     */
    boolean splashFirst = true;
    long flashStartTime;
    /**
     * Slide position of the opening image, 0–15.
     */
    short introPos;
    long introStart;
    /**
     * introStart is stamped once the opening image has settled; introFirst ensures that stamp
     * happens only once.
     */
    boolean introFirst = true;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final int menuCntA = 20;
    static final int menuCntB = 17;
    /**
     * Help page 0–7, wrapping in both directions.
     */
    byte helpPage;
    /**
     * Asset loading step. loadAssetStep runs once per paint and finishes at 11.
     */
    byte loadStep;
    int pauseMenuCursor;
    int mainMenuCursor;
    /**
     * Menus redraw their text only when this is set, and otherwise redraw just the cursor column
     * each frame.
     */
    boolean menuDirty = true;
    /**
     * Handshake with run(): paint sets it, and run waits 40 ms, clears it and requests the next
     * repaint.
     */
    volatile boolean repaintFlag = true;
    /**
     * Key codes as delivered to keyPressed: negative values for the direction and soft keys, and
     * ASCII for '#' (35), '*' (42) and digits '1'–'5' (49–53).
     */
    static final byte KEY_RIGHT = -4;
    static final byte KEY_UP = -1;
    static final byte KEY_DOWN = -2;
    /**
     * gameState values dispatched by paint and handleKey. Negative values are the splash chain,
     * which runs −3 → −1 → −4 → −2 → STATE_LOADING.
     */
    static final byte STATE_LOADING = 0;
    static final byte STATE_MENU = 1;
    static final byte STATE_HELP = 2;
    static final byte STATE_LEVEL = 3;
    static final byte STATE_CREDITS = 15;
    static final byte STATE_PAUSED = 4;
    static final byte STATE_GAMEOVER = 10;
    static final byte STATE_PAUSE_MENU = 12;
    static final byte STATE_CLEAR = 13;
    static final byte KEY_LEFT = -3;
    static final byte KEY_SOFT_LEFT = -6;
    static final byte KEY_SOFT_RIGHT = -7;
    static final byte KEY_UP_ALT = -1;
    static final byte KEY_DOWN_ALT = -2;
    static final byte KEY_LEFT_ALT = -3;
    static final byte KEY_RIGHT_ALT = -4;
    static final byte KEY_POUND = 35;
    static final byte STATE_TRANSITION = 19;
    /** 游戏状态,负数为启动画面 */
    byte gameState = -3;
    /**
     * State that help and credits return to: STATE_PAUSE_MENU when entered from the pause menu,
     * STATE_MENU otherwise.
     */
    byte returnState;

    /**
     * 游戏初始化
     */
    public GameCanvas() {
        // Only the splash images are loaded here. A missing one leaves its field null and the
        // exception is ignored.
        try {
            qqImage = Image.createImage("/qq.png");
            moveImage = Image.createImage("/move.png");
            openImage = Image.createImage("/open.png");
            logoImage = Image.createImage("/logo3.png");
            sloganImage = Image.createImage("/slogan.png");
        } catch (Exception e) {
        }
    }

    /**
     * 释放游戏资源
     */
    public void resetGame() {
        // Restores the camera-tour state so the next stage opens with a tour.
        stepX = 1;
        stepY = 1;
        waiting = true;
        pathIndex = 0;
        endTextFrame = 0;
        keyItemCount = 0;
        jumpMode = -1;
        noBlockFlag = false;
        onGround = true;
        tickFlag = true;
        randomOut = 0;
        redrawTop = true;
        redrawBottom = true;
        overlayOn = false;
        blackout = false;
        needLoad = true;
        // Dropping the cached HUD images makes drawHud rebuild them for the next stage.
        hudImage = null;
        timeImage = null;
        hudGraphics = null;
        timeGraphics = null;
        System.gc();
        // A new stage starts with 20 pistol rounds and no machine gun.
        ammo = 20;
        boostTime = 0;
        enemyBullets.removeAllElements();
        bulletList.removeAllElements();
        enemyEffects.removeAllElements();
        System.gc();
        doorData = null;
        spriteData = null;
        blockData = null;
        pillarData = null;
        rowKinds = null;
        spawnPending = null;
        curBlockRow = 0;
        curBlockIdx = 0;
        // Needs blocks and monsters from a loaded stage. It runs before stage changes, so mapRows
        // still matches the old monsters array.
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = null;
        }
        System.gc();
        for (int i = 0; i < mapRows; i++) {
            for (int i2 = 0; i2 < monsters[i].length; i2++) {
                monsters[i][i2] = null;
            }
        }
        // Player strips are loaded again on demand by loadItemImage.
        for (int i = 0; i < itemImages.length; i++) {
            itemImages[i] = null;
        }
        System.gc();
    }

    /**
     * 方法描述:绘制梯子.
     */
    void drawLadders(Graphics g) {
        // Escalators span two floors and are stored in the row of their upper floor. The scan
        // therefore starts one row above the view, to catch escalators whose lower half is
        // visible.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        for (int j1 = firstVisibleRow - 1; j1 <= lastVisibleRow; j1++) {
            if (j1 >= 0 && j1 < mapRows) { // 只绘制可见范围内的梯子
                for (int i2 = 0; i2 < ladderData[j1].length; i2++) {
                    short i5 = ladderData[j1][i2][2];
                    short i3 = ladderData[j1][i2][0];
                    short i4 = ladderData[j1][i2][1];
                    // Type 0 is an empty slot. Only entries from 64 px left of the view to its
                    // right edge are drawn.
                    if (i5 != 0 && i3 >= -scrollX - 64 && i3 <= -scrollX + 128) {
                        // Types 1, 3 and 4 use the mirrored image and 2, 5 and 6 the plain one.
                        // Types 3–6 add an arrow rotated for their direction; 1 and 2 have none.
                        if (i5 != 2 && i5 != 5 && i5 != 6) {
                            dg.drawImage(ladderImage, scrollX + i3, scrollY + i4, 0, DirectGraphics.FLIP_HORIZONTAL);
                            switch (i5) {
                                case 3:
                                    dg.drawImage(arrowImage, scrollX + i3 + 28, scrollY + i4 + 23, 0, DirectGraphics.ROTATE_90);
                                    break;
                                case 4:
                                    dg.drawImage(arrowImage, scrollX + i3 + 28, scrollY + i4 + 23, 0, DirectGraphics.ROTATE_270);
                                    break;
                            }
                        } else {
                            g.drawImage(ladderImage, scrollX + i3, scrollY + i4, Graphics.TOP | Graphics.LEFT);
                            switch (i5) {
                                case 5:
                                    g.drawImage(arrowImage, scrollX + i3 + 29, scrollY + i4 + 23, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 6:
                                    dg.drawImage(arrowImage, scrollX + i3 + 29, scrollY + i4 + 23, 0, DirectGraphics.ROTATE_180);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制开场画面
     */
    void drawOpeningScreen(Graphics g) {
        // Opening screen; gameState −2 calls it once per frame until it moves on to loading.
        fillBackground(g, 0x000000);

        // 延迟加载开场图片2
        try {
            // The first call loads the second image and starts the intro tune; later calls find
            // the image already loaded.
            if (open1Image == null) {
                open1Image = Image.createImage("/open1.png");
                // 播放开场音乐
                playSound(0);
            }
        } catch (Exception ex) {
        }

        // 绘制开场动画
        if (introPos < 15) {
            // 图片从上方掉下来
            g.setClip(0, 15, 128, 68);
            // Slides 2 px per frame: introPos 0 gives y −13 and 14 gives y 15, the resting
            // position used afterwards.
            g.drawImage(openImage, 0, -15 + 2 + introPos * 2, Graphics.TOP | Graphics.LEFT);
            introPos++;
        } else {
            // 停留显示2秒
            g.setClip(0, 15, 128, 68);
            g.drawImage(openImage, 0, 15, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 128, 128);
            g.drawImage(open1Image, 64, 64, Graphics.VCENTER | Graphics.HCENTER);

            // 开始计时
            if (introFirst) {
                // The 2000 ms hold starts on the first settled frame, not when the screen first
                // appeared.
                introFirst = false;
                introStart = System.currentTimeMillis();
            }

            // 2秒后跳过开场画面
            if (System.currentTimeMillis() - introStart > 2000L) {
                // 释放图片资源
                openImage = null;
                // Both images are dropped before loading starts, freeing their memory.
                open1Image = null;
                System.gc();
                gameState = STATE_LOADING;
            }
        }
    }

    /**
     * 方法描述:处理绘制操作.
     */
    protected void paint(Graphics g) {
        // Each call draws one frame of the current state. A state may change gameState here; the
        // new state is drawn from the next repaint onward.
        switch (gameState) {
            case -4:
                // Logo启动画面
                fillBackground(g, 0xFFFFFF);
                g.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                if (splashFirst) {
                    splashFirst = false;
                    flashStartTime = System.currentTimeMillis();
                }
                // After 2000 ms moves on to the opening screen (−2).
                if (System.currentTimeMillis() - flashStartTime > 2000L) {
                    gameState = -2;
                    splashFirst = true;
                    // 释放图片资源
                    logoImage = null;
                    System.gc();
                }
                break;
            case -3:
                // MOVE启动画面
                g.drawImage(moveImage, 64, 54, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(sloganImage, 5, 90, Graphics.TOP | Graphics.LEFT);
                if (splashFirst) {
                    splashFirst = false;
                    flashStartTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - flashStartTime > 3000L) {
                    // 3秒后切换状态
                    moveImage = null;
                    sloganImage = null;
                    splashFirst = true;
                    System.gc();
                    // The next splash is −1.
                    gameState = -1;
                }
                break;
            case -2:
                // 开场画面
                drawOpeningScreen(g);
                break;
            case -1:
                // QQ启动画面
                fillBackground(g, 0xFFFFFF);
                g.drawImage(qqImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                if (splashFirst) {
                    splashFirst = false;
                    flashStartTime = System.currentTimeMillis();
                }
                // After 2000 ms moves on to the logo splash (−4).
                if (System.currentTimeMillis() - flashStartTime > 2000L) {
                    gameState = -4;
                    splashFirst = true;
                    // 释放图片资源
                    qqImage = null;
                    System.gc();
                }
                break;
            case STATE_LOADING:
                // loadAssetStep returns true on its 11th call, one call per frame.
                if (loadAssetStep(g)) {
                    gameState = STATE_MENU;
                }
                break;
            case STATE_MENU:
                drawMainMenu(g);
                break;
            case STATE_HELP:
                drawHelpPage(g);
                break;
            case STATE_LEVEL:
                // The level state both updates and draws the game.
                updateLevel(g);
                break;
            case STATE_PAUSED:
                drawPaused(g);
                break;
            case STATE_GAMEOVER:
                drawGameOver(g);
                break;
            case STATE_PAUSE_MENU:
                drawPauseMenu(g);
                break;
            case STATE_CLEAR:
                drawTaskComplete(g);
                break;
            case STATE_CREDITS:
                drawCredits(g);
                break;
            case STATE_TRANSITION:
                drawTransition(g);
                break;
        }
        // Lets run() schedule the next repaint; run only repaints after this flag is set.
        repaintFlag = true;
    }

    /** 展示关于画面 */
    public void drawCredits(Graphics g) {
        // Draws fixed text lines, 15 px apart, on black.
        fillBackground(g, 0x000000);
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.drawString("开发商:", 10, 15, Graphics.TOP | Graphics.LEFT);
        g.drawString("星河网络科技", 10, 30, Graphics.TOP | Graphics.LEFT);
        g.drawString("www.developer.example", 10, 45, Graphics.TOP | Graphics.LEFT);
        g.drawString("代理商:", 10, 70, Graphics.TOP | Graphics.LEFT);
        g.drawString("星游移动公司", 10, 85, Graphics.TOP | Graphics.LEFT);
        g.drawString("www.publisher.example", 10, 100, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 方法描述:绘制某一层某一列的墙.
     */
    void drawTileColumn(Graphics g, int i, int j) {
        // Rows past the stage's last floor have no tileTypes entry to read.
        if (i >= this.mapRows) { // 当前行不存在
            return;
        }
        // 当前行没有墙
        if (this.tileTypes[this.stage - 1][i] == 11) {
            return;
        }
        // Walls scroll by translating the mod-32 part of scrollX, so five 32-px columns always
        // cover the 128-px view. For example, scrollX −45 gives a shift of −13 and columns at −13,
        // 19, …, 115.
        g.translate(this.scrollX % 32, 0);
        // Walls sit 8 px below each floor's top line, 48 px per row.
        g.drawImage(this.wallImages[this.tileTypes[this.stage - 1][i]],
                32 * j, this.scrollY + 48 * i + 8, Graphics.TOP
                        | Graphics.LEFT);
        // Undoes the shift so later drawing uses plain screen coordinates.
        g.translate(-this.scrollX % 32, 0);
    }

    /**
     * 方法描述:绘制背景装饰碎片.
     */
    void drawBackPieces(Graphics g) {
        // Scans the visible rows plus the one below; an x of 0 ends a row's list.
        for (int j = firstVisibleRow; j <= lastVisibleRow + 1; ++j) {
            if (j >= mapRows) {
                continue;
            }
            for (int k1 = 0; k1 < spriteData[j].length; ++k1) {
                short x = spriteData[j][k1][0];
                short y = spriteData[j][k1][1];
                if (x == 0) {
                    break;
                }
                // Skips pieces entirely outside the view, allowing up to 36 px to the left for the
                // widest piece.
                if (x < -scrollX - 36 || x > -scrollX + 128) {
                    continue;
                }
                // Each kind clips a rectangle at the piece's position and shifts backpic.png so
                // that one region shows. Kind 0 is the 16×12 region at (13,0), 1 is 16×24 at
                // (13,12), 2 is 36×16 at (29,0), 3 is 19×9 at (29,16), and 4 is 13×36 at (0,0).
                switch (spriteData[j][k1][2]) {
                    case 0:
                        g.setClip(x + scrollX, y + scrollY, 16, 12);
                        g.drawImage(backPicImage, x - 13 + scrollX,
                                y + scrollY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setClip(x + scrollX, y + scrollY, 16, 24);
                        g.drawImage(backPicImage, x - 13 + scrollX,
                                y - 12 + scrollY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.setClip(x + scrollX, y + scrollY, 36, 16);
                        g.drawImage(backPicImage, x - 29 + scrollX,
                                y + scrollY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        g.setClip(x + scrollX, y + scrollY, 19, 9);
                        g.drawImage(backPicImage, x - 29 + scrollX,
                                y - 16 + scrollY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        g.setClip(x + scrollX, y + scrollY, 13, 36);
                        g.drawImage(backPicImage, x + scrollX, y + scrollY,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }
        // Restores the full-screen clip left narrowed by the last piece.
        g.setClip(0, 0, 128, 128);
    }

    /**
     * 方法描述:绘制游戏信息栏.
     */
    void drawHud(Graphics g) {
        // The top bar is cached in a 104×16 image and rebuilt only while redrawTop is set, which
        // releaseImages and resetGame do.
        g.setClip(0, 0, 128, 128);
        if (redrawTop) {
            hudImage = DirectUtils.createImage(8 * 13, 16, 0xFFFFFF);
            hudGraphics = hudImage.getGraphics();
            // One health icon per point of health, 15 px apart.
            for (int i1 = 0; i1 < player.health; ++i1) {
                hudGraphics.drawImage(itemIcons[6], 15 * i1, 0, Graphics.TOP | Graphics.LEFT);
            }
            hudGraphics.drawImage(itemIcons[8], 49, 0, Graphics.TOP | Graphics.LEFT);
            // 绘制已取得的物品数
            hudGraphics.drawImage(digitImages[keyItemCount], 64, 6, Graphics.TOP | Graphics.LEFT);
            hudGraphics.drawImage(gangImage, 64 + 8, 6, Graphics.TOP | Graphics.LEFT);
            // 绘制需要取得的物品数
            hudGraphics.drawImage(digitImages[stageKeyItemCounts[stage - 1]], 64 + 8 + 5, 6,
                    Graphics.TOP | Graphics.LEFT);
            // The slot right of the item count shows the machine-gun icon while boostTime is
            // positive, and otherwise the ammo icon and count. digitImages holds only single
            // digits, so the counts used here must stay at 9 or below.
            if (boostTime > 0) {
                hudGraphics.drawImage(itemIcons[4], 64 + 8 + 8 + 8, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                hudGraphics.drawImage(itemIcons[7], 64 + 8 + 8 + 8, 0, Graphics.TOP | Graphics.LEFT);
                // 绘制剩余子弹数
                drawNumber(hudGraphics, 105, 6, ammo);
            }
            redrawTop = false;
        }

        g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The count is redrawn over the cached bar every frame, because pistol and machine-gun
        // shots change ammo and boostTime without rebuilding the bar.
        if (boostTime > 0) {
            drawNumber(g, 105, 6, boostTime);
        } else {
            drawNumber(g, 105, 6, ammo);
        }

        // 绘制右下角的生命数
        if (redrawBottom) {
            // The bottom box, 45×16, holds the lives icon, a two-digit lives count and the clock
            // icon.
            timeImage = DirectUtils.createImage(9 * 5, 16, 0xFFFFFF);
            timeGraphics = timeImage.getGraphics();
            timeGraphics.drawImage(itemIcons[1], 0, 0, Graphics.TOP | Graphics.LEFT);
            // Lives are zero-padded to two digits: 7 draws '0' at 16 and '7' at 24, while 12 draws
            // '1' at 16 and '2' at 24.
            if (player.lives < 10) {
                drawNumber(timeGraphics, 16, 5, 0);
                drawNumber(timeGraphics, 24, 5, player.lives);
            } else {
                drawNumber(timeGraphics, 16, 5, player.lives);
            }
            timeGraphics.drawImage(itemIcons[5], 30, 0, Graphics.TOP | Graphics.LEFT);
            redrawBottom = false;
        }
        // The cached box is drawn every frame. The time value beside it is skipped once negative,
        // because drawNumber cannot render a minus sign.
        g.drawImage(timeImage, 55, 113, Graphics.TOP | Graphics.LEFT);

        // 绘制游戏时间
        if (timeLeft >= 0) {
            drawNumber(g, 99, 118, timeLeft);
        }
    }

    /**
     * 方法描述:绘制可见各层的墙.
     */
    void drawFloor(Graphics g) {
        // Four rows cover any 128-px window of 48-px floors. Rows past the last floor are skipped
        // inside drawTileColumn.
        for (int j = 0; j < 5; ++j) {
            this.drawTileColumn(g, this.firstVisibleRow, j);
            this.drawTileColumn(g, this.firstVisibleRow + 1, j);
            this.drawTileColumn(g, this.firstVisibleRow + 2, j);
            this.drawTileColumn(g, this.firstVisibleRow + 3, j);
        }
    }

    /**
     * 方法描述:填充背景色.
     */
    private void fillBackground(Graphics g, int argbColor) {
        // Resets the clip first so the fill covers the whole screen, whatever clip a previous draw
        // left.
        g.setClip(0, 0, 128, 128);
        g.setColor(argbColor);
        g.fillRect(0, 0, 128, 128);
    }

    /**
     * 方法描述:绘制任务完成信息.
     */
    void drawTaskComplete(Graphics g) {
        g.setClip(0, 0, 128, 128);
        fillBackground(g, 0);
        g.setFont(font);
        // The caption is drawn twice at the same place: clipped to the upper band (y 58–70) in
        // yellow and to the lower band (y 70–82) in orange, giving a two-tone caption.
        g.setClip(32, 58, 60, 12);
        drawOutlinedText(g, 66, 61, "任务完成", 0xFF, 0xE2, 0x00, Graphics.TOP | Graphics.HCENTER);
        g.setClip(32, 70, 60, 12);
        drawOutlinedText(g, 66, 61, "任务完成", 0xEC, 0x71, 0x00, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, 128, 128);
        // Counts the frames shown, up to the 64 that handleKey waits for.
        endCounter = (byte) Math.min(endCounter + 1, 64);
    }

    /**
     * 方法描述:启动游戏线程.
     */
    public void startThread() {
        // A Thread can be started only once, so a second call on the same thread throws
        // IllegalThreadStateException.
        if (thread == null) {
            thread = new Thread(this);
        }
        thread.start();
    }

    /** 分步加载资源并绘制加载进度 */
    private boolean loadAssetStep(Graphics g) {
        // 绘制加载进度
        fillBackground(g, 0x000000);
        g.setFont(font);
        // Progress bar: an 81-px frame with notched ends, filled 8 px per completed step.
        drawOutlinedText(g, 23, 70, "加载中...", 0xFF, 0x00, 0x00, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFF0000);
        g.drawRect(23, 90, 81, 7);
        g.fillRect(22, 91, 1, 6);
        g.fillRect(105, 91, 1, 6);
        g.fillRect(21, 92, 1, 4);
        g.fillRect(106, 92, 1, 4);
        g.setColor(0xF1C97F);
        // The fill is loadStep × 8 wide, reaching 80 px at step 10 just before loading ends.
        g.fillRect(24, 91, loadStep * 8, 6);

        // 实际加载资源
        try {
            // Only steps 0–2 load files; steps 3–10 just advance the bar. Any failure is ignored
            // and leaves the affected images null.
            if (loadStep == 0) {
                tileImages[1] = Image.createImage("/t1.png");
                tileImages[2] = Image.createImage("/backcell2.png");
                ladderImage = Image.createImage("/ladder.png");
                pillarImage = Image.createImage("/zhuzi.png");
                arrowImage = Image.createImage("/arrow.png");
                openDoorImages[0] = loadSpriteSheet(16, 32, 0, "opendoor.png", g);
                backPicImage = Image.createImage("/backpic.png");
            } else if (loadStep == 1) {
                // Each door sheet holds one frame per door style, matching variant 0 and 1.
                for (int i = 0; i < doorImages.length; i++) {
                    doorImages[i] = loadSpriteSheet(16, 32, i, "door.png", g);
                    door1Images[i] = loadSpriteSheet(9, 6, i, "door1.png", g);
                    door2Images[i] = loadSpriteSheet(10, 9, i, "door2.png", g);
                }

                for (int i = 0; i < bulletImages.length; i++) {
                    // The third bullet image is a separate animated strip, used by kind 2 enemy
                    // bullets in updateEnemyBullets.
                    if (i == 2) {
                        bulletImages[2] = Image.createImage("/bullet2.png");
                    } else {
                        bulletImages[i] = loadSpriteSheet(5, 5, i, "bullet.png", g);
                    }
                }
            } else if (loadStep == 2) {
                itemImages[0] = Image.createImage("/sw.png");

                for (int i = 0; i < moveEnemyImages.length; i++) {
                    moveEnemyImages[i] = Image.createImage("/moveenemy" + (i + 1) + ".png");
                }
                for (int i = 0; i < shootEnemyImages.length; i++) {
                    shootEnemyImages[i] = Image.createImage("/shootenemy" + (i + 1) + ".png");
                }
                for (int i = 0; i < itemIcons.length; i++) {
                    itemIcons[i] = loadSpriteSheet(16, 16, i, "item.png", g);
                }
                flameImage = Image.createImage("/light.png");
                for (int j = 0; j < 10; j++) {
                    digitImages[j] = loadSpriteSheet(8, 7, j, "number.png", g);
                }
                gangImage = Image.createImage("/gang.png");
            }
        } catch (Exception e) {
        }

        // Counted even after a failure, so loading always ends after 11 frames.
        loadStep++;
        repaintFlag = true;

        // 资源加载完成
        if (loadStep == 11) {
            // Restores the full clip before the menu takes over.
            g.setClip(0, 0, 128, 128);
            return true;
        }

        return false;
    }

    /**
     * 播放声音
     */
    public void playSound(int index) {
        // Each call builds a new Sound from the embedded data and plays it at gain 255: case 0 is
        // the opening tune, case 1 the level tune. Errors are swallowed, so the game keeps running
        // without sound.
        try {
            switch (index) {
                case 0: {
                    byte[] rmid = {0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x23, 0x18,
                            0x4e, 0x04, (byte) 0xe0, 0x42, 0x04, (byte) 0x92, 0x42,
                            0x08, 0x39, 0x13, (byte) 0x91, 0x49, 0x26, 0x15, (byte) 0x81,
                            0x08, 0x18, (byte) 0x81, 0x08, 0x1c, (byte) 0x81, 0x58,
                            0x00, 0x00
                    };
                    // The same data and format code go to the constructor and to init, then the
                    // tune is played with a loop count of 1.
                    introSound = new Sound(rmid, 1);
                    introSound.init(rmid, 1);
                    introSound.setGain(255);
                    introSound.play(1);
                    rmid = null;
                    break;
                }
                case 1: {
                    byte[] rmidi = {0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x7d, 0x1a,
                            0x62, 0x04, 0x20, 0x5d, (byte) 0x86, 0x20, 0x42, 0x06,
                            0x6a, 0x66, (byte) 0xa6, 0x6a, 0x66, (byte) 0xa6, 0x6a,
                            0x66, (byte) 0xa6, 0x6a, 0x66, (byte) 0xa6, 0x6a, 0x62,
                            0x04, 0x20, 0x5d, (byte) 0x86, 0x20, 0x42, 0x04, (byte) 0xe0,
                            0x41, (byte) 0x84, 0x20, 0x5a, (byte) 0xa5, (byte) 0xaa, 0x5a,
                            (byte) 0xa5, (byte) 0xaa, 0x5a, (byte) 0xa5, (byte) 0xaa,
                            0x5a, (byte) 0xa5, (byte) 0xaa, 0x5a, (byte) 0xa5, (byte) 0x20,
                            0x41, (byte) 0x84, 0x20, 0x46, 0x04, 0x20, (byte) 0x83,
                            (byte) 0x8c, 0x49, 0x16, 0x13, (byte) 0x81, 0x06, 0x10,
                            (byte) 0x82, 0x0c, 0x40, (byte) 0x83, 0x08, 0x41, 0x24,
                            0x6a, 0x46, (byte) 0xa4, 0x6a, 0x46, (byte) 0xa4, 0x6a,
                            0x46, (byte) 0xa4, 0x6a, 0x46, (byte) 0xa4, 0x6a, 0x46,
                            (byte) 0xa4, 0x6a, 0x46, (byte) 0xa4, 0x58, 0x00
                    };
                    gameSound = new Sound(rmidi, 1);
                    gameSound.init(rmidi, 1);
                    gameSound.setGain(255);
                    gameSound.play(1);
                    rmidi = null;
                    break;
                }
            }
            System.gc();
        } catch (Exception ex) {
        }
    }

    /**
     * 方法描述:主角受伤后进入短暂无敌状态.
     */
    void markFlash() {
        // Temporary invulnerability: updateEnemyBullets and loseLife skip the player while it is
        // set, and updateLevel clears it 3000 ms after hitTime.
        player.invulnerable = true;
        player.hitTime = System.currentTimeMillis();
    }

    /**
     * 方法描述:释放信息栏图片,下次绘制时重新生成.
     */
    void releaseImages() {
        // Used after any change to health, lives, ammo mode or items, so the HUD caches show the
        // new values on the next frame.
        hudImage = null;
        hudGraphics = null;
        timeImage = null;
        timeGraphics = null;
        redrawTop = true;
        redrawBottom = true;
        System.gc();
    }

    /**
     * 方法描述:关卡中每一帧的处理.
     */
    void updateLevel(Graphics g) {
        // One level frame: load the stage if needed, run the camera tour, update timers, advance
        // boxes, draw the scene, move bullets and monsters, then handle the player according to
        // its pose.
        fillBackground(g, 0x000000);
        if (needLoad) { // 加载关卡
            // Order matters. loadLevel sets mapRows and the boxes, loadStageData fills the layout
            // arrays, and generateFlames reads pillarData and blockData, so it must come after
            // both.
            loadLevel(stage, g);
            System.gc();
            loadStageData(stage);
            System.gc();
            needLoad = false;
            generateFlames();
            System.gc();
            // Lift frame per stage: stages 4 and 6 use frame 1, stages 5 and 7 frame 2, and the
            // others frame 0.
            switch (stage) {
                case 4:
                case 6:
                    liftImage = loadSpriteSheet(32, 56, 1, "lift.png", g);
                    break;
                case 5:
                case 7:
                    liftImage = loadSpriteSheet(32, 56, 2, "lift.png", g);
                    break;
                default:
                    liftImage = loadSpriteSheet(32, 56, 0, "lift.png", g);
                    break;
            }

            // Every stage starts with one monster in row 1, slot 0, matching the live count of 1
            // that loadLevel gives row 1. Size 1 means a single hit removes it.
            monsters[1][0] = new Vehicle(this);
            switch (stage) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    monsters[1][0].x = 18;
                    break;
                case 5:
                    monsters[1][0].x = 160;
                    break;
                case 6:
                case 7:
                    monsters[1][0].x = 56;
                    break;
            }
            monsters[1][0].y = 68;
            monsters[1][0].size = 1;

            if (soundOn) {
                playSound(1);
            }
            byte j = 0;

            // 开场镜头经过所有重要物品的门和出口
            pathPoints = new short[stageKeyItemCounts[stage - 1] + 1][2];

            // pathPoints has one slot per required key item plus one for the exit. It is filled by
            // scanning key doors (type 3) row by row from the top, and the exit point is written
            // ahead of a key door that lies on the exit's own row.
            for (int i = 0; i < mapRows; ++i) {
                for (int i2 = 0; i2 < doorData[i].length; ++i2) {
                    if (doorData[i][i2][2] == 3) {
                        if (stageExits[stage - 1][1] / 48 == i && stageExits[stage - 1][0] >= pathPoints[j][0]) {
                            pathPoints[j][0] = stageExits[stage - 1][0];
                            pathPoints[j][1] = stageExits[stage - 1][1];
                            ++j;
                        }
                        pathPoints[j][0] = doorData[i][i2][0];
                        pathPoints[j][1] = doorData[i][i2][1];
                        ++j;
                    }
                }
            }
            // Saves the scroll chosen by loadLevel so the tour can restore it.
            startX = scrollX;
            startY = scrollY;
        }
        // 开场镜头
        if (waiting) {
            // While the tour runs, the frame consists only of the camera move and the scenery;
            // timers, player movement and monsters wait.
            updateTour(g);
            return;
        }
        // 屏幕变黑5秒后自动出门
        if (blackout && System.currentTimeMillis() - blackoutTime > 5000L) {
            // Forces the player out of a door 5000 ms after an item animation. Frame 4 and state 6
            // are exactly what handleKey's KEY_DOWN case needs to queue the door-leaving effect.
            player.frame = 4;
            player.subState = 0;
            player.state = 6;
            blackout = false;
            handleKey(KEY_DOWN);
            blackout = false;
        }

        // Starts a one-second tick. Because the restart waits for the next frame, each tick lasts
        // slightly more than 1000 ms.
        if (tickFlag) {
            lastTickTime = System.currentTimeMillis();
            tickFlag = false;
        }
        if (System.currentTimeMillis() - lastTickTime > 1000L) {
            tickFlag = true;
            --timeLeft;
            // Game over happens exactly when the count reaches 0; item doors can add 30.
            if (timeLeft == 0) {
                gameState = STATE_GAMEOVER;
            }
        }
        // 无敌状态持续3秒
        if (player.invulnerable && System.currentTimeMillis() - player.hitTime > 3000L) {
            player.invulnerable = false;
        }

        // Floor row of the player's top edge; for example, y 117 is row 2.
        curMapCol = player.y / 48;

        // Visible rows; for example, scrollY −100 gives rows 2 to 4.
        firstVisibleRow = (byte) (-scrollY / 48);
        lastVisibleRow = (byte) ((-scrollY + 128) / 48);
        fillBackground(g, 0x000000);
        // During a diagonal jump, or a straight jump begun on a box, moving the boxes is left to
        // the jump code, which calls updateBlocks from its own branches.
        if (player.frame != 7 && (player.frame != 6 || onGround)) {
            updateBlocks();
        }

        // The draw order sets the layering: walls, background tiles, escalators, pillars, shafts,
        // boxes, doors, lights, decorations, HUD, effects, then bullets, monsters and the player
        // on top.
        drawFloor(g);
        drawBackground(g);
        drawLadders(g);
        drawPillars(g);
        drawBlocks(g);
        drawLiftTiles(g);
        drawDoors(g);
        drawFlames(g);
        drawBackPieces(g);
        drawHud(g);
        drawEffects(g);
        // updatePlayerBullets moves the player's shots in bulletList, and updateEnemyBullets moves
        // the enemies' shots in enemyBullets.
        updatePlayerBullets(g);
        updateEnemyBullets(g);
        // Rows next to the view are emptied before spawning refills the visible rows.
        clearFarMonsters();
        spawnMonsters();

        // Monsters within one screen width on either side keep updating. Only those between 24 px
        // left of the view and its right edge are painted, and farther ones are deleted. With
        // scrollX −100, updates cover x −51..355 and painting x 76..228.
        for (int i = firstVisibleRow; i <= lastVisibleRow; ++i) {
            if (i >= mapRows) {
                continue;
            }
            for (int i2 = 0; i2 < monsters[i].length; ++i2) {
                if (monsters[i][i2] == null) {
                    continue;
                }
                if (monsters[i][i2].x + 24 > -scrollX - 128 && monsters[i][i2].x < -scrollX + 128 + 128) {
                    monsters[i][i2].update();
                    if (monsters[i][i2].x >= -scrollX - 24 && monsters[i][i2].x <= -scrollX + 128) {
                        monsters[i][i2].paint(g);
                    }
                } else {
                    // 删除远离画面的怪物
                    monsters[i][i2] = null;
                    --monsterCounts[i][1];
                }
            }
        }

        // 主角的屏幕坐标
        int si = 70 + offsetX;
        // Equal to player.x + scrollX and player.y + scrollY, because setScroll stored the offsets
        // relative to the 70/69 anchor.
        int sj = 69 + offsetY;
        screenX = 70 + offsetX;
        screenY = 69 + offsetY;

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // Pose codes: 0 standing or walking, 10 on a box, 1 and 9 crouching, 2 and 3 riding an
        // escalator up or down, 4 and 5 inside or leaving a door, 6 straight jump, 7 diagonal
        // jump, 11 falling, 12 dying, 13 reviving.
        switch (player.frame) {
            case 0:
            case 10:
                switch (playerAction) {
                    // Walk strip with 21-px frames chosen by walkFrame (0 standing, 1–4 walking).
                    // Facing left counts in from offset 84; facing right uses the mirrored image
                    // counted from 0.
                    case 0:
                        g.setClip(si, sj, 21, 27);
                        loadItemImage(0);
                        if (player.facing == 0) {
                            g.drawImage(itemImages[0], si - 84 + player.walkFrame * 21, sj, Graphics.TOP | Graphics.LEFT);
                        } else {
                            dg.drawImage(itemImages[0], si - player.walkFrame * 21, sj, 0, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    case 1: // 手枪射击
                        // Frees the machine-gun strip; the 25-px pistol frames are taken from
                        // itemImages[1].
                        itemImages[3] = null;
                        reloadImage(0, 1);
                        // Frames 0–2 are drawn, and the shot happens on frame 1.
                        if (player.animFrame <= 2) {
                            if (player.facing == 0) {
                                g.setClip(player.x + scrollX - 4, player.y + scrollY, 25, 27);
                                g.drawImage(itemImages[1], player.x + scrollX - 4 - 150 + player.animFrame * 25, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                                if (player.animFrame == 1) {
                                    // A monster within close range is hit directly, without
                                    // spawning a bullet.
                                    checkEnemyNear();
                                    g.setClip(0, 0, 128, 128);
                                    if (!enemyNear) {
                                        g.drawImage(bulletImages[0], player.x + scrollX - 4 - 5, player.y + scrollY + 8, Graphics.TOP | Graphics.LEFT);
                                        // 向左飞去
                                        bulletList.addElement(new Effect(player.x - 4 - 5, player.y + 8, 7, 1, 0, 0, -1, 0));
                                    } else {
                                        hitMonster(curMapCol, nearMonsterIdx);
                                    }
                                    // Each pistol shot costs one round, whether it hit directly or
                                    // spawned a bullet.
                                    --ammo;
                                }
                            } else {
                                g.setClip(player.x + scrollX, player.y + scrollY, 25, 27);
                                dg.drawImage(itemImages[1], player.x + scrollX - player.animFrame * 25, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                                if (player.animFrame == 1) {
                                    checkEnemyNear();
                                    g.setClip(0, 0, 128, 128);
                                    if (!enemyNear) {
                                        g.drawImage(bulletImages[0], player.x + scrollX + 25, player.y + scrollY + 8, Graphics.TOP | Graphics.LEFT);
                                        // 向右飞去
                                        bulletList.addElement(new Effect(player.x + 25, player.y + 8, 7, 1, 0, 0, 1, 0));
                                    } else {
                                        hitMonster(curMapCol, nearMonsterIdx);
                                    }
                                    --ammo;
                                }
                            }
                        }

                        // Frame 3 ends the shot: the player returns to standing and
                        // player.notShooting re-enables movement keys. The early return skips the
                        // rest of this frame (overlay, held keys, time warning).
                        if (player.animFrame == 3) {
                            playerAction = 0;
                            player.notShooting = true;
                            reloadImage(1, 0);
                            g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
                            if (player.facing == 0) {
                                g.drawImage(itemImages[0], player.x + scrollX - 84, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                dg.drawImage(itemImages[0], player.x + scrollX, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                            }
                            g.setClip(0, 0, 128, 128);
                            return;
                        } else {
                            ++player.animFrame;
                        }
                        g.setClip(0, 0, 128, 128);
                        break;
                    case 2: // 机枪射击
                        // Frees the pistol strip; machine-gun frames are 24 px wide.
                        itemImages[1] = null;
                        reloadImage(0, 3);
                        // Frames 0–4: even frames fire, giving three shots per burst at one
                        // boostTime each, and odd frames shift the sprite 1 px for recoil.
                        if (player.animFrame <= 4) {
                            if (player.facing == 0) {
                                g.setClip(player.x + scrollX - 3 + (player.animFrame % 2 == 0 ? 0 : 1), player.y + scrollY, 24, 27);
                                g.drawImage(itemImages[3], player.x + scrollX - 3 - 24 + (player.animFrame % 2 == 0 ? 0 : 1), player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                                if (player.animFrame % 2 == 0) {
                                    checkEnemyNear();
                                    g.setClip(0, 0, 128, 128);
                                    if (!enemyNear) {
                                        g.drawImage(bulletImages[0], player.x + scrollX - 3 - 5, player.y + scrollY + 8, Graphics.TOP | Graphics.LEFT);
                                        bulletList.addElement(new Effect(player.x - 3 - 5, player.y + 8, 7, 1, 0, 0, -1, 0));
                                    } else {
                                        hitMonster(curMapCol, nearMonsterIdx);
                                    }
                                    --boostTime;
                                    // When the machine gun runs out, the HUD is rebuilt to show
                                    // the ammo icon again.
                                    if (boostTime <= 0) {
                                        releaseImages();
                                    }
                                }
                            } else {
                                g.setClip(player.x + scrollX + (player.animFrame % 2 == 0 ? 1 : 0), player.y + scrollY, 24, 27);
                                dg.drawImage(itemImages[3], player.x + scrollX + (player.animFrame % 2 == 0 ? 1 : 0), player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                                if (player.animFrame % 2 == 0) {
                                    checkEnemyNear();
                                    g.setClip(0, 0, 128, 128);
                                    if (!enemyNear) {
                                        g.drawImage(bulletImages[0], player.x + scrollX + 24, player.y + scrollY + 8, Graphics.TOP | Graphics.LEFT);
                                        bulletList.addElement(new Effect(player.x + 24, player.y + 8, 7, 1, 0, 0, 1, 0));
                                    } else {
                                        hitMonster(curMapCol, nearMonsterIdx);
                                    }
                                    --boostTime;
                                    if (boostTime <= 0) {
                                        releaseImages();
                                    }
                                }
                            }
                        }

                        // Frame 5 ends the burst and restores the standing strip.
                        if (player.animFrame == 5) {
                            playerAction = 0;
                            player.notShooting = true;
                            reloadImage(3, 0);
                            g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
                            if (player.facing == 0) {
                                g.drawImage(itemImages[0], player.x + scrollX - 84, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                dg.drawImage(itemImages[0], player.x + scrollX, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                            }
                            g.setClip(0, 0, 128, 128);
                            return;
                        } else {
                            ++player.animFrame;
                        }
                        g.setClip(0, 0, 128, 128);
                        break;
                }
                break;
            case 1:
            case 9: // 下蹲
                // Crouching needs only the crouch strip, so the standing and machine-gun strips
                // are freed every crouching frame.
                itemImages[0] = null;
                itemImages[3] = null;
                switch (playerAction) {
                    case 0:
                        // The crouch sprite is 15 px wide.
                        g.setClip(si, sj, 15, 27);
                        loadItemImage(1);
                        if (player.facing == 0) {
                            g.drawImage(itemImages[1], si - 84, sj, Graphics.TOP | Graphics.LEFT);
                        } else {
                            dg.drawImage(itemImages[1], si - 76, sj, 0, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    case 1:
                        loadItemImage(1);
                        if (player.animFrame <= 2) {
                            if (player.facing == 0) {
                                g.setClip(player.x + scrollX - 10, player.y + scrollY, 25, 27);
                                g.drawImage(itemImages[1], player.x + scrollX - 10 - 50 + player.animFrame * 25, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                                if (player.animFrame == 1) {
                                    checkEnemyNear();
                                    if (!enemyNear) {
                                        g.setClip(0, 0, 128, 128);
                                        g.drawImage(bulletImages[0], player.x + scrollX - 10 - 5, player.y + scrollY + 12, Graphics.TOP | Graphics.LEFT);
                                        // Crouching shots start 12 px below the top instead of 8
                                        // and carry pose value 1.
                                        bulletList.addElement(new Effect(player.x - 10 - 5, player.y + 12, 7, 1, 0, 0, -1, 1));
                                    } else {
                                        hitMonster(curMapCol, nearMonsterIdx);
                                    }
                                    --ammo;
                                }
                            } else {
                                g.setClip(player.x + scrollX, player.y + scrollY, 25, 27);
                                dg.drawImage(itemImages[1], player.x + scrollX - 100 - player.animFrame * 25, player.y + scrollY,
                                        0, DirectGraphics.FLIP_HORIZONTAL);
                                if (player.animFrame == 1) {
                                    checkEnemyNear();
                                    if (!enemyNear) {
                                        g.setClip(0, 0, 128, 128);
                                        g.drawImage(bulletImages[0], player.x + scrollX + 25, player.y + scrollY + 12, Graphics.TOP | Graphics.LEFT);
                                        bulletList.addElement(new Effect(player.x + 25, player.y + 12, 7, 1, 0, 0, 1, 1));
                                    } else {
                                        hitMonster(curMapCol, nearMonsterIdx);
                                    }
                                    --ammo;
                                }
                            }
                        }

                        // 射击结束,恢复下蹲
                        if (player.animFrame == 3) {
                            playerAction = 0;
                            player.notShooting = true;
                            g.setClip(player.x + scrollX, player.y + scrollY, 15, 27);
                            if (player.facing == 0) {
                                g.drawImage(itemImages[1], player.x + scrollX - 84, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                dg.drawImage(itemImages[1], player.x + scrollX - 76, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                            }
                            g.setClip(0, 0, 128, 128);
                            return;
                        } else {
                            ++player.animFrame;
                        }
                        g.setClip(0, 0, 128, 128);
                        break;
                    case 2:
                        itemImages[1] = null;
                        loadItemImage(3);
                        if (player.animFrame <= 4) {
                            if (player.facing == 0) {
                                g.setClip(player.x + scrollX - 3 + (player.animFrame % 2 == 0 ? 0 : 1), player.y + scrollY, 24, 27);
                                g.drawImage(itemImages[3], player.x + scrollX - 3 + (player.animFrame % 2 == 0 ? 0 : 1), player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                                if (player.animFrame % 2 == 0) {
                                    checkEnemyNear();
                                    if (!enemyNear) {
                                        g.setClip(0, 0, 128, 128);
                                        g.drawImage(bulletImages[0], player.x + scrollX - 3 - 5, player.y + scrollY + 12, Graphics.TOP | Graphics.LEFT);
                                        bulletList.addElement(new Effect(player.x - 3 - 5, player.y + 12, 7, 1, 0, 0, -1, 1));
                                    } else {
                                        hitMonster(curMapCol, nearMonsterIdx);
                                    }
                                    --boostTime;
                                    if (boostTime <= 0) {
                                        releaseImages();
                                    }
                                }
                            } else {
                                g.setClip(player.x + scrollX + (player.animFrame % 2 == 0 ? 0 : -1), player.y + scrollY, 24, 27);
                                dg.drawImage(itemImages[3], player.x + scrollX - 24 + (player.animFrame % 2 == 0 ? 0 : -1), player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                                if (player.animFrame % 2 == 0) {
                                    checkEnemyNear();
                                    if (!enemyNear) {
                                        g.setClip(0, 0, 128, 128);
                                        g.drawImage(bulletImages[0], player.x + scrollX + 24, player.y + scrollY + 12, Graphics.TOP | Graphics.LEFT);
                                        bulletList.addElement(new Effect(player.x + 24, player.y + 12, 7, 1, 0, 0, 1, 1));
                                    } else {
                                        hitMonster(curMapCol, nearMonsterIdx);
                                    }
                                    --boostTime;
                                    if (boostTime <= 0) {
                                        releaseImages();
                                    }
                                }
                            }
                        }

                        // Ends a crouching burst by switching back to the crouch strip.
                        if (player.animFrame == 5) {
                            player.notShooting = true;
                            g.setClip(player.x + scrollX - 4, player.y + scrollY, 25, 27);
                            reloadImage(3, 1);
                            if (player.facing == 0) {
                                g.drawImage(itemImages[1], player.x + scrollX - 75 - 4, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                dg.drawImage(itemImages[1], player.x + scrollX - 76, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                            }
                            g.setClip(0, 0, 128, 128);
                            return;
                        } else {
                            ++player.animFrame;
                        }
                        g.setClip(0, 0, 128, 128);
                        break;
                }
                g.setClip(0, 0, 128, 128);
                break;
            case 2: { // 上扶梯
                // The escalator's type and position come from curMapRow and curMapIdx, which
                // handleKey set when the ride began.
                short type = ladderData[curMapRow][curMapIdx][2];
                short portalX = ladderData[curMapRow][curMapIdx][0];
                short portaly = ladderData[curMapRow][curMapIdx][1];
                // Horizontal direction follows facing: +1 right, −1 left.
                int lr = player.facing == 1 ? 1 : -1;
                g.setClip(si, sj, 21, 27);
                if (player.facing == 0) {
                    g.drawImage(itemImages[0], si - 84, sj, Graphics.TOP | Graphics.LEFT);
                } else {
                    dg.drawImage(itemImages[0], si, sj, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                // 扶梯画在主角前面
                switch (type) {
                    case 1:
                    case 3:
                        g.setClip(portalX + scrollX, portaly + scrollY, 70, 59);
                        dg.drawImage(ladderImage, portalX + scrollX, portaly + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                        g.setClip(0, 0, 128, 128);
                        if (type == 3) {
                            dg.drawImage(arrowImage, scrollX + portalX + 28, scrollY + portaly + 23, 0, DirectGraphics.ROTATE_90);
                        }
                        break;
                    case 2:
                    case 5:
                        g.setClip(portalX + scrollX, portaly + scrollY, 70, 59);
                        g.drawImage(ladderImage, portalX + scrollX, portaly + scrollY, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 128, 128);
                        if (type == 5) {
                            g.drawImage(arrowImage, scrollX + portalX + 28, scrollY + portaly + 23, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                }

                // 到达上一层后恢复站立
                if ((player.y + playerH - 4) % 48 != 0) {
                    // Each frame moves 4 px sideways and 4 px up. The test predicts whether this
                    // move puts the feet on a floor line: feet at 100 go to 96, a multiple of 48,
                    // so the ride ends and the player stands.
                    movePlayer(player, 4 * lr, -4);
                } else {
                    movePlayer(player, 4 * lr, -4);
                    player.frame = 0;
                    player.walkFrame = 0;
                }
                g.setClip(0, 0, 128, 128);
                break;
            }
            case 3: { // 下扶梯
                short type1 = ladderData[curMapRow][curMapIdx][2];
                short portalX1 = ladderData[curMapRow][curMapIdx][0];
                short portaly1 = ladderData[curMapRow][curMapIdx][1];
                int lr1 = player.facing == 1 ? 1 : -1;
                g.setClip(si, sj, 21, 27);
                if (player.facing == 0) {
                    g.drawImage(itemImages[0], si - 84, sj, Graphics.TOP | Graphics.LEFT);
                } else {
                    dg.drawImage(itemImages[0], si, sj, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                switch (type1) {
                    case 1:
                    case 4:
                        g.setClip(portalX1 + scrollX, portaly1 + scrollY, 70, 59);
                        dg.drawImage(ladderImage, portalX1 + scrollX, portaly1 + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                        g.setClip(0, 0, 128, 128);
                        if (type1 == 4) {
                            dg.drawImage(arrowImage, scrollX + portalX1 + 28, scrollY + portaly1 + 23, 0, DirectGraphics.ROTATE_270);
                        }
                        break;
                    case 2:
                    case 6:
                        g.setClip(portalX1 + scrollX, portaly1 + scrollY, 70, 59);
                        g.drawImage(ladderImage, portalX1 + scrollX, portaly1 + scrollY, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 128, 128);
                        if (type1 == 6) {
                            dg.drawImage(arrowImage, scrollX + portalX1 + 29, scrollY + portaly1 + 23, 0, DirectGraphics.ROTATE_180);
                        }
                        break;
                }

                // 到达下一层后恢复站立
                if ((player.y + playerH + 4) % 48 != 0) {
                    // Same as the upward ride but 4 px down per frame, ending when the feet reach
                    // the next multiple of 48.
                    movePlayer(player, lr1 * 4, 4);
                } else {
                    movePlayer(player, 4 * lr1, 4);
                    player.frame = 0;
                    player.walkFrame = 0;
                }
                g.setClip(0, 0, 128, 128);
                break;
            }
            case 6: { // 直跳
                int yoffset = 0;  // 主角垂直方向的偏移
                int upright = 0;
                // Vertical step by jump frame: −8, −8, 0, +8, +8, so a full jump returns to its
                // starting height after five frames.
                switch (player.jumpFrame) {
                    case 0:
                        yoffset = -8;
                        break;
                    case 1:
                        yoffset = -8;
                        break;
                    case 2:
                        yoffset = 0;
                        break;
                    case 3:
                        yoffset = 8;
                        break;
                    case 4:
                        yoffset = 8;
                        break;
                }
                // Jump-strip frame 0 is used only at take-off, frame 1 afterwards.
                if (player.jumpFrame > 0) {
                    upright = 1;
                }
                // Landing on a monster during the jump damages it.
                stompMonster();

                if (player.frame != 6) {
                    player.stomped = false;
                }

                if (onGround) { // 从地面起跳
                    // Standing under a shaft whose box hangs low enough to reach the player, the
                    // jump moves the player's top to the box's underside and turns into a shaft
                    // fall from there.
                    findTarget();
                    if (targetFound) {
                        short tempX = blockData[curBlockRow][curBlockIdx][0];
                        targetBlock = blocks[blockData[curBlockRow][curBlockIdx][2]];
                        // Requires the body, less 5 px on each side, to lie within the shaft's 32
                        // px.
                        if (player.x + 5 >= tempX && player.x + playerW - 5 <= tempX + blockW) {
                            updateBlocks();
                            if (player.frame != 12) {
                                if (player.y <= targetBlock.startY + blockH) {
                                    int dest = targetBlock.startY + blockH - player.y;
                                    movePlayer(player, 0, dest);
                                    player.frame = 11;
                                    player.fallStartY = player.y;
                                    shaftFall = true;
                                } else {
                                    movePlayer(player, 0, yoffset);
                                }
                            }
                        } else {
                            movePlayer(player, 0, yoffset);
                        }
                    } else {
                        movePlayer(player, 0, yoffset);
                    }
                } else { // 从移动盒子上起跳
                    updateBlocks();
                    // checkY is the box top. The branches test where the feet would be after this
                    // step. Above the top: capped at the shaft ceiling endY, landing when the feet
                    // meet the top. Just past the top while the box is not rising: snap onto it.
                    // Within the box's upper 48 px: land on its inner floor at top + 48. Just past
                    // that floor: snap to it. Beyond: fall.
                    int checkY = blocks[targetIdx].startY;
                    if (player.y + playerH + yoffset <= checkY) {
                        if (player.y + yoffset <= blocks[targetIdx].endY) {
                            yoffset = blocks[targetIdx].endY - player.y;
                        }
                        if (player.y + playerH + yoffset == checkY) {
                            // Landing on the top needs at least a player's height (27 px) between
                            // the box top and the shaft ceiling endY. With less room, the player
                            // is squashed (death type 1).
                            if (checkY - blocks[targetIdx].endY >= playerH) {
                                player.frame = 10;
                                player.walkFrame = 0;
                            } else {
                                // 被挤压
                                player.frame = 12;
                                player.deathFrame = 0;
                                player.deathType = 1;
                            }
                        }
                        movePlayer(player, 0, yoffset);
                    } else if (player.y + playerH + yoffset > checkY
                            && player.y + playerH + yoffset <= checkY + 16
                            && blocks[targetIdx].direction == -1) {
                        movePlayer(player, 0, checkY - player.y - playerH);
                        if (checkY - blocks[targetIdx].endY >= playerH) {
                            player.frame = 10;
                            player.walkFrame = 0;
                        } else {
                            player.frame = 12;
                            player.deathType = 1;
                            player.deathFrame = 0;
                        }
                    } else if (player.y + playerH + yoffset <= checkY + 48) {
                        if (player.y + yoffset <= checkY + 8) {
                            yoffset = -player.y + checkY + 8;
                        }
                        if (player.y + playerH + yoffset == checkY + 48) {
                            player.frame = 10;
                            player.walkFrame = 0;
                        }
                        movePlayer(player, 0, yoffset);
                    } else if (player.y + playerH + yoffset > checkY + 48
                            && player.y + playerH + yoffset <= checkY + blockH + 8) {
                        movePlayer(player, 0, checkY + 48 - player.y - playerH);
                        player.frame = 10;
                        player.walkFrame = 0;
                    } else {
                        player.frame = 11;
                        shaftFall = true;
                        movePlayer(player, 0, yoffset);
                        player.fallStartY = player.y;
                    }
                }

                // Draws the jump pose. During the middle frames of a jump with a shot in progress,
                // the 25-px shooting frames are used instead.
                loadItemImage(6);
                if (player.facing == 0) {
                    // player.notShooting stays true during a plain jump and is cleared only by
                    // pressing 5, so this branch is the jump without a shot.
                    if (player.notShooting) {
                        g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
                        itemImages[1] = null;
                        g.drawImage(itemImages[6], player.x + scrollX - 21 + upright * 21, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                    } else if (player.jumpFrame >= 1 && player.jumpFrame <= 3) {
                        // 跳跃中射击
                        loadItemImage(1);
                        itemImages[6] = null;
                        g.setClip(player.x + scrollX - 4, player.y + scrollY, 25, 27);
                        g.drawImage(itemImages[1], player.x + scrollX - 4 - 150 + player.animFrame * 25, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                        if (player.animFrame == 1) {
                            g.setClip(0, 0, 128, 128);
                            g.drawImage(bulletImages[0], player.x + scrollX - 4 - 5, player.y + scrollY + 8, Graphics.TOP | Graphics.LEFT);
                            // Airborne shots carry pose value 2, which updatePlayerBullets tests
                            // against lights instead of monsters.
                            bulletList.addElement(new Effect(player.x - 4 - 5, player.y + 8, 7, 1, 0, 0, -1, 2));
                            // The weapon chosen when 5 was pressed pays for the shot.
                            if (playerAction != 2) {
                                --ammo;
                            } else if (--boostTime <= 0) {
                                releaseImages();
                            }
                        }
                        if (player.animFrame + 1 <= 2) {
                            ++player.animFrame;
                        }
                    } else {
                        g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
                        itemImages[1] = null;
                        loadItemImage(6);
                        g.drawImage(itemImages[6], player.x + scrollX - 21 + upright * 21, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    if (player.notShooting) {
                        g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
                        itemImages[1] = null;
                        loadItemImage(6);
                        dg.drawImage(itemImages[6], player.x + scrollX - upright * 21, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                    } else if (player.jumpFrame >= 1 && player.jumpFrame <= 3) {
                        // 跳跃中射击
                        loadItemImage(1);
                        itemImages[6] = null;
                        g.setClip(player.x + scrollX, player.y + scrollY, 25, 27);
                        dg.drawImage(itemImages[1], player.x + scrollX - player.animFrame * 25, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                        if (player.animFrame == 1) {
                            g.setClip(0, 0, 128, 128);
                            g.drawImage(bulletImages[0], player.x + scrollX + 25, player.y + scrollY + 8, Graphics.TOP | Graphics.LEFT);
                            bulletList.addElement(new Effect(player.x + 25, player.y + 8, 7, 1, 0, 0, 1, 2));
                            // The weapon chosen when 5 was pressed pays for the shot.
                            if (playerAction != 2) {
                                --ammo;
                            } else if (--boostTime <= 0) {
                                releaseImages();
                            }
                        }
                        if (player.animFrame + 1 <= 2) {
                            ++player.animFrame;
                        }
                    } else {
                        g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
                        itemImages[1] = null;
                        loadItemImage(6);
                        dg.drawImage(itemImages[6], player.x + scrollX - upright * 21, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                g.setClip(0, 0, 128, 128);

                // Advances the jump frame after drawing.
                ++player.jumpFrame;

                if (onGround) {
                    // 结束跳跃
                    if (player.jumpFrame > 4) {
                        player.jumpFrame = 0;
                        player.frame = 0;
                        player.notShooting = true;
                        player.animFrame = 0;
                        itemImages[1] = null;
                        reloadImage(6, 0);
                        playerAction = 0;
                    }
                } else if (player.jumpFrame > 4 || player.frame == 10 || player.frame == 11) {
                    player.jumpFrame = 0;
                    if (player.frame == 6) {
                        player.frame = 11;
                        shaftFall = true;
                        player.fallStartY = player.y;
                    }
                    player.notShooting = true;
                    player.animFrame = 0;
                    itemImages[1] = null;
                    reloadImage(6, 0);
                    playerAction = 0;
                }
                break;
            }
            case 7: { // 斜跳
                int dx = jumpStep * (player.facing == 1 ? 1 : -1);
                int upright = 0;
                // updatePlayer performs the diagonal jump's movement and may change frame to 0, 10
                // or 11 on landing or falling.
                updatePlayer(player);
                stompMonster();
                if (player.frame != 7) {
                    player.stomped = false;
                }
                if (player.jumpFrame > 0) {
                    upright = 1;
                }
                g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
                loadItemImage(7);
                if (player.facing == 0) {
                    g.drawImage(itemImages[7], player.x + upright * 21 - 21 + scrollX, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                } else {
                    dg.drawImage(itemImages[7], player.x - upright * 21 + scrollX, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                // Entering a fall ends the jump state.
                if (player.frame == 11) {
                    player.jumpFrame = 0;
                    player.verticalOnly = false;
                    jumpMode = -1;
                    reloadImage(7, 0);
                }
                // Landing on the floor or on a box ends the jump. On a box, the box index becomes
                // targetIdx so updateBlocks carries the player.
                if (player.frame == 10 || player.frame == 0) {
                    if (player.frame == 10) {
                        targetIdx = (byte) blockData[curBlockRow][curBlockIdx][2];
                    }
                    player.jumpFrame = 0;
                    player.verticalOnly = false;
                    reloadImage(7, 0);
                    jumpMode = -1;
                    player.walkFrame = 0;
                }
                // Only an unfinished jump advances its frame counter.
                if (player.frame == 7) {
                    player.jumpFrame++;
                }
                g.setClip(0, 0, 128, 128);
                break;
            }
            case 11: { // 下落
                // A fall draws frame 0 of the jump strip at the player's screen position.
                g.setClip(si, sj, 21, 27);
                loadItemImage(7);
                if (player.facing == 0) {
                    g.drawImage(itemImages[7], si, sj, Graphics.TOP | Graphics.LEFT);
                } else {
                    dg.drawImage(itemImages[7], si - 21, sj, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                if (shaftFall) { // 在移动盒子的井道中下落
                    short blockIdx = blockData[curBlockRow][curBlockIdx][2];
                    targetBlock = blocks[blockIdx];
                    int top = targetBlock.startY;
                    int bottom = top + blockH;
                    int feet = player.y + playerH;
                    // Below the box: fall 8 px per frame onto the shaft floor at height − 8,
                    // snapping when it is within one step.
                    if (player.y > bottom - 8) {
                        if (feet + 8 < targetBlock.height - 8) {
                            if (player.y + playerH + 8 == targetBlock.height - 8) {
                                player.frame = 0;
                            }
                            movePlayer(player, 0, 8);
                        } else {
                            movePlayer(player, 0, targetBlock.height - 8 - feet);
                            player.frame = 0;
                        }
                    } else if (feet + 8 < top) {
                        movePlayer(player, 0, 8);
                    } else if (feet + 8 >= top && feet + 8 <= top + 16) {
                        // Feet within 16 px past the box top: snap onto it and ride it.
                        movePlayer(player, 0, top - feet);
                        targetIdx = (byte) blockIdx;
                        player.frame = 10;
                        player.walkFrame = 0;
                    } else if (feet + 8 < bottom - 8) {
                        movePlayer(player, 0, 8);
                    } else if (feet + 8 >= bottom - 8 && feet + 8 <= bottom + 8) {
                        // Feet reaching the box's inner floor at bottom − 8, within 8 px either
                        // way: snap onto it and ride.
                        movePlayer(player, 0, bottom - 8 - feet);
                        targetIdx = (byte) blockIdx;
                        player.frame = 10;
                        player.walkFrame = 0;
                    }
                    // 落地后按下落的层数扣除生命
                    if (player.frame != 11) {
                        // Damage is one health point per whole floor fallen from fallStartY.
                        // Falling from y 69 to y 213 costs 3, which at full health of 3 costs a
                        // life instead.
                        int fallen = (player.y - player.fallStartY) / 48;
                        if (player.health - fallen > 0) {
                            player.health -= fallen;
                            // Surviving a fall grants the usual invulnerability.
                            markFlash();
                            player.invulnerable = true;
                        } else {
                            player.invulnerable = false;
                            // With lives left, a life is spent, health and ammo are refilled, and
                            // the dying animation runs with type 4, settling onto the box.
                            // Otherwise the game ends.
                            if (player.lives - 1 > 0) {
                                player.lives--;
                                player.health = 3;
                                ammo = 20;
                                player.deathType = 4;
                                player.frame = 12;
                                itemImages[7] = null;
                                player.deathFrame = 0;
                                targetIdx = (byte) blockIdx;
                            } else {
                                gameState = STATE_GAMEOVER;
                                repaint();
                            }
                        }
                        // Health, lives or ammo changed, so the HUD caches are rebuilt.
                        releaseImages();
                    }
                    break;
                }
                // Outside a shaft, the fall completes in one frame by snapping the feet to the
                // next floor line. Feet at 130 give 130 % 48 = 34, a step of 14, landing at 144.
                int step = 48 - (player.y + playerH) % 48;
                if (step == 48) {
                    step = 0;
                }
                movePlayer(player, 0, step);
                player.walkFrame = 0;
                player.frame = 0;
                break;
            }
            case 12: // 死亡
                loadItemImage(12);
                // The death type decides where the body settles: 1 on the box top, 2 and 4 on the
                // nearest surface below (box top, box inner floor or shaft floor), 3 on the next
                // floor line.
                switch (player.deathType) {
                    case 1:
                        if (player.deathFrame == 2) {
                            movePlayer(player, 0, blocks[targetIdx].startY - player.y - playerH);
                        }
                        break;
                    case 2:
                    case 4:
                        if (player.deathFrame >= 2) {
                            if (player.y + playerH <= blocks[targetIdx].startY) {
                                movePlayer(player, 0, blocks[targetIdx].startY - player.y - playerH);
                                break;
                            }
                            if (player.y + playerH <= blocks[targetIdx].startY + 48) {
                                movePlayer(player, 0, blocks[targetIdx].startY + 48 - player.y - playerH);
                                break;
                            }
                            movePlayer(player, 0, blocks[targetIdx].height - 8 - player.y - playerH);
                        }
                        break;
                    case 3:
                        if (player.deathFrame == 2) {
                            // Floor line below the player's top: y 60 gives (1 + 1) × 48 = 96, so
                            // the feet move to 96.
                            movePlayer(player, 0, (player.y / 48 + 1) * 48 - player.y - playerH);
                        }
                        break;
                }
                // Death-strip frames are 26 px wide. deathFrame 0, 1 and 2 select them, and later
                // frames hold the last one.
                if (player.facing == 0) {
                    g.setClip(player.x + scrollX, player.y + scrollY, 26, 27);
                    g.drawImage(itemImages[12], player.x + scrollX - 52 + (player.deathFrame < 2 ? player.deathFrame : 2) * 26,
                            player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(player.x + scrollX - 5, player.y + scrollY, 26, 27);
                    dg.drawImage(itemImages[12], player.x + scrollX - 5 - (player.deathFrame < 2 ? player.deathFrame : 2) * 26,
                            player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                player.deathFrame++;
                // Frames 3–10 hold the body; a crushed player keeps following the box top as it
                // moves.
                if (player.deathFrame >= 3 && player.deathFrame <= 10) {
                    if (player.deathType == 1) {
                        movePlayer(player, 0, blocks[targetIdx].startY - player.y - playerH);
                    }
                    // At frame 10, a life is spent and the player revives with full health and
                    // ammo, or the game ends when only one life was left.
                    if (player.deathFrame == 10) {
                        if (player.lives > 1) {
                            player.lives--;
                            if (player.lives == 0) {
                                gameState = STATE_GAMEOVER;
                                repaint();
                                break;
                            }
                            // 复活
                            player.invulnerable = false;
                            player.health = 3;
                            ammo = 20;
                            reloadImage(12, 0);
                            player.frame = 13;
                            player.deathFrame = 0;
                            player.reviveFrame = 0;
                            releaseImages();
                            break;
                        }
                        endTextFrame = 0;
                        gameState = STATE_GAMEOVER;
                    }
                }
                break;
            case 13: // 复活闪烁
                // Reviving after a box death puts the player 7 px inside the box. If the player is
                // at or above bottomBound, the player is placed on the box's inner floor;
                // otherwise the box is moved so its inner floor meets the feet.
                if (player.reviveFrame >= 0) {
                    switch (player.deathType) {
                        case 1:
                        case 2:
                        case 4:
                            if (player.y <= bottomBound) {
                                movePlayer(player, blocks[targetIdx].startX + 7 - player.x, blocks[targetIdx].startY + 48 - playerH - player.y);
                                break;
                            }
                            movePlayer(player, blocks[targetIdx].startX + 7 - player.x, 0);
                            blocks[targetIdx].startY = player.y + playerH - 48;
                            break;
                    }
                }
                g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
                // Blink: the player is drawn when reviveFrame % 4 is 0 or 1 and hidden on 2 and 3,
                // for 10 frames.
                if (player.reviveFrame % 4 != 2 && player.reviveFrame % 4 != 3) {
                    loadItemImage(0);
                    if (player.facing == 0) {
                        g.drawImage(itemImages[0], player.x + scrollX - 84, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        dg.drawImage(itemImages[0], player.x + scrollX, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                player.reviveFrame++;
                // After the blink, the pose becomes standing for types 0 and 3, or riding the box
                // for types 1, 2 and 4.
                if (player.reviveFrame >= 10) {
                    switch (player.deathType) {
                        case 0:
                        case 3:
                            player.frame = 0;
                            break;
                        case 1:
                        case 2:
                        case 4:
                            player.frame = 10;
                            break;
                    }
                    player.walkFrame = 0;
                    player.reviveFrame = 0;
                }
                break;
        }
        g.setClip(0, 0, 128, 128);

        // 屏幕变暗效果,持续10秒
        if (overlayOn) {
            if (overlayImage == null) {
                // ARGB colour with alpha 0x4C, so the strip darkens the scene without hiding it;
                // eight copies cover the 128 px.
                overlayImage = DirectUtils.createImage(128, 16, 0x4C000000); // ARGB值
            }
            for (int i = 0; i < 8; ++i) {
                g.drawImage(overlayImage, 0, 16 * i, Graphics.TOP | Graphics.LEFT);
            }
            // The darkening lasts 10000 ms from the moment a light is shot.
            if (System.currentTimeMillis() - overlayStart > 10000L) {
                overlayOn = false;
                overlayImage = null;
                System.gc();
            }
        }

        // 方向键按住时重复处理
        if (keyHeld && player.frame != 4) {
            // A held direction key is replayed each frame, except while the player is inside a
            // door (frame 4).
            handleKey(keyCode);
        }

        g.setClip(0, 0, 128, 128);

        if (timeLeft <= 30 && endTextFrame <= 70) {
            g.setFont(font);
            g.setColor(255, 0, 0);
            // Once 30 s or less remain, the warning scrolls in from the right edge at 4 px per
            // frame for 71 frames.
            g.drawString("没时间了！！！", 128 - endTextFrame * 4, 20, Graphics.TOP | Graphics.LEFT);
            ++endTextFrame;
        }
    }

    /**
     * 方法描述:进门取物品的效果.
     */
    void drawEnterDoorEffect(Graphics g, Tile tile, int j, Image image) {
        // flags counts the effect's frames. 0–5 show the open door, with the player drawn in front
        // only on 0–2. Frame 6 shows the opening image, 7–12 the closed door while an item rises,
        // and 13 finishes.
        final byte flag = tile.flags;
        if (flag <= 2) {
            g.drawImage(image, tile.pixelX + scrollX, tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
            // 绘制主角
            g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
            if (player.facing == 0) {
                g.drawImage(itemImages[0], player.x + scrollX - 84, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
            } else {
                DirectUtils.getDirectGraphics(g).drawImage(itemImages[0], player.x + scrollX, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            g.setClip(0, 0, 128, 128);
            ++tile.flags;
            enemyEffects.setElementAt(new Tile(tile), j);
        } else if (flag >= 3 && flag < 6) {
            g.drawImage(image, tile.pixelX + scrollX, tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
            ++tile.flags;
            enemyEffects.setElementAt(new Tile(tile), j);
        } else if (flag == 6) {
            g.drawImage(openDoorImages[0], tile.pixelX + scrollX, tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
            ++tile.flags;
            enemyEffects.setElementAt(new Tile(tile), j);
        } else if (flag >= 7 && flag <= 12) {
            g.drawImage(doorImages[variant], tile.pixelX + scrollX, tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
            if (tile.extra == 2) { // 道具门
                // The item is rolled once, on frame 7. Drawing 0–8 and rejecting 0, 2, 3 and 8
                // leaves 1 (a life), 4 (machine gun, 30 shots), 5 (thirty seconds), 6 (one health,
                // up to 3) or 7 (fifteen rounds), each equally likely.
                if (flag == 7) {
                    // 随机得到一个道具
                    do {
                        randomOut = Math.abs(rng.nextInt() % 9);
                    } while (randomOut == 0 || randomOut == 3 || randomOut == 2 || randomOut == 8);

                    switch (randomOut) {
                        case 1: // 增加生命
                            player.lives++;
                            break;
                        case 4: // 机枪
                            boostTime = 30;
                            break;
                        case 5: // 增加时间
                            timeLeft += 30;
                            break;
                        case 6:
                            if (player.health < 3) {
                                player.health++;
                            }
                            break;
                        case 7: // 增加子弹
                            ammo += 15;
                            break;
                    }
                    // The pickup changed values shown on the HUD.
                    releaseImages();
                }

                // 道具从门中升起
                if (flag <= 11) {
                    // The item rises 4 px per frame from 16 px below the door top: flags 7–11 give
                    // offsets 16, 12, 8, 4 and 0, and frame 12 holds it there.
                    g.drawImage(itemIcons[0], tile.pixelX + scrollX,
                            tile.pixelY + scrollY + 16 - (flag - 7) * 4,
                            Graphics.TOP | Graphics.LEFT);
                    g.drawImage(itemIcons[randomOut], tile.pixelX + scrollX,
                            tile.pixelY + scrollY + 16 - (flag - 7) * 4,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(itemIcons[0], tile.pixelX + scrollX,
                            tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(itemIcons[randomOut], tile.pixelX + scrollX,
                            tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
                }
            } else if (tile.extra == 3) { // 重要物品门
                if (flag <= 11) {
                    g.drawImage(itemIcons[0], tile.pixelX + scrollX,
                            tile.pixelY + scrollY + 16 - (flag - 7) * 4,
                            Graphics.TOP | Graphics.LEFT);
                    g.drawImage(itemIcons[8], tile.pixelX + scrollX,
                            tile.pixelY + scrollY + 16 - (flag - 7) * 4,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(itemIcons[0], tile.pixelX + scrollX,
                            tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(itemIcons[8], tile.pixelX + scrollX,
                            tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
                    // A key item is counted on frame 12 only, once per door visit.
                    ++keyItemCount;
                    releaseImages();
                }
            }
            ++tile.flags;
            // At 13 the door is marked emptied (type 1) so it cannot give again, the player stays
            // inside (state 6), and the 5000-ms auto-exit timer starts. doorIdx and curMapCol
            // still name the door that was entered.
            if (tile.flags == 13) {
                // 门变为已取走状态
                doorData[curMapCol][doorIdx][2] = 1;
                player.state = 6;
                enemyEffects.removeElementAt(j);
                blackout = true;
                blackoutTime = System.currentTimeMillis();
            } else {
                enemyEffects.setElementAt(new Tile(tile), j);
            }
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * 方法描述:出门效果.
     */
    void drawLeaveDoorEffect(Graphics g, Tile tile, int j, Image image) {
        // Leaving a door: frames 0–2 show the open door alone, 3–5 add the player stepping out,
        // and frame 6 frees the player to stand and removes the effect.
        loadItemImage(0);
        final byte flag = tile.flags;
        if (flag <= 2) {
            g.drawImage(image, tile.pixelX + scrollX, tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
            ++tile.flags;
            enemyEffects.setElementAt(new Tile(tile), j);
        } else if (flag >= 3 && flag < 6) {
            g.drawImage(image, tile.pixelX + scrollX, tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
            // 绘制主角
            g.setClip(player.x + scrollX, player.y + scrollY, 21, 27);
            if (player.facing == 0) {
                g.drawImage(itemImages[0], player.x + scrollX - 84, player.y + scrollY, Graphics.TOP | Graphics.LEFT);
            } else {
                DirectUtils.getDirectGraphics(g).drawImage(itemImages[0], player.x + scrollX, player.y + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            g.setClip(0, 0, 128, 128);
            ++tile.flags;
            enemyEffects.setElementAt(new Tile(tile), j);
        } else if (flag == 6) {
            g.drawImage(openDoorImages[0], tile.pixelX + scrollX, tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
            // Cancels the auto-exit timer when the player leaves by key.
            blackout = false;
            player.subState = 6;
            player.frame = 0;
            player.walkFrame = 0;
            enemyEffects.removeElementAt(j);
        }
    }

    /**
     * 方法描述:绘制怪物死亡动画.
     */
    void drawDeathAnim(Graphics g, Tile tile, Image[] images, int j) {
        final byte flag = tile.flags;
        // tileId 5–7 encodes monster type 0–2; the death frame size comes from Vehicle.hitBoxes.
        final byte width = Vehicle.hitBoxes[tile.tileId - 5][0];
        final byte height = Vehicle.hitBoxes[tile.tileId - 5][1];
        g.setClip(tile.pixelX + scrollX, tile.pixelY + scrollY, width, height);
        // 需要时加载怪物死亡图片
        try {
            if (images[tile.tileId - 5] == null) {
                images[tile.tileId - 5] = Image.createImage("/deadenemy" + (tile.tileId - 5 + 1) + ".png");
            }
        } catch (Exception e) {
        }
        // type 1 draws the mirrored strip, counting frames from the left; otherwise frames are
        // counted from the right end, at (2 − flag) × width.
        if (tile.type == 1) {
            DirectUtils.getDirectGraphics(g).drawImage(images[tile.tileId - 5], tile.pixelX - flag * width + scrollX, tile.pixelY + scrollY,
                    0, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            g.drawImage(images[tile.tileId - 5], tile.pixelX - (2 - flag) * width + scrollX, tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 128, 128);
        ++tile.flags;
        // After three frames the strip is freed and the effect removed.
        if (tile.flags == 3) {
            images[tile.tileId - 5] = null;
            System.gc();
            enemyEffects.removeElementAt(j);
        } else {
            enemyEffects.setElementAt(new Tile(tile), j);
        }
    }

    /**
     * 方法描述:怪物从门中出现的效果,结束时生成怪物.
     */
    void drawSpawnEffect(Graphics g, Tile tile, int j) {
        g.setClip(0, 0, 128, 128);
        // tileId 2–4 encodes monster type 0–2; tile.h is used as the row and tile.w as the slot.
        // Frames 0–2 wait, 3–5 show the open door with the monster in it facing the player, and
        // frame 6 closes the door and places the monster.
        final byte b = tile.flags;
        if (b <= 2) {
            ++tile.flags;
            enemyEffects.setElementAt(new Tile(tile), j);
        } else if (b >= 3 && b < 6) {
            // The door is drawn 32 px above the row's floor line, at (h + 1) × 48 − 32.
            g.drawImage(openDoorImages[0], tile.pixelX + scrollX, (tile.h + 1) * 48 - 32 + scrollY, Graphics.TOP | Graphics.LEFT);

            g.setClip(tile.pixelX + scrollX, tile.pixelY + scrollY, Vehicle.frameSizes[tile.tileId - 2][0], Vehicle.frameSizes[tile.tileId - 2][1]);
            if (tile.pixelX >= player.x) {
                g.drawImage(moveEnemyImages[tile.tileId - 2], tile.pixelX + scrollX - 4 * Vehicle.frameSizes[tile.tileId - 2][0],
                        tile.pixelY + scrollY, Graphics.TOP | Graphics.LEFT);
            } else {
                DirectUtils.getDirectGraphics(g)
                        .drawImage(moveEnemyImages[tile.tileId - 2], tile.pixelX + scrollX, tile.pixelY + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            g.setClip(0, 0, 128, 128);

            ++tile.flags;
            enemyEffects.setElementAt(new Tile(tile), j);
        } else if (b == 6) {
            g.drawImage(doorImages[variant], tile.pixelX + scrollX, (tile.h + 1) * 48 - 32 + scrollY, Graphics.TOP | Graphics.LEFT);
            // The new monster faces the player: direction 1 when the player is to its right.
            monsters[tile.h][tile.w] = new Vehicle(tile.pixelX, tile.pixelY,
                    tile.tileId - 2, Vehicle.steps[tile.tileId - 2], (player.x > tile.pixelX) ? 1 : 0);
            enemyEffects.removeElementAt(j);
        }
    }

    /**
     * 方法描述:绘制门和怪物的各种效果.
     */
    void drawEffects(Graphics g) {
        if (!enemyEffects.isEmpty()) {
            // Dispatches on tileId: 0 entering a door, 1 leaving it, 2–4 a monster spawning, 5–7 a
            // monster dying. The loop runs from the end because handlers may remove the element at
            // i, which leaves the indices still to visit unchanged.
            for (int i = enemyEffects.size() - 1; i >= 0; --i) {
                Tile tTemp = (Tile) enemyEffects.elementAt(i);
                if (tTemp != null) {
                    switch (tTemp.tileId) {
                        case 0:
                            drawEnterDoorEffect(g, tTemp, i, openDoorImages[0]);
                            break;
                        case 1:
                            drawLeaveDoorEffect(g, tTemp, i, openDoorImages[0]);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            drawSpawnEffect(g, tTemp, i);
                            break;
                        case 5:
                        case 6:
                        case 7:
                            drawDeathAnim(g, tTemp, deadImages, i);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 方法描述:开场镜头,依次移动到每个路径点后回到主角.
     */
    public void updateTour(Graphics g) {
        // movingX and movingY become 0 once the target point is inside the view on that axis.
        int movingX = 1, movingY = 1;
        // A point counts as in view when it lies 0–112 px from the left edge and 0–96 px from the
        // top; otherwise the camera moves 10 px on that axis.
        if (pathPoints[pathIndex][0] >= -scrollX && pathPoints[pathIndex][0] <= -scrollX + 128 - 16) {
            movingX = 0;
        } else {
            scrollX -= stepX * 10;
        }
        if (pathPoints[pathIndex][1] >= -scrollY && pathPoints[pathIndex][1] <= -scrollY + 128 - 32) {
            movingY = 0;
        } else {
            scrollY -= stepY * 10;
        }
        firstVisibleRow = (byte) (-scrollY / 48);
        lastVisibleRow = (byte) ((-scrollY + 128) / 48);
        drawFloor(g);
        drawBackground(g);
        drawLadders(g);
        drawPillars(g);
        drawBlocks(g);
        drawLiftTiles(g);
        drawDoors(g);
        drawFlames(g);
        drawBackPieces(g);
        // Both axes have settled: aim at the next point, or after the last one end the tour and
        // restore the player's view.
        if (movingY == 0 && movingX == 0) {
            // pathPoints has required-count + 1 entries, so the index equal to the required count
            // is the last one.
            if (pathIndex + 1 <= stageKeyItemCounts[stage - 1]) {
                // Direction signs are set once per leg and held until the next point comes into
                // view.
                if (pathPoints[pathIndex + 1][0] >= pathPoints[pathIndex][0]) {
                    stepX = 1;
                } else {
                    stepX = -1;
                }
                if (pathPoints[pathIndex + 1][1] >= pathPoints[pathIndex][1]) {
                    stepY = 1;
                } else {
                    stepY = -1;
                }
                ++pathIndex;
            } else {
                // 镜头回到主角
                waiting = false;
                scrollX = startX;
                scrollY = startY;
            }
        }
        // Requests another frame directly instead of waiting for run().
        repaint();
    }

    /**
     * 方法描述:用数字图片绘制数字.
     */
    public void drawNumber(Graphics g, int x, int y, int a) {
        // Draws the decimal text of a using 8-px digit frames. a must be non-negative, because a
        // '-' character has no frame.
        final String number = String.valueOf(a);
        for (int i = 0; i < number.length(); i++) {
            final char ch = number.charAt(i);
            // A clip per digit keeps each 8×7 cell to its own frame.
            g.setClip(x + (i * 8), y, 8, 7);
            g.drawImage(digitImages[ch - '0'], x + (i * 8), y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * 方法描述:绘制移动盒子的井道.
     */
    void drawBlocks(Graphics g) {
        for (int j = firstVisibleRow; j <= lastVisibleRow + 1; ++j) {
            if (j >= mapRows) {
                continue;
            }
            // An x of 0 ends the row's list; each entry is one shaft cell drawn with the shaft
            // tile.
            for (int i = 0; i < blockData[j].length && blockData[j][i][0] != 0;
                 ++i) {
                if (blockData[j][i][0] < -scrollX - 32
                        || blockData[j][i][0] > -scrollX + 128) {
                    continue;
                }
                g.drawImage(this.tileImages[2], blockData[j][i][0]
                        + this.scrollX, blockData[j][i][1] + this.scrollY,
                        Graphics.TOP | Graphics.LEFT);
                // The cell at the top of the box's travel, where the cell's y equals the box's
                // endY, gets the background tile drawn over it.
                if (blockData[j][i][1] == this.blocks[blockData[j][i][2]].endY) {
                    g.drawImage(this.tileImages[1], blockData[j][i][0]
                            + this.scrollX, blockData[j][i][1] + this.scrollY,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * 方法描述:绘制关卡切换效果.
     */
    void drawTransition(Graphics g) {
        // Closes the view with a 4×4 grid of black squares, each column starting one step later.
        // At step s, the square in column c has side (s − c) × 8, centred on (16 + 32c, 16 + 32r).
        // Nothing is cleared between frames, so the squares accumulate; sides over 32 are skipped,
        // and column 3 reaches 32 at step 7, when the level starts.
        g.setColor(0x000000);
        if (fadeStep <= 7) {
            for (int r = 0; r < 4; ++r) {
                for (int col = 0; col < 4; ++col) {
                    if ((fadeStep - col) * 8 <= 32) {
                        g.fillRect(16 + 32 * col - (fadeStep - col) * 4, 16 + r * 32
                                        - (fadeStep - col) * 4, (fadeStep - col) * 8,
                                (fadeStep - col) * 8);
                    }
                }
            }
            if (fadeStep != 7) {
                ++fadeStep;
                return;
            }
            fadeStep = 0;
            gameState = STATE_LEVEL;
        }
    }

    /**
     * 方法描述:绘制移动盒子.
     */
    void drawLiftTiles(Graphics g) {
        for (int j = 0; j < this.blocks.length; ++j) {
            // Tests the box's bottom-right corner against the view widened by one box width and
            // height, so partly visible boxes are still drawn.
            final int bound_x = this.blocks[j].startX + this.boxW;
            final int bound_y = this.blocks[j].startY + this.blockH;
            // 该方块位于左上方
            if (bound_x < -this.scrollX && bound_y < -this.scrollY) {
                continue;
            }
            if (bound_y > -this.scrollY + 128 + bound_y) {
                break;
            }
            // 该方块位于可见区域
            if (bound_x >= -this.scrollX
                    && bound_x <= -this.scrollX + 128 + this.boxW
                    && bound_y >= -this.scrollY
                    && bound_y <= -this.scrollY + 128 + this.blockH) {
                g.drawImage(this.liftImage, this.blocks[j].startX
                        + this.scrollX, this.blocks[j].startY + this.scrollY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * 方法描述:绘制红外灯并切换动画帧.
     */
    void drawFlames(Graphics g) {
        g.setClip(0, 0, 128, 128);
        for (int j = firstVisibleRow; j <= lastVisibleRow + 1; ++j) {
            if (j >= mapRows) {
                continue;
            }
            for (int k = 0; k < flameData[j].length; ++k) {
                // A null slot (a light that was shot) or an x of 0 ends the row's list.
                if (this.flameData[j][k] == null
                        || this.flameData[j][k][0] == 0) {
                    break;
                }
                if (this.flameData[j][k][0] < -this.scrollX - 11
                        || this.flameData[j][k][0] > -this.scrollX + 128) {
                    continue;
                }
                // Lights are 11×8. Field 2 selects one of seven 11-px frames and advances on every
                // drawn frame.
                g.setClip(this.flameData[j][k][0] + this.scrollX,
                        this.flameData[j][k][1] + this.scrollY, 11, 8);
                g.drawImage(this.flameImage, this.flameData[j][k][0] - this.flameData[j][k][2] * 11 + this.scrollX,
                        this.flameData[j][k][1] + this.scrollY, Graphics.TOP | Graphics.LEFT);
                ++this.flameData[j][k][2];
                this.flameData[j][k][2] %= 7;
            }
        }
    }

    /**
     * 方法描述:绘制门,道具门和重要物品门带有标志.
     */
    void drawDoors(Graphics g) {
        for (int j = firstVisibleRow; j <= lastVisibleRow + 1; ++j) {
            if (j >= mapRows) {
                continue;
            }
            for (int k = 0; k < doorData[j].length; ++k) {
                // Type 0 ends the row's list.
                if (this.doorData[j][k][2] == 0) {
                    break;
                }
                if (this.doorData[j][k][0] < -this.scrollX - 16
                        || this.doorData[j][k][0] > -this.scrollX + 128) {
                    continue;
                }
                // variant picks one of two door styles for the whole stage. Item doors (2) and key
                // doors (3) get a mark whose position and size depend on the style.
                g.drawImage(this.doorImages[variant], scrollX
                        + this.doorData[j][k][0], scrollY
                        + this.doorData[j][k][1], Graphics.TOP | Graphics.LEFT);
                if (this.doorData[j][k][2] == 2) {
                    if (this.variant == 1) {
                        g.setClip(
                                scrollX + this.doorData[j][k][0] + 4,
                                scrollY + this.doorData[j][k][1] + 5,
                                9, 6);
                        g.drawImage(this.door1Images[1], scrollX
                                        + this.doorData[j][k][0] + 4, scrollY
                                        + this.doorData[j][k][1] + 5,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setClip(
                                scrollX + this.doorData[j][k][0] + 3,
                                scrollY + this.doorData[j][k][1] + 10,
                                10, 9);
                        g.drawImage(this.door2Images[1], scrollX
                                        + this.doorData[j][k][0] + 3, scrollY
                                        + this.doorData[j][k][1] + 10,
                                Graphics.TOP | Graphics.LEFT);
                    }
                } else if (this.doorData[j][k][2] == 3) {
                    if (this.variant == 1) {
                        g.setClip(scrollX + this.doorData[j][k][0] + 4,
                                scrollY + this.doorData[j][k][1] + 5, 9, 6);
                        g.drawImage(this.door1Images[0], scrollX
                                        + this.doorData[j][k][0] + 4, scrollY
                                        + this.doorData[j][k][1] + 5,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setClip(scrollX + this.doorData[j][k][0] + 3,
                                scrollY + this.doorData[j][k][1] + 10, 10, 9);
                        g.drawImage(this.door2Images[0], scrollX
                                        + this.doorData[j][k][0] + 3, scrollY
                                        + this.doorData[j][k][1] + 10,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, 128, 128);
            }
        }
    }

    /**
     * 方法描述:绘制背景.
     */
    void drawBackground(Graphics g) {
        // Four rows by five columns of the background tile, starting at firstVisibleRow and
        // shifted like the walls so they scroll with the map.
        g.translate(this.scrollX % 32, 0);
        for (int col = 0; col <= 4; ++col) {
            g.drawImage(this.tileImages[1], col * 32, this.scrollY + firstVisibleRow * 48, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.tileImages[1], col * 32, this.scrollY + (firstVisibleRow + 1) * 48, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.tileImages[1], col * 32, this.scrollY + (firstVisibleRow + 2) * 48, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.tileImages[1], col * 32, this.scrollY + (firstVisibleRow + 3) * 48, Graphics.TOP | Graphics.LEFT);
        }
        g.translate(-this.scrollX % 32, 0);
    }

    /**
     * 方法描述:绘制地板柱子.
     */
    void drawPillars(Graphics g) {
        for (int j = firstVisibleRow; j <= lastVisibleRow + 1; ++j) {
            if (j >= mapRows) {
                continue;
            }
            for (int k = 0; k < pillarData[j].length; ++k) {
                // Pillars are 8 px wide; only those overlapping the view are drawn.
                if (pillarData[j][k][0] < -scrollX - 8
                        || pillarData[j][k][0] > -scrollX + 128) {
                    continue;
                }
                g.drawImage(pillarImage, scrollX + pillarData[j][k][0], scrollY
                        + pillarData[j][k][1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * 方法描述:绘制描边文字.
     */
    void drawOutlinedText(Graphics g, int x, int y, String str,
                          int color1, int color2, int color3, int anchor) {
        // Eight black copies, offset by one pixel in every direction, form the outline; the text
        // is then drawn in the given colour on top.
        g.setColor(0x000000);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x + 1, y + 1, anchor);
        g.drawString(str, x - 1, y - 1, anchor);
        g.drawString(str, x + 1, y - 1, anchor);
        g.drawString(str, x - 1, y + 1, anchor);
        g.setColor(color1, color2, color3);
        g.drawString(str, x, y, anchor);
    }

    /**
     * 函数说明:从横向排列的图片中取出一帧.
     *
     * @param width     帧宽度
     * @param height    帧高度
     * @param frames    帧序号
     * @param imageName 图片文件名
     * @return 取出的帧,失败时返回null
     */
    public Image loadSpriteSheet(int width, int height, int frames, String imageName, Graphics g) {
        try {
            // Reads the whole strip on every call; callers use it while loading a stage or assets,
            // not on every frame.
            final Image imgTemp = Image.createImage("/" + imageName);
            // The new image starts fully transparent (ARGB 0), so only the frame's own pixels
            // show.
            Image imgDest = DirectUtils.createImage(width, height, 0x000000);
            // Drawing the strip shifted left by frames × width puts that frame at the origin; for
            // example, digit 7 of number.png (8 px frames) is drawn at x −56.
            DirectUtils.getDirectGraphics(imgDest.getGraphics()).drawImage(imgTemp, -frames * width, 0, 0, 0);
            return imgDest;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 方法描述:主角走路和斜跳时与移动盒子、柱子的处理.
     */
    public void updatePlayer(Player hero) {
        // Row of the player's top edge; lr is the step sign taken from facing.
        int i1 = hero.y / 48;
        int lr = hero.facing == 1 ? 1 : -1;
        int i3 = 0;
        // For walking poses, i3..i4 is the body's horizontal span after one step, trimmed 4 px on
        // the left and 5 px on the right.
        if (hero.frame == 0 || hero.frame == 10) {
            i3 = hero.x + this.walkStep * lr + 4;
        }
        int i4 = i3 + playerW - 5;
        int heroY = hero.y;
        int heroYB = hero.y + playerH;
        int noHit = 0;
        collided = false;

        switch (hero.frame) {
            case 0: // 在地面上走路
                // Checks each shaft in the row that the next step would overlap; entries end at an
                // x of 0.
                for (int k1 = 0; k1 < blockData[i1].length && blockData[i1][k1][0] != 0; ++k1) {
                    this.hitLeft = blockData[i1][k1][0];
                    this.hitRight = this.hitLeft + this.blockW;
                    if (i4 >= this.hitLeft && i3 <= this.hitRight) {
                        targetBlock = blocks[blockData[i1][k1][2]];
                        int hitTop = this.targetBlock.startY;
                        int hitBottom = hitTop + this.blockH;
                        int hitZw1 = this.targetBlock.startX;
                        int hitZw2 = hitZw1 + this.boxW;
                        // The box covers the player's lower half. If its top is aligned with a
                        // floor and the player fits within the box ±5 px, the player steps onto it
                        // (frame 10); if the box is between floors, the player drops into the
                        // shaft (frame 11).
                        if (heroYB - hitTop >= this.playerH / 2
                                && hitBottom - this.jumpMargin >= heroYB) {
                            this.curBlockRow = i1;
                            this.curBlockIdx = k1;
                            if (hitTop % 48 == 0) {
                                if (i3 >= hitZw1 - 5 && i4 <= hitZw2 + 5) {
                                    hero.frame = 10;
                                    this.targetIdx = (byte) this.blockData[curMapCol][k1][2];
                                }
                            } else if (i3 >= hitZw1 - 5 && i4 <= hitZw2 + 5) {
                                hero.frame = 11;
                                shaftFall = true;
                                hero.fallStartY = hero.y;
                            }
                            // Either an ordinary step or, when the pose changed, an x aligned with
                            // the box: 5 px left of its left edge, or so that the body ends 4 px
                            // past its right edge.
                            if (hero.frame == 0) {
                                movePlayer(hero, walkStep * (hero.facing == 0 ? -1 : 1), 0);
                            } else {
                                movePlayer(hero, hero.x <= hitZw1 ? hitZw1 - hero.x - 5 : hitZw2 - hero.x - playerW + 4, 0);
                            }
                            // walkFrame cycles 1–4 while walking.
                            hero.walkFrame++;
                            if (hero.walkFrame == 5) {
                                hero.walkFrame = 1;
                            }
                            return;
                        }
                        // A box overlapping the body blocks the step.
                        if (heroY < hitBottom && heroYB > hitTop) {
                            hero.walkFrame = 0;
                            return;
                        }
                        this.curBlockRow = i1;
                        this.curBlockIdx = k1;
                        // Otherwise the box is compared with the feet. A box top at the feet means
                        // stepping on; feet above the shaft floor (height − 8) mean falling in;
                        // feet at the shaft floor with the body only partly inside leave the
                        // decision to the pillars.
                        if (hitTop == heroYB) {
                            if (i3 >= hitZw1 - 5 && i4 <= hitZw2 + 5) {
                                hero.frame = 10;
                                this.targetIdx = (byte) this.blockData[curMapCol][k1][2];
                            }
                        } else if (heroYB != this.targetBlock.height - 8) {
                            if (i3 >= hitZw1 - 5 && i4 <= hitZw2 + 5) {
                                hero.frame = 11;
                                shaftFall = true;
                                hero.fallStartY = hero.y;
                            }
                        } else if (heroYB == this.targetBlock.height - 8 && (i3 < hitZw1 || i4 > hitZw2)) {
                            checkPillarRange(curMapCol, i3, i4);
                            if (collided) {
                                player.walkFrame = 0;
                                return;
                            }
                        }
                        if (hero.frame == 0) {
                            movePlayer(hero, walkStep * (hero.facing == 0 ? -1 : 1), 0);
                        } else {
                            movePlayer(hero, hero.x <= hitZw1 ? hitZw1 - hero.x - 5 : hitZw2 - hero.x - playerW + 4, 0);
                        }
                        hero.walkFrame++;
                        if (hero.walkFrame == 5) {
                            hero.walkFrame = 1;
                        }
                        return;
                    }
                }
                // No shaft in the way: a pillar blocks the step, otherwise the player walks.
                if (noHit == 0) {
                    checkPillarRange(i1, i3, i4);
                }
                if (!collided) {
                    movePlayer(hero, this.walkStep * (hero.facing == 0 ? -1 : 1), 0);
                    hero.walkFrame++;
                    if (hero.walkFrame == 5) {
                        hero.walkFrame = 1;
                    }
                    // 取得全部物品并到达出口则过关
                    if (keyItemCount == stageKeyItemCounts[stage - 1]
                            && curMapCol == (stage == 6 ? 1 : this.mapRows - 1)
                            && hero.x + playerW >= this.stageExits[stage - 1][0]
                            && (this.stageExits[stage - 1][0] + 19) >= hero.x) {
                        // The exit counts when every key item is held, the player is on the exit
                        // row (row 1 in stage 6, the last row otherwise) and is within 19 px of
                        // the exit x. resetGame runs before stage changes so it frees the old
                        // stage; needLoad makes updateLevel load the next stage after the
                        // transition.
                        this.needLoad = true;
                        this.resetGame();
                        if (stage + 1 <= 7) {
                            ++stage;
                            this.fadeStep = 0;
                            gameState = STATE_TRANSITION;
                        } else {
                            // After stage 7, the game returns to stage 1 behind the
                            // mission-complete screen.
                            stage = 1;
                            this.resetGame();
                            endCounter = 0;
                            gameState = STATE_CLEAR;
                        }
                        repaint();
                    }
                    break;
                }
                hero.walkFrame = 0;
                break;
            case 7: { // 斜跳
                int l1a = 0;
                int j3a = 0;
                // Row of the feet, minus 1, so feet standing exactly on a floor line count as
                // being in the row above.
                int l3a = (heroYB - 1) / 48;
                // Same vertical profile as the straight jump. The horizontal step is jumpStep
                // toward the facing direction, unless a side stopped the jump (verticalOnly).
                switch (hero.jumpFrame) {
                    case 0:
                    case 1:
                        j3a = -8;
                        if (!player.verticalOnly) {
                            l1a = this.jumpStep * lr;
                            break;
                        }
                        l1a = 0;
                        break;
                    case 2:
                        l1a = 0;
                        j3a = 0;
                        break;
                    case 3:
                    case 4:
                        j3a = 8;
                        if (!hero.verticalOnly) {
                            l1a = this.jumpStep * lr;
                            break;
                        }
                        l1a = 0;
                        break;
                }
                // 撞到障碍后垂直下落
                if (hero.verticalOnly && jumpMode == 0) {
                    movePlayer(hero, 0, j3a);
                    if (player.jumpFrame > 4) {
                        hero.frame = 0;
                        jumpMode = -1;
                    }
                    return;
                }
                // 在移动盒子的井道中
                if (player.verticalOnly && jumpMode == 1) {
                    // Lands on the first surface within reach: the box top (within 16 px), the
                    // box's inner floor (within 8 px) or the shaft floor. After five frames in the
                    // air, the jump becomes a shaft fall.
                    findTarget();
                    targetBlock = blocks[blockData[curBlockRow][curBlockIdx][2]];
                    if (hero.y + playerH + j3a < targetBlock.startY) {
                        if (hero.jumpFrame > 4) {
                            hero.frame = 11;
                            shaftFall = true;
                            hero.fallStartY = hero.y;
                        }
                        movePlayer(hero, 0, j3a);
                    } else if (hero.y + playerH + j3a >= targetBlock.startY
                            && hero.y + playerH + j3a <= targetBlock.startY + 16) {
                        movePlayer(hero, 0, targetBlock.startY - hero.y - playerH);
                        hero.frame = 10;
                    } else if (hero.y + playerH + j3a < targetBlock.startY + this.blockH - 8) {
                        if (hero.jumpFrame > 4) {
                            shaftFall = true;
                            player.frame = 11;
                            hero.fallStartY = hero.y;
                        }
                        movePlayer(hero, 0, j3a);
                    } else if (hero.y + playerH + j3a >= targetBlock.startY + this.blockH - 8
                            && hero.y + playerH + j3a <= targetBlock.startY + this.blockH + 8) {
                        movePlayer(hero, 0, targetBlock.startY + this.blockH - 8 - (hero.y + playerH));
                        hero.frame = 10;
                    } else if (hero.y + playerH + j3a < targetBlock.height - 8) {
                        if (hero.jumpFrame > 4) {
                            hero.frame = 11;
                            shaftFall = true;
                            hero.fallStartY = hero.y;
                        }
                        movePlayer(hero, 0, j3a);
                    } else if (hero.y + playerH + j3a >= targetBlock.height - 8
                            && hero.y + playerH + j3a <= targetBlock.height + 8) {
                        movePlayer(hero, 0, targetBlock.height - hero.y - playerH);
                        if (targetBlock.startY + this.blockH == targetBlock.height) {
                            hero.frame = 10;
                        } else {
                            hero.frame = 0;
                        }
                    }
                    return;
                }
                // Body span after the step, trimmed 5 px on each side.
                int i2a = hero.x + this.jumpStep * lr + 5;
                int k2a = i2a + this.playerW - 5;
                for (int i3b2 = 0; i3b2 < blockData[l3a].length && blockData[l3a][i3b2][0] != 0; i3b2++) {
                    this.hitLeft = blockData[l3a][i3b2][0];
                    this.hitRight = this.hitLeft + this.blockW;
                    if (k2a >= this.hitLeft && i2a <= this.hitRight) {
                        findTarget();
                        if (targetFound) {
                            targetBlock = blocks[blockData[this.curBlockRow][this.curBlockIdx][2]];
                        } else {
                            targetBlock = blocks[blockData[l3a][i3b2][2]];
                        }
                        int hitTop = targetBlock.startY;
                        int hitBottom = hitTop + this.blockH;
                        updateBlocks();
                        // The feet would enter the box's band, so handleBlockSide decides whether
                        // the player lands or passes.
                        if (heroYB + j3a - hitTop >= this.playerH / 2 && hitBottom >= heroYB + j3a) {
                            this.curBlockRow = l3a;
                            if (!targetFound) {
                                this.curBlockIdx = i3b2;
                            }
                            hero.verticalOnly = false;
                            handleBlockSide(i2a, k2a, l1a, j3a, l3a, this.targetBlock);
                            return;
                        }
                        // The body would hit the box's side: horizontal motion stops and the
                        // player falls straight down (jumpMode 0).
                        if (hero.y + playerH / 2 < hitBottom - jumpMargin && hero.y + playerH + j3a > hitTop + 16) {
                            hero.verticalOnly = true;
                            jumpMode = 0;
                            movePlayer(hero, 0, j3a);
                            if (player.jumpFrame > 4) {
                                hero.frame = 0;
                            }
                            return;
                        }
                        // Otherwise the player is beside the shaft, above or below the box, and
                        // moveAlongBlock decides.
                        this.curBlockRow = l3a;
                        if (!targetFound) {
                            this.curBlockIdx = i3b2;
                        }
                        targetBlock = blocks[blockData[curBlockRow][this.curBlockIdx][2]];
                        hero.verticalOnly = false;
                        moveAlongBlock(hero, l1a, j3a, targetBlock);
                        return;
                    }
                }
                // No shaft: a pillar stops horizontal motion and switches to a straight fall.
                if (noHit == 0) {
                    checkPillarRange(l3a, i2a, k2a);
                    if (collided) {
                        l1a = 0;
                        hero.verticalOnly = true;
                        jumpMode = 0;
                    }
                    // If this step stays within the feet's floor row, the player moves and stands
                    // when the feet hit a floor line (feet 88 + 8 = 96, a multiple of 48). After
                    // five frames without landing, the jump becomes a plain fall. Otherwise the
                    // feet snap to the next floor line.
                    if ((hero.y + playerH - 1) / 48 == (hero.y + playerH + j3a - 1) / 48) {
                        movePlayer(hero, l1a, j3a);
                        if ((hero.y + playerH) % 48 == 0) {
                            hero.frame = 0;
                            break;
                        }
                        if (hero.jumpFrame > 4) {
                            hero.frame = 11;
                            shaftFall = false;
                        }
                        break;
                    }
                    movePlayer(hero, l1a, (hero.y / 48 + 1) * 48 - hero.y - playerH);
                    hero.frame = 0;
                }
                break;
            }
            case 10: { // 在移动盒子上走路
                // The box being ridden: i2..jkl1 is its x range and l2 its top.
                targetBlock = this.blocks[blockData[this.curBlockRow][this.curBlockIdx][2]];
                int jkl1 = targetBlock.startX + this.boxW;
                int i2 = targetBlock.startX;
                int j2 = targetBlock.startY + this.blockH;
                int l2 = targetBlock.startY;
                this.noBlockFlag = false;
                collided = false;
                // Body still over the box: keep walking.
                if (i4 <= jkl1 && i3 >= i2) {
                    hero.walkFrame++;
                    if (hero.walkFrame == 5) {
                        hero.walkFrame = 1;
                    }
                } else if (l2 % 48 == 0) {
                    // Box level with a floor: unless a pillar blocks, the player steps off onto
                    // the floor once the body passes an edge by 5 px.
                    checkPillarRange(i1, i3 + 6, i4 - 6);
                    if (!this.collided) {
                        if (i3 >= jkl1 - 5 || i4 <= i2 + 5) {
                            hero.frame = 0;
                        }
                        hero.walkFrame++;
                        if (hero.walkFrame == 5) {
                            hero.walkFrame = 1;
                        }
                    } else {
                        hero.walkFrame = 0;
                    }
                } else {
                    // Box between floors: stepping off is allowed only when the box top lies in
                    // the lower half of a floor row (top % 48 in 24–47), and it drops the player
                    // into a fall. Top 130 gives 34 and is allowed; top 110 gives 14 and is
                    // refused.
                    checkPillarRange(this.curMapCol, i3 + 6, i4 - 6);
                    if (!this.collided) {
                        if ((j2 - this.jumpMargin) % 48 >= 24
                                && (j2 - this.jumpMargin) % 48 <= 47) {
                            // 走出移动盒子后下落
                            if (i3 > jkl1 - 5 || i4 < i2 + 5) {
                                hero.frame = 11;
                                // The box left behind is marked active.
                                blocks[blockData[this.curBlockRow][this.curBlockIdx][2]].active = true;
                                shaftFall = false;
                            }
                            hero.walkFrame++;
                            if (hero.walkFrame == 5) {
                                hero.walkFrame = 1;
                            }
                        } else {
                            this.noBlockFlag = true;
                            player.walkFrame = 0;
                        }
                    } else {
                        hero.walkFrame = 0;
                    }
                }
                // Still on the box: normal step.
                if (hero.frame == 10 && !noBlockFlag && !this.collided) {
                    movePlayer(hero, this.walkStep * (hero.facing == 0 ? -1 : 1), 0);
                    break;
                }
                if (hero.frame != 11 && hero.frame != 0) {
                    break;
                }
                // Stepped off: x is placed just past the box edge on the side being left.
                movePlayer(hero, hero.x <= i2 ? i2 - this.playerW - hero.x + 4 : jkl1 - hero.x - 5, 0);
                break;
            }
        }
    }

    /**
     * 函数说明：敌人的子弹
     */
    public void updateEnemyBullets(Graphics g) {
        // While the view is dark, every enemy shot is discarded.
        if (!overlayOn) {
            if (!enemyBullets.isEmpty()) {
                for (int i = enemyBullets.size() - 1; i >= 0; --i) {
                    this.curBullet = (Effect) enemyBullets.elementAt(i);
                    if (curBullet == null) {
                        continue;
                    }
                    this.bulletCol = curBullet.spriteY / 48;
                    curBullet.spriteX = (short) (curBullet.spriteX + curBullet.direction * curBullet.speed);
                    // Kind 2 bullets are 8×7 and animated; the others are 5×5.
                    this.hitW = curBullet.kind == 2 ? 8 : 5;
                    this.hitH = curBullet.kind == 2 ? 7 : 5;
                    if (curBullet.kind != 2) {
                        g.drawImage(bulletImages[1], curBullet.spriteX + scrollX, curBullet.spriteY + scrollY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                        // Four-frame animation of 8-px frames, mirrored for shots moving right.
                        curBullet.animFrame++;
                        curBullet.animFrame %= 4;
                        g.setClip(curBullet.spriteX + scrollX, curBullet.spriteY + scrollY, 8, 7);
                        if (curBullet.direction == -1) {
                            g.drawImage(bulletImages[2], curBullet.spriteX + scrollX - curBullet.animFrame * 8, curBullet.spriteY + scrollY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            dg.drawImage(bulletImages[2], curBullet.spriteX + scrollX + curBullet.animFrame * 8 - 24, curBullet.spriteY + scrollY, 0, DirectGraphics.FLIP_HORIZONTAL);
                        }
                    }

                    // 子弹击中主角
                    if (player.lives != 0 && curMapCol == bulletCol && !player.invulnerable) {
                        // A shot can hit only when the player has lives, is on the bullet's row
                        // and is not invulnerable.
                        switch (player.frame) {
                            case 0:
                            case 1:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                            case 11:
                                // A shot with pose 0 misses a crouching player (frames 1 and
                                // 9); pose 1 hits any listed pose. The player's bottom 10 px
                                // are excluded from the hit box.
                                if ((curBullet.pose == 0 && player.frame != 1 && player.frame != 9 || curBullet.pose == 1)
                                        && curBullet.spriteX + hitW >= player.x && player.x + playerW >= curBullet.spriteX
                                        && curBullet.spriteY + hitH >= player.y && player.y + playerH - 10 >= curBullet.spriteY) {
                                    // A hit ends processing for this frame; the remaining shots
                                    // move on the next frame.
                                    loseLife();
                                    enemyBullets.removeElementAt(i);
                                    return;
                                }
                                break;
                        }
                    }

                    // 子弹击中移动盒子
                    for (int k2 = 0; k2 < this.blocks.length; k2++) {
                        // Boxes stop shots on the box's row that overlap its top 8 px or the 8-px
                        // band 48–56 px below the top.
                        if (this.blocks[k2].startY / 48 == this.bulletCol
                                && curBullet.spriteX + hitW >= this.blocks[k2].startX
                                && this.blocks[k2].startX + this.boxW >= curBullet.spriteX
                                && (curBullet.spriteY + hitH >= this.blocks[k2].startY
                                && this.blocks[k2].startY + 8 >= curBullet.spriteY
                                || curBullet.spriteY + hitH >= this.blocks[k2].startY + 48
                                && this.blocks[k2].startY + blockH >= curBullet.spriteY)) {
                            enemyBullets.removeElementAt(i);
                            return;
                        }
                    }

                    // 子弹击中柱子
                    if (this.bulletCol < this.mapRows) {
                        // Column 0 of bulletSpeeds serves as the shot's reach for the pillar test.
                        checkPillarHit(this.bulletCol, curBullet.spriteX, this.bulletSpeeds[curBullet.kind][0]);
                        if (this.collided) {
                            enemyBullets.removeElementAt(i);
                            return;
                        }
                    }

                    // 判断子弹是否越界
                    if (curBullet.spriteX < -this.scrollX - hitW
                            || curBullet.spriteX > -this.scrollX + 128) {
                        enemyBullets.removeElementAt(i);
                        return;
                    }
                    // Writes the moved bullet back into its slot.
                    enemyBullets.setElementAt(new Effect(curBullet), i);
                    g.setClip(0, 0, 128, 128);
                }
            }
        } else {
            enemyBullets.removeAllElements();
        }
    }

    /**
     * 方法描述:主角的子弹,处理与怪物、红外灯、移动盒子和柱子的碰撞.
     */
    public void updatePlayerBullets(Graphics g) {
        // Player shots are also cleared while the view is dark.
        if (!overlayOn) {
            if (!bulletList.isEmpty()) {
                for (int i = bulletList.size() - 1; i >= 0; --i) {
                    curBullet = (Effect) bulletList.elementAt(i);
                    if (curBullet == null) {
                        continue;
                    }

                    this.bulletCol = curBullet.spriteY / 48;
                    // Moves the shot, then draws it with the image for its kind.
                    curBullet.spriteX = (short) (curBullet.spriteX + curBullet.direction * curBullet.speed);
                    this.hitW = curBullet.kind == 2 ? 8 : 5;
                    this.hitH = curBullet.kind == 2 ? 7 : 5;

                    g.drawImage(bulletImages[curBullet.kind], curBullet.spriteX + scrollX,
                            curBullet.spriteY + scrollY, Graphics.TOP | Graphics.LEFT);

                    if (this.bulletCol < this.mapRows) {
                        // Ground shots (pose 0 or 1) are tested against monsters; airborne shots
                        // (pose 2) against lights.
                        if (curBullet.pose != 2) {
                            // 子弹与怪物相碰
                            for (int i2 = 0; i2 < monsters[this.bulletCol].length; ++i2) {
                                curMonster = monsters[this.bulletCol][i2];
                                if (curMonster == null) {
                                    continue;
                                }
                                if (curMonster.phase == 0) {
                                    this.curMonsterWidth = Vehicle.frameSizes[curMonster.index][0];
                                } else {
                                    this.curMonsterWidth = Vehicle.bodySizes[curMonster.index][0];
                                }

                                // Kinds 0 and 1 hurt monsters in phase 0 or 1, while phase 2
                                // monsters take only kind 0. The monster's hit range is inset 7 px
                                // on both sides.
                                if (((curMonster.phase == 0 || curMonster.phase == 1) && (curBullet.kind == 0 || curBullet.kind == 1)
                                        || curMonster.phase == 2 && curBullet.kind == 0)
                                        && curBullet.spriteX + hitW >= curMonster.x + 7
                                        && curMonster.x + this.curMonsterWidth - 7 >= curBullet.spriteX) {
                                    monsters[this.bulletCol][i2].size--;
                                    // At size zero, the monster becomes a death effect (tileId =
                                    // type + 5), and its slot and live count are freed.
                                    if (monsters[this.bulletCol][i2].size == 0) {
                                        enemyEffects.addElement(new Tile(curMonster.index + 5, 0, 3, curMonster.x,
                                                curMonster.y + Vehicle.laneOffsets[curMonster.index], curMonster.direction, 1));
                                        monsters[this.bulletCol][i2] = null;
                                        --monsterCounts[this.bulletCol][1];
                                    }
                                    bulletList.removeElementAt(i);
                                    return;
                                }
                            }
                        } else {
                            // 子弹与红外灯相碰
                            for (int i2 = 0; i2 < this.flameData[this.bulletCol].length; ++i2) {
                                // A light is hit only by shots whose y lies within the top 20 px
                                // of the row and that overlap the 11-px light.
                                if (this.flameData[this.bulletCol][i2] != null && curBullet.spriteY % 48 >= 0
                                        && curBullet.spriteY % 48 <= 20 && this.flameData[this.bulletCol][i2][0] != 0
                                        && curBullet.spriteX + hitW >= this.flameData[this.bulletCol][i2][0]
                                        && this.flameData[this.bulletCol][i2][0] + 11 >= curBullet.spriteX) {
                                    g.drawImage(bulletImages[curBullet.kind], curBullet.spriteX + scrollX,
                                            curBullet.spriteY + scrollY, Graphics.TOP | Graphics.LEFT);
                                    bulletList.removeElementAt(i);
                                    // The light is removed permanently and the 10-second darkening
                                    // starts.
                                    flameData[this.bulletCol][i2] = null;

                                    // 屏幕变暗
                                    this.overlayOn = true;
                                    this.overlayStart = System.currentTimeMillis();
                                    return;
                                }
                            }
                        }
                    }

                    // 子弹击中移动盒子
                    for (int k2 = 0; k2 < this.blocks.length; k2++) {
                        if (this.blocks[k2].startY / 48 == this.bulletCol
                                && curBullet.spriteX + hitW >= this.blocks[k2].startX
                                && this.blocks[k2].startX + boxW >= curBullet.spriteX
                                && (curBullet.spriteY + hitH >= this.blocks[k2].startY
                                && this.blocks[k2].startY + 8 >= curBullet.spriteY
                                || curBullet.spriteY + hitH >= this.blocks[k2].startY + 48
                                && this.blocks[k2].startY + blockH >= curBullet.spriteY)) {
                            bulletList.removeElementAt(i);
                            return;
                        }
                    }

                    // 子弹击中柱子
                    if (this.bulletCol < this.mapRows) {
                        checkPillarHit(this.bulletCol, curBullet.spriteX, this.bulletSpeeds[curBullet.kind][0]);
                        if (this.collided) {
                            bulletList.removeElementAt(i);
                            return;
                        }
                    }

                    // 判断子弹是否越界
                    if (curBullet.spriteX < -this.scrollX - hitW
                            || curBullet.spriteX > -this.scrollX + 128) {
                        bulletList.removeElementAt(i);
                        return;
                    }
                }
            }
        } else {
            bulletList.removeAllElements();
        }
    }

    /**
     * 方法描述:删除屏幕上方和下方相邻层的怪物.
     */
    public void clearFarMonsters() {
        // Only the rows directly above and below the view are cleared; scrollY −150 shows rows 3–5
        // and clears rows 2 and 6. Their countdowns stop and their live counts reset, so they
        // refill when they come into view again.
        int i = (-scrollY) / 48;
        int j = (-scrollY + 128) / 48;

        if (i - 1 >= 0 && monsterCounts[i - 1][1] != 0) {
            for (int k2 = 0; k2 < monsters[i - 1].length; ++k2) {
                if (monsters[i - 1][k2] != null) {
                    monsters[i - 1][k2] = null;
                }
            }
            this.spawnPending[i - 1] = false;
            monsterCounts[i - 1][1] = 0;
        }
        if (j + 1 < this.mapRows && monsterCounts[j + 1][1] != 0) {
            for (int k2 = 0; k2 < monsters[j + 1].length; ++k2) {
                if (monsters[j + 1][k2] != null) {
                    monsters[j + 1][k2] = null;
                }
            }
            this.spawnPending[j + 1] = false;
            monsterCounts[j + 1][1] = 0;
        }
        System.gc();
    }

    /**
     * 方法描述:按键处理.
     */
    void handleKey(int key) {
        // All input is routed by gameState. In the level, most moves require the tour to be over
        // and player.notShooting to be set, and shooting clears it until its animation ends.
        switch (gameState) {
            case STATE_MENU: {
                switch (key) {
                    case KEY_SOFT_LEFT:
                        switch (this.mainMenuCursor) {
                            // Start game: needLoad is still set, so the first level frame loads
                            // the stage.
                            case 0:
                                gameState = STATE_LEVEL;
                                break;
                            case 1:
                                this.returnState = STATE_MENU;
                                gameState = STATE_HELP;
                                break;
                            case 2:
                                this.returnState = STATE_MENU;
                                gameState = STATE_CREDITS;
                                break;
                            case 3:
                                MIDletFrame.exitApp();
                                break;
                        }
                        this.menuDirty = true;
                        break;
                    // The cursor wraps over the four items.
                    case KEY_DOWN:
                        if (this.mainMenuCursor == 3) {
                            this.mainMenuCursor = 0;
                            break;
                        }
                        this.mainMenuCursor++;
                        break;
                    case KEY_UP:
                        if (this.mainMenuCursor == 0) {
                            this.mainMenuCursor = 3;
                            break;
                        }
                        this.mainMenuCursor--;
                        break;
                    // Toggling sound also stops the intro tune if one exists; the flag decides
                    // whether the level tune starts.
                    case KEY_STAR: // *键
                        this.soundOn = !this.soundOn;
                        if (introSound != null) {
                            introSound.stop();
                        }
                        break;
                }
                break;
            }
            case STATE_HELP:
                switch (key) {
                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                        // Returns to whichever menu opened help.
                        if (this.returnState == STATE_PAUSE_MENU) {
                            gameState = STATE_PAUSE_MENU;
                        } else {
                            gameState = STATE_MENU;
                        }
                        this.helpPage = 0;
                        break;
                    case KEY_DOWN:
                        // Pages wrap 0–7; helpText holds 64 lines, eight per page.
                        ++this.helpPage;
                        this.helpPage = this.helpPage > 7 ? (byte) 0 : this.helpPage;
                        break;
                    case KEY_UP:
                        --this.helpPage;
                        this.helpPage = this.helpPage < 0 ? (byte) 7 : this.helpPage;
                        break;
                }
                break;
            case STATE_LEVEL:
                switch (key) {
                    case KEY_SOFT_LEFT:
                        gameState = STATE_PAUSE_MENU;
                        break;
                    case KEY_RIGHT:
                        // Facing is set first, so updatePlayer steps in the new direction.
                        // updatePlayer has no crouch case, so while crouching only the facing
                        // changes.
                        if (!waiting && player.notShooting) {
                            switch (player.frame) {
                                case 0:
                                case 1:
                                case 9:
                                case 10:
                                    player.facing = 1;
                                    updatePlayer(player);
                                    break;
                            }
                        }
                        break;
                    case KEY_LEFT:
                        if (!waiting && player.notShooting) {
                            switch (player.frame) {
                                case 0:
                                case 1:
                                case 9:
                                case 10:
                                    player.facing = 0;
                                    updatePlayer(player);
                                    break;
                            }
                        }
                        break;
                    case KEY_DOWN:
                        if (!waiting && player.notShooting) {
                            switch (player.frame) {
                                case 0: { // 下扶梯,没有扶梯则下蹲
                                    int k2 = 0;
                                    // Looks for a downward escalator in this row, within half a
                                    // body width of its entry. Types 1 and 4 are entered at the
                                    // ladder x, types 2 and 6 at the far end (x + ladderWidth −
                                    // body). A match aligns x, faces the ride direction and starts
                                    // descending (frame 3).
                                    for (int j1b = 0; j1b < ladderData[this.curMapCol].length; ++j1b) {
                                        short i3a = ladderData[this.curMapCol][j1b][2];
                                        if (i3a != 1 && i3a != 4) {
                                            if ((i3a == 2 || i3a == 6)
                                                    && player.x >= ladderData[this.curMapCol][j1b][0] + this.ladderWidth - this.playerW - this.playerW / 2
                                                    && player.x <= ladderData[this.curMapCol][j1b][0] + this.ladderWidth + this.playerW / 2) {
                                                k2 = 1;
                                                movePlayer(player, ladderData[this.curMapCol][j1b][0] + this.ladderWidth - 6 - this.playerW - player.x, 0);
                                                player.frame = 3;
                                                player.facing = 0;
                                                curMapRow = (byte) this.curMapCol;
                                                this.curMapIdx = (byte) j1b;
                                                break;
                                            }
                                        } else if (player.x >= ladderData[this.curMapCol][j1b][0] - this.playerW / 2
                                                && player.x <= ladderData[this.curMapCol][j1b][0] + this.playerW / 2) {
                                            k2 = 1;
                                            movePlayer(player, ladderData[this.curMapCol][j1b][0] + 4 - player.x, 0);
                                            player.frame = 3;
                                            player.facing = 1;
                                            curMapRow = (byte) this.curMapCol;
                                            this.curMapIdx = (byte) j1b;
                                            break;
                                        }
                                    }
                                    // No escalator: crouch.
                                    if (k2 == 0) {
                                        player.frame = 1;
                                        reloadImage(0, 1);
                                    }
                                    break;
                                }
                                case 4: // 出门
                                    // Leaving works only once the door animation has put the
                                    // player inside (state 6).
                                    if (player.state == 6) {
                                        player.state = 0;
                                        player.subState = 0;
                                        player.frame = 5;
                                        enemyEffects.addElement(new Tile(1, doorIdx, 0, doorData[this.curMapCol][doorIdx][0],
                                                doorData[this.curMapCol][doorIdx][1], 0, doorData[this.curMapCol][doorIdx][2]));
                                    }
                                    break;
                                case 9:
                                case 10: // 在移动盒子上下蹲,盒子向下移动
                                    player.frame = 9;
                                    reloadImage(0, 1);
                                    // Works only when the box can move 6 px further down and the
                                    // player is not standing on its top. It sends the box downward
                                    // and restarts its rest counter unless the box is already at
                                    // the bottom.
                                    if (this.blocks[targetIdx].startY + this.pushStep <= this.blocks[targetIdx].height - this.blockH
                                            && player.y + playerH != this.blocks[targetIdx].startY) {
                                        this.blocks[targetIdx].direction = 1;
                                        this.blocks[targetIdx].active = true;
                                        this.blocks[targetIdx].resting = false;
                                        if (this.blocks[targetIdx].startY + this.blockH != this.blocks[targetIdx].height) {
                                            this.blocks[targetIdx].restFrames = 0;
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                    case KEY_UP:
                        if (!waiting && player.notShooting) {
                            switch (player.frame) {
                                case 0: { // 上扶梯,没有扶梯则进门
                                    int k2 = 0;
                                    // Upward escalators are stored in the row above. Types 2 and 5
                                    // are entered at the ladder x, types 1 and 3 at the far end.
                                    if (this.curMapCol != 0) {
                                        for (int j1a = 0; j1a < ladderData[this.curMapCol - 1].length; ++j1a) {
                                            short i3a = ladderData[this.curMapCol - 1][j1a][2];
                                            if (i3a != 1 && i3a != 3) {
                                                if ((i3a == 2 || i3a == 5)
                                                        && player.x >= ladderData[this.curMapCol - 1][j1a][0] - this.playerW / 2
                                                        && player.x <= ladderData[this.curMapCol - 1][j1a][0] + this.playerW / 2) {
                                                    k2 = 1;
                                                    movePlayer(player, ladderData[this.curMapCol - 1][j1a][0] - 5 - player.x, 0);
                                                    player.frame = 2;
                                                    player.facing = 1;
                                                    curMapRow = (byte) (this.curMapCol - 1);
                                                    this.curMapIdx = (byte) j1a;
                                                    break;
                                                }
                                            } else if (player.x >= ladderData[this.curMapCol - 1][j1a][0] + this.ladderWidth - this.playerW - this.playerW / 2
                                                    && player.x + playerW <= ladderData[this.curMapCol - 1][j1a][0] + this.ladderWidth + this.playerW / 2) {
                                                k2 = 1;
                                                movePlayer(player, ladderData[this.curMapCol - 1][j1a][0] + this.ladderWidth - 14 - player.x, 0);
                                                player.frame = 2;
                                                player.facing = 0;
                                                curMapRow = (byte) (this.curMapCol - 1);
                                                this.curMapIdx = (byte) j1a;
                                                break;
                                            }
                                        }
                                    }
                                    // No escalator: enter a door the body fits, from 8 px left of
                                    // the door to 24 px right of it. Types 1–3 start the
                                    // door-entering effect and freeze the player (frame 4).
                                    if (k2 == 0) {
                                        for (int j11 = 0; j11 < doorData[this.curMapCol].length; ++j11) {
                                            if (player.x >= doorData[this.curMapCol][j11][0] - 8
                                                    && player.x + playerW <= doorData[this.curMapCol][j11][0] + 24) {
                                                switch (doorData[this.curMapCol][j11][2]) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        player.frame = 4;
                                                        player.state = 0;
                                                        this.doorIdx = (byte) j11; // 门的索引
                                                        enemyEffects.addElement(new Tile(0, j11, 0, doorData[this.curMapCol][j11][0],
                                                                doorData[this.curMapCol][j11][1], 0, doorData[this.curMapCol][j11][2]));
                                                        break;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Stands up from a crouch, on the floor or on a box.
                                case 1:
                                    reloadImage(1, 0);
                                    player.frame = 0;
                                    break;
                                case 9:
                                    reloadImage(1, 0);
                                    player.frame = 10;
                                    break;
                                case 10: // 盒子向上移动
                                    // Same as pushing down, but moves the box up toward its top
                                    // limit endY.
                                    if (this.blocks[targetIdx].startY - this.pushStep >= this.blocks[targetIdx].endY
                                            && player.y + playerH != this.blocks[targetIdx].startY) {
                                        this.blocks[targetIdx].direction = -1;
                                        this.blocks[targetIdx].active = true;
                                        this.blocks[targetIdx].resting = false;
                                        if (this.blocks[targetIdx].startY != this.blocks[targetIdx].endY) {
                                            this.blocks[targetIdx].restFrames = 0;
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                    case KEY_POUND:
                        gameState = STATE_PAUSED;
                        break;
                    case KEY_STAR: // *键
                        this.soundOn = !soundOn;
                        if (gameSound != null) {
                            gameSound.stop();
                        }
                        break;
                    case KEY_NUM1: // 左斜跳
                        if (!waiting && player.notShooting) {
                            switch (player.frame) {
                                case 0:
                                case 1:
                                case 9:
                                case 10:
                                    player.facing = 0;
                                    itemImages[1] = null;
                                    reloadImage(0, 7);
                                    player.frame = 7;
                                    player.jumpFrame = 0;
                                    break;
                            }
                        }
                        break;
                    case KEY_NUM2: // 直跳
                        if (!waiting && player.notShooting) {
                            switch (player.frame) {
                                case 0:
                                case 1:
                                case 9:
                                case 10:
                                    // Frees the current pose's strip and loads the jump strip;
                                    // onGround records whether the jump started from the floor.
                                    reloadImage(player.frame, 6);
                                    player.jumpFrame = 0;
                                    if (player.frame != 0 && player.frame != 1) {
                                        this.onGround = false;
                                    } else {
                                        this.onGround = true;
                                    }
                                    player.frame = 6;
                                    player.stomped = false;
                                    break;
                            }
                        }
                        break;
                    case KEY_NUM3: // 右斜跳
                        if (!waiting && player.notShooting) {
                            switch (player.frame) {
                                case 0:
                                case 1:
                                case 9:
                                case 10:
                                    player.facing = 1;
                                    itemImages[1] = null;
                                    reloadImage(0, 7);
                                    player.frame = 7;
                                    player.jumpFrame = 0;
                                    break;
                            }
                        }
                        break;
                    case KEY_NUM5: // 射击
                        if (!waiting) {
                            switch (player.frame) {
                                case 0:
                                case 1:
                                case 6:
                                case 9:
                                case 10:
                                    if (player.notShooting && !overlayOn) {
                                        // The machine gun takes priority while it has shots, then
                                        // the pistol while ammo lasts.
                                        if (boostTime > 0) {
                                            playerAction = 2;
                                            if (player.frame == 0) {
                                                reloadImage(0, 3);
                                            } else if (player.frame == 1) {
                                                reloadImage(1, 3);
                                            }
                                        } else if (ammo > 0) {
                                            playerAction = 1;
                                            if (player.frame == 0) {
                                                reloadImage(0, 1);
                                            } else if (player.frame == 1) {
                                                reloadImage(0, 1);
                                            }
                                        } else {
                                            playerAction = 0;
                                        }
                                        if (playerAction != 0) {
                                            // 柱子挡住枪口时不能射击
                                            int i3c = 0;
                                            // Facing right, a pillar starting within 25 px ahead
                                            // blocks the shot; facing left, a pillar overlapping
                                            // the range from 5 px left of the body to its right
                                            // edge blocks it.
                                            if (player.facing == 1) {
                                                for (int i2c = 0; i2c < pillarData[this.curMapCol].length; ++i2c) {
                                                    if (pillarData[this.curMapCol][i2c][0] >= player.x
                                                            && player.x + 25 >= pillarData[this.curMapCol][i2c][0]
                                                            && pillarData[this.curMapCol][i2c][0] + 8 >= player.x) {
                                                        i3c = 1;
                                                        playerAction = 0;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                for (int i2c = pillarData[this.curMapCol].length - 1; i2c >= 0; --i2c) {
                                                    if (pillarData[this.curMapCol][i2c][0] + 8 <= player.x + playerW
                                                            && player.x + playerW >= pillarData[this.curMapCol][i2c][0]
                                                            && pillarData[this.curMapCol][i2c][0] + 8 >= player.x - 5) {
                                                        playerAction = 0;
                                                        i3c = 1;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (i3c == 0) {
                                                // Starting the shot clears notShooting, locking other
                                                // moves until the animation restores it.
                                                player.notShooting = false;
                                                player.animFrame = 0;
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                }
                break;
            case STATE_PAUSED:
                // Any key resumes play from the plain pause.
                gameState = STATE_LEVEL;
                break;
            case STATE_GAMEOVER:
                // Soft-left frees the stage and returns to the menu at stage 1.
                if (key == KEY_SOFT_LEFT) {
                    this.resetGame();
                    stage = 1;
                    this.needLoad = true;
                    gameState = STATE_MENU;
                }
                break;
            case STATE_PAUSE_MENU: {
                // Recorded so that help and credits return here.
                this.returnState = STATE_PAUSE_MENU;
                switch (key) {
                    case KEY_SOFT_RIGHT:
                        gameState = STATE_LEVEL;
                        this.menuDirty = true;
                        break;
                    case KEY_SOFT_LEFT:
                        switch (this.pauseMenuCursor) {
                            case 0:
                                gameState = STATE_LEVEL;
                                break;
                            case 1:
                                gameState = STATE_HELP;
                                break;
                            case 2:
                                gameState = STATE_CREDITS;
                                break;
                            case 3:
                                MIDletFrame.exitApp();
                                break;
                        }
                        this.menuDirty = true;
                        break;
                    case KEY_DOWN:
                        if (this.pauseMenuCursor == 3) {
                            this.pauseMenuCursor = 0;
                            break;
                        }
                        this.pauseMenuCursor++;
                        break;
                    case KEY_UP:
                        if (this.pauseMenuCursor == 0) {
                            this.pauseMenuCursor = 3;
                            break;
                        }
                        this.pauseMenuCursor--;
                        break;
                }
                break;
            }
            case STATE_CLEAR:
                // Leaves the mission-complete screen only when endCounter is 64.
                if (this.endCounter == 64) {
                    this.endCounter = 0;
                    stage = 1;
                    this.needLoad = true;
                    gameState = STATE_MENU;
                }
                break;
            case STATE_CREDITS:
                if (this.returnState == STATE_PAUSE_MENU) {
                    gameState = STATE_PAUSE_MENU;
                    break;
                }
                gameState = STATE_MENU;
                break;
        }
    }

    /**
     * 更新主角位置信息.
     * 逻辑处理:更新主角位置并让屏幕跟随主角滚动
     */
    void movePlayer(Player player, int n, int n2) {
        // The follow-zone test uses the destination, before the player moves.
        clampScreen(player.x + n, player.y + n2);
        player.y += n2;
        player.x += n;
        // Inside the zone, the view scrolls opposite to the move, kept between 0 and −maxScroll.
        // In stage 1, moving right 6 px from x 100 lowers scrollX by 6.
        if (clampX && scrollX - n <= 0 && scrollX - n >= -maxScrollX) {
            scrollX -= n;
        }
        if (clampY && scrollY - n2 <= 0 && scrollY - n2 >= -maxScrollY) {
            scrollY -= n2;
        }
        // Near the map edges the view is pinned; at or past rightBound scrollX is −maxScrollX, so
        // in stage 1 x 198 shows at 198 − 128 = 70.
        if (player.x <= leftBound) {
            scrollX = 0;
        }
        if (player.x >= rightBound) {
            scrollX = -this.maxScrollX;
        }
        if (player.y <= topBound) {
            scrollY = 0;
        }
        if (player.y >= bottomBound) {
            scrollY = -maxScrollY;
        }
        // Stores the player's screen offset from the 70/69 anchor for updateLevel.
        setScroll(player.x - 70 + this.scrollX, player.y - 69 + this.scrollY);
    }

    /**
     * 方法描述:刷怪.
     * 逻辑处理:可见各层怪物不足时,经过一段时间后从随机的门中放出一个怪物
     */
    public void spawnMonsters() {
        int i = -scrollY / 48;
        int i1 = (-scrollY + 128) / 48;
        // Only visible rows refill; rows with quota 0 never spawn.
        for (int i2 = i; i2 <= i1; i2++) {
            if (i2 < mapRows) {
                byte b1 = 0;
                for (int i3 = 0; i3 < monsters[i2].length; i3++) {
                    if (monsters[i2][i3] != null) {
                        b1++;
                    }
                }
                // Below quota: a countdown starts once, and after 15000 ms (stages 1–4) or 5000 ms
                // one monster spawns.
                if (b1 < monsterCounts[i2][0]) {
                    if (!spawnPending[i2]) {
                        spawnPending[i2] = true;
                        spawnTimes[i2] = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - spawnTimes[i2] > (stage <= 4 ? 15000L : 5000L) && spawnPending[i2]) {
                        spawnPending[i2] = false;
                        int slot;
                        // Picks a random empty slot below the quota; the loop ends once it hits an
                        // empty slot in that range.
                        do {
                            slot = Math.abs(rng.nextInt() % monsterCounts[i2][0]);
                        } while (monsters[i2][slot] != null);
                        // The live count is raised before the spawn effect fills the slot on its
                        // final frame.
                        monsterCounts[i2][1] = (byte) (b1 + 1);
                        int type;
                        // Stages 1–3 use monster types 0–1; later stages use 0–2.
                        switch (stage) {
                            case 1:
                            case 2:
                            case 3:
                                type = Math.abs(rng.nextInt() % 2);
                                break;
                            default:
                                type = Math.abs(rng.nextInt() % 3);
                                break;
                        }
                        // The slot number also picks the door the monster comes from, so a row's
                        // quota must not exceed its door count. The y places the monster's feet on
                        // the row's floor line, at (row + 1) × 48 − height.
                        enemyEffects.addElement(new Tile(type + 2, doorData[i2][slot][0], (i2 + 1) * 48 - Vehicle.frameSizes[type][1], slot, i2));
                    }
                }
            }
        }
    }

    /** 需要时加载主角动作图片 */
    void loadItemImage(int i) {
        // Loads only when absent, so calling it every frame costs little; a failed load leaves
        // null and is retried on the next call.
        if (itemImages[i] == null) {
            try {
                itemImages[i] = Image.createImage("/" + imageNames[i] + ".png");
            } catch (Exception e) {
            }
        }
    }

    /** 释放一个主角动作图片并加载另一个 */
    void reloadImage(int i, int i1) {
        // Frees pose strip i and makes sure strip i1 is loaded; passing the same index reloads it.
        itemImages[i] = null;
        if (itemImages[i1] == null) {
            try {
                itemImages[i1] = Image.createImage("/" + imageNames[i1] + ".png");
            } catch (Exception e) {
            }
        }
    }

    /** 主角是否处在屏幕可以跟随滚动的范围内 */
    void clampScreen(int i, int i1) {
        clampX = false;
        clampY = false;
        // Both ranges are inclusive: leftBound–rightBound and topBound–bottomBound.
        if (i >= leftBound && i <= rightBound) {
            clampX = true;
        }
        if (i1 >= topBound && i1 <= bottomBound) {
            clampY = true;
        }
    }

    /**
     * 方法描述:移动盒子的运动,以及盒子对主角的带动和挤压.
     */
    void updateBlocks() {
        // Each active box moves 6 px (pushStep) per frame in its direction (+1 down, −1 up)
        // until its top lands on a multiple of 48. It then rests for Obstacle.waitFrames frames,
        // counted in restFrames, before moving on. A box leaving 96 downward passes 102, …, 138 and
        // rests at 144 after eight frames.
        for (int i1 = 0; i1 < this.blocks.length; i1++) {
            if (this.blocks[i1].active) {
                int i2 = pushStep * this.blocks[i1].direction;
                if (!this.blocks[i1].resting) {
                    // The box moves only while it stays between its top limit endY and the shaft
                    // floor height; otherwise it reverses.
                    if (this.blocks[i1].startY + i2 >= this.blocks[i1].endY && this.blocks[i1].startY + i2 + blockH <= this.blocks[i1].height) {
                        // 到达楼层时停留
                        if ((this.blocks[i1].startY + i2) % 48 == 0) {
                            this.blocks[i1].resting = true;
                        } else {
                            this.blocks[i1].resting = false;
                        }
                        this.blocks[i1].startY += i2;
                        // A player riding this box, or reviving onto it after a box death, moves
                        // with it.
                        if ((player.frame == 10 || player.frame == 9 || player.frame == 13 && (player.deathType == 1 || player.deathType == 4))
                                && targetIdx == i1) {
                            movePlayer(player, 0, i2);
                            // 主角被挤到井道顶部
                            if ((player.frame == 10 || player.frame == 9) && player.y + playerH == this.blocks[i1].startY
                                    && player.y < this.blocks[i1].endY) {
                                // Riding on the box top and being carried above the shaft ceiling
                                // endY crushes the player (death type 1); every pose strip is
                                // freed to make room for the death strip.
                                player.deathType = 1;
                                for (int i3 = 0; i3 <= 11; i3++) {
                                    itemImages[i3] = null;
                                }
                                System.gc();
                                loadItemImage(12);
                                player.frame = 12;
                                player.deathFrame = 0;
                                player.health = 0;
                                player.invulnerable = false;
                                targetIdx = (byte) i1;
                            }
                        }
                    } else {
                        this.blocks[i1].direction = this.blocks[i1].direction * -1;
                    }
                } else if (this.blocks[i1].resting) {
                    this.blocks[i1].restFrames++;
                    if (this.blocks[i1].restFrames >= Obstacle.waitFrames) {
                        this.blocks[i1].restFrames = 0;
                        this.blocks[i1].resting = false;
                    }
                }
            }
        }
        // 主角在井道底部被盒子压住
        short s = blockData[curBlockRow][curBlockIdx][2];
        // For players on foot or in the air: standing in the shaft under the box when its
        // underside comes within 32 px of the shaft floor (height − 8 − 24) crushes them there
        // (death type 2).
        switch (player.frame) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 11:
                if (player.x >= this.blocks[s].startX - 5 && player.x + playerW <= this.blocks[s].startX + boxW + 5
                        && player.y + playerH > this.blocks[s].startY + blockH && player.y + playerH <= this.blocks[s].height
                        && this.blocks[s].startY + blockH >= this.blocks[s].height - 8 - 24) {
                    movePlayer(player, 0, this.blocks[s].height - 8 - player.y - playerH);
                    player.deathType = 2;
                    for (int i1 = 0; i1 <= 11; i1++) {
                        itemImages[i1] = null;
                    }
                    System.gc();
                    reloadImage(0, 12);
                    player.frame = 12;
                    player.deathFrame = 0;
                    player.health = 0;
                    player.invulnerable = false;
                    targetIdx = (byte) s;
                }
                break;
        }
    }

    /**
     * Stores the offsets; movePlayer passes the player's position relative to the 70/69 anchor.
     */
    void setScroll(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 方法描述:生成红外灯.
     * 逻辑处理:每层随机生成红外灯,避开柱子和移动盒子
     */
    public void generateFlames() {
        // Three slots per row. Each row gets 0 or 1 light at random, placed at a random x below
        // mapWidth and drawn again while it would touch a pillar (8 px) or a shaft cell (32 px),
        // since lights are 11 px wide.
        this.flameData = new short[this.mapRows][3][3];
        for (int j1 = 0; j1 < this.mapRows; ++j1) {
            int rangeN = Math.abs(this.rng.nextInt() % 2);
            int i1 = 0;

            while (i1 < rangeN) {
                short randomPos = (short) Math.abs(this.rng.nextInt() % this.mapWidth);

                boolean flag = false;

                // 避开柱子
                for (int j11 = 0; j11 < this.pillarData[j1].length; ++j11) {
                    if (randomPos + 11 >= this.pillarData[j1][j11][0]
                            && this.pillarData[j1][j11][0] + 8 >= randomPos) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    continue;
                }
                // 避开移动盒子
                for (int j11 = 0; j11 < this.blockData[j1].length; ++j11) {
                    if (randomPos + 11 >= this.blockData[j1][j11][0]
                            && this.blockData[j1][j11][0] + this.blockW >= randomPos) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    continue;
                }
                this.flameData[j1][i1][0] = randomPos;
                // Lights sit 8 px below the row's top line; field 2, the animation frame, starts
                // at 0.
                this.flameData[j1][i1][1] = (short) (j1 * 48 + 8);
                ++i1;
            }
        }
    }

    /**
     * 方法描述:射中怪物,生命为0时删除.
     */
    public void hitMonster(int i, byte b1) {
        // Close-range hit: the monster loses one size point and is deleted at zero without a death
        // animation. Callers pass curMapCol, and the monster is the one checkEnemyNear stored in
        // nearMonsterIdx.
        monsters[i][nearMonsterIdx].size--;
        if (monsters[i][nearMonsterIdx].size == 0) {
            monsters[i][nearMonsterIdx] = null;
            monsterCounts[curMapCol][1]--;
        }
    }

    /**
     * 方法描述:跳跃中踩到怪物.
     */
    public void stompMonster() {
        // stomped is set by the first stomp and cleared when a jump starts or ends, so one jump
        // hurts at most one monster.
        if (!player.stomped) {
            for (int i = 0; i < monsters[curMapCol].length; i++) {
                curMonster = monsters[curMapCol][i];
                // The first monster that overlaps horizontally decides; if it misses vertically,
                // the scan still stops.
                if (curMonster != null && player.x + playerW - 10 >= curMonster.x
                        && curMonster.x + Vehicle.frameSizes[curMonster.index][0] >= player.x + 5) {
                    if (player.y + playerH >= curMonster.y && curMonster.y + Vehicle.frameSizes[curMonster.index][1] >= player.y) {
                        player.stomped = true;
                        // A monster with more than one size point just loses one; otherwise it
                        // dies with a death effect.
                        if (curMonster.size - 1 > 0) {
                            monsters[curMapCol][i].size--;
                            return;
                        }
                        enemyEffects.addElement(new Tile(curMonster.index + 5, 0, 3, curMonster.x,
                                curMonster.y + Vehicle.laneOffsets[curMonster.index], curMonster.direction, 1));
                        monsters[curMapCol][i] = null;
                        monsterCounts[curMapCol][1]--;
                    }
                    return;
                }
            }
        }
    }

    /**
     * 方法描述:查找主角所在的移动盒子井道.
     */
    public void findTarget() {
        // Finds a shaft in the player's row that overlaps the body. It scans from the left when
        // facing right and from the right when facing left, so the first shaft found on that side
        // wins.
        targetFound = false;
        if (player.facing == 1) {
            for (int i = 0; i < blockData[curMapCol].length; i++) {
                if (blockData[curMapCol][i][0] != 0 && player.x <= blockData[curMapCol][i][0] + boxW
                        && player.x + playerW >= blockData[curMapCol][i][0]) {
                    curBlockIdx = i;
                    curBlockRow = curMapCol;
                    targetFound = true;
                    return;
                }
            }
            return;
        }
        for (int i = blockData[curMapCol].length - 1; i >= 0; i--) {
            if (blockData[curMapCol][i][0] != 0 && player.x <= blockData[curMapCol][i][0] + boxW
                    && player.x + playerW >= blockData[curMapCol][i][0]) {
                curBlockIdx = i;
                curBlockRow = curMapCol;
                targetFound = true;
                break;
            }
        }
    }

    /**
     * 方法描述:检查主角面前是否有近身的怪物.
     */
    public void checkEnemyNear() {
        // No close-range hits while the view is dark.
        enemyNear = false;
        if (!overlayOn) {
            for (byte b1 = 0; b1 < monsters[curMapCol].length; b1++) {
                if (monsters[curMapCol][b1] != null) {
                    // Facing left: a monster whose x lies between 30 px left and 20 px right of
                    // the player. Facing right: one whose right edge lies 0–40 px right of the
                    // player's x.
                    if (player.facing == 0) {
                        if (monsters[curMapCol][b1].x >= player.x - 30 && monsters[curMapCol][b1].x <= player.x + 20) {
                            enemyNear = true;
                            nearMonsterIdx = b1;
                            return;
                        }
                    } else {
                        byte b2 = Vehicle.frameSizes[monsters[curMapCol][b1].index][0];
                        if (monsters[curMapCol][b1].x + b2 <= player.x + 40 && monsters[curMapCol][b1].x + b2 >= player.x) {
                            enemyNear = true;
                            nearMonsterIdx = b1;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 方法描述:主角中弹.
     */
    public void loseLife() {
        // Skipped while invulnerable or with no health left; otherwise one point is lost.
        if (!player.invulnerable && player.health - 1 >= 0) {
            player.health--;
            // At zero the death pose starts, and strips are freed to make room for the death
            // strip.
            if (player.health == 0) {
                player.invulnerable = false;
                itemImages[0] = null;
                itemImages[1] = null;
                itemImages[6] = null;
                itemImages[7] = null;
                System.gc();
                loadItemImage(12);
                player.deathFrame = 0;
                // Death type: 0 when standing or crouching; 4 when in a jump or on a box near a
                // shaft, that shaft's box becoming targetIdx; 3 otherwise. A falling player gets 4
                // inside a shaft and 3 outside.
                if (player.frame != 0 && player.frame != 1) {
                    if (player.frame == 7 || player.frame == 6 || player.frame == 9 || player.frame == 10) {
                        for (int j11 = 0; j11 < blockData[this.curMapCol].length; ++j11) {
                            if (blockData[this.curMapCol][j11][0] != 0 && player.x + 5 + playerW >= blockData[this.curMapCol][j11][0] - 5
                                    && blockData[this.curMapCol][j11][0] + boxW + 10 >= player.x + 5) {
                                player.deathType = 4;
                                targetIdx = (byte) blockData[this.curMapCol][j11][2];
                                break;
                            }
                        }
                        if (player.deathType != 4) {
                            player.deathType = 3;
                        }
                    } else if (player.frame == 11) {
                        if (shaftFall) {
                            player.deathType = 4;
                            targetIdx = (byte) blockData[curBlockRow][this.curBlockIdx][2];
                        } else {
                            player.deathType = 3;
                        }
                    }
                } else {
                    player.deathType = 0;
                }
                player.frame = 12;
            } else {
                // Surviving a hit grants invulnerability.
                markFlash();
            }
        }
        // The HUD is rebuilt even when the hit was ignored.
        releaseImages();
    }

    /**
     * 方法描述:检查子弹是否击中柱子.
     */
    public void checkPillarHit(int i, int i1, byte byte0) {
        // Clears collided, then sets it if an 8-px pillar overlaps x i1..i1 + byte0.
        collided = false;
        for (int k2 = 0; k2 < pillarData[i].length; ++k2) {
            if (i1 + byte0 >= pillarData[i][k2][0]
                    && pillarData[i][k2][0] + 8 >= i1) {
                collided = true;
                break;
            }
        }
    }

    /** 绘制主菜单 */
    void drawMainMenu(Graphics g) {
        // The text is drawn once per visit. Each item is drawn twice: light grey clipped to its
        // upper 7 px and darker grey to its lower 7 px.
        if (menuDirty) {
            fillBackground(g, 0);
            g.setFont(font);
            g.setClip(40, 31, 50, 7);
            drawOutlinedText(g, 42, 32, "开始游戏", 203, 203, 203, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 38, 50, 7);
            drawOutlinedText(g, 42, 32, "开始游戏", 121, 121, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 50, 50, 7);
            drawOutlinedText(g, 42, 51, "游戏帮助", 203, 203, 203, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 57, 50, 7);
            drawOutlinedText(g, 42, 51, "游戏帮助", 121, 121, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 67, 50, 7);
            drawOutlinedText(g, 42, 68, "    关于  ", 203, 203, 203, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 74, 50, 7);
            drawOutlinedText(g, 42, 68, "    关于  ", 121, 121, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 85, 50, 7);
            drawOutlinedText(g, 42, 86, "退出游戏", 203, 203, 203, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 92, 50, 7);
            drawOutlinedText(g, 42, 86, "退出游戏", 121, 121, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 128, 128);
            menuDirty = false;
        }
        // 绘制选择光标
        g.setClip(20, 30, 16, 80);
        // The cursor column is cleared every frame and the icon drawn at y 30, 49, 66 or 84 for
        // items 0–3.
        g.setColor(0);
        g.fillRect(20, 30, 16, 80);
        if (mainMenuCursor == 0) {
            g.drawImage(itemIcons[1], 20, 30, Graphics.TOP | Graphics.LEFT);
        }
        if (mainMenuCursor == 1) {
            g.drawImage(itemIcons[1], 20, 49, Graphics.TOP | Graphics.LEFT);
        }
        if (mainMenuCursor == 2) {
            g.drawImage(itemIcons[1], 20, 66, Graphics.TOP | Graphics.LEFT);
        }
        if (mainMenuCursor == 3) {
            g.drawImage(itemIcons[1], 20, 84, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** 绘制游戏中的菜单 */
    private void drawPauseMenu(Graphics g) {
        // Same layout and two-tone drawing as the main menu, with a different first item.
        if (menuDirty) {
            fillBackground(g, 0);
            g.setFont(font);
            g.setClip(40, 31, 50, 7);
            drawOutlinedText(g, 42, 32, "继续游戏", 203, 203, 203, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 38, 50, 7);
            drawOutlinedText(g, 42, 32, "继续游戏", 121, 121, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 50, 50, 7);
            drawOutlinedText(g, 42, 51, "游戏帮助", 203, 203, 203, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 57, 50, 7);
            drawOutlinedText(g, 42, 51, "游戏帮助", 121, 121, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 67, 50, 7);
            drawOutlinedText(g, 42, 68, "    关于  ", 203, 203, 203, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 74, 50, 7);
            drawOutlinedText(g, 42, 68, "    关于  ", 121, 121, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 85, 50, 7);
            drawOutlinedText(g, 42, 86, "退出游戏", 203, 203, 203, Graphics.TOP | Graphics.LEFT);
            g.setClip(40, 92, 50, 7);
            drawOutlinedText(g, 42, 86, "退出游戏", 121, 121, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 128, 128);
            menuDirty = false;
        }
        g.setClip(20, 30, 16, 80);
        g.setColor(0);
        g.fillRect(20, 30, 16, 80);
        if (pauseMenuCursor == 0) {
            g.drawImage(itemIcons[1], 20, 30, Graphics.TOP | Graphics.LEFT);
        }
        if (pauseMenuCursor == 1) {
            g.drawImage(itemIcons[1], 20, 49, Graphics.TOP | Graphics.LEFT);
        }
        if (pauseMenuCursor == 2) {
            g.drawImage(itemIcons[1], 20, 66, Graphics.TOP | Graphics.LEFT);
        }
        if (pauseMenuCursor == 3) {
            g.drawImage(itemIcons[1], 20, 84, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** 绘制帮助页,每页8行 */
    void drawHelpPage(Graphics g) {
        fillBackground(g, 0);
        g.setFont(font);
        g.setColor(255, 255, 255);
        for (int i = helpPage * 8; i < 8 * helpPage + 8; i++) {
            g.drawString(helpText[i], 4, 2 + (i - 8 * helpPage) * 14, Graphics.TOP | Graphics.LEFT);
        }
        // The footer shows the page number and the total, helpText.length / 8.
        g.drawString("第" + (helpPage + 1) + "页" + "  共" + (helpText.length / 8) + "页", 32, 115,
                Graphics.TOP | Graphics.LEFT);
    }

    /** 绘制暂停信息 */
    void drawPaused(Graphics g) {
        // Drawn over the last game frame without clearing it.
        g.setFont(font);
        g.setClip(32, 58, 60, 12);
        drawOutlinedText(g, 66, 61, "暂停", 255, 226, 0, Graphics.TOP | Graphics.HCENTER);
        g.setClip(32, 70, 60, 12);
        drawOutlinedText(g, 66, 61, "暂停", 236, 113, 0, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, 128, 128);
    }

    /** 绘制游戏结束信息 */
    void drawGameOver(Graphics g) {
        // Zeroes health and lives and rebuilds the HUD on every frame, so it shows the final state
        // under the caption.
        player.health = 0;
        player.lives = 0;
        releaseImages();
        drawHud(g);
        g.setFont(font);
        g.setClip(32, 58, 60, 12);
        drawOutlinedText(g, 66, 63, "游戏结束", 255, 226, 0, Graphics.TOP | Graphics.HCENTER);
        g.setClip(32, 70, 60, 12);
        drawOutlinedText(g, 66, 63, "游戏结束", 236, 113, 0, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * 检查从left到right的范围内是否有柱子,有则collided为真.
     */
    void checkPillarRange(int mapRow, int left, int right) {
        // Sets collided if an 8-px pillar overlaps left..right; it never clears it.
        final int n = this.pillarData[mapRow].length;
        for (int i = 0; i < n; ++i) {
            if (right >= this.pillarData[mapRow][i][0] && this.pillarData[mapRow][i][0] + 8 >= left) {
                collided = true;
                break;
            }
        }
    }

    /**
     * 方法描述:斜跳时在移动盒子的井道旁的移动.
     */
    void moveAlongBlock(Player lb, int i, int i1, Obstacle lc) {
        // Diagonal jump beside a shaft. This first case covers feet at most 16 px below the box
        // top, so the box top is the landing surface.
        if (lb.y + playerH + i1 <= lc.startY + 16) {
            // Body fully over the shaft: move, and land on the box top when the feet reach it;
            // after five frames the jump becomes a shaft fall.
            if (lb.x + playerW + i - 5 <= lc.startX + boxW && lb.x + i + 4 >= lc.startX) {
                if (lb.y + playerH + i1 < lc.startY) {
                    movePlayer(lb, i, i1);
                    if (lb.jumpFrame > 4) {
                        lb.frame = 11;
                        shaftFall = true;
                        lb.fallStartY = lb.y;
                    }
                } else {
                    movePlayer(lb, i, lc.startY - lb.y - playerH);
                    lb.frame = 10;
                }
            } else {
                // Body partly over the shaft: a pillar at head or feet height, or the body
                // straddling a floor line, turns the move into a vertical jump in shaft mode
                // (jumpMode 1).
                int i2 = 0;
                checkPillarRange((lb.y + i1 - 1) / 48, lb.x + i + 4, lb.x + i + playerW - 5);
                if (collided) {
                    i2 = 1;
                }
                checkPillarRange((lb.y + i1 + playerH - 1) / 48, lb.x + i + 4, lb.x + i + playerW - 5);
                if (collided) {
                    i2 = 1;
                }
                if ((lb.y + i1) / 48 != (lb.y + playerH - 1 + i1) / 48) {
                    i2 = 1;
                }
                if (i2 != 0) {
                    lb.verticalOnly = true;
                    jumpMode = 1;
                }
                // Vertical motion only, landing on the box top.
                if (lb.verticalOnly) {
                    if (lb.y + playerH + i1 < lc.startY) {
                        movePlayer(lb, 0, i1);
                        if (lb.jumpFrame > 4) {
                            lb.frame = 11;
                            shaftFall = true;
                            lb.fallStartY = lb.y;
                        }
                    } else {
                        movePlayer(lb, 0, lc.startY - lb.y - playerH);
                        lb.frame = 10;
                    }
                } else {
                    // Feet on the box top's floor row: after five frames the player falls, as a
                    // shaft fall when over the shaft. Reaching the top counts as landing only when
                    // the body is within 5 px of the shaft.
                    if ((lb.y + playerH - 1) / 48 == (lc.startY - 1) / 48) {
                        if (lb.y + playerH + i1 < lc.startY) {
                            if (lb.jumpFrame > 4) {
                                lb.frame = 11;
                                if (lb.x + 4 + i >= lc.startX - 5 && lb.x + playerW - 5 + i <= lc.startX + boxW + 5) {
                                    shaftFall = true;
                                    lb.fallStartY = lb.y;
                                } else {
                                    shaftFall = false;
                                }
                            }
                        } else if (lb.x + i + 4 >= lc.startX - 5 && lb.x + i + playerW - 5 <= lc.startX + boxW + 5) {
                            i1 = lc.startY - lb.y - playerH;
                            lb.frame = 10;
                        } else {
                            lb.frame = 11;
                            shaftFall = false;
                        }
                    } else if ((lb.y + playerH + i1 - 1) % 48 <= 47 && (lb.y + playerH - 1 + i1) % 48 == 47) {
                        // Feet on the bottom pixel row of a floor: fall into the shaft if over it,
                        // otherwise stand on the floor.
                        if (lb.x + i + playerW - 5 < lc.startX + boxW + 5 && lb.x + i + 5 > lc.startX - 5) {
                            lb.frame = 11;
                            shaftFall = true;
                            lb.fallStartY = lb.y;
                        } else {
                            lb.frame = 0;
                        }
                    }
                    // A shaft fall moves x inside the shaft's nearer edge; otherwise the step goes
                    // ahead.
                    if (lb.frame != 7 && lb.frame != 10) {
                        if (lb.frame == 11 && shaftFall) {
                            movePlayer(lb, lb.x + playerW >= lc.startX + boxW ? lc.startX + boxW - lb.x - playerW + 5
                                    : lc.startX - lb.x - 4, i1);
                        } else if (lb.frame == 0 || lb.frame == 11 && !shaftFall) {
                            movePlayer(lb, i, i1);
                        }
                    } else {
                        movePlayer(lb, i, i1);
                    }
                }
            }
        } else if (lb.y + playerH / 2 >= lc.startY + blockH - 8) {
            // Second case: the player's middle is at or below the box's inner floor, so the shaft
            // floor (lc.height) is the landing surface.
            if (lb.x + playerW + i - 5 <= lc.startX + boxW && lb.x + i + 4 >= lc.startX) {
                if (lb.y + playerH + i1 <= lc.height) {
                    movePlayer(lb, i, i1);
                    if (lb.y + playerH == lc.height) {
                        lb.frame = 0;
                    } else if (lb.jumpFrame > 4) {
                        lb.frame = 11;
                        shaftFall = true;
                        lb.fallStartY = lb.y;
                    }
                } else {
                    movePlayer(lb, i, lc.height - 8 - lb.y - playerH);
                    lb.frame = 0;
                }
            } else {
                // Partial overlap: the same pillar and floor-line tests as above, landing on the
                // shaft floor.
                int i2 = 0;
                checkPillarRange((lb.y + i1 - 1) / 48, lb.x + i + 4, lb.x + i + playerW - 5);
                if (collided) {
                    i2 = 1;
                }
                checkPillarRange((lb.y + i1 + playerH - 1) / 48, lb.x + i + 4, lb.x + i + playerW - 5);
                if (collided) {
                    i2 = 1;
                }
                if ((lb.y + i1) / 48 != (lb.y + playerH - 1 + i1) / 48) {
                    i2 = 1;
                }
                if (i2 != 0) {
                    lb.verticalOnly = true;
                }
                if (lb.verticalOnly) {
                    if (lb.y + playerH + i1 <= lc.height) {
                        movePlayer(lb, 0, i1);
                        if (lb.y + playerH == lc.height) {
                            lb.frame = 10;
                        } else if (lb.jumpFrame > 4) {
                            lb.frame = 11;
                            shaftFall = true;
                            lb.fallStartY = lb.y;
                        }
                    } else {
                        movePlayer(lb, 0, lc.height - 8 - lb.y - playerH);
                        lb.frame = 0;
                    }
                } else if ((lb.y + playerH - 1) / 48 == (lc.height - 1) / 48) {
                    if (lb.y + playerH + i1 < lc.height) {
                        movePlayer(lb, i, i1);
                        if (lb.jumpFrame > 4) {
                            lb.frame = 11;
                            if (lb.x + 4 >= lc.startX - 5 && lb.x + playerW - 5 <= lc.startX + boxW + 5) {
                                shaftFall = true;
                                lb.fallStartY = lb.y;
                            } else {
                                shaftFall = false;
                            }
                        }
                    } else {
                        movePlayer(lb, i, lc.height - 8 - lb.y - playerH);
                        lb.frame = 0;
                    }
                } else if ((lb.y + playerH + i1 - 1) % 48 <= 47) {
                    movePlayer(lb, i, i1);
                    if ((lb.y + playerH - 1) % 48 == 47) {
                        if (lb.x + 4 >= lc.startX - 5 && lb.x + playerW - 5 <= lc.startX + boxW + 5) {
                            lb.frame = 11;
                            shaftFall = true;
                            lb.fallStartY = lb.y;
                        } else {
                            lb.frame = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * 方法描述:斜跳时落到移动盒子上或从侧面经过.
     */
    void handleBlockSide(int i, int i1, int i2, int i3, int i4, Obstacle lc) {
        // Body inside the shaft: land on the box's inner floor (top + 48) when the feet reach it
        // or would pass it by at most 8 px. Before that, after five frames the jump becomes a
        // shaft fall.
        if (i >= lc.startX && i1 <= lc.startX + boxW) {
            if (player.y + playerH + i3 <= lc.startY + blockH - 8) {
                if (player.jumpFrame > 4) {
                    if (player.y + playerH + i3 == lc.startY + blockH - 8) {
                        player.frame = 10;
                    } else {
                        shaftFall = true;
                        player.frame = 11;
                        player.fallStartY = player.y;
                    }
                } else if (player.y + playerH + i3 == lc.startY + blockH - 8) {
                    player.frame = 10;
                    targetIdx = (byte) blockData[curBlockRow][curBlockIdx][2];
                }
                movePlayer(player, i2, i3);
            } else if (player.y + playerH + i3 > lc.startY + blockH - 8 && player.y + playerH + i3 <= lc.startY + blockH + 8) {
                movePlayer(player, i2, lc.startY + blockH - 8 - (player.y + playerH));
                player.frame = 10;
                targetIdx = (byte) blockData[curBlockRow][curBlockIdx][2];
            }
            return;
        }
        // Body partly outside: a pillar or straddling a floor line switches to a vertical jump in
        // shaft mode. Otherwise the step goes ahead, and the jump ends as a fall or as a landing
        // on a floor line.
        checkPillarRange(i4, i, i1);
        if (!collided) {
            if ((player.y + i3) / 48 != (player.y + playerH + i3 - 1) / 48) {
                player.verticalOnly = true;
                jumpMode = 1;
                return;
            }
            player.verticalOnly = false;
            if (player.jumpFrame > 4) {
                if (i1 >= lc.startX + 5 && i <= lc.startX + boxW - 5 || (player.y + playerH + i3) % 48 != 0) {
                    player.frame = 11;
                    shaftFall = false;
                } else {
                    player.frame = 0;
                }
            } else if ((i1 < lc.startX + 5 || i > lc.startX + boxW - 5) && (player.y + playerH + i3) % 48 == 0) {
                player.frame = 0;
            }
            if (player.frame == 7) {
                movePlayer(player, i2, i3);
            } else {
                movePlayer(player, i2, i3);
            }
            return;
        }
        player.verticalOnly = true;
        jumpMode = 1;
    }

    /**
     * 方法描述:加载关卡.
     * 逻辑处理:加载墙的图片,设置主角位置、屏幕范围、时间、移动盒子和每层的怪物数量
     */
    void loadLevel(int stage, Graphics g) {
        // 随机选择门的样式
        variant = Math.abs(rng.nextInt() % 2);
        // Wall frames are reloaded per stage: one 32×40 frame of wall.png for each distinct type
        // the stage uses, 11 meaning no wall.
        for (int i = 0; i < wallImages.length; ++i) {
            wallImages[i] = null;
        }
        System.gc();
        for (int i = 0; i < tileTypes[stage - 1].length; ++i) {
            if (tileTypes[stage - 1][i] != 11 && wallImages[this.tileTypes[stage - 1][i]] == null) {
                this.wallImages[tileTypes[stage - 1][i]] = loadSpriteSheet(32, 40, this.tileTypes[stage - 1][i], "wall.png", g);
            }
        }

        // Each stage sets the start position, follow limits, timer, boxes, per-row monster quotas
        // and map size. The view starts at the top-left in every stage except stage 5.
        this.scrollX = 0;
        this.scrollY = 0;

        if (stage == 1) {
            player = new Player(18, 21);
            this.offsetX = -52;
            this.offsetY = -48;
            this.rightBound = 198;
            this.bottomBound = 525;
            // Stage 1 is 256 px wide, so the view can scroll 128 px across and 456 px down over 12
            // rows.
            this.maxScrollX = 128;
            this.maxScrollY = 456;
            timeLeft = 300;
            // Boxes are built from fixed numbers given to Obstacle; updateBlocks and the walking
            // code read startX, startY, endY and height from them.
            blocks = new Obstacle[6];
            blocks[0] = new Obstacle(112, 0, true, 0, 104);
            blocks[1] = new Obstacle(8, 144, true, 144, 392);
            blocks[2] = new Obstacle(192, 192, true, 192, 344);
            blocks[3] = new Obstacle(104, 336, true, 336, 488);
            blocks[4] = new Obstacle(144, 336, true, 336, 536);
            blocks[5] = new Obstacle(216, 384, true, 384, 584);
            // 每一层的怪物数量
            monsterCounts = new byte[][]{{0, 0}, {4, 1}, {2, 0}, {3, 0},
                    {2, 0}, {2, 0}, {3, 0}, {2, 0}, {3, 0}, {2, 0}, {3, 0},
                    {0, 0}};
            // monsterCounts rows are {quota, live}: row 1 starts with the pre-placed monster, and
            // rows with quota 0 never spawn. monsters gets at least as many slots per row as the
            // largest quota.
            this.mapRows = 12;
            this.monsters = new Vehicle[this.mapRows][5];
            this.mapWidth = 256;
            this.rowKinds = new byte[]{0, 4, 2, 3, 2, 2, 3, 2, 3, 2, 3, 0};
        } else if (stage == 2) {
            player = new Player(18, 21);
            this.offsetX = -52;
            this.offsetY = -48;
            this.rightBound = 198;
            this.bottomBound = 381;
            this.maxScrollX = 128;
            this.maxScrollY = 312;
            timeLeft = 300;
            this.blocks = new Obstacle[2];
            this.blocks[0] = new Obstacle(112, 0, true, 0, 200);
            this.blocks[1] = new Obstacle(112, 288, true, 288, 440);
            this.monsterCounts = new byte[][]{{0, 0}, {5, 1}, {5, 0},
                    {5, 0}, {4, 0}, {5, 0}, {2, 0}, {4, 0}, {0, 0}};
            this.mapRows = 9;
            this.monsters = new Vehicle[this.mapRows][5];
            this.mapWidth = 256;
            this.rowKinds = new byte[]{0, 5, 5, 5, 4, 5, 2, 4, 0};
        } else if (stage == 3) {
            player = new Player(18, 21);
            this.offsetX = -52;
            this.offsetY = -48;
            this.rightBound = 198;
            this.bottomBound = 477;
            this.maxScrollX = 128;
            this.maxScrollY = 408;
            timeLeft = 300;
            this.blocks = new Obstacle[5];
            this.blocks[0] = new Obstacle(216, 0, true, 0, 152);
            this.blocks[1] = new Obstacle(8, 96, true, 96, 200);
            this.blocks[2] = new Obstacle(112, 240, true, 240, 488);
            this.blocks[3] = new Obstacle(8, 288, true, 288, 440);
            this.blocks[4] = new Obstacle(216, 384, true, 384, 536);
            this.monsterCounts = new byte[][]{{0, 0}, {6, 1}, {5, 0},
                    {5, 0}, {4, 0}, {2, 0}, {3, 0}, {2, 0}, {2, 0},
                    {3, 0}, {0, 0}};
            this.mapRows = 11;
            this.monsters = new Vehicle[this.mapRows][6];
            this.mapWidth = 256;
            this.rowKinds = new byte[]{0, 6, 5, 5, 4, 2, 3, 2, 2, 3, 0};
        } else if (stage == 4) {
            this.player = new Player(18, 21);
            this.offsetX = -52;
            this.offsetY = -48;
            this.rightBound = 534;
            this.bottomBound = 429;
            this.maxScrollX = 464;
            this.maxScrollY = 360;
            timeLeft = 300;
            this.blocks = new Obstacle[8];
            this.blocks[0] = new Obstacle(112, 0, true, 0, 152);
            this.blocks[1] = new Obstacle(216, 48, true, 48, 344);
            this.blocks[2] = new Obstacle(256, 144, true, 144, 296);
            this.blocks[3] = new Obstacle(456, 144, true, 144, 296);
            this.blocks[4] = new Obstacle(8, 240, true, 240, 488);
            this.blocks[5] = new Obstacle(48, 288, true, 288, 440);
            this.blocks[6] = new Obstacle(288, 336, true, 336, 488);
            this.blocks[7] = new Obstacle(424, 336, true, 336, 488);
            this.monsterCounts = new byte[][]{{0, 0}, {2, 1}, {2, 0},
                    {3, 0}, {6, 0}, {4, 0}, {8, 0}, {6, 0}, {6, 0},
                    {3, 0}};
            this.mapRows = 10;
            this.monsters = new Vehicle[this.mapRows][8];
            this.mapWidth = 592;
            this.rowKinds = new byte[]{0, 2, 2, 3, 6, 4, 8, 6, 6, 3};
        } else if (stage == 5) {
            player = new Player(326, 21);
            // Stage 5 starts mid-map: x 326 with scrollX −256 puts the player at screen x 70.
            this.scrollX = -256;
            this.offsetX = 0;
            this.offsetY = -48;
            this.rightBound = 726;
            this.bottomBound = 237;
            this.maxScrollX = 656;
            this.maxScrollY = 168;
            timeLeft = 300;
            this.blocks = new Obstacle[6];
            this.blocks[0] = new Obstacle(376, 0, true, 0, 296);
            this.blocks[1] = new Obstacle(552, 48, true, 48, 152);
            this.blocks[2] = new Obstacle(336, 96, true, 96, 200);
            this.blocks[3] = new Obstacle(744, 96, true, 96, 248);
            this.blocks[4] = new Obstacle(152, 144, true, 144, 296);
            this.blocks[5] = new Obstacle(232, 144, true, 144, 296);
            this.monsterCounts = new byte[][]{{0, 0}, {12, 1},
                    {14, 0}, {11, 0}, {12, 0}, {8, 0}};
            this.mapRows = 6;
            this.monsters = new Vehicle[this.mapRows][14];
            this.mapWidth = 784;
            this.rowKinds = new byte[]{0, 12, 14, 11, 12, 8};
        } else if (stage == 6) {
            player = new Player(70, 21);
            this.offsetX = 0;
            this.offsetY = -48;
            this.rightBound = 885;
            this.bottomBound = 237;
            this.maxScrollX = 816;
            this.maxScrollY = 168;
            // The last two stages get longer timers.
            timeLeft = 350;
            this.blocks = new Obstacle[7];
            this.blocks[0] = new Obstacle(8, 0, true, 0, 200);
            this.blocks[1] = new Obstacle(592, 48, true, 48, 200);
            this.blocks[2] = new Obstacle(848, 48, true, 48, 152);
            this.blocks[3] = new Obstacle(168, 96, true, 96, 248);
            this.blocks[4] = new Obstacle(328, 96, true, 96, 296);
            this.blocks[5] = new Obstacle(368, 144, true, 144, 296);
            this.blocks[6] = new Obstacle(720, 144, true, 144, 248);
            this.monsterCounts = new byte[][]{{0, 0}, {13, 1},
                    {15, 0}, {9, 0}, {15, 0}, {13, 0}};
            this.mapRows = 6;
            this.monsters = new Vehicle[mapRows][15];
            this.mapWidth = 944;
            this.rowKinds = new byte[]{0, 13, 15, 9, 15, 13};
        } else if (stage == 7) {
            player = new Player(70, 21);
            this.offsetX = 0;
            this.offsetY = -48;
            this.rightBound = 916;
            this.bottomBound = 381;
            this.maxScrollX = 846;
            this.maxScrollY = 312;
            timeLeft = 500;
            this.blocks = new Obstacle[6];
            this.blocks[0] = new Obstacle(8, 0, true, 0, 440);
            this.blocks[1] = new Obstacle(232, 48, true, 48, 440);
            this.blocks[2] = new Obstacle(456, 48, true, 48, 440);
            this.blocks[3] = new Obstacle(680, 48, true, 48, 440);
            this.blocks[4] = new Obstacle(936, 48, true, 48, 440);
            this.blocks[5] = new Obstacle(800, 336, true, 336, 440);
            this.monsterCounts = new byte[][]{{0, 0}, {19, 1},
                    {15, 0}, {11, 0}, {12, 0}, {14, 0}, {9, 0}, {8, 0},
                    {8, 0}};
            this.mapRows = 9;
            this.monsters = new Vehicle[this.mapRows][19];
            this.mapWidth = 974;
            this.rowKinds = new byte[]{0, 19, 15, 11, 12, 14, 9, 8, 8};
        }
        // Spawn timers are sized to the stage's row count.
        this.spawnTimes = new long[this.mapRows];
        this.spawnPending = new boolean[this.mapRows];
    }

    /**
     * 方法描述:读取关卡数据文件.
     * 逻辑处理:依次读取移动盒子、柱子、扶梯、背景碎片、门五组数据,数字以文本形式存储
     */
    public void loadStageData(int level) {
        // The file is ASCII digits in five sections: boxes, pillars, escalators, decorations and
        // doors. Each section has a 6-digit header (rows, entries per row, fields per entry) and
        // two line-break bytes. Each row then has a count character, count × fields three-digit
        // numbers, and two line-break bytes.
        final byte[] mapTemp = new byte[6];
        final byte[] text = new byte[3];
        // A read failure silently abandons the rest of the file, leaving later arrays null.
        try {
            final DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/data" + level + ".dat"));
            for (int i = 0; i < 5; ++i) {
                dis.read(mapTemp);
                // The header is read as digit pairs; for example, '120403' gives 12 rows, 4
                // entries and 3 fields.
                final int rows = (mapTemp[0] - 48) * 10 + mapTemp[1] - 48;
                final int entries = (mapTemp[2] - 48) * 10 + mapTemp[3] - 48;
                final int fields = (mapTemp[4] - 48) * 10 + mapTemp[5] - 48;
                switch (i) {
                    case 0: // 移动盒子信息
                        this.blockData = new short[rows][entries][fields];
                        break;
                    case 1: // 地板柱子信息
                        this.pillarData = new short[rows][entries][fields];
                        break;
                    case 2: // 扶梯信息
                        this.ladderData = new short[rows][entries][fields];
                        break;
                    case 3: // 背景图片信息
                        this.spriteData = new short[rows][entries][fields];
                        break;
                    case 4: // 门信息
                        this.doorData = new short[rows][entries][fields];
                        break;
                }
                // 跳过换行
                dis.read();
                dis.read();
                for (int j = 0; j < rows; ++j) {
                    // 本层的数据个数,一位数字或字母
                    final byte first = dis.readByte();
                    int rlen;
                    // Counts above 9 use letters: 'A' is 10 and 'B' is 11.
                    if (first >= 65) {
                        rlen = first - 65 + 10;
                    } else {
                        rlen = first - 48;
                    }

                    // Entries past the count stay 0, which the drawing loops treat as the end of a
                    // row.
                    for (int y = 0; y < rlen; ++y) {
                        for (int jj = 0; jj < fields; ++jj) {
                            dis.read(text);
                            switch (i) {
                                case 0:
                                    // Three digits make a value; for example, '096' becomes 96.
                                    this.blockData[j][y][jj] = (short) (100 * (text[0] - 48) + 10 * (text[1] - 48) + text[2] - 48);
                                    break;
                                case 1:
                                    this.pillarData[j][y][jj] = (short) (100 * (text[0] - 48) + 10 * (text[1] - 48) + text[2] - 48);
                                    break;
                                case 2:
                                    this.ladderData[j][y][jj] = (short) (100 * (text[0] - 48) + 10 * (text[1] - 48) + text[2] - 48);
                                    break;
                                case 3:
                                    this.spriteData[j][y][jj] = (short) (100 * (text[0] - 48) + 10 * (text[1] - 48) + text[2] - 48);
                                    break;
                                case 4:
                                    this.doorData[j][y][jj] = (short) (100 * (text[0] - 48) + 10 * (text[1] - 48) + text[2] - 48);
                                    break;
                            }
                        }
                    }
                    dis.read();
                    dis.read();
                }
            }
            dis.close();
        } catch (Exception ex) {
        }
        System.gc();
    }

    /**
     * Direction keys are remembered so updateLevel can repeat them; every key goes to handleKey.
     */
    protected void keyPressed(int keyCode) {
        // 记录按住的方向键
        if (keyCode == KEY_UP || keyCode == KEY_DOWN || keyCode == KEY_LEFT || keyCode == KEY_RIGHT) {
            this.keyHeld = true;
            this.keyCode = keyCode;
        }
        handleKey(keyCode);
    }

    /**
     * Releasing any key ends repetition. Any key except 5 also ends a crouch, 9 returning to
     * riding the box and 1 to standing, and resets the walk frame.
     */
    protected void keyReleased(int keyCode) {
        this.keyHeld = false;
        if (this.player.frame == 9 && keyCode != KEY_NUM5) {
            this.player.frame = 10;
            this.itemImages[1] = null;
        } else if (this.player.frame == 1 && keyCode != KEY_NUM5) {
            this.player.frame = 0;
            this.itemImages[1] = null;
        }
        this.player.walkFrame = 0;
    }

    /**
     * Paces the game: after paint sets repaintFlag, it sleeps 40 ms, clears the flag and requests
     * one repaint, giving at most about 25 frames a second. The loop ends only on an exception,
     * such as an interrupt during the sleep.
     */
    public void run() {
        try {
            while (true) {
                if (repaintFlag) {
                    Thread.sleep(40L);
                    repaintFlag = false;
                    repaint();
                    System.gc();
                }
            }
        } catch (Exception e) {
            return;
        }
    }
}

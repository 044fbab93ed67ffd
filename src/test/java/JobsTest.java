/*
 * Checks each job of the game by driving a GameCanvas the way the phone would, then reading its
 * fields. Phone presses and releases keys and paints frames onto one shared offscreen screen.
 * Every test makes its own canvas with Phone.menu, Phone.stage or Phone.level, so the only shared
 * things are the emulator, which starts once, the splash chain and the screen image. Rules based
 * on time are tested by moving the canvas's stored timestamps back, such as lastTickTime,
 * blackoutTime, lastTime and the monster's lastTime, so no test has to wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, driven as the phone drives GameCanvas. */
public class JobsTest {

	/**
	 * Copied from GameCanvas so every call reads as the key pressed. Phone.key sends one press and
	 * one release, then paints a single frame.
	 */
	static final int UP = GameCanvas.KEY_UP, DOWN = GameCanvas.KEY_DOWN, LEFT = GameCanvas.KEY_LEFT,
			RIGHT = GameCanvas.KEY_RIGHT, SOFT_LEFT = GameCanvas.KEY_SOFT_LEFT, SOFT_RIGHT = GameCanvas.KEY_SOFT_RIGHT;

	@Test
	public void startUp() throws Exception {
		GameCanvas canvas = Phone.start();
		// splashChain keeps each state the first time it is seen, with no repeats, so this one
		// string fixes both which splash states appear and their order up to the menu.
		assertEquals("[-3, -1, -4, -2, 0, 1]", Phone.splashChain.toString());
		// Eleven load steps are also why Phone.menu paints exactly 11 frames from STATE_LOADING.
		assertEquals(11, canvas.loadStep);
		assertNotNull(canvas.itemIcons[1]);
	}

	@Test
	public void mainMenu() throws Exception {
		// A fresh canvas has its menu cursor at 0, so two DOWNs give 2 and two UPs bring it back
		// to the first entry, which starts the level.
		GameCanvas canvas = Phone.menu();
		Phone.key(canvas, DOWN);
		Phone.key(canvas, DOWN);
		assertEquals(2, canvas.mainMenuCursor);
		Phone.key(canvas, UP);
		Phone.key(canvas, UP);
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_LEVEL, canvas.gameState);
		// Phone.key paints a frame after the press, and that frame has already run the stage load.
		assertFalse(canvas.needLoad);
	}

	@Test
	public void help() throws Exception {
		GameCanvas canvas = Phone.menu();
		// Help is the second main-menu entry, at cursor 1.
		Phone.key(canvas, DOWN);
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_HELP, canvas.gameState);
		Phone.key(canvas, DOWN);
		Phone.key(canvas, DOWN);
		assertEquals(2, canvas.helpPage);
		Phone.key(canvas, UP);
		assertEquals(1, canvas.helpPage);
		// Leaving help with SOFT_RIGHT resets helpPage to 0, so the next visit opens on the first
		// page.
		Phone.key(canvas, SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MENU, canvas.gameState);
		assertEquals(0, canvas.helpPage);
		// From the pause menu, help returns there.
		Phone.key(canvas, UP);
		// With the cursor back on entry 0, SOFT_LEFT starts the level. The tour then ends its
		// camera pass, SOFT_LEFT opens the pause menu and DOWN reaches its help entry.
		Phone.key(canvas, SOFT_LEFT);
		Phone.tour(canvas);
		Phone.key(canvas, SOFT_LEFT);
		Phone.key(canvas, DOWN);
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_HELP, canvas.gameState);
		// In help, SOFT_LEFT goes back to the pause menu that opened it, not to the main menu.
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_PAUSE_MENU, canvas.gameState);
	}

	@Test
	public void about() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// A visit to the pause menu, then a game over.
		Phone.key(canvas, SOFT_LEFT);
		// Two DOWNs in the pause menu reach the credits entry at cursor 2.
		Phone.key(canvas, DOWN);
		Phone.key(canvas, DOWN);
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_CREDITS, canvas.gameState);
		// Key 53 leaves the credits for whichever menu opened them.
		Phone.key(canvas, 53);
		assertEquals(GameCanvas.STATE_PAUSE_MENU, canvas.gameState);
		// SOFT_RIGHT closes the pause menu and returns to the level, as the pause test also shows.
		Phone.key(canvas, SOFT_RIGHT);
		// One second left, and a last tick pushed over 1000 ms into the past, so the next frame
		// runs the clock out and the game over screen appears. Its SOFT_LEFT leads to the main
		// menu.
		canvas.timeLeft = 1;
		canvas.lastTickTime -= 1001;
		Phone.frame(canvas);
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_MENU, canvas.gameState);
		// About from the main menu returns to the main menu.
		Phone.key(canvas, DOWN);
		Phone.key(canvas, DOWN);
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_CREDITS, canvas.gameState);
		Phone.key(canvas, 53);
		assertEquals(GameCanvas.STATE_MENU, canvas.gameState);
	}

	@Test
	public void exit() throws Exception {
		GameCanvas canvas = Phone.menu();
		// UP from cursor 0 wraps to the last entry, 3, which is exit. Choosing it ends the MIDlet,
		// so the bridge no longer reports a MIDletFrame.
		Phone.key(canvas, UP);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MIDletFrame);
		Phone.key(canvas, SOFT_LEFT);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MIDletFrame);
	}

	@Test
	public void sound() throws Exception {
		GameCanvas canvas = Phone.menu();
		// Key 42 switches sound off from the menu. The level started next then has no gameSound.
		Phone.key(canvas, 42);
		assertFalse(canvas.soundOn);
		Phone.key(canvas, SOFT_LEFT);
		assertNull(canvas.gameSound);
		Phone.tour(canvas);
		// Switching sound back on inside the level starts no tune by itself. Setting needLoad
		// forces the stage load that does start one.
		Phone.key(canvas, 42);
		assertTrue(canvas.soundOn);
		// The next stage starts its tune.
		canvas.needLoad = true;
		Phone.frame(canvas);
		assertNotNull(canvas.gameSound);
	}

	@Test
	public void stageStart() throws Exception {
		// A fresh canvas for every stage from 1 to 7, so no stage inherits state from the one
		// before.
		for (int stage = 1; stage <= 7; stage++) {
			GameCanvas canvas = Phone.stage(stage);
			assertEquals(stage, canvas.stage);
			assertNotNull(canvas.liftImage);
			// tileTypes has one row per stage, indexed from stage - 1. Its entry 1 picks the wall
			// image that must now be loaded.
			assertNotNull(canvas.wallImages[canvas.tileTypes[stage - 1][1]]);
			assertNotNull(canvas.monsters[1][0]);
			assertEquals(canvas.mapRows, canvas.flameData.length);
			// The tour's points are the stage's key doors and its exit.
			Vector expected = new Vector();
			// Points are stored as "x,y" strings so that Vector.removeElement can match them with
			// equals.
			expected.addElement(canvas.stageExits[stage - 1][0] + "," + canvas.stageExits[stage - 1][1]);
			for (int row = 0; row < canvas.mapRows; row++) {
				for (int i = 0; i < canvas.doorData[row].length; i++) {
					// Doors of type 3 are the key doors.
					if (canvas.doorData[row][i][2] == 3) {
						expected.addElement(canvas.doorData[row][i][0] + "," + canvas.doorData[row][i][1]);
					}
				}
			}
			// The expected points are one exit plus one door per key item. Stage 1, for example,
			// needs 3 items, which gives 4 points.
			assertEquals(canvas.stageKeyItemCounts[stage - 1] + 1, expected.size());
			for (int i = 0; i < canvas.pathPoints.length; i++) {
				// removeElement returns false for a point that is not expected or was already
				// removed, so a repeated or stray path point fails the test.
				assertTrue(expected.removeElement(canvas.pathPoints[i][0] + "," + canvas.pathPoints[i][1]));
			}
			Phone.tour(canvas);
			// The tour ends with pathIndex at the key-item count, the last index of a list of
			// count + 1 points, and with the view back at the start scroll.
			assertEquals(canvas.stageKeyItemCounts[stage - 1], canvas.pathIndex);
			assertEquals(canvas.startX, canvas.scrollX);
			assertEquals(canvas.startY, canvas.scrollY);
		}
	}

	@Test
	public void walking() throws Exception {
		GameCanvas canvas = Phone.level(1);
		canvas.keyPressed(RIGHT);
		// The press steps at once, from the start x of 18 to 24, which is 6 px a step. Nine more
		// frames give 24 + 9 * 6 = 78.
		assertEquals(24, canvas.player.x);
		// The held key steps every frame; past x 70 the view follows the player.
		Phone.frames(canvas, 9);
		assertEquals(78, canvas.player.x);
		// Player position on screen. If it is unchanged after the step to 84, the view scrolled by
		// the step instead of the player moving across the screen.
		int screenX = canvas.player.x + canvas.scrollX;
		Phone.frame(canvas);
		assertEquals(84, canvas.player.x);
		assertEquals(screenX, canvas.player.x + canvas.scrollX);
		assertTrue(canvas.scrollX < 0);
		canvas.keyReleased(RIGHT);
		Phone.frame(canvas);
		assertEquals(84, canvas.player.x);
		canvas.keyPressed(LEFT);
		// Twenty frames at 6 px is far more than the way back, so the view ends at its left limit
		// (scrollX 0) and the player ends left of the start.
		Phone.frames(canvas, 20);
		canvas.keyReleased(LEFT);
		assertEquals(0, canvas.scrollX);
		assertTrue(canvas.player.x < 18);
	}

	@Test
	public void crouchAndStand() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// DOWN crouches (frame 1) and UP stands (frame 0). There is no escalator at the start, so
		// UP changes no row.
		canvas.keyPressed(DOWN);
		Phone.frame(canvas);
		assertEquals(1, canvas.player.frame);
		canvas.keyPressed(UP);
		Phone.frame(canvas);
		assertEquals(0, canvas.player.frame);
		assertEquals(0, canvas.curMapCol);
	}

	@Test
	public void escalators() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// x 84 in row 0 is the foot of a down escalator. The ride shows frame 3 and, 12 frames
		// later, stands the player in row 1 at x 35. UP from there rides back to x 83.
		Phone.place(canvas, 84, 0);
		Phone.key(canvas, DOWN);
		assertEquals(3, canvas.player.frame);
		Phone.frames(canvas, 12);
		assertEquals(0, canvas.player.frame);
		assertEquals(1, canvas.curMapCol);
		assertEquals(35, canvas.player.x);
		Phone.key(canvas, UP);
		Phone.frames(canvas, 12);
		assertEquals(0, canvas.curMapCol);
		assertEquals(83, canvas.player.x);
	}

	@Test
	public void doors() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// The item door of row 2.
		Phone.place(canvas, 221, 2);
		// The seeded rng fixes the draw, yet the switch below accepts every reward, so the test
		// does not rest on which one the seed gives.
		canvas.rng = new java.util.Random(5);
		int lives = canvas.player.lives, time = canvas.timeLeft, ammo = canvas.ammo;
		Phone.key(canvas, UP);
		assertEquals(4, canvas.player.frame);
		Phone.frames(canvas, 14);
		// After the 14 frames inside, the door's type becomes 1, which is why RulesTest finds that
		// it gives nothing a second time.
		assertEquals(1, canvas.doorData[2][1][2]);
		// randomOut holds the reward drawn: 1 is a life, 4 is 30 machine-gun shots, 5 is 30 more
		// seconds, 6 is full health of 3, and any other value must be 7, which is 15 rounds.
		switch (canvas.randomOut) {
		case 1:
			assertEquals(lives + 1, canvas.player.lives);
			break;
		case 4:
			assertEquals(30, canvas.boostTime);
			break;
		case 5:
			assertEquals(time + 30, canvas.timeLeft);
			break;
		case 6:
			assertEquals(3, canvas.player.health);
			break;
		default:
			assertEquals(7, canvas.randomOut);
			assertEquals(ammo + 15, canvas.ammo);
		}
		// Down leaves the door.
		Phone.key(canvas, DOWN);
		Phone.frames(canvas, 7);
		assertEquals(0, canvas.player.frame);
		// The key door of row 5; after 5 s inside, the player is put out.
		Phone.place(canvas, 42, 5);
		Phone.key(canvas, UP);
		Phone.frames(canvas, 14);
		assertEquals(1, canvas.keyItemCount);
		assertEquals(4, canvas.player.frame);
		// Moving the door visit's start back by more than 5000 ms makes the next frames put the
		// player out. Eight frames finish the exit animation.
		canvas.blackoutTime -= 5001;
		Phone.frames(canvas, 8);
		assertEquals(0, canvas.player.frame);
	}

	@Test
	public void jumps() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// Key 50 is a straight jump, frame 6. It lands after 4 frames at y 21, which is row 0's
		// floor (row * 48 + 21).
		Phone.key(canvas, 50);
		assertEquals(6, canvas.player.frame);
		Phone.frames(canvas, 4);
		assertEquals(0, canvas.player.frame);
		assertEquals(21, canvas.player.y);
		// A diagonal jump right lands 40 px on, on the floor.
		Phone.key(canvas, 51);
		Phone.frames(canvas, 4);
		assertEquals(0, canvas.player.frame);
		assertEquals(58, canvas.player.x);
		assertEquals(21, canvas.player.y);
		// Landing on a monster hurts it.
		Phone.place(canvas, 60, 1);
		Vehicle monster = new Vehicle(60, 68, 0, 2, 1);
		// The test's own monster is set in row 1's first slot so the landing meets it. Its size
		// then reads 1.
		canvas.monsters[1][0] = monster;
		Phone.key(canvas, 50);
		Phone.frames(canvas, 4);
		assertEquals(1, monster.size);
	}

	@Test
	public void shooting() throws Exception {
		GameCanvas canvas = Phone.level(1);
		Phone.place(canvas, 100, 1);
		// Facing 0 is left, toward the row's monster.
		canvas.player.facing = 0;
		Phone.key(canvas, 53);
		Phone.frame(canvas);
		assertEquals(19, canvas.ammo);
		assertEquals(1, canvas.bulletList.size());
		// The pistol's bullet flies left into the row's monster, which dies.
		for (int i = 0; i < 20 && canvas.monsters[1][0] != null; i++) {
			Phone.frame(canvas);
		}
		assertNull(canvas.monsters[1][0]);
		assertEquals(0, canvas.bulletList.size());
		assertEquals(5, ((Tile) canvas.enemyEffects.elementAt(0)).tileId);
		// A shot in a jump with the machine gun costs one of its shots, not a round.
		canvas.ammo = 0;
		canvas.boostTime = 1;
		Phone.key(canvas, 50);
		Phone.key(canvas, 53);
		Phone.frames(canvas, 5);
		assertEquals(0, canvas.boostTime);
		assertEquals(0, canvas.ammo);
	}

	@Test
	public void boxes() throws Exception {
		GameCanvas canvas = Phone.level(1);
		Obstacle box = canvas.blocks[0];
		// The box travels its shaft and rests 20 frames at each floor.
		int rests = 0;
		// Any frame in which the box's top does not move counts as a rest, and a rest must fall on
		// a floor, a multiple of 48.
		for (int i = 0; i < 60; i++) {
			int top = box.startY;
			Phone.frame(canvas);
			if (box.startY == top) {
				rests++;
				assertEquals(0, top % 48);
			}
		}
		// Sixty frames hold at least one full 20-frame rest.
		assertTrue(rests >= 20);
		// The player walks into its cabin when it rests level with row 0, and sends it down.
		Phone.place(canvas, 84, 0);
		// Waits until the box has just settled level with row 0. Four RIGHTs then walk the player
		// into its cabin, frame 10.
		Phone.boxRestsAt(canvas, box, 0);
		for (int i = 0; i < 4; i++) {
			Phone.key(canvas, RIGHT);
		}
		assertEquals(10, canvas.player.frame);
		// Holding DOWN for 8 frames takes the box one floor down, to 48. The rider ends at y 69 =
		// 1 * 48 + 21, still in frame 10.
		canvas.keyPressed(DOWN);
		Phone.frames(canvas, 8);
		canvas.keyReleased(DOWN);
		assertEquals(48, box.startY);
		assertEquals(69, canvas.player.y);
		assertEquals(10, canvas.player.frame);
	}

	@Test
	public void monsters() throws Exception {
		GameCanvas canvas = Phone.level(1);
		Vehicle monster = canvas.monsters[1][0];
		// It patrols while the player is in another row.
		int x = monster.x;
		Phone.frames(canvas, 3);
		// Three frames move the monster 12 px, that is 4 px a frame.
		assertEquals(x + 12, monster.x);
		// In its row, with no pillar between, it turns on the player and shoots.
		Phone.place(canvas, 60, 1);
		assertEquals(1, monster.phase);
		// Moving lastTime back skips the monster's wait. The loop stops at the first hit, bounded
		// at 20 frames.
		monster.lastTime -= 5000;
		for (int i = 0; i < 20 && canvas.player.health == 3; i++) {
			Phone.frame(canvas);
		}
		assertEquals(2, canvas.player.health);
		// A low attack at a crouching player leaves the next attack its shot.
		canvas.rng = new java.util.Random(1);
		canvas.keyPressed(DOWN);
		for (int i = 0; i < 50 && monster.phase != 2; i++) {
			monster.lastTime -= 5000;
			Phone.frame(canvas);
		}
		monster.lastTime -= 5000;
		for (int i = 0; i < 20 && monster.phase == 2; i++) {
			Phone.frame(canvas);
		}
		canvas.keyReleased(DOWN);
		// Clears leftover shots and resets health and invulnerability so that the next attack's
		// hit shows as one health lost.
		canvas.enemyBullets.removeAllElements();
		canvas.player.invulnerable = false;
		canvas.player.health = 3;
		Phone.frame(canvas);
		assertEquals(1, monster.phase);
		monster.lastTime -= 5000;
		for (int i = 0; i < 20 && canvas.player.health == 3; i++) {
			Phone.frame(canvas);
		}
		assertEquals(2, canvas.player.health);
	}

	@Test
	public void healthAndLives() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// At full health 3, a hit costs one health and sets invulnerable.
		canvas.loseLife();
		assertEquals(2, canvas.player.health);
		assertTrue(canvas.player.invulnerable);
		// At no health the death animation plays, a life is spent and the player revives blinking.
		canvas.player.health = 1;
		canvas.player.invulnerable = false;
		canvas.loseLife();
		assertEquals(12, canvas.player.frame);
		// Ten frames later the player revives in frame 13 with lives 3 to 2 and health 3, and
		// after ten more stands in frame 0.
		Phone.frames(canvas, 10);
		assertEquals(13, canvas.player.frame);
		assertEquals(2, canvas.player.lives);
		assertEquals(3, canvas.player.health);
		Phone.frames(canvas, 10);
		assertEquals(0, canvas.player.frame);
	}

	@Test
	public void clock() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// A last tick over 1000 ms ago makes the next frame take one second: 300 to 299.
		canvas.lastTickTime -= 1001;
		Phone.frame(canvas);
		assertEquals(299, canvas.timeLeft);
		// The frame painted first lets the canvas note the change before the clock is pushed back.
		// The tick to 30 starts endTextFrame, which reads 3 after those three frames.
		canvas.timeLeft = 31;
		Phone.frame(canvas);
		canvas.lastTickTime -= 1001;
		Phone.frames(canvas, 3);
		assertEquals(30, canvas.timeLeft);
		assertEquals(3, canvas.endTextFrame);
		canvas.timeLeft = 1;
		Phone.frame(canvas);
		canvas.lastTickTime -= 1001;
		Phone.frame(canvas);
		assertEquals(GameCanvas.STATE_GAMEOVER, canvas.gameState);
	}

	@Test
	public void hud() throws Exception {
		// Every drawNumber call is logged as "x,y:value", so one string pins both the number and
		// its place.
		final Vector numbers = new Vector();
		Phone.start();
		// Made after Phone.start, because the canvas needs the running emulator.
		// Phone.menu(canvas) then loads it.
		GameCanvas canvas = new GameCanvas() {
			public void drawNumber(Graphics g, int x, int y, int a) {
				numbers.addElement(x + "," + y + ":" + a);
				super.drawNumber(g, x, y, a);
			}
		};
		Phone.menu(canvas);
		Phone.key(canvas, SOFT_LEFT);
		Phone.tour(canvas);
		// Ammo 20, lives as 0 and 3, time 300.
		assertTrue(numbers.contains("105,6:20"));
		assertTrue(numbers.contains("16,5:0"));
		assertTrue(numbers.contains("24,5:3"));
		assertTrue(numbers.contains("99,118:300"));
		assertTrue(isIcon(canvas, 30));
		// A hit drops health from 3 to 2, so the icon at x 30 goes while the one at 15 stays. With
		// boostTime at 30, the number at 105,6 shows the 30 machine-gun shots.
		canvas.loseLife();
		canvas.boostTime = 30;
		numbers.removeAllElements();
		Phone.frame(canvas);
		assertFalse(isIcon(canvas, 30));
		assertTrue(isIcon(canvas, 15));
		assertTrue(numbers.contains("105,6:30"));
	}

	/** Whether the screen shows a health icon at x in the HUD's top bar, as it does at x 0. */
	static boolean isIcon(GameCanvas canvas, int x) {
		// Single-pixel buffers. The pixel at (6, 8) of the first icon is the reference colour, and
		// the pixel x px further right must match it.
		int[] first = new int[1], here = new int[1];
		Phone.screen.getRGB(first, 0, 1, 6, 8, 1, 1);
		Phone.screen.getRGB(here, 0, 1, x + 6, 8, 1, 1);
		return first[0] == here[0];
	}

	@Test
	public void pause() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// The pound key pauses and key 49 resumes. SOFT_LEFT opens the pause menu and SOFT_RIGHT
		// closes it.
		Phone.key(canvas, GameCanvas.KEY_POUND);
		assertEquals(GameCanvas.STATE_PAUSED, canvas.gameState);
		Phone.key(canvas, 49);
		assertEquals(GameCanvas.STATE_LEVEL, canvas.gameState);
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_PAUSE_MENU, canvas.gameState);
		Phone.key(canvas, SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_LEVEL, canvas.gameState);
		Phone.key(canvas, SOFT_LEFT);
		// The second SOFT_LEFT picks the pause menu's first entry, which returns to the level.
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_LEVEL, canvas.gameState);
	}

	@Test
	public void stageClear() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// Stage 1's exit is at x 35 in row 11, and all 3 key items must be held. Eight transition
		// frames then bring up stage 2, which has 9 rows.
		Phone.place(canvas, 35, 11);
		canvas.keyItemCount = 3;
		Phone.key(canvas, LEFT);
		assertEquals(GameCanvas.STATE_TRANSITION, canvas.gameState);
		Phone.frames(canvas, 8);
		assertEquals(GameCanvas.STATE_LEVEL, canvas.gameState);
		assertEquals(2, canvas.stage);
		assertEquals(9, canvas.mapRows);
		// After stage 7, the mission-complete screen takes a key once drawn 64 times.
		canvas = Phone.level(7);
		Phone.place(canvas, 872, 8);
		canvas.keyItemCount = 6;
		Phone.key(canvas, LEFT);
		assertEquals(GameCanvas.STATE_CLEAR, canvas.gameState);
		// Counting the frame painted by the LEFT key, 63 frames are drawn before this press, so it
		// is refused. Its own frame makes 64, so the next press is taken.
		Phone.frames(canvas, 62);
		Phone.key(canvas, 53);
		assertEquals(GameCanvas.STATE_CLEAR, canvas.gameState);
		Phone.key(canvas, 53);
		assertEquals(GameCanvas.STATE_MENU, canvas.gameState);
		assertEquals(1, canvas.stage);
	}

	@Test
	public void gameOver() throws Exception {
		GameCanvas canvas = Phone.level(3);
		// The game over screen is set directly. Key 53 does nothing there, and SOFT_LEFT goes to
		// the menu with stage reset to 1.
		canvas.gameState = GameCanvas.STATE_GAMEOVER;
		Phone.frame(canvas);
		Phone.key(canvas, 53);
		assertEquals(GameCanvas.STATE_GAMEOVER, canvas.gameState);
		Phone.key(canvas, SOFT_LEFT);
		assertEquals(GameCanvas.STATE_MENU, canvas.gameState);
		assertEquals(1, canvas.stage);
		Phone.key(canvas, SOFT_LEFT);
		// The next SOFT_LEFT starts stage 1, which has 12 map rows.
		assertEquals(12, canvas.mapRows);
	}
}

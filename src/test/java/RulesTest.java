import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on, grouped by part of the game. */
public class RulesTest {

	static final int UP = GameCanvas.KEY_UP, DOWN = GameCanvas.KEY_DOWN, LEFT = GameCanvas.KEY_LEFT,
			RIGHT = GameCanvas.KEY_RIGHT, SOFT_LEFT = GameCanvas.KEY_SOFT_LEFT;

	@Test
	public void menuAndHelpCursorsWrap() throws Exception {
		GameCanvas canvas = Phone.menu();
		Phone.key(canvas, UP);
		assertEquals(3, canvas.mainMenuCursor);
		Phone.key(canvas, DOWN);
		assertEquals(0, canvas.mainMenuCursor);
		Phone.key(canvas, DOWN);
		Phone.key(canvas, SOFT_LEFT);
		Phone.key(canvas, UP);
		assertEquals(7, canvas.helpPage);
		Phone.key(canvas, DOWN);
		assertEquals(0, canvas.helpPage);
		Phone.key(canvas, SOFT_LEFT);
		Phone.key(canvas, UP);
		Phone.key(canvas, SOFT_LEFT);
		Phone.tour(canvas);
		Phone.key(canvas, SOFT_LEFT);
		Phone.key(canvas, UP);
		assertEquals(3, canvas.pauseMenuCursor);
		Phone.key(canvas, DOWN);
		assertEquals(0, canvas.pauseMenuCursor);
	}

	@Test
	public void doorsGiveOnce() throws Exception {
		GameCanvas canvas = Phone.level(1);
		Phone.place(canvas, 221, 2);
		visitDoor(canvas);
		int lives = canvas.player.lives, time = canvas.timeLeft, ammo = canvas.ammo, shots = canvas.boostTime;
		visitDoor(canvas);
		assertEquals(lives, canvas.player.lives);
		assertEquals(time, canvas.timeLeft);
		assertEquals(ammo, canvas.ammo);
		assertEquals(shots, canvas.boostTime);
		// A key door counts its key item once.
		Phone.place(canvas, 42, 5);
		visitDoor(canvas);
		visitDoor(canvas);
		assertEquals(1, canvas.keyItemCount);
	}

	/** Enters the door at hand, waits for its effect and leaves. */
	static void visitDoor(GameCanvas canvas) {
		Phone.key(canvas, UP);
		assertEquals(4, canvas.player.frame);
		Phone.frames(canvas, 14);
		Phone.key(canvas, DOWN);
		Phone.frames(canvas, 7);
		assertEquals(0, canvas.player.frame);
	}

	@Test
	public void exitRefusedWhileAKeyItemIsMissing() throws Exception {
		GameCanvas canvas = Phone.level(1);
		Phone.place(canvas, 35, 11);
		canvas.keyItemCount = 2;
		Phone.key(canvas, LEFT);
		Phone.key(canvas, LEFT);
		assertEquals(GameCanvas.STATE_LEVEL, canvas.gameState);
		assertEquals(1, canvas.stage);
		assertEquals(23, canvas.player.x);
	}

	@Test
	public void pillarStopsWalkAndShot() throws Exception {
		GameCanvas canvas = Phone.level(1);
		canvas.keyPressed(LEFT);
		Phone.frames(canvas, 5);
		canvas.keyReleased(LEFT);
		assertEquals(6, canvas.player.x);
		// The pillar at the muzzle refuses the shot.
		Phone.key(canvas, 53);
		Phone.frames(canvas, 3);
		assertEquals(20, canvas.ammo);
		// A shot fired just clear of it stops at it.
		Phone.place(canvas, 18, 0);
		Phone.key(canvas, 53);
		assertEquals(0, canvas.bulletList.size());
		Phone.frame(canvas);
		assertEquals(1, canvas.bulletList.size());
		Phone.frame(canvas);
		assertEquals(0, canvas.bulletList.size());
		assertEquals(19, canvas.ammo);
	}

	@Test
	public void fallCostsOneHealthAFloor() throws Exception {
		GameCanvas canvas = Phone.level(2);
		Obstacle box = canvas.blocks[0];
		Phone.place(canvas, 91, 0);
		// The box has come to rest at the bottom of its shaft, two floors down.
		Phone.boxRestsAt(canvas, box, 144);
		Phone.key(canvas, RIGHT);
		Phone.key(canvas, RIGHT);
		assertEquals(11, canvas.player.frame);
		for (int i = 0; i < 20 && canvas.player.frame == 11; i++) {
			Phone.frame(canvas);
		}
		assertEquals(10, canvas.player.frame);
		assertEquals(117, canvas.player.y);
		assertEquals(1, canvas.player.health);
		assertTrue(canvas.player.invulnerable);
	}

	@Test
	public void crushedBetweenBoxAndShaftTop() throws Exception {
		GameCanvas canvas = Phone.level(1);
		Obstacle box = canvas.blocks[0];
		Phone.place(canvas, 84, 0);
		// The player steps onto the box's top while it rests a floor down, and rides it up.
		Phone.boxRestsAt(canvas, box, 48);
		for (int i = 0; i < 4 && canvas.player.frame == 0; i++) {
			Phone.key(canvas, RIGHT);
		}
		assertEquals(10, canvas.player.frame);
		for (int i = 0; i < 40 && canvas.player.frame == 10; i++) {
			Phone.frame(canvas);
		}
		assertEquals(12, canvas.player.frame);
		assertEquals(1, canvas.player.deathType);
	}

	@Test
	public void oneWayEscalators() throws Exception {
		GameCanvas canvas = Phone.level(3);
		// Row 0's type 4 at x 60 only runs down, its type 5 at x 140 only up.
		Phone.place(canvas, 116, 1);
		Phone.key(canvas, UP);
		assertEquals(0, canvas.player.frame);
		Phone.place(canvas, 135, 1);
		Phone.key(canvas, UP);
		assertEquals(2, canvas.player.frame);
		Phone.frames(canvas, 12);
		Phone.place(canvas, 190, 0);
		canvas.keyPressed(DOWN);
		assertEquals(1, canvas.player.frame);
		canvas.keyReleased(DOWN);
		Phone.place(canvas, 64, 0);
		Phone.key(canvas, DOWN);
		assertEquals(3, canvas.player.frame);
	}

	@Test
	public void shootingRules() throws Exception {
		GameCanvas canvas = Phone.level(1);
		// The machine gun goes first: three shots a burst, no pistol round spent.
		canvas.boostTime = 30;
		Phone.key(canvas, 53);
		Phone.frames(canvas, 5);
		assertEquals(27, canvas.boostTime);
		assertEquals(20, canvas.ammo);
		// A monster close by is hit at once.
		Phone.place(canvas, 40, 1);
		Vehicle monster = canvas.monsters[1][0];
		monster.x = 50;
		monster.size = 2;
		canvas.boostTime = 0;
		Phone.key(canvas, 53);
		Phone.frames(canvas, 3);
		assertEquals(1, monster.size);
		assertEquals(19, canvas.ammo);
		// No ammo, no shot.
		canvas.ammo = 0;
		Phone.key(canvas, 53);
		assertEquals(0, canvas.playerAction);
		// A shot in a jump breaks a light: 10 s of darkness that clears all shots.
		canvas.ammo = 5;
		Phone.place(canvas, 30, 0);
		canvas.flameData[0][0] = new short[] { 70, 8, 0 };
		Phone.key(canvas, 50);
		Phone.key(canvas, 53);
		Phone.frames(canvas, 5);
		assertTrue(canvas.overlayOn);
		assertEquals(null, canvas.flameData[0][0]);
		canvas.bulletList.addElement(new Effect(40, 29, 7, 1, 0, 0, 1, 0));
		Phone.frame(canvas);
		assertEquals(0, canvas.bulletList.size());
		canvas.overlayStart -= 10001;
		Phone.frame(canvas);
		assertFalse(canvas.overlayOn);
	}

	@Test
	public void monstersRespawnUnderQuota() throws Exception {
		GameCanvas canvas = Phone.level(1);
		Phone.place(canvas, 60, 1);
		canvas.monsters[1][0] = null;
		Phone.frame(canvas);
		assertTrue(canvas.spawnPending[1]);
		canvas.spawnTimes[1] -= 14000;
		Phone.frame(canvas);
		assertEquals(0, canvas.enemyEffects.size());
		canvas.spawnTimes[1] -= 2000;
		Phone.frame(canvas);
		assertSpawning(canvas, 1);
		Phone.frames(canvas, 7);
		assertEquals(1, canvas.monsterCounts[1][1]);
		// From stage 5 on, 5 s are enough.
		canvas = Phone.level(5);
		canvas.monsters[1][0] = null;
		Phone.place(canvas, 160, 1);
		canvas.spawnTimes[1] -= 5001;
		Phone.frame(canvas);
		assertSpawning(canvas, 1);
	}

	/** A monster is coming out of one of the row's first quota doors. */
	static void assertSpawning(GameCanvas canvas, int row) {
		Tile spawn = (Tile) canvas.enemyEffects.lastElement();
		assertTrue(spawn.tileId >= 2 && spawn.tileId <= 4);
		assertEquals(row, spawn.h);
		assertEquals(canvas.doorData[row][spawn.w][0], spawn.pixelX);
		assertTrue(spawn.w < canvas.monsterCounts[row][0]);
	}

	@Test
	public void invulnerabilityIgnoresASecondHit() throws Exception {
		GameCanvas canvas = Phone.level(1);
		canvas.loseLife();
		canvas.loseLife();
		assertEquals(2, canvas.player.health);
		canvas.player.hitTime -= 3001;
		Phone.frame(canvas);
		canvas.loseLife();
		assertEquals(1, canvas.player.health);
	}

	@Test
	public void lastLifeEndsTheGame() throws Exception {
		GameCanvas canvas = Phone.level(1);
		canvas.player.lives = 1;
		canvas.player.health = 1;
		canvas.loseLife();
		Phone.frames(canvas, 10);
		assertEquals(GameCanvas.STATE_GAMEOVER, canvas.gameState);
	}
}

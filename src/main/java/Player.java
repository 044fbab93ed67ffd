/**
 * Only the position is set here; facing starts at 1 (right), notShooting true, and health and
 * lives at 3.
 */
public class Player {

	int x, y;

	byte jumpSpeed, frame;
	byte facing = 1, walkFrame, jumpFrame, state, climbing;
	byte subState, deathType, reviveFrame;
	boolean verticalOnly, notShooting = true;
	byte animFrame, health = 3, lives = 3;
	byte stepCount;
	boolean invulnerable;
	long hitTime;
	int fallStartY;
	byte deathFrame;
	boolean stomped;

	public Player(int xPos, int yPos) {
		this.x = xPos;
		this.y = yPos;
	}
}

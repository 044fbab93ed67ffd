/**
 * Only the position is set here; level starts at 1, onGround true, and both speeds at 3.
 */
public class Player {

	int x, y;

	byte jumpSpeed, frame;
	byte level = 1, lane, gravity, state, climbing;
	byte subState, deathType, reviveFrame;
	boolean jumping, onGround = true;
	byte animFrame, maxSpeed = 3, minSpeed = 3, health;
	byte stepCount;
	boolean dead;
	long timer;
	int score;
	byte delay;
	boolean falling;

	public Player(int xPos, int yPos) {
		this.x = xPos;
		this.y = yPos;
	}
}

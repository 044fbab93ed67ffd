public class Obstacle {

	int startX, startY;
	int endY, height;
	boolean active = true;
	int direction = -1;
	static byte waitFrames = 20;
	byte restFrames;
	boolean resting = true;

	public Obstacle(int x, int y, boolean isActive, int topY, int floorY) {
		startX = x;
		startY = y;
		// A new box starts resting, so it first waits waitFrames frames.
		active = isActive;
		endY = topY;
		height = floorY;
	}
}

public class Obstacle {

	int startX, startY;
	int endY, height;
	boolean active = true;
	int target = -1;
	static byte waitFrames = 20;
	byte kind;
	boolean solid = true;

	public Obstacle(int x, int y, boolean solid, int w, int h) {
		startX = x;
		startY = y;
		// active takes the solid argument, while the solid field keeps its default true.
		active = solid;
		endY = w;
		height = h;
	}
}

public class Obstacle {

	int startX, startY;
	int width, height;
	boolean active = true;
	int target = -1;
	static byte lifetime = 20;
	byte kind;
	boolean solid = true;

	public Obstacle(int x, int y, boolean solid, int w, int h) {
		startX = x;
		startY = y;
		// active takes the solid argument, while the solid field keeps its default true.
		active = solid;
		width = w;
		height = h;
	}
}

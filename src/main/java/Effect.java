public class Effect {

	short spriteX, spriteY;
	byte speed, dirY; 
	byte kind;
	byte pose, animFrame;		
	int direction;

	/**
	 * Only direction stays int; x and y narrow to short and the rest to byte, so larger values
	 * wrap.
	 */
	public Effect(int x, int y, int dx, int dy, int bulletKind, int frame, int dir, int bulletPose) {
		spriteX = (short) x;
		spriteY = (short) y;
		speed = (byte) dx;
		dirY = (byte) dy;
		direction= dir; 
		animFrame = (byte) frame;
		kind = (byte) bulletKind;
		pose = (byte) bulletPose;
	}

	/**
	 * Field-by-field copy, so changing the copy leaves the source unchanged.
	 */
	public Effect(Effect aEffect) {
		spriteX = aEffect.spriteX;
		spriteY = aEffect.spriteY;
		speed = aEffect.speed;
		dirY = aEffect.dirY;
		kind = aEffect.kind;
		animFrame = aEffect.animFrame;
		pose = aEffect.pose;
		direction = aEffect.direction;
	}
			
}

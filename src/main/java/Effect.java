public class Effect {

	short spriteX, spriteY;
	byte dirX, dirY; 
	byte frames;
	byte flipped, hitWidth;		
	int lifetime;

	/**
	 * Only lifetime stays int; x and y narrow to short and the rest to byte, so larger values
	 * wrap.
	 */
	public Effect(int x, int y, int dx, int dy, int frameCount, int hitW, int life, int flip) {
		spriteX = (short) x;
		spriteY = (short) y;
		dirX = (byte) dx;
		dirY = (byte) dy;
		lifetime= life; 
		hitWidth = (byte) hitW;
		frames = (byte) frameCount;
		flipped = (byte) flip;
	}

	/**
	 * Field-by-field copy, so changing the copy leaves the source unchanged.
	 */
	public Effect(Effect aEffect) {
		spriteX = aEffect.spriteX;
		spriteY = aEffect.spriteY;
		dirX = aEffect.dirX;
		dirY = aEffect.dirY;
		frames = aEffect.frames;
		hitWidth = aEffect.hitWidth;
		flipped = aEffect.flipped;
		lifetime = aEffect.lifetime;
	}
			
}

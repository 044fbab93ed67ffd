import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone the tests drive: the headless MicroEmulator, started once as the start command starts
 * the game, and GameCanvas frames painted on a 128x128 image as the phone paints them.
 */
public class Phone {

	private static GameCanvas started;
	/** The states the started MIDlet's canvas went through until its main menu. */
	static final Vector splashChain = new Vector();
	static Image screen;

	/** Starts the MIDlet once and waits until its canvas reaches the main menu. */
	static synchronized GameCanvas start() throws Exception {
		if (started == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "128", "128", "MIDletFrame" });
			long end = System.currentTimeMillis() + 30000;
			while (started == null && System.currentTimeMillis() < end) {
				MIDlet midlet = MIDletBridge.getCurrentMIDlet();
				Displayable current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
				if (current instanceof GameCanvas) {
					started = (GameCanvas) current;
				}
				Thread.sleep(2);
			}
			Byte state = null;
			while (state == null || state.byteValue() != GameCanvas.STATE_MENU && System.currentTimeMillis() < end) {
				state = new Byte(started.gameState);
				if (!splashChain.contains(state)) {
					splashChain.addElement(state);
				}
				Thread.sleep(2);
			}
			screen = Image.createImage(128, 128);
		}
		return started;
	}

	/** Paints one frame, as the phone does on each repaint. */
	static void frame(GameCanvas canvas) {
		canvas.paint(screen.getGraphics());
	}

	static void frames(GameCanvas canvas, int count) {
		for (int i = 0; i < count; i++) {
			frame(canvas);
		}
	}

	/** Presses and releases a key, then paints a frame. */
	static void key(GameCanvas canvas, int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frame(canvas);
	}

	/** A new canvas past its splashes and loading, at the main menu. */
	static GameCanvas menu() throws Exception {
		start();
		return menu(new GameCanvas());
	}

	/** Loads a canvas made after start, as its loading screen does, up to the main menu. */
	static GameCanvas menu(GameCanvas canvas) {
		canvas.gameState = GameCanvas.STATE_LOADING;
		frames(canvas, 11);
		return canvas;
	}

	/** A new canvas in the given stage, started from the main menu; its first frame loads it. */
	static GameCanvas stage(int stage) throws Exception {
		GameCanvas canvas = menu();
		canvas.stage = (byte) stage;
		key(canvas, GameCanvas.KEY_SOFT_LEFT);
		return canvas;
	}

	/** As stage, with the camera tour over. */
	static GameCanvas level(int stage) throws Exception {
		return tour(stage(stage));
	}

	static GameCanvas tour(GameCanvas canvas) {
		for (int i = 0; i < 1000 && canvas.waiting; i++) {
			frame(canvas);
		}
		frame(canvas);
		return canvas;
	}

	/** Paints frames until the box has just come to rest with its top at the given y. */
	static void boxRestsAt(GameCanvas canvas, Obstacle box, int top) {
		for (int i = 0; i < 600 && !(box.startY == top && box.resting && box.restFrames == 0); i++) {
			frame(canvas);
		}
		org.junit.Assert.assertEquals(top, box.startY);
	}

	/** Puts the player standing at x in a row, with the view on it as walking would leave it. */
	static void place(GameCanvas canvas, int x, int row) {
		canvas.player.x = x;
		canvas.player.y = row * 48 + 21;
		canvas.scrollX = Math.max(-canvas.maxScrollX, Math.min(0, 70 - x));
		canvas.scrollY = Math.max(-canvas.maxScrollY, Math.min(0, 69 - canvas.player.y));
		canvas.movePlayer(canvas.player, 0, 0);
		frame(canvas);
	}
}

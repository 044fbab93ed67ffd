import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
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
	static Image screen;

	/** Starts the MIDlet once and returns the canvas it put on the display. */
	static synchronized GameCanvas start() throws Exception {
		if (started == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "128", "128", "MIDletFrame" });
			long end = System.currentTimeMillis() + 10000;
			while (started == null && System.currentTimeMillis() < end) {
				MIDlet midlet = MIDletBridge.getCurrentMIDlet();
				Displayable current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
				if (current instanceof GameCanvas) {
					started = (GameCanvas) current;
				}
				Thread.sleep(10);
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
		GameCanvas canvas = new GameCanvas();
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
		GameCanvas canvas = stage(stage);
		for (int i = 0; i < 1000 && canvas.waiting; i++) {
			frame(canvas);
		}
		frame(canvas);
		return canvas;
	}

}

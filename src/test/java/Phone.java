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
	private static Image screen;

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

}

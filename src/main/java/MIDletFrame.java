/*
 * Entry point: the first startApp call builds one GameCanvas, shows it and starts its thread;
 * exitApp shuts down through the static instance the constructor stores.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDletFrame extends MIDlet {

	private static MIDletFrame me;
	
	public MIDletFrame() { 
		me = this;
	}
	
	GameCanvas canvas = null;
	public void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			Display d = Display.getDisplay(this);
			d.setCurrent(canvas);
			canvas.startThread();
		}
	}
	
	public void pauseApp() {}
	public void destroyApp(boolean unconditional) {}

	public static void exitApp() {
		me.destroyApp(true);
		me.notifyDestroyed();
		me = null;
	}
	
	
}

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class JobsTest {

	@Test(timeout = 30000)
	public void startUp() throws Exception {
		GameCanvas canvas = Phone.start();
		Vector seen = new Vector();
		while (canvas.gameState != GameCanvas.STATE_MENU) {
			Byte state = new Byte(canvas.gameState);
			if (!seen.contains(state)) {
				seen.addElement(state);
			}
			Thread.sleep(5);
		}
		assertEquals("[-3, -1, -4, -2, 0]", seen.toString());
		assertEquals(11, canvas.loadStep);
	}
}

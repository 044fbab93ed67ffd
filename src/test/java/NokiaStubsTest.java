import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/** The Nokia UI API stand-ins, on whose drawing every sprite of the game rests. */
public class NokiaStubsTest {

	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

	@Test
	public void directGraphicsTurnsAndMirrorsAndImagesKeepAlpha() throws Exception {
		Phone.start();
		// A 3x2 blue image with a red top-left pixel.
		Image source = DirectUtils.createImage(3, 2, BLUE);
		Graphics g = source.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 1, 1);
		// Where the red pixel lands when drawn at (2, 2); Nokia turns counter-clockwise.
		assertEquals(RED, pixel(draw(source, 0), 2, 2));
		assertEquals(RED, pixel(draw(source, DirectGraphics.FLIP_HORIZONTAL), 4, 2));
		assertEquals(BLUE, pixel(draw(source, DirectGraphics.FLIP_HORIZONTAL), 2, 2));
		assertEquals(RED, pixel(draw(source, DirectGraphics.ROTATE_90), 2, 4));
		assertEquals(RED, pixel(draw(source, DirectGraphics.ROTATE_180), 4, 3));
		assertEquals(RED, pixel(draw(source, DirectGraphics.ROTATE_270), 3, 2));
		// The clip holds.
		Image wide = draw(DirectUtils.createImage(6, 1, BLUE), DirectGraphics.FLIP_HORIZONTAL);
		assertEquals(BLUE, pixel(wide, 4, 2));
		assertEquals(WHITE, pixel(wide, 5, 2));
		// Alpha 0 leaves the screen as it was; 0x4C darkens it without hiding it.
		assertEquals(WHITE, pixel(draw(DirectUtils.createImage(3, 3, 0x00000000), 0), 3, 3));
		int dark = pixel(draw(DirectUtils.createImage(3, 3, 0x4C000000), 0), 3, 3);
		assertTrue(dark != WHITE && (dark & 0xFF) > 0x80);
	}

	/** Draws the image at (2, 2) of a white 8x8 screen clipped to x 0..4. */
	static Image draw(Image image, int manipulation) {
		Image screen = Image.createImage(8, 8);
		Graphics g = screen.getGraphics();
		g.setClip(0, 0, 5, 8);
		DirectUtils.getDirectGraphics(g).drawImage(image, 2, 2, 0, manipulation);
		return screen;
	}

	static int pixel(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

	@Test
	public void stageStart() throws Exception {
		for (int stage = 1; stage <= 7; stage++) {
			GameCanvas canvas = Phone.stage(stage);
			assertEquals(stage, canvas.stage);
			assertNotNull(canvas.doorData);
			assertNotNull(canvas.liftImage);
			assertNotNull(canvas.monsters[1][0]);
			assertEquals(canvas.mapRows, canvas.flameData.length);
			// The tour's points are the stage's key doors and its exit.
			Vector expected = new Vector();
			expected.addElement(canvas.stageStarts[stage - 1][0] + "," + canvas.stageStarts[stage - 1][1]);
			for (int row = 0; row < canvas.mapRows; row++) {
				for (int i = 0; i < canvas.doorData[row].length; i++) {
					if (canvas.doorData[row][i][2] == 3) {
						expected.addElement(canvas.doorData[row][i][0] + "," + canvas.doorData[row][i][1]);
					}
				}
			}
			assertEquals(canvas.stageEnemyCounts[stage - 1] + 1, expected.size());
			for (int i = 0; i < canvas.pathPoints.length; i++) {
				assertTrue(expected.removeElement(canvas.pathPoints[i][0] + "," + canvas.pathPoints[i][1]));
			}
			int frames = 0;
			while (canvas.waiting && frames++ < 1000) {
				Phone.frame(canvas);
			}
			assertEquals(canvas.stageEnemyCounts[stage - 1], canvas.pathIndex);
			assertEquals(canvas.startX, canvas.scrollX);
			assertEquals(canvas.startY, canvas.scrollY);
		}
	}
}

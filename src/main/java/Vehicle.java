/*
 * Enemy that patrols a map row and stops to shoot at the player. Each frame, update either moves
 * it or, when the player is in view in the same row with no pillar between, switches phase from 0
 * to an attack phase. It later sets a firing stage once a random delay expires. Paint then draws
 * the matching strip frame and steps counter once per call. It adds bullets to
 * canvas.enemyBullets, or calls loseLife at close range. Vehicle(GameCanvas) must run first, since
 * every instance reads the shared static canvas.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Vehicle {
	int x, y;

	byte size;
	static byte speed = 4;
	int index;// index of loaded enemy gfx

	boolean flipped;
	int direction = 1;
	boolean visible;
	/**
	 * Shared by all instances and set by resolveHit, so it only holds a meaningful value right
	 * after that call.
	 */
	static boolean hit;

	
	static GameCanvas canvas;
	/**
	 * Result of the last checkBlocked call, read by update immediately after the call.
	 */
	static boolean blocked;

	/**
	 * 0 is patrolling, 1 or 2 is attacking; update chooses phase 2 only for index 0.
	 */
	int phase;
	/**
	 * 0 while waiting out delay; update sets it to 1 + index once the delay has passed, and paint
	 * returns it to 0 when the shot sequence ends.
	 */
	byte stage;

	static int screenX, screenY;
	/**
	 * offset is the walk frame 0..3 advanced by update; counter is the shooting step advanced once
	 * per paint call.
	 */
	byte counter, offset;
	/**
	 * Time in ms when the attack started; delay is the wait in seconds before firing.
	 */
	long lastTime;
	byte delay;
	boolean active = true;
	/**
	 * Per index, the walking frame's width and height, used for drawing and for movement spans;
	 * bodySizes below gives the shooting frame.
	 */
	static byte[][] frameSizes = { { 14, 28 }, { 13, 26 }, { 22, 34 } };
	static byte[][] bodySizes = { { 24, 28 }, { 23, 26 }, { 22, 34 } };
	static byte[] steps = { 1, 2, 4 };	
	static byte[][] hitBoxes = { { 28, 29 }, { 25, 26 }, { 36, 31 } };
	
	static int[] laneOffsets = { -1, 0, 3 };
	
	byte width, height;

	/**
	 * dir 1 moves right and 0 moves left. This constructor does not set canvas, so the other
	 * constructor must already have run.
	 */
	Vehicle(int x, int y, int imageIndex, int vehicleSize, int dir) {
		this.x = x;
		this.y = y;
		index = imageIndex;
		size = (byte) vehicleSize;
		direction = dir;

	}

	/**
	 * Only stores the shared canvas, so it must run before any instance paints or updates.
	 */
	Vehicle(GameCanvas gameCanvas) {
		canvas = gameCanvas;
	}

	/**
	 * Adds the canvas scroll to the map position to get screen coordinates. Each strip holds
	 * frames side by side, so the image is drawn shifted left by a multiple of the frame width and
	 * clipped to one frame. Direction 1 draws flipped.
	 */
	public void paint(Graphics g) {
		DirectGraphics g2 = DirectUtils.getDirectGraphics(g);
		screenX = x + canvas.scrollX;
		screenY = y + canvas.scrollY;
		width = frameSizes[index][0];
		height = frameSizes[index][1];
		byte bodyWidth = bodySizes[index][0],bodyHeight = bodySizes[index][1];
		switch (phase) {
		// For direction 0, the visible column is 3 - offset; for example, offset 1 places the
		// image at screenX - 2*width.
		case 0:
			g.setClip(screenX, screenY, width, height);
			if (direction == 0) {				
				g.drawImage(canvas.moveEnemyImages[index], screenX-3*width+offset*width, screenY, 0);
			} else {
				g2.drawImage(canvas.moveEnemyImages[index], screenX-width-offset*width, screenY, 0,
						DirectGraphics.FLIP_HORIZONTAL);
			}
			break;
		case 1:
			switch (stage) {
			// offset is 0 during attacks, since the attack start resets it and update does not
			// advance it, so this shows one fixed walk column.
			case 0: // moving
				g.setClip(screenX,screenY,width,height);
				if (direction == 0) {					
					g.drawImage(canvas.moveEnemyImages[index], screenX-4*width+offset*width, screenY, 0);
				} else {
					g2.drawImage(canvas.moveEnemyImages[index], screenX-offset*width, screenY, 0,
							DirectGraphics.FLIP_HORIZONTAL);		
				}
				break;
			// Index 0 fires one shot at step 1; step 3 ends the sequence.
			case 1://shooting
				// The shooting frame is wider than the 14-pixel walk frame. For direction 0 the
				// clip starts dx pixels further left, e.g. 24 - 14 = 10 for index 0.
				int dx = bodyWidth - 14;
				if (counter <= 2) {
					
					if (direction == 0) {
						g.setClip(screenX-dx, screenY, bodyWidth, bodyHeight);
						g.drawImage(canvas.shootEnemyImages[index], screenX-dx-6*bodyWidth+counter*bodyWidth, screenY, 0);
						if (counter == 1) {
							// A player in close range loses a life directly instead of a bullet
							// being spawned.
							resolveHit();							
							if (!hit) {
								// Restores the full 128 by 128 clip so the bullet is not cut to
								// the body frame.
								g.setClip(0, 0, 128, 128);
								g.drawImage(canvas.bulletImages[1], screenX-dx-5, screenY + 8, 0);
								// The bullet uses map coordinates, speed 7 and direction -1.
								canvas.enemyBullets.addElement(new Effect(x-dx-5, y + 8, 7, 1, 0, 0, -1, 0));
							} else {
								canvas.loseLife();
							}
						}
					} else {
						g.setClip(screenX, screenY, bodyWidth, bodyHeight);
						g2.drawImage(canvas.shootEnemyImages[index], screenX-counter*bodyWidth, screenY, 0, DirectGraphics.FLIP_HORIZONTAL);
						if (counter == 1) {
							resolveHit();
							if (!hit) {
								g.setClip(0, 0, 128, 128);
								g.drawImage(canvas.bulletImages[1], screenX + bodyWidth, screenY + 8, 0);
								canvas.enemyBullets.addElement(new Effect(x + bodyWidth, y + 8, 7, 1, 0, 0, 1, 0));
							} else {								
								canvas.loseLife();
							}
						}
					}
				}
				// Back to patrol with the standing frame drawn; the early return skips counter++,
				// so counter stays 0.
				if (counter == 3) {
					stage = 0;
					active = true;
					phase = 0;
					counter = 0;
					g.setClip(screenX, screenY, width, height);
					if (direction == 0) {
						g.drawImage(canvas.moveEnemyImages[index], screenX-4*width, screenY, 0);
					} else {
						g2.drawImage(canvas.moveEnemyImages[index], screenX, screenY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					g.setClip(0, 0, 128, 128);
					return;
				}
				counter++;	
				g.setClip(0, 0, 128, 128);
				break;		
			// Index 1 alternates two frames for steps 0..4 and fires on each even step, three
			// shots in all, then ends at step 5. Image slot 1 matches index, since only index 1
			// reaches stage 2.
			case 2:
				if (counter <= 4) {
					if (direction == 0) {
						g.setClip(screenX-10, screenY, bodyWidth, bodyHeight);
						g.drawImage(canvas.shootEnemyImages[1], screenX-bodyWidth+counter%2*bodyWidth-10, screenY, 0);
						if (counter % 2 == 0) {
							resolveHit();
							g.setClip(0, 0, 128, 128);
							if (!hit) {
								g.drawImage(canvas.bulletImages[1], screenX-10-5, screenY + 6, 0);
								canvas.enemyBullets.addElement(new Effect(x-10-5, y + 6, 7, 1, 0, 0, -1, 0));
							} else {
								canvas.loseLife();
							}
						}
					} else {
						g.setClip(screenX, screenY, bodyWidth, bodyHeight);
						g2.drawImage(canvas.shootEnemyImages[1], screenX-counter%2*bodyWidth, screenY, 0, DirectGraphics.FLIP_HORIZONTAL);
						if (counter % 2 == 0) {
							resolveHit();
							if (!hit) {
								g.setClip(0, 0, 128, 128);
								g.drawImage(canvas.bulletImages[1], screenX + bodyWidth, screenY + 6, 0);
								canvas.enemyBullets.addElement(new Effect(x + bodyWidth, y + 6, 7, 1, 0, 0, 1, 0));
							} else {
								canvas.loseLife();
							}
						}
					}
				}
				if (counter == 5) {
					stage = 0;
					active = true;
					phase = 0;
					counter = 0;
					g.setClip(screenX, screenY, width, height);
					if (direction == 0) {
						g.drawImage(canvas.moveEnemyImages[index], screenX-4*width, screenY, 0);
					} else {
						g2.drawImage(canvas.moveEnemyImages[index], screenX, screenY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					g.setClip(0, 0, 128, 128);
					return;
				}
				counter++;	
				g.setClip(0, 0, 128, 128);
				break;
			// Index 2 fires one speed-9 bullet of its own image at step 0, clipped to 8 by 7, and
			// returns to patrol at step 1.
			case 3:
				if (counter == 0) {
					if (direction == 0) {
						g.setClip(screenX, screenY, bodyWidth, bodyHeight);
						g.drawImage(canvas.shootEnemyImages[index], screenX, screenY, 0);
						resolveHit();
						if (!hit) {
							g.setClip(screenX, screenY + 11, 8, 7);
							g.drawImage(canvas.bulletImages[index], screenX, screenY + 11, 0);
							canvas.enemyBullets.addElement(new Effect(x, y + 11, 9, 1, index, 0, -1, 0));
						} else {
							canvas.loseLife();
						}
					} else {
						g.setClip(screenX, screenY, bodyWidth, bodyHeight);
						g2.drawImage(canvas.shootEnemyImages[index], screenX, screenY, 0, DirectGraphics.FLIP_HORIZONTAL);
						resolveHit();
						if (!hit) {
							g.setClip(screenX + bodyWidth - 8, screenY + 11, 8, 7);
							g2.drawImage(canvas.bulletImages[index], screenX + bodyWidth - 8 - 8 * 3, screenY + 11, 0,
									DirectGraphics.FLIP_HORIZONTAL);
							canvas.enemyBullets.addElement(new Effect(x + bodyWidth - 8, y + 11, 9, 1, index, 0, 1, 0));
						} else {
							canvas.loseLife();
						}
					}
					g.setClip(0, 0, 128, 128);
				}
				if (counter == 1) {
					stage = 0;
					active = true;
					phase = 0;
					counter = 0;
					g.setClip(screenX, screenY, bodyWidth, bodyHeight);
					if (direction == 0) {
						g.drawImage(canvas.moveEnemyImages[index], screenX-4*bodyWidth, screenY, 0);
					} else {
						g2.drawImage(canvas.moveEnemyImages[index], screenX, screenY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					g.setClip(0, 0, 128, 128);
					return;
				}
				counter++;	
				g.setClip(0, 0, 128, 128);
				break;
			}
			break;
		// Phase 2 is used by index 0 only. Stage 0 holds shooting column 3 while waiting. Stage 1
		// fires once at step 1, 12 pixels lower and with pose 1, and step 3 returns to patrol.
		case 2:
			switch (stage) {
			case 0:
				if (direction == 0) {
					g.setClip(screenX-10, screenY, bodyWidth, bodyHeight);
					g.drawImage(canvas.shootEnemyImages[index], screenX-bodyWidth*3-10, screenY, 0);
				} else {
					g.setClip(screenX, screenY, bodyWidth, bodyHeight);
					g2.drawImage(canvas.shootEnemyImages[index], screenX-bodyWidth*3, screenY, 0,
							DirectGraphics.FLIP_HORIZONTAL);
				}
				break;
			case 1:
				if (counter <= 2) {
					if (direction == 0) {
						g.setClip(screenX-10, screenY, bodyWidth, bodyHeight);
						g.drawImage(canvas.shootEnemyImages[index],screenX-bodyWidth*2+counter*bodyWidth-10, screenY, 0);
						if (counter == 1) {
							resolveHit();
							if (!hit) {
								g.setClip(0, 0, 128, 128);
								g.drawImage(canvas.bulletImages[1], screenX-5, screenY + 12, 0);
								canvas.enemyBullets.addElement(new Effect(x-5, y + 12, 7, 1, 0, 0, -1, 1));
							} else {
								canvas.loseLife();
							}
						}
					} else {
						g.setClip(screenX, screenY, bodyWidth, bodyHeight);
						g2.drawImage(canvas.shootEnemyImages[index], screenX-bodyWidth*4-counter*bodyWidth, screenY,
								0, DirectGraphics.FLIP_HORIZONTAL);
						if (counter == 1) {
							resolveHit();
							if (!hit) {
								g.setClip(0, 0, 128, 128);
								g.drawImage(canvas.bulletImages[1], screenX + bodyWidth, screenY + 12, 0);
								canvas.enemyBullets.addElement(new Effect(x + bodyWidth, y + 12, 7, 1, 0, 0, 1, 1));
							} else {
								canvas.loseLife();
							}
						}
					}
				}

				if (counter == 3) {
					stage = 0;
					active = true;
					phase = 0;
					counter = 0;
					if (direction == 0) {
						g.setClip(screenX-10, screenY, bodyWidth, bodyHeight);
						g.drawImage(canvas.shootEnemyImages[index], screenX-bodyWidth*3-10, screenY, 0);
					} else {
						g.setClip(screenX, screenY, bodyWidth, bodyHeight);
						g2.drawImage(canvas.shootEnemyImages[index], screenX-bodyWidth*3, screenY, 0,
								DirectGraphics.FLIP_HORIZONTAL);
					}
					g.setClip(0, 0, 128, 128);
					return;
				}
				counter++;
				g.setClip(0, 0, 128, 128);
				break;
			}
			g.setClip(0, 0, 128, 128);
			break;			
		}
	}

	/**
	 * Clears hit, then tests range only for the listed player frames; phase 2 also accepts frames
	 * 1 and 9. Other frames leave hit false, so a bullet is spawned.
	 */
	public void resolveHit() {
		hit = false;
		// the shot only reaches the player in these player frames
		if (phase == 1) {
			switch (canvas.player.frame) {
			case 0:
			case 6:
			case 7:
			case 10:
			case 11:
				checkHit();
				break;
			}
		} else if (phase == 2) {
			switch (canvas.player.frame) {
			case 0:
			case 1:
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
				checkHit();
				break;
			}
		}
	}

	/**
	 * Direction 0 hits when player.x lies from x - (bodyWidth - frameWidth) - 20 to x + 15, e.g. x
	 * - 30 to x + 15 for index 0. Direction 1 hits when the player's right edge lies from x to x +
	 * bodyWidth + 20.
	 */
	void checkHit() {
		if (direction == 0) {
			byte tmp = (byte) (bodySizes[index][0]-frameSizes[index][0]);
			if (canvas.player.x >= x-tmp-20 && canvas.player.x <= x + 15) {
				hit = true;				
			}
		} else {
			byte tmp = bodySizes[index][0];
			if (canvas.player.x + canvas.playerW <= x+tmp + 20 && canvas.player.x + canvas.playerW >= x)
				hit = true;
		}
	}
	
	/**
	 * Pillars count as 8 pixels wide from their stored x; the spans overlap unless one ends before
	 * the other starts.
	 */
	void checkBlocked(int row, int xPos, int secondLimit) {
		
		// mark blocked if the span xPos..secondLimit overlaps a pillar of this row
		blocked = false;
		int length = canvas.pillarData[row].length;
		for (int i = 0; i < length; i++) {
			if (!(secondLimit < canvas.pillarData[row][i][0]
					|| canvas.pillarData[row][i][0] + 8 < xPos)) {
				blocked = true;
				break;
			}
		}
	}

	/**
	 * Works on the position one step ahead, e.g. x 100 facing right with index 0 gives xPos 104
	 * and secondLimit 118. The map row is y / 48.
	 */
	public void update() {
		width = frameSizes[index][0];
		height = frameSizes[index][1];
		int screenRow = y / 48;
		int factor = (direction == 1) ? 1 : -1;
		int xPos = x + speed * factor;
		int secondLimit = xPos + width;
		int hitPillar = 0;
		switch (phase) {
		case 0:
			// start an attack when the player is on screen in the same row with no pillar in between
			if (xPos >= -canvas.scrollX && secondLimit <= -canvas.scrollX + 128 && screenRow == canvas.curMapCol && !canvas.overlayOn) {
				// Scans the pillars between the enemy and the player; any match blocks the attack.
				if (canvas.player.x >= x) {
					for (int i = 0; i < canvas.pillarData[canvas.curMapCol].length; i++) {
						if (canvas.pillarData[canvas.curMapCol][i][0] >= x
								&& canvas.pillarData[canvas.curMapCol][i][0] <= canvas.player.x
										+ +canvas.playerW) {
							hitPillar = 1;
							break;
						}
					}
				} else {
					for (int i = canvas.pillarData[canvas.curMapCol].length - 1; i >= 0; i--) {
						if (canvas.pillarData[canvas.curMapCol][i][0] >= canvas.player.x
								&& canvas.pillarData[canvas.curMapCol][i][0] <= x) {
							hitPillar = 1;
							break;
						}
					}
				}
				// Phase 2 is possible only for index 0 with the player in frame 1, chosen with
				// equal odds.
				if (hitPillar == 0) {
					switch (canvas.player.frame) {
					case 0:
					case 1:
					case 6:
					case 7:
					case 9:
					case 10:
					case 11:
						offset = 0;
						if (canvas.player.frame == 1) {
							if (index == 0) {
								phase = Math.abs(canvas.rng.nextInt()) % 2 + 1;
							} else {
								phase = 1;
							}
						} else
							phase = 1;
						// Redraws until the value is at least 2, giving a 2 to 4 second wait;
						// negative remainders are also rejected.
						do {
							delay = (byte) (Math.abs(canvas.rng.nextInt()) % 5 );
						} while (delay < 2);		
						lastTime = System.currentTimeMillis();
						stage = 0;
						return;
					}
				}
			}
			// When the next span leaves the map, nothing changes this frame.
			if (xPos >= 0 && secondLimit <= canvas.mapWidth) {
				for (int i = 0; i < canvas.blockData[screenRow].length; i++) {
					// An entry with x 0 ends the row's block list.
					if (canvas.blockData[screenRow][i][0] == 0) {
						break;
					}
					int fixedX = canvas.blockData[screenRow][i][0];
					int fixedSecondLimit = fixedX + canvas.blockW;

					// Touching a block reverses direction without moving this frame.
					if (!(secondLimit < fixedX || fixedSecondLimit < xPos)) {
						offset = 0;
						direction = (direction == 1) ? 0 : 1;								
						return;
					}
				}
				checkBlocked(screenRow, xPos, secondLimit);
				if (!blocked) {
					// Advances the walk frame 0..3 and moves by the shared speed of 4.
					offset++;
					offset %= 4;
					x += speed * factor;
				} else {
					direction = (direction == 1) ? 0 : 1;
					offset = 0;
				}
			}
			break;
		case 1:
		case 2:
			if (canvas.overlayOn) {
				phase = 0;
				break;
			}
			// While the enemy stays in the player's row and overlaps the 128-pixel view, it faces
			// the player. Once delay * 1000 ms have passed since lastTime, it switches to its
			// firing stage; otherwise it drops back to patrol.
			if (!(screenRow != canvas.curMapCol || (x + width < -canvas.scrollX || x > -canvas.scrollX + 128))) {
				direction = canvas.player.x>x ?1:0; //rightward
				if (System.currentTimeMillis() - lastTime >= delay * 1000) {
					stage = (byte) (1 + index);
				} else {
					stage = 0;
				}
				break;
			}
			phase = 0;
			break;
		}
	}
}

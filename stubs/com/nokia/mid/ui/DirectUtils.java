/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. MicroEmulator's own
 * mutable images are opaque RGB, so createImage wraps an ARGB BufferedImage for its J2SE
 * graphics; that needs the emulator's device classes, as loaded by --appclassloader system.
 */
package com.nokia.mid.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}

	/**
	 * A mutable image whose every pixel starts at argb, alpha included; drawing it keeps the
	 * alpha.
	 */
	public static Image createImage(int width, int height, int argb) {
		return new ArgbImage(width, height, argb);
	}

	private static class ArgbImage extends J2SEMutableImage {

		private final BufferedImage argbImage;

		ArgbImage(int width, int height, int argb) {
			super(width, height);
			argbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					argbImage.setRGB(x, y, argb);
				}
			}
		}

		public java.awt.Image getImage() {
			return argbImage;
		}

		public Graphics getGraphics() {
			Graphics2D g2 = argbImage.createGraphics();
			g2.setClip(0, 0, argbImage.getWidth(), argbImage.getHeight());
			return new J2SEDisplayGraphics(g2, this);
		}
	}
}

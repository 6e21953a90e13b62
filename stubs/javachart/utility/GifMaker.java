/*
 * Stand-in for the javachart GIF encoder (not served by any package registry): writes the image
 * as a GIF through the JDK's image writer.
 */
package javachart.utility;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifMaker {

	private OutputStream mOut;
	private RenderedImage mImage;

	public GifMaker(OutputStream out, RenderedImage image) {
		mOut = out;
		mImage = image;
	}

	public void write() throws IOException {
		if (!ImageIO.write(mImage, "gif", mOut)) {
			throw new IOException("No GIF writer available");
		}
	}
}

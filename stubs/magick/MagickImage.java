/*
 * Stand-in for the Android JMagick API (package magick), with only the members ComicViewerAct
 * calls. It reads the image file with javax.imageio, resizes it to width x height (the
 * ImageMagick FilterType number picks the scaling method: 1 Point nearest neighbour, 2 Box and
 * 3 Triangle bilinear, the rest bicubic) and writes it back in the format of the file's
 * extension.
 */
package magick;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MagickImage {
	private BufferedImage image;

	public MagickImage() {
	}

	public void readImage(ImageInfo info) throws MagickException {
		try {
			image = ImageIO.read(new File(info.getFileName()));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			throw new MagickException("cannot read " + info.getFileName());
		}
	}

	public int getWidth() throws MagickException {
		return loaded().getWidth();
	}

	public int getHeight() throws MagickException {
		return loaded().getHeight();
	}

	/**
	 * blur is ignored here, whereas ImageMagick's resize uses it to widen or narrow the filter.
	 * The result is drawn at exactly width x height.
	 */
	public void resizeImage(int width, int height, int filterType, double blur)
			throws MagickException {
		final Object hint;
		if (filterType == 1) {
			hint = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
		} else if (filterType == 2 || filterType == 3) {
			hint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
		} else {
			hint = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
		}
		final BufferedImage src = loaded();
		final BufferedImage dst = new BufferedImage(width, height,
				src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
		g.drawImage(src, 0, 0, width, height, null);
		g.dispose();
		image = dst;
	}

	public boolean writeImage(ImageInfo info) throws MagickException {
		final String name = info.getFileName();
		final String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		try {
			return ImageIO.write(loaded(), "jpeg".equals(format) ? "jpg" : format, new File(name));
		} catch (IOException e) {
			throw new MagickException(e.getMessage());
		}
	}

	private BufferedImage loaded() throws MagickException {
		if (image == null) {
			throw new MagickException("no image");
		}
		return image;
	}
}

/*
 * Stand-in for the Android JMagick API (package magick): names the image file that MagickImage
 * reads and writes.
 */
package magick;

public class ImageInfo {
	private final String fileName;

	public ImageInfo(String fileName) throws MagickException {
		this.fileName = fileName;
	}

	String getFileName() {
		return fileName;
	}
}

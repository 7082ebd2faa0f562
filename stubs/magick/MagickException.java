/*
 * Stand-in for the Android JMagick API (package magick) that ComicViewerAct calls: no registry
 * here serves it, and Debian's JMagick lacks these members. Thrown when an image cannot be read
 * or written.
 */
package magick;

public class MagickException extends Exception {
	public MagickException(String message) {
		super(message);
	}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteModel { 

	private FrameTrack[] sequences;


	/** Sprite object. */
	private Sprite sprite;
	/** Index of current animation. */
	public int sequenceIndex = 0;
	/** Index of current frame in current animation. */
	private int frame = 0;
	/** Duration of current frame. */
	private int step= 0;
	/** PNG data file name. */
	private String pngPath;
	/** Palette data file name. */
	private String palettePath;
	/** Binary data file name. */
	private String binPath;


	/**
	 * Constructs model.
	 *
	 */
	public SpriteModel() {

	}

	/**
	 * Constructs model from a model file.
	 *
	 * @param modelData Name of the model file.
	 */
	public SpriteModel(String modelData)
	{
		String model = null;
		model = readText(modelData);
		// An unreadable or empty model file ends construction with this exception.
		if (model == null) {
			throw new NullPointerException("no model");
		}

		String PNG_MODEL_TAG = "VIEW";

		// read png path
		String viewHeader = TagExtractor.extract(PNG_MODEL_TAG, model);
		// PNG, PAL and BIN are searched inside the VIEW section only, not the whole file.
		pngPath = TagExtractor.extract("PNG", viewHeader);
		palettePath = TagExtractor.extract("PAL", viewHeader);
		binPath = TagExtractor.extract("BIN", viewHeader);

		// read sequences
		Vector seqVect = new Vector(0, 1);
		int i = 0;
		String seqContent = null;
		// Sequences are read as AC:0, AC:1 and so on, stopping at the first missing index, so
		// numbering must be contiguous. Content "3,2 4,5" gives frames {3, 4} and durations {2,
		// 5}.
		while ((seqContent = TagExtractor.extract("AC" + ":" + (i++), viewHeader)) != null) {
			String[] pairs = ArabicText.split(' ', seqContent);
			int[] frames = new int[pairs.length];
			int[] dur = new int[pairs.length];
			int j = 0;
			while (j < pairs.length) {
				String[] set = ArabicText.split(',', pairs[j]);
				try {
					frames[j] = Integer.parseInt(set[0]);
					dur[j] = Integer.parseInt(set[1]);
				} catch (NumberFormatException ex) {
					// A non-numeric frame or duration is reported as NullPointerException.
					throw new NullPointerException("nfe2");
				}
				j++;
			}
			FrameTrack track = new FrameTrack();
			track.frames = frames;
			track.durations = dur;
			seqVect.addElement(track);
		}

		// copy sequences to local array
		if (seqVect.size() > 0) {
			sequences = new FrameTrack[seqVect.size()];
			seqVect.copyInto(sequences);
		}
	}

	/**
	 * Loads the sprite object.
	 */
	public final void load() {
		// load image
		if (sprite == null) {
			Image img = null;
			// The image is loaded only when no palette path is set; otherwise Sprite gets a null
			// image.
			if (palettePath == null || palettePath.equals("")) {
				img = loadImage(pngPath);
			}
			// load info
			byte[] model = readBytes(binPath);
			sprite = new Sprite(img, model);
		}
	}

	/**
	 * Unloads the sprite object.
	 */
	public final void unload()
	{
		sprite =null;
	}

	/**
	 * Sets the index of current animation.
	 *
	 * @param index Index of animation.
	 */
	public final void setSequence(int index)
	{
		// The index is not range-checked here; advance and paint index sequences with it.
		frame = 0;
		step = 0;
		sequenceIndex = index;
	}

	/**
	 * Advances frames in the scenario.
	 *
	 * @return True if the scenario is ended, false otherwise.
	 */
	public final boolean advance() {
		boolean ret = false;
		FrameTrack tr = sequences[sequenceIndex];
		if (frame < tr.frames.length - 1)
		{
			// Each frame lasts duration plus one calls. With durations {2, 1}, calls 1 to 3 stay
			// on frame 0, and call 5 returns true, as does every later call until setSequence.
			if (step < tr.durations[frame]) 
			{
				step++;
			} 
			else
			{
				step = 0;
				frame++;
			}
		}
		else
		{
			if (step < tr.durations[frame])
			{
				step++;
			}
			else
			{
				ret = true;
			}
		}
		return ret;
	}

	public final void paint(Graphics g, int x, int y)
	{
		FrameTrack tR = sequences[sequenceIndex];
		if (sprite != null)
			sprite.drawFrame(g, x, y, tR.frames[frame]);
	}

	/**
	 * Reads binary data from a file into a buffer.
	 *
	 * @param name The name of file.
	 *
	 * @return Byte array containing data.
	 */
	public static byte[] readBytes(String name) 
	{
		byte[] fileBuffer = null;
		try {
			PakInputStream in = PakInputStream.open(name);
			// available() is used as the whole file length, and a single read is expected to fill
			// the buffer.
			fileBuffer = new byte[in.available()];
			in.read(fileBuffer);
			in.close();
		} catch (Exception e) {
			// Any failure yields null, which is logged below.
			fileBuffer = null;
		}
		if (fileBuffer == null) {
			System.err.println("Can't load " + name);
		}
		return fileBuffer;
	}

	/**
	 * Loads an image.
	 *
	 * @param name Name of image file.
	 */
	public static Image loadImage(String name) 
	{
		Image img = null;
		try {
			PakInputStream in = PakInputStream.open(name);
			img = Image.createImage(in);
			in.close();
		} catch (Exception e) {
			System.err.println("Can't load " + name);
		}
		return img;
	}

	/**
	 * Reads text from a file into a string object.
	 *
	 * @param filename Name of the file to read from.
	 *
	 * @return The string containing the text from file.
	 */
	public static String readText(String filename) {
		String data = null;
		byte[] buf = readBytes(filename);
		if (buf != null && buf.length > 0) {
			try {
				// Model files are decoded as UTF-8; a decoding failure returns null.
				data = new String(buf, 0, buf.length, "UTF-8");
			} catch (Exception ex) {
				data = null;
			}
		}
		return data;
	}
}

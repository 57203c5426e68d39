package unnamed;

/**
 * Animation track for sprites.
 */
final class FrameTrack {

	/** Frames sequence. */
	public int[] frames;
	/** Intervals for frames sequence. */
	public int[] durations;
}

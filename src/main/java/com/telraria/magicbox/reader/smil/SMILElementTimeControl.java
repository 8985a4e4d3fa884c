package com.telraria.magicbox.reader.smil;

/**
 * SMIL element interface. Every important smil element(from the view-point of
 * it's use in the project and specially in the parsing stage) implements this
 * interface
 * 
 * <p>
 * It specifies the timing of an element, says when the element must start and
 * when it must end.
 * 
 * 
 */
public interface SMILElementTimeControl {

	/** {@code par} syntactic tag */
	public byte TYPE_PAR = 1;

	/** {@code seq} syntactic tag */
	public byte TYPE_SEQ = 2;

	/** {@code text} syntactic tag */
	public byte TYPE_TEXT = 3;

	/** {@code audio} syntactic tag */
	public byte TYPE_AUDIO = 4;

	/**
	 * 
	 * @param begin
	 *            element start time in milliseconds
	 */
	void setBegin(String begin);

	/**
	 * 
	 * @param end
	 *            element end time in milliseconds
	 */
	void setEnd(String end);

	/**
	 * 
	 * @param type
	 *            element type
	 */
	void setType(byte type);

	/**
	 * 
	 * @return element type
	 */
	byte getType();
}

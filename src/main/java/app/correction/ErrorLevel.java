/*
 * Four error levels, each holding a fixed value in formatBits.
 */
package app.correction;

public enum ErrorLevel {
	L(0x1),
	M(0x0),
	Q(0x3),
	H(0x2);

	public final int formatBits;

	private ErrorLevel(int bits) {
		this.formatBits = bits;
	}
}

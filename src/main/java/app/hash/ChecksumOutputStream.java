package app.hash;

import java.io.OutputStream;

/**
 * Feeds every byte written into a checksum; nothing is stored.
 */
public final class ChecksumOutputStream extends OutputStream {
	private final Checksums checksum;

	public ChecksumOutputStream(Checksums checksum) {
		this.checksum = checksum;
	}

	@Override
	public final void write(int b) {
		// Only the low 8 bits of b are fed in, as OutputStream.write(int) requires.
		checksum.update(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public final void write(byte[] data, int offset, int length) {
		checksum.update(data, offset, length);
	}
}

package me.brararo.zmusic.player.decoder.mp3;

/**
 * The crc16 class supports CRC error-checking of mp3 frames.
 */
public final class Crc16 {
	/**
	 * The current CRC register value.
	 */
	private short crc = (short) 0xffff;
	
	/**
	 * Constructs a <code>CRC16</code> object.
	 */
	public Crc16() {
		super();
	}
	
	/**
	 * Feeds bits to the CRC feedback shift register.
	 * @param   bitstring the data bits, highest bits first
	 * @param   length the data length.
	 */
	public void add_bits(int bitstring, int length) {
		// Starts at the top bit of the field. Length should be 1 to 32, because Java masks shift
		// counts; length 0 gives 1 << -1, which is bit 31.
		int  bitmask = 1 << (length - 1);
		
		short polynomial = (short) 0x8005;
		
		do {
			// Applies the polynomial when the input bit and the register's top bit differ.
			if (((bitstring & bitmask) == 0) ^ ((crc & 0x8000) == 0))
				crc = ((short) ((crc << 1) ^ polynomial));
			else
				crc = (short) (crc << 1);
			// Unsigned shift, so a mask that starts at bit 31 still reaches 0 and ends the loop.
			bitmask >>>= 1;
		} while (bitmask != 0);
	}
	
	/**
	 * Returns the calculated check word since the last call to this method.
	 * <p>
	 * The method returns the calculated check word since the last call to this method,
	 * and then resets the state of the computation of this object.
	 * @return the new check word.
	 */
	public short checksum() {
		short sum = crc;
		// Resets to 0xffff so the next check word starts from the initial value.
		crc = (short) 0xffff;
		return sum;
	}
}

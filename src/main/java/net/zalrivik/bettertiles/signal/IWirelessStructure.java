package net.zalrivik.bettertiles.signal;

/**
 * Read/write access to the wireless port settings of a structure.
 */
public interface IWirelessStructure {
	/** Returns the current wireless channel name. */
	String bettertiles$getChannel();
	/** Sets the channel name. */
	void bettertiles$setChannel(String value);
	/** Returns the selected signal bandwidth. */
	int bettertiles$getBandwidth();
	/** Returns {@code true} if this structure is configured as a wireless receiver (input); {@code false} if transmitter (output). */
	boolean bettertiles$isInput();
}

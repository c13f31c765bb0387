package net.zalrivik.bettertiles.signal;

import team.creative.littletiles.common.structure.signal.SignalState;

/**
 * Receives wireless signal updates from {@link WirelessSignalManager}.
 */
public interface IWirelessReceiver {
	/**
	 * Called when the combined wireless signal for the subscribed channel changes.
	 */
	void onWirelessSignalUpdate(SignalState state);
}

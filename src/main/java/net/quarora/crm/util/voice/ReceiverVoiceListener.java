/*
 * A single callback that hands over a data string together with its Record.
 */
package net.quarora.crm.util.voice;

public interface ReceiverVoiceListener
{
	void completeTransfer(String data, Record record);
	}

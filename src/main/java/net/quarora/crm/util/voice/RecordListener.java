/*
 * Callbacks that report elapsed recording time and the finished Record.
 */
package net.quarora.crm.util.voice;

public interface RecordListener {
	public void recording(long usetime);
	public void finishRecord(Record record);
}

/*
 * Base for read and write failures: wraps the cause and records a message, the byte offset
 * involved, and whether reading (true) or writing failed.
 */
package Exceptions.io;

abstract public class ReadWriterException extends Exception{
	
	public String error;
	public long offset;
	public boolean reading;
	public ReadWriterException(Exception ex, String error, long offset, boolean reading) {
		super(ex);
		this.error = error;
		this.offset = offset;
		this.reading = reading;
	}

}

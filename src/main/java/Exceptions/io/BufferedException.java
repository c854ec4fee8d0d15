/*
 * Buffer read or write failure carrying a numeric type code; its int offset is widened to long.
 */
package Exceptions.io;

public class BufferedException extends ReadWriterException{
	
	public int type;
	public BufferedException(Exception ex, String error, int offset, boolean reading, int type) {
		super(ex, error, offset, reading);
		this.type = type;
	}

}

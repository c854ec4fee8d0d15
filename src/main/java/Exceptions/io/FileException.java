/*
 * File read or write failure carrying a numeric type code beside the fields ReadWriterException
 * keeps.
 */
package Exceptions.io;

public class FileException extends ReadWriterException {
	
	public int type;
	public FileException(Exception ex, String error, long offset, boolean reading, int type) {
		super(ex, error, offset, reading);
		this.type = type;
	}

}

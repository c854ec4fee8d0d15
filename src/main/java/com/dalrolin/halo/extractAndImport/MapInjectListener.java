/*
 * Callback through which an injection step reports errors, completion with the new map size, and
 * the start, progress and finish of each operation. The short constants name the operation passed
 * to the progress methods.
 */
package com.dalrolin.halo.extractAndImport;

public abstract interface MapInjectListener
{
	/**
	 * Operation codes 0 to 6, passed as the operation argument of startOperation, updateProgress
	 * and operationComplete.
	 */
	public static final short OPERATION_RAW1 = 0;
	public static final short OPERATION_SCRIPTS = 1;
	public static final short OPERATION_FILETABLE = 2;
	public static final short OPERATION_UNICODES = 3;
	public static final short OPERATION_BITMAPS = 4;
	public static final short OPERATION_TAGENTRYS = 5;
	public static final short OPERATION_TAGMETAS = 6;

	public abstract void error(String description, Exception causingError);

	public abstract void complete(long newMapSize);

	public abstract void updateProgress(short operation, int progress);

	public abstract void updateProgress(short operation);

	public abstract void operationComplete(short operation, long time, int progress);

	/**
	 * items gives how many steps the operation will report. showProgress tells whether progress is to
	 * be displayed.
	 */
	public abstract void startOperation(short operation, boolean showProgress, int items);
}

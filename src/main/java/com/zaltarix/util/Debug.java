package com.zaltarix.util;

/**
 * Collects debug output in a buffer while DEBUG is set.
 * 
 */
public class Debug {

	/**
	 * Public and mutable; when false, all print methods do nothing.
	 */
	public static boolean DEBUG = true;

	/**
	 * Shared static buffer; all callers write into the same output until reset.
	 */
	private static StringBuffer sb = new StringBuffer();

	/**
	 * Resets the output of the debug out put
	 * 
	 */
	public static void reset() {
		sb = new StringBuffer();
	}

	/**
	 * Print an object to the debug output
	 * 
	 * @param o_
	 *            the object to print
	 */
	public static void print(Object o_) {
		if (DEBUG)
			sb.append(o_);
	}

	/**
	 * Print a object to the debug output with a appending line feed
	 * 
	 * @param o_
	 *            the object to print
	 */
	public static void println(Object o_) {
		if (DEBUG)
			sb.append(o_).append("\n");
	}

	/**
	 * @see Debug.println
	 */
	public static void out(Object o_) {
		println(o_);
	}

	/**
	 * Gets the Debug output
	 * 
	 * @return the collected debug output
	 */
	public static String getDebugOutput() {
		return sb.toString();
	}

	/**
	 * Gets the current VM time in ms
	 */
	public static long getCurrTime() {
		return System.currentTimeMillis();
	}

	public static void printArray(int[] data) {
		if(DEBUG) {
			sb.append("[");
			for(int i=0;i<data.length;i++) {
				sb.append(i>0?",":"").append(data[i]);
			}
			sb.append("]\n");
		}
	}

	public static void printArray(long[] data) {
		if(DEBUG) {
			sb.append("[");
			for(int i=0;i<data.length;i++) {
				sb.append(i>0?",":"").append(data[i]);
			}
			sb.append("]\n");
		}
	}
}

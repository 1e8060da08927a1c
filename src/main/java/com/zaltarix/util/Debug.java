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
		// Unlike println, this throws on a null argument.
		if (DEBUG)
			sb.append(o_.toString());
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
		// Assumes a non-empty array; data[0] is read unconditionally.
		if(DEBUG) {
			sb.append("[").append(data[0]);
			for(int i=1;i<data.length;i++) {
				sb.append(",").append(data[i]);
			}
			sb.append("]\n");
		}
	}

	public static void printArray(long[] data) {
		if(DEBUG) {
			sb.append("[").append(data[0]);
			for(int i=1;i<data.length;i++) {
				sb.append(",").append(data[i]);
			}
			sb.append("]\n");
		}
	}
}

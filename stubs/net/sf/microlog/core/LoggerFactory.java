/* Stand-in for the logging library's factory. */
package net.sf.microlog.core;

public class LoggerFactory {
	public static Logger getLogger() {
		return new Logger();
	}
}

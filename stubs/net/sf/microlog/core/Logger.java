/* Stand-in for the logging library's logger: the app passes it on and calls none of its methods. */
package net.sf.microlog.core;

public class Logger {
}

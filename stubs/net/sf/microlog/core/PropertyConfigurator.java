/* Stand-in for the logging library's configurator: its logger writes nothing, so there is nothing to set. */
package net.sf.microlog.core;

import net.sf.microproperties.Properties;

public class PropertyConfigurator {
	public void configure(Properties properties) {
	}
}

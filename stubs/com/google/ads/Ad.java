/* Stand-in for the ad SDK's Ad type: no ad service is reached here. */
package com.google.ads;

public interface Ad {
}

/*
 * Key-to-string lookup, implemented by OviBase over application properties.
 */
package com.nokia.mid.appl.shareonovi;

public interface PropertySource
{
    public String getProperty(String key);
}

package com.sylatix.terminalsdk.listeners;

import java.io.InputStream;

/**
 * Opens the library's configuration resources by name.
 */
public interface ResourceProvider {

    InputStream getResource(String name);
}

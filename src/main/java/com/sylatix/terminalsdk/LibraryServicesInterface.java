package com.sylatix.terminalsdk;

import com.sylatix.terminalsdk.objects.LibraryInformation;

import java.util.Set;

/**
 * What the library can tell about its configuration.
 */
public interface LibraryServicesInterface {

    Set<String> getAvailableActivateProfiles();

    Set<String> getAvailableReaderProfiles();

    LibraryInformation getLibraryInformation();
}

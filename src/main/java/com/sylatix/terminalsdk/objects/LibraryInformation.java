package com.sylatix.terminalsdk.objects;

/**
 * What the library tells of itself: its version, as this build's package gives it.
 */
public class LibraryInformation {

    private static LibraryInformation instance;
    private String version;

    public static LibraryInformation getInstance() {
        if (instance == null) {
            instance = new LibraryInformation();
        }
        return instance;
    }

    /**
     * Reads the version again from the package.
     */
    public void refreshLibraryInformation() {
        version = LibraryInformation.class.getPackage().getImplementationVersion();
    }

    @Override
    public String toString() {
        return "LibraryInformation{version=" + version + "}";
    }
}

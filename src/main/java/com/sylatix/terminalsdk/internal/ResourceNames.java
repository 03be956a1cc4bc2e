package com.sylatix.terminalsdk.internal;

/**
 * The library's configuration resources, each under the file name that the ResourceProvider
 * opens. The manifest holds the SHA-1 digest of each of the others (see ConfigHashes).
 */
enum ResourceNames {
    MANIFEST("Manifest.json"),
    TERMINAL_PROFILES("DefaultTerminalData.json"),
    READER_INITIALISE_PROFILES("ProfileReaderInitialise.json"),
    READER_ACTIVATE_PROFILES("ProfileReaderActivate.json"),
    DATA_PROFILES("ProfileData.json"),
    READER_PROFILES("ProfileReader.json"),
    CA_PUBLIC_KEYS("CapKeys.json"),
    REVOCATION_LIST("CertificateRevocationList.json"),
    EXCEPTION_FILE("ExceptionFile.json"),
    ADDITIONAL_INFO("AdditionalInfo.json"),
    EMV_TAGS("EmvDataDictionary.json"),
    ISSUER_TAGS("V3DataDictionary.json"),
    CARD_TAGS("ReferenceTags.json"),
    TERMINAL_TAGS("TerminalDictionary.json"),
    NON_V3_TAG_NAMES("NonV3TagNames.json");

    private final String fileName;

    ResourceNames(String fileName) {
        this.fileName = fileName;
    }

    String getFileName() {
        return fileName;
    }
}

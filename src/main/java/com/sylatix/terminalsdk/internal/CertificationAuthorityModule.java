package com.sylatix.terminalsdk.internal;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.listeners.ResourceProvider;

import java.util.HashMap;

/**
 * Holds the CA Public Keys
 */
public final class CertificationAuthorityModule extends DigestCheckedResourceReader {

  private HashMap<String, RidKeys> keysByRid = new HashMap<String, RidKeys>();
  /**
   * This is set only by initialize and never reset.
   */
  static CertificationAuthorityModule instance;

  /**
   * class to represent the keydb
   */
  final class CaPublicKeyDatabase {
    private RidKeys[] CA_PUBLIC_KEY_DB_K;
  }

  /**
   * Initializes the module
   * 
   * @param provider
   *          a provider that is able to resolve names to streams
   * @throws LibraryCheckedException
   *           when the module cannot be loaded
   */
  public final static void initialize(ResourceProvider provider) throws LibraryCheckedException {
    // The first successful call wins, and later providers are ignored. If the constructor throws,
    // instance stays null and a later call can retry.
    if (null == instance) {
      instance = new CertificationAuthorityModule(provider);
    }
  }

  /**
   * Gets the previously initialised module
   * 
   * @return the module
   * @throws LibraryCheckedException
   *           if not initialised
   */
  public final static CertificationAuthorityModule getInstance() throws LibraryCheckedException {
    if (null != instance) {
      return instance;
    }
    String error = "Certification Authority Module is not initialised";
    logError(error);
    throw new LibraryCheckedException(ExceptionCode.XCA00);
  }

  private CertificationAuthorityModule(ResourceProvider provider) throws LibraryCheckedException {
    super(provider);
    CaPublicKeyDatabase db = null;
    try {
      Gson g = new Gson();
      db = g.fromJson(openReader(ResourceNames.CA_PUBLIC_KEYS), CaPublicKeyDatabase.class);

    } catch (JsonIOException e) {
      String error = e.getMessage();
      logError(error);
      throw new LibraryCheckedException(ExceptionCode.X0132);
    } catch (JsonSyntaxException e) {
      String error = e.getMessage();
      logError(error);
      throw new LibraryCheckedException(ExceptionCode.X0133);
    } catch (NullPointerException e) {
      String error = e.getMessage();
      logError(error);
      throw new LibraryCheckedException(ExceptionCode.X6F52);
    }

    // Keys are indexed before the resource digest is verified. A digest failure still throws from
    // the constructor, so no instance is kept.
    loadKeys(db.CA_PUBLIC_KEY_DB_K);
    verifyDigest(ResourceNames.CA_PUBLIC_KEYS);
  }

  private final void loadKeys(RidKeys[] keys) {

    // A duplicate RID replaces the earlier entry.
    for (RidKeys ridKey : keys) {
      // pre-build the internal indexes
      ridKey.buildIndex();
      keysByRid.put(ridKey.getRid(), ridKey);
    }
  }

  /**
   * Retrieves the requested public key
   * 
   * @param rid
   *          the 10 digit rid with which it is associated (longer strings
   *          allowed)
   * @param keyIndex
   *          the key index
   * @return the Public Key requested
   * @throws LibraryCheckedException
   *           if the key was not found or failed its checksum
   */
  public final CaPublicKey getPublicKey(String rid, String keyIndex) throws LibraryCheckedException {
    // Only the first 10 characters are used. An AID such as "A0000000041010" is looked up as
    // "A000000004". A null rid throws.
    if (rid.length() > 10) {
      rid = rid.substring(0, 10);
    }
    if (keysByRid.containsKey(rid)) {
      // Each lookup verifies the key's checksum before returning it.
      return keysByRid.get(rid).getPublicKey(keyIndex);
    } else {
      String error = "Requested RID " + rid + " is not found";
      logError(error);
      throw new LibraryCheckedException(ExceptionCode.XCA05);
    }
  }

  /**
   * Passes the message to the error log, which is resolved at runtime
   */
  private static void logError(String message) {
    try {
      ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("d", String.class).invoke(null, message);
    } catch (Throwable t) {
      Throwable cause = t.getCause();
      throw sneakyThrow(cause != null ? cause : t);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

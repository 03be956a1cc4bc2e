package com.sylatix.terminalsdk.internal;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.listeners.ResourceProvider;

/**
 * Represents the contents of the tag capture resource
 */
public class AdditionalInfoModule extends DigestCheckedResourceReader {

	/**
	 * class to represent the Tag Capture Spec
	 */
	final class AdditionalInfoHolder {
		private CaptureConfig ADDITIONAL_INFO;
	}

	/**
	 * The loaded capture configuration
	 */
	private CaptureConfig config;

	/**
	 * Loads the module from the given provider
	 * 
	 * @param provider
	 *            configured provider capable of resolving the names to streams
	 * @throws LibraryCheckedException
	 *             for errors in loading or while unmarshalling
	 */
	private AdditionalInfoModule(ResourceProvider provider)
			throws LibraryCheckedException {
		super(provider);

		// The resource is parsed only when hasValidHashLength accepts it. Otherwise an empty
		// CaptureConfig is used, with no tags and every command and response flag reporting not
		// requested.
		if (hasValidHashLength(ResourceNames.ADDITIONAL_INFO)) {
			try {
				Gson g = new Gson();
				AdditionalInfoHolder db = g.fromJson(
						openReader(ResourceNames.ADDITIONAL_INFO), AdditionalInfoHolder.class);
				config = db.ADDITIONAL_INFO;
				// The digest is checked after parsing. A failure propagates out of the
				// constructor.
				verifyDigest(ResourceNames.ADDITIONAL_INFO);
			} catch (JsonIOException e) {
				String error = e.getMessage();
				logError(error);
				throw new LibraryCheckedException(ExceptionCode.X0132);
			} catch (JsonSyntaxException e) {
				String error = e.getMessage();
				logError(error);
				throw new LibraryCheckedException(ExceptionCode.X0133);
			}
		} else {
			config = new CaptureConfig();
		}

		// Runs on both paths, so the integer getters are populated before config is handed out.
		config.load();

	}

	/**
	 * Public way to get the class initialised
	 * 
	 * @param provider
	 *            configured provider capable of resolving the names to streams
	 * @return the loaded capture configuration
	 * @throws LibraryCheckedException
	 *             for errors in loading or while unmarshalling
	 */
	public static CaptureConfig load(ResourceProvider provider)
			throws LibraryCheckedException {
		// There is no cached instance; every call reads and verifies the resource again.
		return new AdditionalInfoModule(provider).config;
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

/*
 * Loads five JSON resources once into name-keyed maps and serves lookups by profile name. Four of
 * them become TlvLists through buildTlvMaps, while the reader profiles stay as parsed until
 * getReaderProfile resolves one. A Multi profile has its referenced names checked, a plain Single
 * profile is cloned and given its reader-initialise TlvList, and a derived Single profile is
 * merged into its recursively resolved base. initialise must succeed before getInstance, which
 * otherwise throws; missing names are logged and raised as LibraryUncheckedException with a
 * distinct code per case.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.iso8825.TlvList;
import com.sylatix.terminalsdk.listeners.ResourceProvider;
import com.sylatix.terminalsdk.objects.TransactionType;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;
import com.sylatix.terminalsdk.utility.ByteUtility;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProfileManager extends DigestCheckedResourceReader {

	/**
	 * Set only by initialise after all five files have loaded; a constructor failure leaves it
	 * null.
	 */
	static ProfileManager instance = null;

	/**
	 * Each map is keyed by profile name, so a later profile with a repeated name replaces the
	 * earlier one.
	 */
	public HashMap<String, TlvList> terminalProfiles;
	public HashMap<String, TlvList> readerInitialiseProfiles;
	public HashMap<String, TlvList> readerActivateProfiles;
	public HashMap<String, TlvList> dataProfiles;
	/**
	 * Holds profiles as parsed; getReaderProfile resolves one on each call rather than caching a
	 * result.
	 */
	public HashMap<String, ReaderProfile> readerProfiles;

	private ProfileManager(ResourceProvider provider)
			throws LibraryCheckedException {

		super(provider);

		// Each file is parsed and its digest checked before the next is opened, in the order
		// shown, and any failure stops the loading.
		try {
			Gson gson = new Gson();

			this.terminalProfiles = buildTlvMaps(gson.fromJson(
					openReader(ResourceNames.TERMINAL_PROFILES),
					ProfileFileConfig.class).TERMINAL_PROFILES);

			verifyDigest(ResourceNames.TERMINAL_PROFILES);

			this.readerInitialiseProfiles = buildTlvMaps(gson.fromJson(
					openReader(ResourceNames.READER_INITIALISE_PROFILES),
					ProfileFileConfig.class).READER_INITIALISE_PROFILES);

			verifyDigest(ResourceNames.READER_INITIALISE_PROFILES);

			this.readerActivateProfiles = buildTlvMaps(gson.fromJson(
					openReader(ResourceNames.READER_ACTIVATE_PROFILES),
					ProfileFileConfig.class).READER_ACTIVATE_PROFILES);

			verifyDigest(ResourceNames.READER_ACTIVATE_PROFILES);

			this.dataProfiles = buildTlvMaps(gson.fromJson(
					openReader(ResourceNames.DATA_PROFILES),
					ProfileFileConfig.class).DATA_PROFILES);

			verifyDigest(ResourceNames.DATA_PROFILES);

			// Here the digest is checked before the profiles are entered in the map, unlike the
			// four TLV files.
			ProfileFileConfig readerProfilesConfig = gson
					.fromJson(openReader(ResourceNames.READER_PROFILES),
							ProfileFileConfig.class);

			verifyDigest(ResourceNames.READER_PROFILES);

			this.readerProfiles = new HashMap<String, ReaderProfile>();

			for (ReaderProfile aProfile : readerProfilesConfig.READER_PROFILES) {

				this.readerProfiles.put(aProfile.getName(), aProfile);

			}

		} catch (JsonIOException e) {
			log("d", e.getMessage());
			throw new LibraryCheckedException(ExceptionCode.X0132);
		} catch (JsonSyntaxException e) {
			log("d", e.getMessage());
			throw new LibraryCheckedException(ExceptionCode.X0133);
		} catch (NullPointerException e) {
			log("d", e.getMessage());
			throw new LibraryCheckedException(ExceptionCode.X6F52);
		}

	}

	/**
	 * The name must be present: callers check containsKey first, because a missing name makes get
	 * return null and getType throw. The type match ignores case, so "multi" and "SINGLE" both
	 * qualify.
	 */
	private final ReaderProfile resolveReaderProfile(String profileName) {

		ReaderProfile theProfile = this.readerProfiles.get(profileName);

		if (theProfile.getType().equalsIgnoreCase("Multi")) {

			if (!theProfile.getBasedOn().equals("")) {

				log("d", "Invalid Profile; Multi Profile: "
						+ theProfile.getName()
						+ " cannot be based on another profile ");
				throw new LibraryUncheckedException(ExceptionCode.X0123);

			}

			// For Multi, only the existence of the three referenced profiles is checked; an empty
			// name leaves that slot unused, and the referenced profiles are not resolved here.
			String mChipProfileName = theProfile
					.getContactlessMCProfile();
			String magProfileName = theProfile.getContactlessMSProfile();
			String contactProfileName = theProfile
					.getContactProfile();

			if (!mChipProfileName.equalsIgnoreCase("")
					&& !this.readerProfiles
							.containsKey(mChipProfileName)) {
				
				log("d", "For Multi Profile named :"
								+ theProfile.getName()
								+ ", could not locate contactless M/Chip profile named "
								+ mChipProfileName
								+ " in ProfileReader.json");
				
				throw new LibraryUncheckedException(ExceptionCode.X0124);

			}

			if (!magProfileName.equalsIgnoreCase("")
					&& !this.readerProfiles
							.containsKey(magProfileName)) {
				
				log("d", "For Multi Profile named :"
								+ theProfile.getName()
								+ ", Could not locate contactless MS profile named "
								+ magProfileName
								+ " in ProfileReader.json");
				
				throw new LibraryUncheckedException(ExceptionCode.X0125);

			}

			if (!contactProfileName.equalsIgnoreCase("")
					&& !this.readerProfiles
							.containsKey(contactProfileName)) {
				
				log("d", "For Multi Profile named :"
								+ theProfile.getName()
								+ ", could not locate contact profile named "
								+ contactProfileName
								+ " in ProfileReader.json");
				
				throw new LibraryUncheckedException(ExceptionCode.X0126);

			}

			// Multi returns the stored object itself after parsing its tags, while a plain Single
			// works on a clone.
			theProfile.parseTerminalTags();

		} else if (theProfile.getType().equalsIgnoreCase("Single")) {

			if (!theProfile.getBasedOn().equals("")) {

				// Derived Single profiles skip the initialise-profile check here; the result is
				// the resolved base merged with this profile.
				theProfile = resolveDerivedProfile(theProfile);

			} else {

				// Resolved into a copy, so that a derived profile's merge and name never reach the
				// stored profile.
				theProfile = theProfile.cloneProfile();
				theProfile.parseTerminalTags();
				String readerInitialiseProfileName = theProfile
						.getInitReaderData();

				if (readerInitialiseProfileName.equals("")) {
					
					log("d", "Profile : " + theProfile.getName()
							+ ", does not have a reader initialize profile");
					throw new LibraryUncheckedException(ExceptionCode.X0128);

				} else if (!this.readerInitialiseProfiles
						.containsKey(readerInitialiseProfileName)) {
					
					log("d", "Could not locate reader Initialise profile named "
									+ readerInitialiseProfileName
									+ " in ProfileReaderInitialise.json");
					
					throw new LibraryUncheckedException(ExceptionCode.X0129);

				} else {
					
					// The attached TlvList is the instance held in readerInitialiseProfiles, not a
					// copy.
					theProfile.setTlvList(this.readerInitialiseProfiles
							.get(readerInitialiseProfileName));

				}

			}

		} else {
			
			log("d", "Invalid profile type: " + theProfile.getType()
					+ " for profile: " + theProfile.getName()
					+ " in ProfileReader.json");
			
			throw new LibraryUncheckedException(ExceptionCode.X0127);

		}

		return theProfile;

	}

	/**
	 * For a chain where A is based on B and B on C, C is resolved first, B's transaction configs
	 * are merged into it, then A's, and the result carries A's name.
	 */
	private final ReaderProfile resolveDerivedProfile(
			ReaderProfile derivedProfile) {

		if (this.readerProfiles
				.containsKey(derivedProfile.getBasedOn())) {

			ReaderProfile baseReaderProfile = resolveReaderProfile(derivedProfile
					.getBasedOn());

			derivedProfile.initTransactionConfigs();

			// Every transaction type of the derived profile must also exist in the base, else
			// X012B; each matching base config receives the derived one through mergeProfiles.
			for (TransactionType aTransactionType : derivedProfile
					.getTransactionTypes()) {

				ProfileRegistry baseTransactionConfig = baseReaderProfile
						.getTransactionConfig(aTransactionType);

				if (baseTransactionConfig != null) {
					
					ProfileRegistry derivedTransactionConfig = derivedProfile
							.getTransactionConfig(aTransactionType);
					
					baseTransactionConfig
							.mergeProfiles(derivedTransactionConfig);
					
				} else {

					StringBuffer exceptionMessage = new StringBuffer();
					exceptionMessage.append("Derived profile :");
					exceptionMessage.append(derivedProfile.getName());

					exceptionMessage.append(" has a transaction type :");
					exceptionMessage.append(aTransactionType);
					exceptionMessage
							.append(" not supported in base profile :");
					exceptionMessage.append(baseReaderProfile.getName());

					log("d", exceptionMessage.toString());
					throw new LibraryUncheckedException(ExceptionCode.X012B);

				}

			}

			baseReaderProfile.setName(derivedProfile.getName());
			return baseReaderProfile;

		}

		log("d", "For derived profile: " + derivedProfile.getName()
				+ ", could not locate base reader profile named "
				+ derivedProfile.getBasedOn()
				+ " in ProfileReader.json");
		
		throw new LibraryUncheckedException(ExceptionCode.X012A);

	}

	/**
	 * Builds one TlvList per TlvProfile, keyed by the profile name and keeping entry order; each
	 * entry's hex tag becomes a Tag and its hex value a BerTlv.
	 */
	private final HashMap<String, TlvList> buildTlvMaps(
			TlvProfile[] theProfiles) {

		final HashMap<String, TlvList> theMaps = new HashMap<String, TlvList>();

		for (TlvProfile aProfile : theProfiles) {

			ArrayList<BerTlv> newTlvList = new ArrayList<BerTlv>();

			TlvEntry[] berTlvEntries = aProfile.mData;

			for (TlvEntry aBerTlvEntry : berTlvEntries) {

				byte[] rawTag = ByteUtility
						.hexStringToByteArray(aBerTlvEntry.mTag);

				Tag theTag;

				// A removal entry gets a Tag with null format, 0 and 0 in place of 1 and 255, and
				// " Remove" appended to its name.
				if (aBerTlvEntry.mRemove) {

					theTag = new Tag(rawTag, null, 0, 0,
							aBerTlvEntry.mName + " Remove");

				} else {

					theTag = new Tag(rawTag, Tag.Format.b, 1, 255,
							aBerTlvEntry.mName);
					
				}

				// The update text is a colon-separated list: "ACT::K" yields ACT and K with the
				// empty middle part skipped, and a trailing colon is dropped by split.
				if (!aBerTlvEntry.mUpdate.equals("")) {

					String[] updateConditions = aBerTlvEntry.mUpdate
							.split(":");

					Tag.SourceSignal[] updateSources = new Tag.SourceSignal[0];

					ArrayList<Tag.SourceSignal> sigList = new ArrayList<Tag.SourceSignal>();

					for (String aUpdateCondition : updateConditions) {

						switch (aUpdateCondition) {

						case "ACT":

							sigList.add(Tag.SourceSignal.ACT);
							break;

						case "K":

							sigList.add(Tag.SourceSignal.K);
							break;

						case "RA":

							sigList.add(Tag.SourceSignal.RA);
							break;

						case "":

							break;

						case "DET":

							sigList.add(Tag.SourceSignal.DET);
							break;

						// An unknown token is logged through the logger's e method and dropped,
						// and the tag is still built with the remaining sources.
						default:

							log("e", "Unkown update condition "
									+ aUpdateCondition + " read from profile: "
									+ aProfile.mName + " : " + aBerTlvEntry.mName);

						}

					}

					updateSources = sigList.toArray(updateSources);

					theTag.setUpdateSources(updateSources);

				}

				// With neither value nor defaultValue the TLV has a null value; when both are set
				// defaultValue wins, so value "01" with defaultValue "00" yields the bytes of
				// "00".
				if (aBerTlvEntry.mValue == null && aBerTlvEntry.mDefaultValue == null) {

					BerTlv theTlv = new BerTlv(theTag, null);

					newTlvList.add(theTlv);

				} else {

					byte[] rawValue;

					if (aBerTlvEntry.mDefaultValue == null) {

						rawValue = ByteUtility
								.hexStringToByteArray(aBerTlvEntry.mValue);
						
					} else {

						rawValue = ByteUtility
								.hexStringToByteArray(aBerTlvEntry.mDefaultValue);
						
					}

					ByteArrayWrapper value = new ByteArrayWrapper(rawValue);

					BerTlv theTlv = new BerTlv(theTag, value);

					newTlvList.add(theTlv);
				}

			}

			TlvList newTlvs = new TlvList(aProfile.mName, newTlvList);

			theMaps.put(aProfile.mName, newTlvs);

		}

		return theMaps;

	}

	/**
	 * Only the first successful call builds the instance; later calls ignore their provider.
	 */
	public final static void initialise(
			ResourceProvider theResourceProvider)
			throws LibraryCheckedException {

		if (instance == null) {

			instance = new ProfileManager(theResourceProvider);

		}

	}

	/**
	 * Unlike initialise, failure here is unchecked, so callers need no throws clause.
	 */
	public final static ProfileManager getInstance() {

		if (instance != null) {

			return instance;
		}

		log("d", "Terminal Module is not initialised");
		throw new LibraryUncheckedException(ExceptionCode.X0120);

	}

	/**
	 * Returns the stored TlvList itself, so changes a caller makes are seen by every later lookup;
	 * getDataProfile behaves the same way.
	 */
	public final TlvList getTerminalData(String profileName) {

		if (this.terminalProfiles.containsKey(profileName)) {

			return this.terminalProfiles.get(profileName);

		} else {

			log("d", "Could not locate requested Terminal Data profile "
					+ profileName
					+ " in DefaultTerminalData.json.");
			
			throw new LibraryUncheckedException(ExceptionCode.X012D);

		}
	}

	/**
	 * Each call resolves again from the parsed profiles, repeating all reference checks.
	 */
	public final ReaderProfile getReaderProfile(String profileName) {

		if (this.readerProfiles.containsKey(profileName)) {

			return resolveReaderProfile(profileName);

		} else {

			log("d", "Could not locate Reader profile named "
					+ profileName
					+ " in ProfileReader.json");
			
			throw new LibraryUncheckedException(ExceptionCode.X0122);

		}

	}

	public final TlvList getActivateProfile(String profileName) {

		if (this.readerActivateProfiles.containsKey(profileName)) {

			// Unlike the other TlvList getters, this hands out clone() rather than the stored
			// list.
			return this.readerActivateProfiles.get(profileName).clone();

		} else {

			log("d", "Activate profile Requested " + profileName
					+ " is not present in ProfileReaderActivate.json");
			
			throw new LibraryUncheckedException(ExceptionCode.X0121);

		}

	}

	public final TlvList getDataProfile(String profileName) {

		if (this.dataProfiles.containsKey(profileName)) {

			TlvList profile = this.dataProfiles.get(profileName);

			return profile;

		} else {

			log("d", "Could not locate requested Data profile "
					+ profileName
					+ " in ProfileData.json.");
			
			throw new LibraryUncheckedException(ExceptionCode.X012C);

		}

	}

	// Resolves the logger class at run time and invokes its static method of the given name;
	// anything the logger throws is passed on unchanged.
	private static void log(String method, String message) {
		try {
			((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod(method, String.class)
					.invoke(null, new Object[] { message });
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw sneakyThrow(cause);
			}
			throw sneakyThrow(e);
		}
	}

	/**
	 * Same unchecked rethrow as in ExceptionFileModule: the erased cast lets a checked Throwable
	 * escape log without a throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * One shape serves all five files; Gson fills only the field whose name matches a file's
	 * top-level key, leaving the others null.
	 */
	final class ProfileFileConfig {

		private TlvProfile[] TERMINAL_PROFILES;
		private TlvProfile[] READER_INITIALISE_PROFILES;
		private TlvProfile[] READER_ACTIVATE_PROFILES;
		private TlvProfile[] DATA_PROFILES;
		private ReaderProfile[] READER_PROFILES;

	}

}

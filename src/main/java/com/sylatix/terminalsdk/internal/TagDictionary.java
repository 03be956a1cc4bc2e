/*
 * Keeps one process-wide set of four tag maps, keyed by integer tag, for EMV, issuer, card and
 * terminal tags. initialize must run first: it builds the instance from a ResourceProvider, and
 * the constructor passes that provider to DigestCheckedResourceReader and then has loadTagMaps
 * parse and digest-check each resource. Afterwards getInstance returns that instance; before that,
 * a call always ends in an exception. Each method also rewrites the static counters tickCount and
 * tickBase, and several throw when the new value has a given parity.
 */
package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.listeners.ResourceProvider;

import java.io.BufferedReader;
import java.util.HashMap;

public final class TagDictionary extends DigestCheckedResourceReader {

	private static TagDictionary instance;
	private BufferedReader reader;

	/**
	 * Each map is set by loadTagMaps, either to the parsed resource or, when its hash length check
	 * fails, to a new empty map.
	 */
	private HashMap<Integer, Tag> emvTags, cardTags, issuerTags, terminalTags;

	// Counters for the opaque branch checks below.
	private static int tickCount = 0, tickBase = 1;
	/**
	 * Key material for decodeString, combined with each character's index and the caller's start
	 * key.
	 */
	private static long xorKey = 8788115294059129095L;
	private static char[] encodedChars = new char[]{};

	/**
	 * The superclass is built first so that openReader, verifyDigest and hasValidHashLength can
	 * use the provider. Any load failure propagates out of here, so initialize never stores a
	 * partly built instance.
	 */
	private TagDictionary(ResourceProvider provider) throws LibraryUncheckedException, LibraryCheckedException {
		super(provider);
		loadTagMaps();
	}

	/**
	 * tickBase becomes tickCount + 45 and tickCount then becomes tickBase + 31. With tickCount 0
	 * that gives 45 and 76, an even value, so a stored instance is returned; an odd value divides
	 * by zero instead.
	 */
	public static final TagDictionary getInstance() throws LibraryUncheckedException {
		try {
			int count = tickCount;
			int i = count & 0x2d;
			int i1 = i - ~-(-(count ^ 0x2d | i)) - 1;
			int i2 = i1 % 128;
			tickBase = i2;
			int i3 = i1 % 2;
			TagDictionary tagDictionary = instance;
			if (tagDictionary != null) {
				int i4 = i2 & 0x1f;
				int i5 = ((i2 ^ 0x1f | i4) << 1) - ((i2 | 0x1f) & ~i4);
				tickCount = i5 % 128;
				if ((i5 % 2 != 0 ? 29 : 36) != 29) {
					return tagDictionary;
				}
				try {
					int i6 = 65 / 0;
					return tagDictionary;
				} catch (Throwable th) {
					throw th;
				}
			}
			// With no instance, a decoded string is passed to a method that is looked up by
			// reflection on the class DexLoader returns.
			String decodeString = decodeString(34, 0, '\u4670').intern();
			try {
				Object[] args = {decodeString};
				((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, args);
			} catch (Throwable th) {
				// Method.invoke wraps whatever the target throws in InvocationTargetException, so
				// the cause is rethrown to surface the original exception.
				Throwable cause = th.getCause();
				if (cause != null) {
					throw cause;
				}
				throw th;
			}
			// Reached only if the reflective call returns normally, so getInstance without an
			// instance always ends in an exception.
			throw new LibraryUncheckedException(ExceptionCode.X6F30);
		} catch (Throwable undeclared) {
			// sneakyThrow lets checked throwables leave a method that declares only
			// LibraryUncheckedException. It never returns, so the throw keyword here only
			// satisfies the compiler.
			throw sneakyThrow(undeclared);
		}
	}

	public static final void initialize(ResourceProvider provider) throws LibraryUncheckedException, LibraryCheckedException {
		// The instance is stored before the parity check. tickBase becomes tickCount + 67, and an
		// even result throws ArithmeticException after the new instance is already visible to
		// getInstance. A repeated call replaces the instance and reloads every resource.
		instance = new TagDictionary(provider);
		int count = tickCount;
		int i = (count & ~0x43 | ~count & 0x43) + ((count & 0x43) << 1);
		tickBase = i % 128;
		if ((i % 2 == 0 ? 1 : 0) != 1) {
			return;
		}
		try {
			int i1 = 14 / 0;
			return;
		} catch (Throwable th) {
			throw th;
		}
	}

	// XOR-decodes a run of encodedChars into a string.
	private static String decodeString(int length, int offset, char startKey) {
		int i = tickBase + 99;
		tickCount = i % 128;
		char[] cArr;
		int index;
		if ((i % 2 != 0 ? 0 : 1) != 1) {
			cArr = new char[length];
			index = 1;
		} else {
			cArr = new char[length];
			index = 0;
		}
		for (; (index < length ? 0 : 1) != 1; index++) {
			int i3 = tickCount + 93;
			tickBase = i3 % 128;
			int i4 = i3 % 2;
			// The char is widened to long for the XOR with index * xorKey, and the cast keeps only
			// the low 16 bits of the result.
			cArr[index] = (char) (encodedChars[offset + index] ^ index * xorKey ^ startKey);
		}
		String str = new String(cArr);
		int i5 = tickCount + 123;
		tickBase = i5 % 128;
		if ((i5 % 2 == 0 ? 56 : 21) != 21) {
			try {
				((TagDictionary) null).baseHashCode();
				return str;
			} catch (Throwable th) {
				throw th;
			}
		}
		return str;
	}


	/**
	 * Resources are handled in the fixed order EMV, issuer, card, terminal. For each one, the
	 * digest is verified only after the map has been parsed and assigned, so a digest failure
	 * leaves the constructor with that field already set.
	 */
	private final void loadTagMaps() throws LibraryUncheckedException, LibraryCheckedException {
		int base = tickBase;
		int i = base & 0x55;
		int i1 = base ^ 0x55 | i;
		int i2 = (i & i1) + (i1 | i);
		tickCount = i2 % 128;
		int i3 = i2 % 2;
		if ((hasValidHashLength(ResourceNames.EMV_TAGS) ? 42 : 22) != 22) {
			int base1 = tickBase;
			int i4 = base1 ^ 0x25;
			int i5 = (base1 & 0x25) << 1;
			int i6 = (i4 & i5) + (i5 | i4);
			tickCount = i6 % 128;
			int i7 = i6 % 2;
			this.reader = openReader(ResourceNames.EMV_TAGS);
			this.emvTags = TagDictionaryLoader.loadTagMap(this.reader);
			verifyDigest(ResourceNames.EMV_TAGS);
			int i8 = tickBase + 79;
			tickCount = i8 % 128;
			int i9 = i8 % 2;
		} else {
			this.emvTags = new HashMap<>();
			int count = tickCount;
			int i4 = (count ^ 0x5f | count & 0x5f) << 1;
			int i5 = -(~count & 0x5f | count & ~0x5f);
			int i6 = ((i4 | i5) << 1) - (i5 ^ i4);
			tickBase = i6 % 128;
			int i7 = i6 % 2;
		}
		boolean hasValidHashLength = hasValidHashLength(ResourceNames.ISSUER_TAGS);
		int zero = 0;
		if ((hasValidHashLength ? 0 : 1) != 0) {
			this.issuerTags = new HashMap<>();
			int count = tickCount;
			int i5 = count & 0x31;
			int i6 = (count ^ 0x31 | i5) << 1;
			int i7 = -((count | 0x31) & ~i5);
			int i8 = (i6 ^ i7) + ((i7 & i6) << 1);
			tickBase = i8 % 128;
			int i9 = i8 % 2;
		} else {
			int base1 = tickBase;
			int i5 = (base1 ^ 0x39) + ((base1 & 0x39) << 1);
			tickCount = i5 % 128;
			// base1 + 57 decides the path. Both paths load the issuer map, but the odd one then
			// divides by zero.
			if ((i5 % 2 != 0 ? 84 : 67) != 67) {
				this.reader = openReader(ResourceNames.ISSUER_TAGS);
				this.issuerTags = TagDictionaryLoader.loadTagMap(this.reader);
				verifyDigest(ResourceNames.ISSUER_TAGS);
				try {
					int i6 = 68 / 0;
				} catch (Throwable th) {
					throw th;
				}
			} else {
				this.reader = openReader(ResourceNames.ISSUER_TAGS);
				this.issuerTags = TagDictionaryLoader.loadTagMap(this.reader);
				verifyDigest(ResourceNames.ISSUER_TAGS);
			}
		}
		if ((hasValidHashLength(ResourceNames.CARD_TAGS) ? 1 : 0) != 1) {
			this.cardTags = new HashMap<>();
			int i5 = tickCount + 64 - 1;
			tickBase = i5 % 128;
			int i6 = i5 % 2;
		} else {
			int base1 = tickBase;
			int i5 = (base1 & 0x11) - ~-(-(base1 | 0x11)) - 1;
			tickCount = i5 % 128;
			// Here tickBase + 17 decides: the even path loads the card map normally, and the odd
			// path loads it and then dereferences null.
			if ((i5 % 2 != 0 ? 0 : 1) != 0) {
				this.reader = openReader(ResourceNames.CARD_TAGS);
				this.cardTags = TagDictionaryLoader.loadTagMap(this.reader);
				verifyDigest(ResourceNames.CARD_TAGS);
			} else {
				this.reader = openReader(ResourceNames.CARD_TAGS);
				this.cardTags = TagDictionaryLoader.loadTagMap(this.reader);
				verifyDigest(ResourceNames.CARD_TAGS);
				try {
					((TagDictionary) null).baseHashCode();
				} catch (Throwable th) {
					throw th;
				}
			}
		}
		if ((hasValidHashLength(ResourceNames.TERMINAL_TAGS) ? 1 : 0) != 0) {
			int i5 = tickBase + 64 - 1;
			tickCount = i5 % 128;
			int i6 = i5 % 2;
			this.reader = openReader(ResourceNames.TERMINAL_TAGS);
			this.terminalTags = TagDictionaryLoader.loadTagMap(this.reader);
			verifyDigest(ResourceNames.TERMINAL_TAGS);
			int count = tickCount;
			int i7 = count & 0x3b;
			int i8 = ((count ^ 0x3b | i7) << 1) - ~-((count | 0x3b) & ~i7) - 1;
			tickBase = i8 % 128;
			int i9 = i8 % 2;
		} else {
			this.terminalTags = new HashMap<>();
			int base1 = tickBase;
			int i5 = base1 & 0x4d;
			int i6 = (base1 | 0x4d) & ~i5;
			int i7 = i5 << 1;
			int i8 = (i6 & i7) + (i6 | i7);
			tickCount = i8 % 128;
			int i9 = i8 % 2;
		}
		// An odd tickCount + 35 returns, and an even value throws NullPointerException after all
		// four maps are set.
		int i5 = tickCount + 36 - 1;
		tickBase = i5 % 128;
		if ((i5 % 2 == 0 ? 1 : zero) != 1) {
			return;
		}
		try {
			int length = ((Object[]) null).length;
			return;
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Like the other map getters, this returns the stored HashMap itself, so callers share it and
	 * see each other's changes. The check value here is tickBase + 47, and an odd value throws.
	 */
	public final HashMap<Integer, Tag> getTerminalTags() {
		int base = tickBase;
		int i = base ^ 0x2f;
		int i1 = (base & 0x2f | i) << 1;
		int i2 = -i;
		int i3 = ((i1 | i2) << 1) - (i1 ^ i2);
		tickCount = i3 % 128;
		HashMap<Integer, Tag> terminalTags;
		if ((i3 % 2 != 0 ? 28 : 68) != 68) {
			terminalTags = this.terminalTags;
			try {
				((TagDictionary) null).baseHashCode();
			} catch (Throwable th) {
				throw th;
			}
		} else {
			terminalTags = this.terminalTags;
		}
		return terminalTags;
	}

	public final HashMap<Integer, Tag> getCardTags() {
		int count = tickCount;
		int i = count & 0x61;
		int i1 = i + (count ^ 0x61 | i);
		int i2 = i1 % 128;
		tickBase = i2;
		int i3 = i1 % 2;
		HashMap<Integer, Tag> cardTags = this.cardTags;
		int i4 = i2 & 0x37;
		int i5 = i4 - ~-(-(i2 ^ 0x37 | i4)) - 1;
		tickCount = i5 % 128;
		if ((i5 % 2 != 0 ? 1 : 0) != 1) {
			return cardTags;
		}
		try {
			int i6 = 37 / 0;
			return cardTags;
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * The only map getter with no failing branch: tickCount is set to tickBase + 105 and then
	 * overwritten with tickBase + 109.
	 */
	public final HashMap<Integer, Tag> getEmvTags() {
		int base = tickBase;
		int i = base + 106 - 1;
		tickCount = i % 128;
		int i1 = i % 2;
		HashMap<Integer, Tag> emvTags = this.emvTags;
		int i2 = (base ^ 0x6d) + ((base & 0x6d) << 1);
		tickCount = i2 % 128;
		int i3 = i2 % 2;
		return emvTags;
	}

	/**
	 * tickCount becomes tickBase + 113 modulo 128, and tickBase becomes that value + 59; an even
	 * sum throws NullPointerException.
	 */
	public final HashMap<Integer, Tag> getIssuerTags() {
		int base = tickBase;
		int i = ((base ^ 0x71 | base & 0x71) << 1) - ~-(~base & 0x71 | base & ~0x71) - 1;
		int i1 = i % 128;
		tickCount = i1;
		int i2 = i % 2;
		HashMap<Integer, Tag> issuerTags = this.issuerTags;
		int i3 = (i1 & 0x3b) + (i1 | 0x3b);
		tickBase = i3 % 128;
		if ((i3 % 2 == 0 ? 34 : 56) != 56) {
			try {
				((TagDictionary) null).baseHashCode();
				return issuerTags;
			} catch (Throwable th) {
				throw th;
			}
		}
		return issuerTags;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Returns Object's identity hash code, skipping any override.
	 */
	private int baseHashCode() {
		return super.hashCode();
	}
}

/*
 * Holds one field rule: tag, name, format, minimum and maximum length, block size, error text, and
 * the template and update string arrays, each read through a getter. Every getter returns its
 * field unchanged, but first rewrites the static counters tickCount and tickBase, which all
 * instances share. Several getters then test the parity of the new counter value and, for one
 * parity, raise a runtime exception. Whether a call returns therefore depends on every earlier
 * getter call on any instance.
 */
package com.sylatix.terminalsdk.internal;

public final class FieldRule {

	// Counters for the opaque branch checks below.
	private static int tickCount = 0;
	private static int tickBase = 1;

	private String tag;
	private String name;
	private String format;
	private int minLen;
	private int maxLen;
	/**
	 * blockSize starts at 1; the other fields start at their Java defaults.
	 */
	private int blockSize = 1;
	private String error;
	private String[] template;
	private String[] update;

	/**
	 * The bitwise sums reduce to plain additions. With tickBase 1, tickCount becomes 38 and then
	 * 80, the parity results are discarded, and minLen is returned.
	 */
	public final int getMinLength() {
		int base = tickBase;
		int i = base + 38 - 1;
		tickCount = i % 128;
		int i1 = i % 2;
		int minLen = this.minLen;
		int i2 = base & 0x4f;
		int i3 = base ^ 0x4f | i2;
		int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
		tickCount = i4 % 128;
		int i5 = i4 % 2;
		return minLen;
	}

	/**
	 * i5 equals i1 + 81, since (a ^ b) + 2(a & b) is a + b. With tickBase 1, i1 is 124, i5 is 205
	 * and tickBase becomes 77. An odd i5 returns maxLen directly, and an even one ends in a
	 * NullPointerException.
	 */
	public final int getMaxLength() {
		int i = tickBase + 124 - 1;
		int i1 = i % 128;
		tickCount = i1;
		int i2 = i % 2;
		int maxLen = this.maxLen;
		int i3 = i1 & ~0x51 | ~i1 & 0x51;
		int i4 = (i1 & 0x51) << 1;
		int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
		tickBase = i5 % 128;
		if ((i5 % 2 != 0 ? 0 : 1) != 0) {
			try {
				((FieldRule) null).baseHashCode();
				return maxLen;
			} catch (Throwable e) {
				throw e;
			}
		}
		return maxLen;
	}

	/**
	 * i2 is tickBase + 91. An even value returns the template, and an odd one divides by zero, so
	 * the ArithmeticException propagates.
	 */
	public final String[] getTemplate() {
		int base = tickBase;
		int i = base & ~0x5b | ~base & 0x5b;
		int i1 = -(-((base & 0x5b) << 1));
		int i2 = (i & i1) + (i1 | i);
		tickCount = i2 % 128;
		String[] template;
		if ((i2 % 2 == 0 ? 0 : 1) != 0) {
			template = this.template;
			try {
				int i3 = 18 / 0;
			} catch (Throwable e) {
				throw e;
			}
		} else {
			template = this.template;
		}
		return template;
	}

	public final String getTag() {
		int count = tickCount;
		int i = ((count | 0x14) << 1) - (count ^ 0x14);
		int i1 = ((i | 0xffffffff) << 1) - ~i;
		tickBase = i1 % 128;
		int i2 = i1 % 2;
		String tag = this.tag;
		int i3 = (count ^ 0x26) + ((count & 0x26) << 1);
		int i4 = ~i3 + ((i3 & ~0) << 1);
		tickBase = i4 % 128;
		int i5 = i4 % 2;
		return tag;
	}

	/**
	 * tickBase ends at tickCount + 59 modulo 128. With tickCount 0 that is 59, an odd value, so
	 * name is returned, while an even result dereferences null.
	 */
	public final String getName() {
		int count = tickCount;
		int i = (count & 0x14) + (count | 0x14);
		int i1 = (i & ~0) + (i | 0xffffffff);
		tickBase = i1 % 128;
		int i2 = i1 % 2;
		String name = this.name;
		int i3 = count & 0x3b;
		int i4 = ((count ^ 0x3b | i3) << 1) - ((count | 0x3b) & ~i3);
		tickBase = i4 % 128;
		if ((i4 % 2 == 0 ? 21 : 37) != 21) {
			return name;
		}
		try {
			int length = ((Object[]) null).length;
			return name;
		} catch (Throwable e) {
			throw e;
		}
	}

	public final String getFormat() {
		int base = tickBase;
		int i = (0x59 & ~base | base & ~0x59) - ~-(-((base & 0x59) << 1)) - 1;
		tickCount = i % 128;
		int i1 = i % 2;
		String format = this.format;
		int i2 = (base ^ 0x23) + ((base & 0x23) << 1);
		tickCount = i2 % 128;
		int i3 = i2 % 2;
		return format;
	}

	public final String[] getUpdate() {
		int count = tickCount;
		int i = count & 0x41;
		int i1 = -(-(count ^ 0x41 | i));
		int i2 = (i & i1) + (i1 | i);
		int i3 = i2 % 128;
		tickBase = i3;
		int i4 = i2 % 2;
		String[] update = this.update;
		int i5 = (i3 & 0x71) + (i3 | 0x71);
		tickCount = i5 % 128;
		if ((i5 % 2 != 0 ? 96 : 61) != 96) {
			return update;
		}
		try {
			int length = ((Object[]) null).length;
			return update;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * The two parity checks use tickBase + 9 and tickBase + 125, which always have the same
	 * parity. An odd tickBase passes both and returns blockSize, and an even one fails at the
	 * first.
	 */
	public final int getBlockSize() {
		int base = tickBase;
		int i = base ^ 9;
		int i1 = ((base & 9 | i) << 1) - i;
		tickCount = i1 % 128;
		int blockSize;
		if ((i1 % 2 != 0 ? 11 : 69) != 69) {
			blockSize = this.blockSize;
			try {
				int length = ((Object[]) null).length;
			} catch (Throwable e) {
				throw e;
			}
		} else {
			blockSize = this.blockSize;
		}
		base += 126;
		int i2 = (base & ~0) + (base | 0xffffffff);
		tickCount = i2 % 128;
		if ((i2 % 2 != 0 ? 0 : 1) != 1) {
			try {
				int i3 = 64 / 0;
				return blockSize;
			} catch (Throwable e) {
				throw e;
			}
		}
		return blockSize;
	}

	/**
	 * Returns error only when tickBase + 93 is even; an odd sum throws NullPointerException.
	 */
	public final String getError() {
		int i = tickBase + 94;
		int i1 = (i & ~0) + (i | 0xffffffff);
		tickCount = i1 % 128;
		String error;
		if ((i1 % 2 != 0 ? 53 : 38) != 53) {
			error = this.error;
		} else {
			error = this.error;
			try {
				int length = ((Object[]) null).length;
			} catch (Throwable e) {
				throw e;
			}
		}
		return error;
	}

	private int baseHashCode() {
		return super.hashCode();
	}
}

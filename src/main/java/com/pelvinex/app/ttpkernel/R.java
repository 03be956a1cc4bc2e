package com.pelvinex.app.ttpkernel;

public final class R {
	private R() {}

	public static final class color {
		private color() {}

		public static final int item_color           = 0x7f06006b;
		public static final int nav_color            = 0x7f0600bb;
		public static final int status_color         = 0x7f0600d1;
		public static final int visa_accent          = 0x7f0600dc;
		public static final int visa_accent2         = 0x7f0600dd;
		public static final int visa_accent_highlight= 0x7f0600de;
		public static final int visa_primary         = 0x7f0600df;
		public static final int visa_primary_dark    = 0x7f0600e0;
		public static final int visa_secondary       = 0x7f0600e1;
		public static final int visa_text_dark       = 0x7f0600e2;
	}

	public static final class drawable {
		private drawable() {}
		public static final int paymenttech          = 0x7f0800a4;
		public static final int paywave              = 0x7f0800a5;
		public static final int paywave1             = 0x7f0800a6;
		public static final int paywave2             = 0x7f0800a7;
		public static final int paywave3             = 0x7f0800a8;
		public static final int visacards            = 0x7f0800af;
		public static final int visaready            = 0x7f0800b0;
		public static final int visastreamer         = 0x7f0800b1;
		public static final int visatagline          = 0x7f0800b2;
	}

	public static final class id {
		private id() {}
		public static final int textView1             = 0x7f090146;
	}

	public static final class layout {
		private layout() {}

		public static final int group                 = 0x7f0c0038;
		public static final int row                   = 0x7f0c005c;
	}
}

package com.nhn.mgc.sdk;

/**
 * APK 내부에 사용될 리소스 ID를 저장,관리하고 있는 클래스.
 */
public final class R {

	/**
	 * attr의 리소스 ID를 저장하는 클래스.
	 */
	public static final class attr {
	}

	/**
	 * drawable의 리소스 ID를 저장하는 클래스.
	 */
	public static final class drawable {
		public static int ic_launcher = 0x7f020000;
	}

	/**
	 * string의 리소스 ID를 저장하는 클래스.
	 */
	public static final class string {
		public static int app_name = 0x7f030000;
	}

	/**
	 * style의 리소스 ID를 저장하는 클래스.
	 */
	public static final class style {
		public static int AppBaseTheme = 0x7f040000;
		public static int AppTheme = 0x7f040001;
	}
}

package com.nhn.mgc.sdk.common.api;

/**
 * 
 * Content-Type을 정의한다.
 * 
 */
public enum ApiContentType {
	XML("application/xml", "xml"),
	JSON("application/json", "json");

	private String contentType;
	private String format;

	private ApiContentType(String contentType, String format) {
		this.contentType = contentType;
		this.format = format;
	}

	/** HTTP 요청 Header에 넣어질 Content Type을 반환한다. */
	public String getHeaderContentType() {
		return contentType;
	}

	/** API의 Format. .{format} 으로 요청시 붙는다. */
	public String getFormat() {
		return format;
	}

	/** format 필드로 Obj를 반환. */
	public static ApiContentType findBy(String format) {
		// Matches on the format suffix, not the header value; a null or unknown format matches
		// nothing and throws.
		for (ApiContentType element : values()) {
			if (element.getFormat().equals(format)) {
				return element;
			}
		}
		throw new IllegalArgumentException("정의되지 않은 Content Type 입니다. : " + format);
	}

}

/*
 * Plain holder for a resource served in place of a web request.
 */
package com.galratro.shellsdk.h5.specialweb;

import java.io.InputStream;
import java.util.Map;

public class ResourceResponse {
	public String contentType;
	public String charset;
	public InputStream inputStream;
	public Map<String, String> responseHeaders;
}

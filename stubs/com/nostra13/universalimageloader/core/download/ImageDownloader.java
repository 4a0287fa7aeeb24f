/*
 * Stand-in for universal-image-loader 1.9.5's own ImageDownloader (served jar), compiled ahead of
 * the jar: the same interface and Scheme, with the app's three extra schemes THUM ("thum://"),
 * APPPLUGIN ("appplugin://") and DYNAMICPLUGIN ("dynamicplugin://"), which the app's own image
 * loader serves. The served loader's calls (getStream, Scheme.ofUri, wrap, crop) work as before.
 */
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public interface ImageDownloader {

	InputStream getStream(String imageUri, Object extra) throws IOException;

	public enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"),
		THUM("thum"), APPPLUGIN("appplugin"), DYNAMICPLUGIN("dynamicplugin"), UNKNOWN("");

		private String scheme;
		private String uriPrefix;

		Scheme(String scheme) {
			this.scheme = scheme;
			uriPrefix = scheme + "://";
		}

		/** The scheme of the URI, or UNKNOWN. */
		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s.belongsTo(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
		}

		/** Adds this scheme to the path. */
		public String wrap(String path) {
			return uriPrefix + path;
		}

		/** Removes this scheme from the URI; throws if the URI has another. */
		public String crop(String uri) {
			if (!belongsTo(uri)) {
				throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
			}
			return uri.substring(uriPrefix.length());
		}
	}
}

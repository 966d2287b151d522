/*
 * Replaces AssetManager's native listing on SDK 34 and later, keeping the inherited Robolectric
 * listing but reducing its entries to top-level names.
 */
package com.selnorio.client;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists the asset root as flat file paths ("face/smile.png"); a device lists its
 * folders ("face"), which FaceManager reads. This gives the root listing as a device does.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {

	@Implementation(minSdk = 34)
	protected static String[] nativeList(long ptr, String path) throws IOException {
		// Delegates to the base shadow, then cuts each name at its first slash.
		String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
		// The LinkedHashSet drops duplicates and keeps first-seen order. For example,
		// face/smile.png and face/cry.png give a single face entry, while names with no slash pass
		// through unchanged.
		Set<String> entries = new LinkedHashSet<String>();
		for (String name : names) {
			entries.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
		}
		return entries.toArray(new String[0]);
	}
}

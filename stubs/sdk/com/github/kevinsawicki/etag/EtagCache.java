/*
 * Stand-in for the etag-cache library (com.github.kevinsawicki:etag-cache), which no registry
 * here serves: a small working ETag disk cache. Each URL keeps its last body and ETag in a
 * folder; the oldest entries go when the folder grows past the size given to create.
 */
package com.github.kevinsawicki.etag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

import com.google.common.hash.Hashing;

public class EtagCache {

	private final File mDir;
	private final long mMaxSize;

	private EtagCache(File dir, long maxSize) {
		mDir = dir;
		mMaxSize = maxSize;
	}

	/** Returns null when the folder can't be made. */
	public static EtagCache create(File dir, long maxSize) {
		dir.mkdirs();
		return dir.isDirectory() ? new EtagCache(dir, maxSize) : null;
	}

	private String key(String url) {
		return Hashing.md5().hashString(url, StandardCharsets.UTF_8).toString();
	}

	File bodyFile(String url) {
		return new File(mDir, key(url) + ".body");
	}

	/** The stored ETag of the URL, or null when none is stored. */
	synchronized String getEtag(String url) {
		File tag = new File(mDir, key(url) + ".etag");
		try {
			return tag.isFile() && bodyFile(url).isFile() ? FileUtils.readFileToString(tag, StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** Stores the body with its ETag, then trims the cache to its size. */
	synchronized File put(String url, String etag, InputStream body) throws IOException {
		File tmp = new File(mDir, UUID.randomUUID() + ".tmp");
		FileUtils.copyInputStreamToFile(body, tmp);
		File target = bodyFile(url);
		FileUtils.deleteQuietly(target);
		if (!tmp.renameTo(target)) {
			throw new IOException("Could not store " + target);
		}
		FileUtils.writeStringToFile(new File(mDir, key(url) + ".etag"), etag, StandardCharsets.UTF_8);
		trim(target);
		return target;
	}

	private void trim(File keep) {
		File[] files = mDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		for (File f : files) {
			if (size <= mMaxSize) {
				break;
			}
			if (f.getName().endsWith(".body") && !f.equals(keep)) {
				size -= f.length();
				FileUtils.deleteQuietly(f);
				FileUtils.deleteQuietly(new File(mDir, f.getName().replace(".body", ".etag")));
			}
		}
	}
}

package com.obdaro.android.common.rcs;

import android.content.Context;
import android.os.Environment;

import com.obdaro.android.common.Log;
import com.github.kevinsawicki.etag.CacheRequest;
import com.github.kevinsawicki.etag.EtagCache;
import com.github.kevinsawicki.http.HttpRequest;
import com.github.kevinsawicki.http.HttpRequest.ConnectionFactory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * This class is responsible for managing the retrieval and storage of resources
 * downloaded from across the net by apps.
 * 
 * Resource retrieval is taken care of by OkHttp behind an ETag based disk
 * cache.
 * 
 * Saved resources are stored as local files named after the resource name and
 * its checksum.
 */
public class ResourceManager {
	private static final boolean DEBUG = false;

	private static final String TAG = ResourceManager.class.getSimpleName();

	private static final String RESOURCE_SAVE_FMT = "%s-%s";

	private final Context mAppContext;
	private final ListeningExecutorService mExecutor;

	private File mCacheRootDir;
	private File mSaveRootDir;
	private EtagCache mCache;

	/**
	 * Replaces the connection factory for all of HttpRequest in the process, not only for this
	 * manager.
	 */
	public ResourceManager(final Context context, ListeningExecutorService executor) {
		OkHttpClient client = new OkHttpClient();
		final OkUrlFactory factory = new OkUrlFactory(client);
		ConnectionFactory okHttpConnectionFactory = new ConnectionFactory() {
			@Override
			public HttpURLConnection create(URL url) throws IOException {
				return factory.open(url);
			}

			@Override
			public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
				return factory.open(url); // ignore proxy
			}
		};

		HttpRequest.setConnectionFactory(okHttpConnectionFactory);

		mAppContext = context.getApplicationContext();
		mExecutor = executor;
		// Must run before the cache is created, since it sets mCacheRootDir; throws
		// RuntimeException when no usable directory exists.
		determineStorageLocation();

		// Cache limit is 5 * 1024 * 1024 = 5,242,880 bytes.
		mCache = EtagCache.create(mCacheRootDir, 5L * 1024 * 1024);
	}

	/**
	 * Returns the most recently modified saved version, or null when none exists or the directory
	 * cannot be listed. Matching is by the escaped name and the dash after it, so "logo" matches
	 * "logo-abc" but not "logo_big-abc".
	 */
	public File getFileFromSave(String fileName) throws IOException {
		File[] files = mSaveRootDir.listFiles();

		String modFileName = escapeFileName(fileName);
		
		File result = findFileLatestVersionByName(files, modFileName);

		return result;
	}

	private File findFileLatestVersionByName(File[] files, String modFileName) {
		File result = null;
		
		List<File> fileMatches = findAllVersionsForFileName(files, modFileName);
		if (fileMatches.size() > 0) {
			long mostRecentTime = 0L;

			for (File f : fileMatches) {
				// Ties keep the first file listed; a file reporting 0 here is never chosen.
				if (f.lastModified() > mostRecentTime) {
					result = f;
					mostRecentTime = f.lastModified();
				}
			}
		}

		return result;
	}

	private List<File> findAllVersionsForFileName(File[] files, String modFileName) {
		List<File> fileMatches = new ArrayList<File>();
		if (files != null) {
			
			for (File f : files) {
				// Escaped names hold no dash, so the first one ends the name.
				if (f.getName().startsWith(String.format(RESOURCE_SAVE_FMT, modFileName, ""))) {
					fileMatches.add(f);
				}
			}
		}
		return fileMatches;
	}
	
	public boolean checkFor(String fileName, String checksum) {
		Preconditions.checkNotNull(fileName);
		Preconditions.checkNotNull(checksum);
		
		// For example "my-file.png" with checksum "abc" becomes "my_file.png-abc".
		String modName = getSaveFileInternalName(checksum, fileName);

		File target = new File(mSaveRootDir, modName);
		return target.exists();
	}
	
	/**
	 * Uses the same match as getFileFromSave, so every saved version of the name is deleted.
	 */
	public void removeAll(String fileName) {
		Preconditions.checkNotNull(fileName);
		
		String modFileName = escapeFileName(fileName);
		List<File> files = findAllVersionsForFileName(mSaveRootDir.listFiles(), modFileName);
		
		for (File f : files) {
			FileUtils.deleteQuietly(f);
		}
	}

	/**
	 * Overwrites any existing file with the same name and checksum; a null checksum saves under
	 * "NONE".
	 */
	public File save(ResourceResponse response, String fileName) throws IOException {
		Preconditions.checkNotNull(fileName);
		File target = new File(mSaveRootDir, getSaveFileInternalName(response.getChecksum(), fileName));

		InputStream stream = response.getInputStream();
		FileUtils.copyInputStreamToFile(stream, target);
		IOUtils.closeQuietly(stream);
		return target;
	}
	
	private String getSaveFileInternalName(String checksum, String fileName) {
		return String.format(RESOURCE_SAVE_FMT, escapeFileName(fileName), MoreObjects.firstNonNull(checksum, "NONE"));
	}
	
	private String escapeFileName(String fileName) {
		/* 
		 * we use the dash character as a processing token; on disk, we need
		 * this fully removed
		 */
		return fileName.replace('-', '_');
	}

	/**
	 * Runs on the supplied executor. The response stream is left open; save() closes it.
	 */
	public ListenableFuture<ResourceResponse> requestResource(String url) {
		ResourceRequestCallable callable = new ResourceRequestCallable(url);
		return mExecutor.submit(callable);
	}

	private void determineStorageLocation() {
		Log.d(TAG, "Setting up disk storage");

		File rootCacheDir = null;
		File rootSavesDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			/*
			 * try to attach to the external storage location if the SD card is
			 * mounted; if we cannot write or read, skip the attempt and use the
			 * app internal storage spot.
			 */
			File extDir = mAppContext.getExternalCacheDir();
			if (isValidDiskRoot(extDir)) {
				String rootCacheDirPath = extDir.getAbsolutePath() + "/Android/data/" + mAppContext.getPackageName() + "/resource-cache";
				String rootSavesDirPath = extDir.getAbsolutePath() + "/Android/data/" + mAppContext.getPackageName() + "/resource-saves";

				rootCacheDir = createStorageDirectory(rootCacheDirPath);
				rootSavesDir = createStorageDirectory(rootSavesDirPath);
			}
		}

		/*
		 * if we failed to find an external; try to find internal instead
		 */
		if (rootCacheDir == null || rootSavesDir == null) {
			File internalCacheDir = mAppContext.getCacheDir();
			if (isValidDiskRoot(internalCacheDir)) {
				String rootCacheDirPath = internalCacheDir.getAbsolutePath() + "/resource-cache";
				String rootSavesDirPath = internalCacheDir.getAbsolutePath() + "/resource-saves";

				rootCacheDir = createStorageDirectory(rootCacheDirPath);
				rootSavesDir = createStorageDirectory(rootSavesDirPath);
			}
		}

		/*
		 * if we failed to find an internal storage location via getCacheDir;
		 * try to find another internal location using the 'getDir' implementation
		 */
		if (rootCacheDir == null || rootSavesDir == null) {
			File appDir = mAppContext.getDir("mln-cache", Context.MODE_PRIVATE);
			if (isValidDiskRoot(appDir)) {
				String rootCacheDirPath = appDir.getAbsolutePath() + "/resource-cache";
				String rootSavesDirPath = appDir.getAbsolutePath() + "/resource-saves";

				rootCacheDir = createStorageDirectory(rootCacheDirPath);
				rootSavesDir = createStorageDirectory(rootSavesDirPath);
			}
		}

		/*
		 * if no storage location was found at all, throw a runtime exception
		 * and bring the app down.
		 */
		if (rootCacheDir == null || rootSavesDir == null) {
			throw new RuntimeException("Could not find storage location on device");
		}

		// Both roots are assigned by the same attempt, so cache and saves always share one parent
		// directory.
		mCacheRootDir = rootCacheDir;
		mSaveRootDir = rootSavesDir;
	}

	/*
	 * utility for creating any missing folders
	 */
	private File createStorageDirectory(String rootDir) {
		File result = null;

		File f = new File(rootDir);
		if (!isValidDiskRoot(f)) {
			// The mkdirs result is not used; the second check decides, which also accepts a
			// directory created meanwhile.
			f.mkdirs();
			if (isValidDiskRoot(f)) {
				result = f;
			}
		} else {
			result = f;
		}

		return result;
	}

	/**
	 * Null, missing, non-directory, unreadable or unwritable roots all count as invalid.
	 */
	private boolean isValidDiskRoot(File existingRootDir) {
		return existingRootDir != null &&
				existingRootDir.exists() &&
				existingRootDir.isDirectory() &&
				existingRootDir.canRead() &&
				existingRootDir.canWrite();
	}

	private class ResourceRequestCallable implements Callable<ResourceResponse> {
		private final String url;

		public ResourceRequestCallable(String url) {
			this.url = url;
		}

		@Override
		public ResourceResponse call() throws Exception {
			CacheRequest request = CacheRequest.get(url, mCache);

			request.setFlushToDisk(true);
			ResourceResponse response = new ResourceResponse(url);

			response.setInputStream(request.stream());
			// True when the body came from the network rather than the ETag cache.
			response.setUpdated(!request.cached());
			response.setError(!request.ok());

			String eTag = request.eTag();
			if (!Strings.isNullOrEmpty(eTag)) {
				// Quotes are stripped so the tag can serve as a file name part, e.g. "\"abc123\""
				// becomes "abc123".
				eTag = eTag.replace("\"", "");
			}
			// A missing ETag leaves the checksum null, which save() turns into "NONE".
			response.setChecksum(eTag);

			return response;
		}
	}
}

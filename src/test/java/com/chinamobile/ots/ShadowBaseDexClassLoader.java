/*
 * Robolectric shadow for BaseDexClassLoader: the constructor only records the dex path, and each
 * later findClass reads the requested class from that file through an ordinary JVM URLClassLoader.
 */
package com.chinamobile.ots;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.BaseDexClassLoader;

/**
 * Robolectric's dex class loaders load no dex: this one loads the plug-in file's classes as a jar
 * of JVM classes (the plug-in stand-ins are such jars), on top of the app's class loader.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
	/**
	 * Set once in the constructor; findClass resolves it as a file path on every lookup.
	 */
	private String dexPath;

	@Implementation
	protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
		this.dexPath = dexPath;
	}

	@Implementation
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		try {
			// The parent is the application's class loader, so by parent delegation names the app
			// already defines resolve there before the file is searched.
			return new URLClassLoader(new URL[] {new File(dexPath).toURI().toURL()},
					RuntimeEnvironment.getApplication().getClassLoader()).loadClass(name);
		} catch (java.net.MalformedURLException e) {
			// The URL error is wrapped so that callers only ever see the usual failure for a class
			// that cannot be found.
			throw new ClassNotFoundException(name, e);
		}
	}
}

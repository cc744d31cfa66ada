/*
 * Subclasses FileProvider with no changes, giving it a class of its own.
 */
package com.mivorio.dev518376.app501477;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

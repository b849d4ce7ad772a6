/*
 * Adds nothing to FileProvider; all of its behavior is inherited.
 */
package com.valdelix.baselibrary.utils;

import androidx.core.content.FileProvider;

public class VsFileProvider extends FileProvider {
}

/*
 * Extends FileProvider with no added behavior; all content URI handling comes from the library
 * class.
 */
package com.lordavia.common;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}

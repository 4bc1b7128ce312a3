/*
 * Subclasses the support FileProvider without adding any behaviour.
 */
package com.mivorio.dev337735.app645643;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

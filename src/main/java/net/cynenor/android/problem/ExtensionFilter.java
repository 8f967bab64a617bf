/*
 * Accepts file names that end with the given extension, compared case-sensitively: ".set" matches
 * "a.set" but not "a.SET".
 */
package net.cynenor.android.problem;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
  final String mExtension;
  final ActivityBrowseSets mActivity;

  ExtensionFilter(ActivityBrowseSets activity, String extension) {
      mActivity = activity;
      mExtension = extension;
  }

  @Override
  public boolean accept(File dir, String name) {
      return name.endsWith(mExtension);
   }
}

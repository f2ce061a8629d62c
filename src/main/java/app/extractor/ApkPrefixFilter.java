package app.extractor;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts APK files whose names start with the given prefix followed by '-'.
 */
public final class ApkPrefixFilter implements FilenameFilter
{

    public final String prefix;

    public ApkPrefixFilter(String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name)
    {
        // The '-' is appended so that prefix "base" accepts "base-x.apk" but not "baseline-x.apk";
        // names must end in ".apk".
        return name.startsWith(prefix + '-') && name.endsWith(".apk");
    }
}

package ye4Xj09gLk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package information.
 */
public final class cWphhP7Pabcy {

    private cWphhP7Pabcy() {
    }

    /** The package's information, as {@link PackageManager#getPackageInfo(String, int)} gives it. */
    public static PackageInfo Yo2dE6cg3tKK8AI(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}

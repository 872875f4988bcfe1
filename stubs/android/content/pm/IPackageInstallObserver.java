/*
 * Stand-in for Android's hidden IPackageInstallObserver (not in the public android.jar), which
 * the HTC SDK's app-management stub names: told when a package install ends.
 */
package android.content.pm;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;
}

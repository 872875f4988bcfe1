/*
 * Reports the device as rooted when an su binary exists at either of two fixed system paths; the
 * filesystem is checked anew on every call.
 */
package com.renmeno.android.lib.common;

import java.io.File;

public final class RootDetector
{

    private static String cachedSuPath;

    static
    {
        cachedSuPath = null;
    }

    private static String findSuBinary()
    {
        String suPaths[] = {
            "/system/bin/su", "/system/xbin/su"
        };

            // An exception while checking, such as a SecurityException, ends the search and counts
            // as not found.
            try
            {
                for(int i = 0; i < suPaths.length; i++)
                {
                    java.io.File file = new File(suPaths[i]);

                    if(file.exists())
                    {
                        return suPaths[i];
                    }
                }
            }
            catch (Exception exception){}

            return null;
        }

    public static boolean isRooted()
    {
        String suPath = findSuBinary();

        if(suPath !=null) {return true;}
        else{return false;}
    }
}

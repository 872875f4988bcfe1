/*
 * Orders package signatures by their hex character form, so the signature digest in
 * AppProcessManager does not depend on the order the package manager returns them.
 */
package com.renmeno.android.lib.common;

import java.util.Comparator;

final class SignatureComparator
        implements Comparator
{

SignatureComparator(AppProcessManager appProcessManager)
{
    this.owner = appProcessManager;
}

@Override
public final int compare(Object first, Object second)
{
    android.content.pm.Signature signature = (android.content.pm.Signature)first;
    android.content.pm.Signature signature1 = (android.content.pm.Signature)second;
    return signature.toCharsString().compareTo(signature1.toCharsString());
}

final AppProcessManager owner;
}

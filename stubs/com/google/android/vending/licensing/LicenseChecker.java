// Stand-in for the licence library's checker and the store's licence server, which cannot be had
// here: the server always refuses, so every check answers dontAllow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
    /** The one reason the stand-in server gives: the app is not licensed. */
    private static final int REFUSED = 1;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
    {
    }

    public void checkAccess(LicenseCheckerCallback callback)
    {
        // Refuses at once, unlike the library, which asks the store's licensing service
        // asynchronously.
        callback.dontAllow(REFUSED);
    }

    /** Nothing to release: the stand-in binds no service. */
    public void onDestroy()
    {
    }
}

// Stand-in for the licence library's callback interface (the library is served by no registry here).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}

// Stand-in for the licence library's cache obfuscator: no licence is ever cached here, so it keeps
// nothing.
package com.google.android.vending.licensing;

public class AESObfuscator
{
    /**
     * Empty here; the library's constructor derives an AES key from these three values.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}

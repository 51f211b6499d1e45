// Stand-in for the licence library's policy: the stand-in server never grants a licence, so there is
// no answer to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
    {
    }
}

/*
 * Loads the umsec native library when the class is initialised and declares three native methods,
 * each taking a caller-supplied output array and returning an int.
 */
package com.um.sec;

public class UMSec
{
    static
    {
        System.loadLibrary("umsec");
    }

    public native int CreateLoginPwd( byte[] InputSrc,  byte[] InputKey,  int InputKeyLen,  byte[] szOutputMac);
    public native int CreateLoginPwdWithReg( byte[] InputSrc,  byte[] InputKey,  int InputKeyLen,  byte[] szOutputMac);
    public native int CreateRegPwd( byte[] InputKey,  int InputKeyLen,  byte[] szOutputMac);
}

/*
 * Declares a helper with an activity-result handler and a nested checked exception type.
 */
package com.lanmero.payment;

import android.content.Intent;

public class IabHelper {

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        throw null;
    }

    public static class IabAsyncInProgressException extends Exception
    {

    }
}

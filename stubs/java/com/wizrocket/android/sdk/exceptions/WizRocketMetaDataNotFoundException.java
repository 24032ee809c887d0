// Stand-in for com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException of the
// WizRocket SDK, which can't be had here. Declared by WizRocketAPI.getInstance; never thrown.
package com.wizrocket.android.sdk.exceptions;

public class WizRocketMetaDataNotFoundException extends Exception {
}

// Stand-in for the audio-jack card-reader SDK's com.prilalix.adx.t26.QDLink (the vendor SDK can't
// be had): the two-way driver, version 26, loaded by class name through its static getInstance.
package com.prilalix.adx.t26;

import android.content.Context;

import com.prilalix.adx.QDLinkBase;

public class QDLink extends QDLinkBase {

    private static QDLink instance;

    private QDLink() {
        super(true);
    }

    /** One driver object for the app; the context is not needed by the stand-in. */
    public static synchronized QDLink getInstance(Context context) {
        if (instance == null) {
            instance = new QDLink();
        }
        return instance;
    }
}

/*
 * Listener subtype that redeclares only the success callback of its parent.
 */
package com.jalritec.baby.http;

public interface myFreshListener extends DownloadPublication.myOnsendInfomationListener {

    @Override
    public void onSendSuccess( Object obj );
}

/*
 * Holds the application Context for services. The getter fills it lazily from the
 * WebAischoolApplication instance when unset and returns null while no instance exists; a value
 * passed to the setter takes precedence.
 */
package com.zalbera.webaischool.services.app;

import android.content.Context;

import com.zalbera.webaischool.ui.app.WebAischoolApplication;

public class ApplicationServiceInfo {
    private Context applicationContext;

    public ApplicationServiceInfo() {
    }

    public Context getApplicationContext() {
        if (applicationContext == null && WebAischoolApplication.getInstance() != null)
            applicationContext = WebAischoolApplication.getInstance().getApplicationContext();
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }
}

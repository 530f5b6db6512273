/*
 * Clears App Startup's static instance by reflection, then attaches the manifest's
 * InitializationProvider by hand: attachInfo runs the provider's onCreate, which discovers and
 * runs the initializers listed in its meta-data, read here with GET_META_DATA. The reset comes
 * first so the provider builds a fresh instance bound to this application.
 */
package com.philips.h.android

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider

/**
 * Robolectric, the host here, starts no content provider: this application starts the one the
 * manifest declares, as Android does at process start, so that App Startup sets appCtx.
 */
class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // App Startup's singleton outlives a test in Robolectric's shared class loader.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val component = ComponentName(this, InitializationProvider::class.java)
        InitializationProvider().attachInfo(this, packageManager.getProviderInfo(component, PackageManager.GET_META_DATA))
    }
}

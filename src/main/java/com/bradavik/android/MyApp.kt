/*
 * Sets up the app process: it builds the Dagger component, then configures global libraries when
 * the app starts. DaggerApplication calls applicationInjector and injects the @Inject fields
 * during super.onCreate(), so those fields are only usable after that call. onCreate then installs
 * the RxJava error handler and initializes Paper, Picasso, Firebase, analytics and remote config.
 * It then connects billing and records whether the full version is owned before restarting shake
 * detection and the bot manager.
 */
package com.bradavik.android

import android.content.Context
import android.os.StrictMode
import androidx.multidex.MultiDex
import com.bratevik.androidtelegrambot.R
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.bradavik.android.analytics.Analytics
import com.bradavik.android.analytics.AnalyticsService
import com.bradavik.android.analytics.HasPro
import com.bradavik.android.billing.PaymentHelper
import com.bradavik.android.data.repository.storage.AppConfig
import com.bradavik.android.di.component.ApplicationComponent
import com.bradavik.android.di.component.DaggerApplicationComponent
import com.bradavik.android.managers.ShakeDetector
import com.bradavik.android.migration.MigrationHelper
import com.bradavik.android.utils.AppIconRequestHandler
import com.bradavik.android.utils.Logger
import com.squareup.picasso.Picasso
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import io.paperdb.Paper
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import javax.inject.Inject
import javax.inject.Provider

class MyApp : DaggerApplication() {

    companion object {
        private val TAG = MyApp::class.java.simpleName
        /**
         * Stays null until applicationInjector runs, which is why callers reach it through safe
         * calls.
         */
        var component: ApplicationComponent? = null
    }

    @Inject
    lateinit var paymentHelper: PaymentHelper
    @Inject
    lateinit var migrationHelper: Provider<MigrationHelper>
    @Inject
    lateinit var analyticServices: Set<@JvmSuppressWildcards AnalyticsService>
    @Inject
    lateinit var config: AppConfig

    override fun onCreate() {
        Logger.log(TAG, "onCreate")
        super.onCreate()

        // Errors that arrive after a stream is already disposed are only logged; any other error
        // is passed to the current thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { e: Throwable ->
            if (e is UndeliverableException) {
                Logger.log(TAG, e.message)
            } else {
                Thread.currentThread().uncaughtExceptionHandler
                        .uncaughtException(Thread.currentThread(), e)
            }
        }

        Paper.init(this)

        // The builder has no detections added, so this VM policy checks nothing.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        val picasso = Picasso.Builder(this)
                .addRequestHandler(AppIconRequestHandler(this))
                .build()

        Picasso.setSingletonInstance(picasso)

        // Firebase is initialized before the analytics attach and the remote config fetch below
        // use it.
        FirebaseApp.initializeApp(this)
        Analytics.attachServices(analyticServices)
        initRemoteConfig()

        paymentHelper.connect()

        // Reads the injected config, which was filled during super.onCreate().
        Analytics.setProperty(HasPro(config.hasFullVersion()))

        // Saved managers and configured bots resume with the app.
        ShakeDetector.restart()
        component?.botManager()?.start()
    }

    private fun migrate() {
        migrationHelper.get().startMigration()
    }

    private fun initRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        remoteConfig.setDefaults(R.xml.remote_config_defaults)

        // No caching in developer mode, otherwise cache for 60 seconds
        val cacheExpiration = if (remoteConfig.info.configSettings.isDeveloperModeEnabled) 0L else 60L

        // The fetch is asynchronous; values are activated only when it succeeds, so a failed fetch
        // leaves the defaults or previously active values in place.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        remoteConfig.activateFetched()
                    }
                }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing here, before onCreate, lets classes from secondary dex files load during
        // startup.
        MultiDex.install(this)
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        // Keeps the built component in the companion so code such as onCreate's bot manager lookup
        // can reach it statically.
        component = DaggerApplicationComponent.builder()
                .app(this)
                .build()
        return component!!
    }
}

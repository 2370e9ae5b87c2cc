/*
 * Root Dagger component: it injects MyApp and the classes registered in ActivitiesModule. It also
 * exposes the shake detector and the bot manager to code that is not itself injected.
 */
package com.bradavik.android.di.component

import com.bradavik.android.MyApp
import com.bradavik.android.bot.BotManager
import com.bradavik.android.di.module.ActivitiesModule
import com.bradavik.android.di.module.AppModule
import com.bradavik.android.managers.ShakeDetector
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class, ActivitiesModule::class])
interface ApplicationComponent : AndroidInjector<MyApp> {
    fun shakeDetector(): ShakeDetector

    fun botManager(): BotManager

    @Component.Builder
    interface Builder {
        /**
         * The app instance is bound directly, and AppModule hands it out as the Context.
         */
        @BindsInstance
        fun app(app: MyApp): Builder

        fun build(): ApplicationComponent
    }
}

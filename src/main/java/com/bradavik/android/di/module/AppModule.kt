/*
 * Supplies the bindings that constructors can't provide themselves: the Context, a shared OkHttp
 * client, the command log and the analytics services.
 */
package com.bradavik.android.di.module

import android.content.Context
import com.bradavik.android.MyApp
import com.bradavik.android.analytics.AnalyticsService
import com.bradavik.android.analytics.FirebaseAnalyticsService
import com.bradavik.android.data.repository.base.PaperStorage
import com.bradavik.android.data.repository.log.CommandsLog
import com.bradavik.android.data.repository.users.UsersRepository
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet
import okhttp3.OkHttpClient
import javax.inject.Singleton

@Module
class AppModule {
    @Provides
    fun context(app: MyApp): Context = app

    @Provides
    @Singleton
    fun okHttpClient() = OkHttpClient()

    @Provides
    @Singleton
    fun commandsLog(context: Context, usersRepository: UsersRepository) = CommandsLog(context, PaperStorage("log"), usersRepository)

    /**
     * IntoSet adds this service to the Set<AnalyticsService> multibinding.
     */
    @Provides
    @IntoSet
    fun firebaseAnalytics(service: FirebaseAnalyticsService): AnalyticsService = service
}

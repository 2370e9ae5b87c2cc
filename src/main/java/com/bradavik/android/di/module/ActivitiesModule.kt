/*
 * Generates a Dagger subcomponent for each listed activity and for the timer receiver, so they can
 * be injected through dagger.android.
 */
package com.bradavik.android.di.module

import com.bradavik.android.data.repository.timers.TimerReceiver
import com.bradavik.android.presentation.access.permissions.PermissionsActivity
import com.bradavik.android.presentation.aliases.AliasesActivity
import com.bradavik.android.presentation.keyboard.KeyboardActivity
import com.bradavik.android.presentation.timers.TimersActivity
import com.bradavik.android.presentation.timers.timer.TimerActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivitiesModule {
    /**
     * Every new activity that injects fields needs its own entry here.
     */
    @ContributesAndroidInjector
    abstract fun aliasesActivity(): AliasesActivity

    @ContributesAndroidInjector
    abstract fun permissionsActivity(): PermissionsActivity

    @ContributesAndroidInjector
    abstract fun keyboardActivity(): KeyboardActivity

    @ContributesAndroidInjector
    abstract fun timersActivity(): TimersActivity

    @ContributesAndroidInjector
    abstract fun timerActivity(): TimerActivity

    /**
     * TimerReceiver needs this entry because its base class injects it inside onReceive.
     */
    @ContributesAndroidInjector
    abstract fun timerReceiver(): TimerReceiver
}

/*
 * Empty classes naming kinds of device event, with no fields or methods.
 */
package com.bradavik.android.events

class SmsEventFilter

class UssdEventFilter

class MissedCallEventFilter

class LowBatteryEventFilter

class PowerConnectionEventFilter

class FileChangeEventFilter

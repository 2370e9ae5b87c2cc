/*
 * An empty class with no members, state or behaviour of its own.
 */
package com.bradavik.android.models

class Template

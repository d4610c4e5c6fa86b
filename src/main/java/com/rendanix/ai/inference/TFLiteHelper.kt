/*
 * An injectable class holding the application Context, with no members.
 */
package com.rendanix.ai.inference

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class TFLiteHelper @Inject constructor(@ApplicationContext private val context: Context)

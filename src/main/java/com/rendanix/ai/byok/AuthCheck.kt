/*
 * Declares the authentication check kinds as four constants, one being NONE.
 */
package com.rendanix.ai.byok

enum class AuthCheck { MODELS_LIST, HF_WHOAMI, OPENROUTER_KEY, NONE }

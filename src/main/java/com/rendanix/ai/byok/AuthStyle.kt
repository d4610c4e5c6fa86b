/*
 * Declares two authentication styles: a Google API key form and BEARER.
 */
package com.rendanix.ai.byok

enum class AuthStyle { GOOGLE_API_KEY, BEARER }

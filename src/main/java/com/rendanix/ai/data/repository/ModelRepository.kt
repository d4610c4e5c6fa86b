/*
 * An injectable class with an empty constructor and no members.
 */
package com.rendanix.ai.data.repository

import javax.inject.Inject

class ModelRepository @Inject constructor()

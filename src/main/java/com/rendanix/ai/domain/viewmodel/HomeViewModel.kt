/*
 * A ViewModel with no members that takes the injected ModelRepository.
 */
package com.rendanix.ai.domain.viewmodel

import androidx.lifecycle.ViewModel
import com.rendanix.ai.data.repository.ModelRepository
import javax.inject.Inject

/**
 * The repository is held but not used by anything in this class.
 */
class HomeViewModel @Inject constructor(
    private val modelRepository: ModelRepository
) : ViewModel()

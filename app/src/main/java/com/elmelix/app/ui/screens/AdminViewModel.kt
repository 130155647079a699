package com.elmelix.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The trainer screen's ViewModel; the screen keeps its state in Compose, so it holds none. */
class AdminViewModel : ViewModel()

/** Hands viewModel(factory = ...) an AdminViewModel. */
class AdminViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AdminViewModel() as T
}

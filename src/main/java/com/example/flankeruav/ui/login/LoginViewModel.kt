/*
 * Sign-in and password-reset logic for the login screen. The form fields live in StateFlows that
 * login and resetPassword read before calling AuthRepository. Each Result becomes either the
 * success callback or text in errorMessage, which also carries the reset confirmation.
 */
package com.example.flankeruav.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.flankeruav.data.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the Login form and shows each sign-in or reset outcome in errorMessage.
 */
class LoginViewModel(private val authRepository: AuthRepository) : ViewModel() {

    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    fun onEmailChanged(value: String) { _email.value = value }

    fun onPasswordChanged(value: String) { _password.value = value }

    /** Blank fields are refused before any sign-in is tried. */
    fun login(onSuccess: () -> Unit) {
        // This check runs before anything is launched, so a blank field never sets isLoading.
        if (_email.value.isBlank() || _password.value.isBlank()) {
            _errorMessage.value = "Email and password are required"
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            // The message is cleared only when a sign-in actually starts. resetPassword keeps the
            // old message until its result arrives.
            _errorMessage.value = null
            authRepository.login(_email.value, _password.value)
                .onSuccess { onSuccess() }
                .onFailure { _errorMessage.value = it.message ?: "Sign-in failed" }
            // This runs after either outcome, so isLoading always returns to false. On success,
            // onSuccess has already run by this point.
            _isLoading.value = false
        }
    }

    fun resetPassword() {
        if (_email.value.isBlank()) {
            _errorMessage.value = "Enter your email to reset credentials"
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            // The confirmation reads the email when the request completes, so an edit made during
            // the request shows in the message.
            authRepository.sendPasswordResetEmail(_email.value)
                .onSuccess { _errorMessage.value = "Reset link sent to ${_email.value}" }
                .onFailure { _errorMessage.value = it.message ?: "Reset failed" }
            _isLoading.value = false
        }
    }
}

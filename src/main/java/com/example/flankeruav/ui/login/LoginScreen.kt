/*
 * Renders the sign-in screen as one composable that reads email, password, loading and error state
 * from LoginViewModel and sends field edits and the login and reset presses back to it. The view
 * model owns the form data, while the screen keeps only password visibility and the entrance
 * animation state. A one-shot effect plays the entrance in sequence: logo, then login panel, then
 * a row of preset buttons. The preset buttons fill both fields through the same change handlers
 * used for typing. Success navigation is not triggered here; it is handed to the view model's
 * login call as a callback.
 */
package com.example.flankeruav.ui.login

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutQuad
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.flankeruav.R
import com.example.flankeruav.theme.AnimatedGridBackground
import com.example.flankeruav.theme.CyberBackground
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberInputBackgroundFocused
import com.example.flankeruav.theme.CyberInputBackgroundUnfocused
import com.example.flankeruav.theme.CyberPanelBorder
import com.example.flankeruav.theme.CyberPrimary
import com.example.flankeruav.theme.CyberSecondary
import com.example.flankeruav.theme.CyberSuccess
import com.example.flankeruav.theme.CyberSurface
import com.example.flankeruav.theme.CyberTextMuted
import com.example.flankeruav.theme.CyberTextSecondary
import com.example.flankeruav.theme.GlowButton
import com.example.flankeruav.theme.PulsingDot

// ─── LOGIN SCREEN ─────────────────────────────────────────────────────────────
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each collectAsState subscribes to a view model flow and recomposes this screen when it
    // emits, and the by delegation means every read below sees the latest value.
    val email by viewModel.email.collectAsState()
    val password by viewModel.password.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // Kept only in the screen: remember holds it across recompositions but not across activity
    // recreation, so after a rotation the password is masked again.
    var isPasswordVisible by remember { mutableStateOf(false) }

    // Entrance staggered animations
    val logoAlpha     = remember { Animatable(0f) }
    // The start values define the entrance: logo at 85 percent size, panel 50 dp below its resting
    // place, all alphas at zero. remember keeps the Animatable instances, so recomposition does
    // not reset them mid-animation.
    val logoScale     = remember { Animatable(0.85f) }
    val panelAlpha    = remember { Animatable(0f) }
    val panelOffsetY  = remember { Animatable(50f) }
    val debugAlpha    = remember { Animatable(0f) }

    // Keyed on Unit, so it runs once when the screen enters composition, not on every
    // recomposition. Each animateTo suspends until it finishes, so the five steps run strictly one
    // after another: a 600 ms logo fade, the logo scale spring, a 500 ms panel fade, the panel
    // offset spring, then a 400 ms fade of the preset row. The panel does not start moving until
    // the logo has fully settled.
    LaunchedEffect(Unit) {
        // Logo fades + scales in
        logoAlpha.animateTo(1f, tween(600, easing = EaseOutQuad))
        // A damping ratio of 0.5 is below 1, so the spring overshoots past full size and bounces
        // back before resting at 1.
        logoScale.animateTo(1f, spring(dampingRatio = 0.5f))
        // Panel slides up + fades in
        panelAlpha.animateTo(1f, tween(500, easing = EaseOutQuad))
        // A ratio of 0.75 still overshoots a little, so the panel briefly rises above its resting
        // place before settling at zero offset.
        panelOffsetY.animateTo(0f, spring(dampingRatio = 0.75f))
        // Credentials fade in last
        debugAlpha.animateTo(1f, tween(400, easing = EaseOutQuad))
    }

    // The grid background is drawn first and the content column over it, because Box stacks its
    // children in order.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(CyberBackground)
    ) {
        AnimatedGridBackground()

        // The centered arrangement keeps the header, panel and preset row together in the middle
        // of the screen. systemBarsPadding comes after the fixed padding, so the status and
        // navigation bar insets are added inside it.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(CyberDimens.paddingXl)
                    .systemBarsPadding(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Animated Header
            Column(
                modifier = Modifier
                    .padding(bottom = CyberDimens.paddingXxl)
                    .graphicsLayer {
                        // The values are read inside the graphicsLayer block, so animation frames
                        // update only the layer instead of recomposing the header. Scaling uses
                        // the layer's default center origin, so the header grows from its middle.
                        alpha   = logoAlpha.value
                        scaleX  = logoScale.value
                        scaleY  = logoScale.value
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 80 dp size is applied before the padding, so the 12 dp bottom padding sits
                // inside it. The drawn logo gets 68 dp of height rather than extra space below it.
                Image(
                    painter = painterResource(id = R.drawable.logo_primary),
                    contentDescription = "Skyhawk Systems Logo",
                    modifier = Modifier
                        .size(80.dp)
                        .padding(bottom = 12.dp)
                )
                Text(
                    text = "SKYHAWK SYSTEMS",
                    style = MaterialTheme.typography.displayLarge,
                    color = CyberPrimary
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "ENGINEERING MISSION PORTAL",
                    style = MaterialTheme.typography.labelMedium,
                    color = CyberTextSecondary
                )
                Spacer(Modifier.height(CyberDimens.paddingSm))

                // Connected pulse Row
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The status line is fixed text beside an animated dot; nothing here reads any
                    // connection state.
                    PulsingDot(color = CyberSuccess, dotSize = 6.dp)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "SECURE_AUTH_LAYER // CONNECTED",
                        style = MaterialTheme.typography.labelSmall,
                        color = CyberSuccess
                    )
                }
            }

            // Sliding Login Panel
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .graphicsLayer {
                            alpha       = panelAlpha.value
                            // The offset is held in dp and converted to pixels for the current
                            // density; at density 3, the starting 50 becomes 150 px. Because
                            // graphicsLayer comes before clip, background and border, the whole
                            // panel moves and fades, frame included.
                            translationY = panelOffsetY.value.dp.toPx()
                        }
                        .clip(MaterialTheme.shapes.large)
                        .background(CyberSurface.copy(alpha = 0.8f))
                        .border(CyberDimens.borderWidth, CyberPanelBorder, MaterialTheme.shapes.large)
                        .padding(CyberDimens.paddingXl),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "SYS_ID // EMAIL",
                    style = MaterialTheme.typography.titleSmall,
                    color = CyberTextSecondary,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
                // This is a controlled field: it shows the view model's email and forwards each
                // keystroke to onEmailChanged. If the view model does not store the new text, the
                // field does not change.
                OutlinedTextField(
                    value = email,
                    onValueChange  = viewModel::onEmailChanged,
                    modifier       = Modifier.fillMaxWidth(),
                    singleLine     = true,
                    placeholder    = {
                        Text(text = "operator id", color = CyberTextMuted)
                    },
                    leadingIcon    = {
                        Icon(
                            imageVector = Icons.Default.Email,
                            contentDescription = null,
                            tint = CyberTextSecondary
                        )
                    },
                    colors         = OutlinedTextFieldDefaults.colors(
                        focusedTextColor          = Color.White,
                        unfocusedTextColor        = Color.White,
                        focusedContainerColor     = CyberInputBackgroundFocused,
                        unfocusedContainerColor   = CyberInputBackgroundUnfocused,
                        focusedBorderColor        = CyberPrimary,
                        unfocusedBorderColor      = CyberPanelBorder
                    ),
                    textStyle = MaterialTheme.typography.bodyLarge
                )

                Spacer(Modifier.height(16.dp))

                Text(
                    text = "SYS_KEY // PASSWORD",
                    style = MaterialTheme.typography.titleSmall,
                    color = CyberTextSecondary,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
                // The password field uses the same controlled pattern. The visibility flag only
                // swaps the visual transformation; the stored value stays the same either way.
                OutlinedTextField(
                    value = password,
                    onValueChange  = viewModel::onPasswordChanged,
                    modifier       = Modifier.fillMaxWidth(),
                    singleLine     = true,
                    placeholder    = {
                        Text(text = "••••••••", color = CyberTextMuted)
                    },
                    leadingIcon    = {
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = null,
                            tint = CyberTextSecondary
                        )
                    },
                    visualTransformation =
                        if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions      = KeyboardOptions(keyboardType = KeyboardType.Password),
                    colors         = OutlinedTextFieldDefaults.colors(
                        focusedTextColor          = Color.White,
                        unfocusedTextColor        = Color.White,
                        focusedContainerColor     = CyberInputBackgroundFocused,
                        unfocusedContainerColor   = CyberInputBackgroundUnfocused,
                        focusedBorderColor        = CyberPrimary,
                        unfocusedBorderColor      = CyberPanelBorder
                    ),
                    trailingIcon   = {
                        IconButton(onClick = { isPasswordVisible = !isPasswordVisible }) {
                            // The icon reflects the current state: an open eye while the text is
                            // visible, a crossed-out eye while it is masked.
                            Icon(
                                imageVector = if (isPasswordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                                contentDescription = "Toggle password visibility",
                                tint = CyberTextSecondary
                            )
                        }
                    },
                    textStyle = MaterialTheme.typography.bodyLarge
                )

                Spacer(Modifier.height(CyberDimens.paddingXl))

                // A null message removes both the text and its bottom padding, so the button moves
                // up when the error clears.
                if (errorMessage != null) {
                    // The elvis operator is needed because a delegated property cannot be
                    // smart-cast after the null check. Inside this branch it never actually yields
                    // the empty string.
                    Text(
                        text = errorMessage ?: "",
                        color = CyberError,
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = CyberDimens.paddingLg)
                    )
                }

                // The success callback is passed through to the view model's login instead of
                // being called here, so navigation happens only if login invokes it. isLoading is
                // forwarded for the button to display.
                GlowButton(
                    text         = "INITIALIZE MISSION",
                    onClick      = { viewModel.login(onLoginSuccess) },
                    modifier     = Modifier.fillMaxWidth(),
                    isLoading    = isLoading,
                    glowColor    = CyberPrimary
                )

                Spacer(Modifier.height(CyberDimens.paddingMd))

                // resetPassword is called with no arguments; whether the entered email is used is
                // left to the view model.
                TextButton(
                    onClick  = { viewModel.resetPassword() },
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                ) {
                    Text(
                        text  = "RESET CREDENTIALS",
                        color = CyberPrimary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            // The preset row's alpha is read directly during composition rather than inside a
            // graphicsLayer block. As a result, each frame of its 400 ms fade recomposes this
            // screen.
            Spacer(Modifier.height(CyberDimens.paddingXxl))

            // Simulated Debug — fades in LAST
            Column(
                modifier = Modifier.fillMaxWidth().alpha(debugAlpha.value),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text  = "OPERATOR_SIMULATOR_DEBUG",
                    style = MaterialTheme.typography.labelSmall,
                    color = CyberTextMuted,
                    modifier = Modifier.padding(bottom = CyberDimens.paddingSm)
                )
                // Both buttons take weight 1, so they split the row width equally after the
                // paddingSm gap between them.
                Row(
                    modifier             = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CyberDimens.paddingSm),
                    verticalAlignment    = Alignment.Top
                ) {
                    // Fills both fields through the same handlers as typing, email first and then
                    // password. It does not log in; the login button must still be pressed.
                    OutlinedButton(
                        onClick  = {
                            viewModel.onEmailChanged("admin@skyhawk-systems.example")
                            viewModel.onPasswordChanged("YOUR_PASSWORD")
                        },
                        modifier = Modifier.weight(1f),
                        shape    = MaterialTheme.shapes.small,
                        border   = BorderStroke(1.dp, CyberPrimary.copy(alpha = 0.5f))
                    ) {
                        Text(
                            text  = "ADMIN",
                            color = CyberPrimary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    // Works like the button above but uses the second preset account and the
                    // secondary color.
                    OutlinedButton(
                        onClick  = {
                            viewModel.onEmailChanged("engineer@skyhawk-systems.example")
                            viewModel.onPasswordChanged("YOUR_PASSWORD")
                        },
                        modifier = Modifier.weight(1f),
                        shape    = MaterialTheme.shapes.small,
                        border   = BorderStroke(1.dp, CyberSecondary.copy(alpha = 0.5f))
                    ) {
                        Text(
                            text  = "ENGINEER",
                            color = CyberSecondary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
    }
}

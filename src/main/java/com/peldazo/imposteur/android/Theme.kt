package com.peldazo.imposteur.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.em

/**
 * Each value is 0xAARRGGBB with alpha FF, so every color is fully opaque.
 */
val Night = Color(0xFF0B1020)
val DeepViolet = Color(0xFF171532)
val CardViolet = Color(0xFF24205A)
val PanelRaised = Color(0xFF322C78)
val ElectricViolet = Color(0xFF7767FF)
val Cyan = Color(0xFF2BD9E8)
val Tangerine = Color(0xFFFF7A45)
val Ink = Color(0xFFF8F6FF)
val Muted = Color(0xFFB8B3D3)
val GradientTop = Color(0xFF17143D)
val GradientBottom = Color(0xFF0D1D25)
val BannerSuccess = Color(0xFF2E9E6B)
val BannerFailure = Color(0xFFE24C68)
val DangerText = Color(0xFFFF91A5)
val DangerTextSoft = Color(0xFFFFC3CE)

// Parental-gate aliases for the gate surfaces.
val ParentalGateSurface: Color = CardViolet
/**
 * Tracks ElectricViolet, so recoloring it also changes the gate accent.
 */
val ParentalGateAccent: Color = ElectricViolet

/**
 * Material's styles with each line height kept as a multiple of the font size, so a Text that sets
 * a larger fontSize gets line spacing to match instead of the style's fixed value.
 */
private val KibluffTypography = Typography().run {
    fun TextStyle.scaled() = copy(lineHeight = (lineHeight.value / fontSize.value).em)
    Typography(
        displayLarge.scaled(), displayMedium.scaled(), displaySmall.scaled(),
        headlineLarge.scaled(), headlineMedium.scaled(), headlineSmall.scaled(),
        titleLarge.scaled(), titleMedium.scaled(), titleSmall.scaled(),
        bodyLarge.scaled(), bodyMedium.scaled(), bodySmall.scaled(),
        labelLarge.scaled(), labelMedium.scaled(), labelSmall.scaled(),
    )
}

/** Dark theme of the app: violet surfaces, cyan and tangerine accents, over the night gradient. */
@Composable
fun KibluffTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = ElectricViolet,
            onPrimary = Ink,
            secondary = Cyan,
            onSecondary = Night,
            tertiary = Tangerine,
            background = Night,
            onBackground = Ink,
            surface = DeepViolet,
            onSurface = Ink,
            surfaceVariant = CardViolet,
            onSurfaceVariant = Muted,
        ),
        typography = KibluffTypography,
    ) {
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(GradientTop, GradientBottom)))) {
            CompositionLocalProvider(LocalContentColor provides Ink, content = content)
        }
    }
}

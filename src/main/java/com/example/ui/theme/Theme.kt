package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.example.R

private val BodyFont = FontFamily(Font(R.font.inter))
private val HeadingFont = FontFamily(Font(R.font.plus_jakarta_sans))

// Display, headline and title styles use the heading font; body and label styles use Inter.
private val LiveDeskTypography = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge.copy(fontFamily = HeadingFont),
        displayMedium = base.displayMedium.copy(fontFamily = HeadingFont),
        displaySmall = base.displaySmall.copy(fontFamily = HeadingFont),
        headlineLarge = base.headlineLarge.copy(fontFamily = HeadingFont),
        headlineMedium = base.headlineMedium.copy(fontFamily = HeadingFont),
        headlineSmall = base.headlineSmall.copy(fontFamily = HeadingFont),
        titleLarge = base.titleLarge.copy(fontFamily = HeadingFont),
        titleMedium = base.titleMedium.copy(fontFamily = HeadingFont),
        titleSmall = base.titleSmall.copy(fontFamily = HeadingFont),
        bodyLarge = base.bodyLarge.copy(fontFamily = BodyFont),
        bodyMedium = base.bodyMedium.copy(fontFamily = BodyFont),
        bodySmall = base.bodySmall.copy(fontFamily = BodyFont),
        labelLarge = base.labelLarge.copy(fontFamily = BodyFont),
        labelMedium = base.labelMedium.copy(fontFamily = BodyFont),
        labelSmall = base.labelSmall.copy(fontFamily = BodyFont),
    )
}

@Composable
fun LiveDeskTheme(content: @Composable () -> Unit) {
    val white = colorResource(R.color.white)
    val black = colorResource(R.color.black)
    val colorScheme = lightColorScheme(
        primary = colorResource(R.color.purple_500),
        onPrimary = white,
        primaryContainer = colorResource(R.color.purple_700),
        onPrimaryContainer = white,
        secondary = colorResource(R.color.teal_200),
        onSecondary = black,
        tertiary = colorResource(R.color.teal_700),
        onTertiary = white,
        background = white,
        onBackground = black,
        surface = white,
        onSurface = black,
    )
    MaterialTheme(
        colorScheme = colorScheme,
        typography = LiveDeskTypography,
        content = content,
    )
}

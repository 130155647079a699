package com.elmelix.app.ui.theme

import androidx.compose.ui.graphics.Color

// The app's palette: dark slate backgrounds, emerald for actions, cyan, amber and red accents.
val NeonEmerald = Color(0xFF10B981)
val AccentCyan = Color(0xFF22D3EE)
val AccentGold = Color(0xFFFBBF24)
val AccentOrange = Color(0xFFF97316)
val AccentRed = Color(0xFFEF4444)
val DangerRed = AccentRed

val DarkBackground = Color(0xFF0F172A)
val BackgroundDark = DarkBackground
val CardBackground = Color(0xFF1E293B)
val CardBackgroundElevated = Color(0xFF334155)
val InputBackground = Color(0xFF111827)
val BorderColor = Color(0xFF475569)

val TextPrimary = Color(0xFFF8FAFC)
val TextSecondary = Color(0xFFCBD5E1)
val TextMuted = Color(0xFF94A3B8)
val TextDim = Color(0xFF64748B)

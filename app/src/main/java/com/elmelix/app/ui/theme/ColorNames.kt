package com.elmelix.app.ui.theme

// The same palette under the lower-case names that part of the screens use (a file of its own,
// since both spellings compile to the same JVM getter names).
val neonEmerald = NeonEmerald
val accentCyan = AccentCyan
val accentGold = AccentGold
val accentRed = AccentRed

val darkBackground = DarkBackground
val cardBackground = CardBackground
val cardBackgroundElevated = CardBackgroundElevated
val inputBackground = InputBackground
val borderColor = BorderColor

val textPrimary = TextPrimary
val textSecondary = TextSecondary
val textMuted = TextMuted
val textDim = TextDim

/*
 * Pairs a success flag with a list of body measurement log items.
 */
package com.elmelix.app.data.models

data class MeasurementLogResponse(
    val success: Boolean,
    val logs: List<BodyMeasurementItem>
)

/*
 * Describes one carousel entry: an image, an integer type and an optional video URL.
 */
package com.telbenex.main.common.models

data class CarouselImage(
        var image: String?,
        var type: Int,
        var videoUrl: String? = null
)

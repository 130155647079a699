package com.elmelix.app.ui.screens

/** Maps a list index to the content type of the item at that index. */
internal class ContentTypeByIndex(
    private val items: List<Any?>,
    private val contentType: (Any?) -> Any?
) : (Int) -> Any? {
    /**
     * The index must lie within items, or this throws; contentType receives the item, not the
     * index.
     */
    override fun invoke(index: Int) = contentType(items[index])
}

package ru.rentafen.app

// Тип содержимого элемента списка по умолчанию
object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}

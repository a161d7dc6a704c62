package ru.rentafen.app

// Ключ элемента списка по его индексу
class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException before key runs.
        return key(items[index])
    }
}

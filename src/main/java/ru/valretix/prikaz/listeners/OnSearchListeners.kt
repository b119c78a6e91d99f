/*
 * Callback interface that receives a search query string through onSearch.
 */
package ru.valretix.prikaz.listeners

interface OnSearchListeners {
    fun onSearch(query: String)
}

package br.com.mibevel.album.model

/**
 * A page of an album is an album item with its image or web page.
 */
typealias AlbumPhoto = AlbumItem

package br.com.mibevel.redirect.utils

/**
 * The app-link name of DeepLinkRedirect: one object holds the web page a link opens.
 */
typealias AppLinkRedirect = DeepLinkRedirect

package br.com.mibevel.redirect.model

import br.com.mibevel.provider.model.Redirect

/**
 * A redirect with a text of the caller's, such as the search term to show.
 */
class RedirectWithCustomString(val redirect: Redirect, val string: String?)

package br.com.mibevel.base.interfaces;

import br.com.mibevel.provider.model.Redirect;

/**
 * A screen of the drawer tells whether the given redirect opens it, so the drawer does not open
 * it again.
 */
public interface NavigationMenuInterface {
    boolean isOpenByThatRedirect(Redirect redirect);
}

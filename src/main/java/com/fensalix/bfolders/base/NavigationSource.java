/*
 * Exposes a Navigator through one getter to code that holds this interface.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.nav.Navigator;

public interface NavigationSource {
    Navigator getNavigation();
}

package org.renvimex.loader;

/**
 * Page Kind
 */
enum PageKind {

    /**
     * Navigator pushes VIEW and TREND entries. History lookups match kinds by identity.
     */
    VIEW, TREND, VIEW_PAR, ALARM;
}

package org.globus.wsrf.impl.security.authorization;

/**
 * Stand-in for the Globus Toolkit 4 WS Core class of this name, which no registry serves: holds the
 * identity the service is expected to have.
 */
public class IdentityAuthorization {

    private final String identity;

    public IdentityAuthorization(String identity) {
        this.identity = identity;
    }
}

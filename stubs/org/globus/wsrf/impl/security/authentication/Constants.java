package org.globus.wsrf.impl.security.authentication;

import org.globus.gsi.GSIConstants;

/**
 * Stand-in for the Globus Toolkit 4 WS Core class of this name, which no registry serves: the
 * protection levels, holding jglobus' values, which its https transport reads.
 */
public class Constants {
    public static final Integer ENCRYPTION = GSIConstants.ENCRYPTION;
    public static final Integer SIGNATURE = GSIConstants.SIGNATURE;
}

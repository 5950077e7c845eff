package app.inject;

import app.provider.Provider;

/**
 * Adds nothing to Provider; InstanceProvider implements it.
 */
public interface ProviderBinding extends Provider {}

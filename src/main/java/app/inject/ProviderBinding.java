/*
 * Provider subtype that InstanceProvider.of returns for fixed-instance bindings.
 */
package app.inject;

import javax.inject.Provider;

public interface ProviderBinding extends Provider {}

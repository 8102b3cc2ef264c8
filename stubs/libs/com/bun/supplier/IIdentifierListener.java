/*
 * Stand-in for the MSA device-identifier SDK (com.bun.supplier), written from this app's calls
 * (util/MiitHelper). The real SDK is a vendor library that is not served by the package registry.
 */
package com.bun.supplier;

public interface IIdentifierListener {
	void OnSupport(boolean isSupport, IdSupplier supplier);
}

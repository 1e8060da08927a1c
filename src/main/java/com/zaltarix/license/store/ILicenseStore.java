/*
 * Persists one license: save reports success, load returns it.
 */
package com.zaltarix.license.store;

import com.zaltarix.license.ILicense;

public interface ILicenseStore {

	public boolean save(ILicense license);

	public ILicense load();
}

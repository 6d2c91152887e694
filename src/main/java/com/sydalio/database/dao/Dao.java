/*
 * Marker interface over BaseRecord types; it declares no methods.
 */
package com.sydalio.database.dao;

import com.sydalio.model.BaseRecord;

public interface Dao<T extends BaseRecord> {
}

package com.garrotor.advert.geofence;

import android.database.Cursor;

/**
 * Wrapper around Cursor which eases dealing with missing columns. Does NOT do any type conversion!
 */
class CursorValues {

	/**
	 * Reads whatever row the cursor is on. Moving and closing the cursor stay with the caller.
	 */
	public CursorValues(Cursor cursor) {
		this.cursor = cursor;
	}

	private final Cursor cursor;

	/**
	 * @param columnName column name
	 * @param defaultValue  value to return if the given column doesn't exist
	 * @return column value as String (without any type conversion)
	 */
	public String getStringOrDefault(String columnName, String defaultValue) {
		// getColumnIndex returns -1 for a missing column, which selects the default. A present
		// column holding NULL does not select it.
		int index = cursor.getColumnIndex(columnName);
		return index >= 0 ? cursor.getString(index) : defaultValue;
	}

	/**
	 * @param columnName column name
	 * @param defaultValue  value to return if the given column doesn't exist
	 * @return column value as Integer (without any type conversion)
	 */
	public Integer getIntegerOrDefault(String columnName, Integer defaultValue) {
		int index = cursor.getColumnIndex(columnName);
		return index >= 0 ? Integer.valueOf(cursor.getInt(index)) : defaultValue;
	}

	/**
	 * @param columnName column name
	 * @param defaultValue  value to return if the given column doesn't exist
	 * @return column value as Float (without any type conversion)
	 */
	public float getFloatOrDefault(String columnName, float defaultValue) {
		int index = cursor.getColumnIndex(columnName);
		return index >= 0 ? cursor.getFloat(index) : defaultValue;
	}

	/**
	 * @param columnName column name
	 * @param defaultValue  value to return if the given column doesn't exist
	 * @return column value as Double (without any type conversion)
	 */
	public double getDoubleOrDefault(String columnName, double defaultValue) {
		int index = cursor.getColumnIndex(columnName);
		return index >= 0 ? cursor.getDouble(index) : defaultValue;
	}
}

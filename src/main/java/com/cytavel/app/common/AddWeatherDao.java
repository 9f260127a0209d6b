/*
 * Empty class with no fields or methods.
 */
package com.cytavel.app.common;

public class AddWeatherDao {
	
}

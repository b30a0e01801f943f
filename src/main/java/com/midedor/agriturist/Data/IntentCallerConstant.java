/*
 * Holds the string keys for Intent extras passed between screens; the sender and the receiver must
 * use the same constant.
 */
package com.midedor.agriturist.Data;

public class IntentCallerConstant {
	
	public static final String KEY_PROPERTY_SEARCH_PAGINATED = "keyPropertySearchPaginated";
	
	public static final String KEY_PROPERTY_AGRITURISMO_LIST   		 = "keyPropertyList"; 
	
	/**
	 * Key for the serialized property that the detail screen reads in onCreate.
	 */
	public static final String KEY_PROPERTY_AGRITURISMO_DETAIL   	 = "keyPropertyClickAgri";	
	
	public static final String KEY_PROPERTY_TYPE_AGRITURISMO_SPECIALE = "keyPropertyTypeAgriturismoSpeciale";

	public static final String KEY_PROPERTY_SEARCH_PARAMS 	= "keyPropertySearchParams";
	
	public static final String KEY_PROPERTY_SEARCH_LAT 	= "keyPropertySearchLat";
	
	public static final String KEY_PROPERTY_SEARCH_LNG 	= "keyPropertySearchLng";
}

package org.renvimex.datamodule;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

/**
 * 
 * A type token for HashMaps containing String keys and ArrayList values.
 * This is used to provide type information for Gson deserialization.
 * 
 * **/
final class HashMapTypeToken extends TypeToken<HashMap<String, ArrayList>> 
{ 	
}

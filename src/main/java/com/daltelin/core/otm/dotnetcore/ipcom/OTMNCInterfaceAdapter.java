/*
 * Lets Gson write and read fields typed by an interface of the type model (ITypeInfo,
 * IPackageInfo, IMemberInfo, IMethodInfo): the JSON holds the class of the object and its
 * fields, and reading creates an object of that class.
 */
package com.daltelin.core.otm.dotnetcore.ipcom;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for interface-typed fields.
 */
public class OTMNCInterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T>
{
	private static final String CLASSNAME = "CLASSNAME";

	private static final String DATA = "DATA";

	public JsonElement serialize(T object, Type type, JsonSerializationContext context)
	{
		JsonObject json = new JsonObject();
		json.addProperty(CLASSNAME, object.getClass().getName());
		json.add(DATA, context.serialize(object));
		return json;
	}

	public T deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject json = element.getAsJsonObject();
		String className = json.get(CLASSNAME).getAsString();
		try
		{
			return context.deserialize(json.get(DATA), Class.forName(className));
		}
		catch (ClassNotFoundException e)
		{
			throw new JsonParseException(e);
		}
	}
}

/*
 * Reflection helpers that read a class's public members and report each name and its value as text
 * through InvokeNonParamListener.onResult. The method and field scans handle only a fixed set of
 * types, skip all others silently, and let any reflective exception propagate to the caller.
 * scanFieldForIntValue instead maps a number back to the name of the public static final int
 * constant that holds it.
 */
package com.lenovo.lenovoabout.update.base;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ClassInvoker {
	/**
	 * Receives one name and value pair per reported member; the value is the string form, or null
	 * when a String member holds null.
	 */
	public interface InvokeNonParamListener{
		void onResult(String method, String value);
	}
	
	/**
	 * Invokes public no-argument methods, inherited ones included, but only those returning int,
	 * String, boolean or long, so void methods are never called.
	 */
	public void invokeAllNonParamMethod(Object object, InvokeNonParamListener listener) throws Exception{
		Method[] methods = object.getClass().getMethods();
		for(Method method : methods)
		{
			Class<?> declaringClazz = method.getDeclaringClass();
			// Without the Object check, hashCode and toString inherited from Object would be
			// invoked and reported as well.
			if(!declaringClazz.equals(Object.class) && method.getParameterTypes().length == 0)
			{
				Class<?> returnType = method.getReturnType();
				if(returnType.equals(int.class))
				{
					Integer returnVal = (Integer) method.invoke(object);
					listener.onResult(method.getName(), "" + returnVal);
				}
				else if(returnType.equals(String.class))
				{
					String returnVal = (String) method.invoke(object);
					listener.onResult(method.getName(), returnVal);
				}
				else if(returnType.equals(boolean.class))
				{
					Boolean returnVal = (Boolean) method.invoke(object);
					listener.onResult(method.getName(), "" + returnVal);
				}
				else if(returnType.equals(long.class))
				{
					Long returnVal = (Long) method.invoke(object);
					listener.onResult(method.getName(), "" + returnVal);
				}
			}
		}
	}
	
	/**
	 * Reports public static final fields of type String, int, boolean or Boolean; for a static
	 * field, Field.get ignores its argument, so passing the class works.
	 */
	public void scanAllStaticField(Class clazz, InvokeNonParamListener listener) throws Exception{
		Field[] fields = clazz.getFields();
		for(Field field : fields)
		{
			int modifiers = field.getModifiers();
			if(!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) || !Modifier.isFinal(modifiers))
			{
				continue;
			}
			Class<?> type = field.getType();
			if(type.equals(String.class))
			{
				String value = (String) field.get(clazz);
				listener.onResult(field.getName(), value);
			}
			else if(type.equals(int.class))
			{
				int value = (Integer) field.get(clazz);
				listener.onResult(field.getName(), "" + value);
			}
			else if(type.equals(boolean.class))
			{
				boolean value = (Boolean) field.get(clazz);
				listener.onResult(field.getName(), "" + value);
			}
			else if(type.equals(Boolean.class))
			{
				boolean value = (Boolean) field.get(clazz);
				listener.onResult(field.getName(), "" + value);
			}
		}
	}
	
	/**
	 * Reports public instance fields only; getFields already returns just public members, so
	 * static fields are the ones this filter removes.
	 */
	public void scanAllField(Object object, InvokeNonParamListener listener) throws Exception{
		Field[] fields = object.getClass().getFields();
		for(Field field : fields)
		{
			int modifiers = field.getModifiers();
			if(!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers))
			{
				continue;
			}
			Class<?> type = field.getType();
			if(type.equals(String.class))
			{
				String value = (String) field.get(object);
				listener.onResult(field.getName(), value);
			}
			else if(type.equals(int.class))
			{
				int value = (Integer) field.get(object);
				listener.onResult(field.getName(), "" + value);
			}
			else if(type.equals(long.class))
			{
				long value = (Long) field.get(object);
				listener.onResult(field.getName(), "" + value);
			}
			else if(type.equals(boolean.class))
			{
				boolean value = (Boolean) field.get(object);
				listener.onResult(field.getName(), "" + value);
			}
			else if(type.equals(float.class))
			{
				float value = (Float) field.get(object);
				listener.onResult(field.getName(), "" + value);
			}
		}
	}
	
	/**
	 * Passes each public method's generic signature, except methods declared by Object, with an
	 * empty name.
	 */
	public void showAllMethods(Class clazz, ClassInvoker.InvokeNonParamListener listener) throws Exception{
		Method[] methods = clazz.getMethods();
		final String simpleName = clazz.getSimpleName();  
		for(Method method : methods)
		{
			Class<?> declaringClazz = method.getDeclaringClass();
			if(!declaringClazz.equals(Object.class))
			{
				listener.onResult("", method.toGenericString());
			} 
		}
	}
	
	/**
	 * Example: with constants A = 1 and B = 2, passing 2 returns "B"; if two constants share a
	 * value, whichever getFields lists first wins, and no match throws IllegalStateException.
	 */
	public String scanFieldForIntValue(Class clazz, int value_compare) throws Exception{
		Field[] fields = clazz.getFields();
		for(Field field : fields)
		{
			int modifiers = field.getModifiers();
			if(!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) || !Modifier.isFinal(modifiers))
			{
				continue;
			}
			Class<?> type = field.getType();
			if(type.equals(int.class))
			{
				int value_static = (Integer) field.get(clazz);
				if(value_static == value_compare)
				{
					return field.getName();
				}
			} 
		}
		throw new IllegalStateException("Unknown: " + value_compare);
	}
	
}

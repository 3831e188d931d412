/*
 * Looks up methods by reflection through a class and its superclasses, and builds calls to them
 * step by step. MethodInvoker collects parameter types and arguments in matching order. Its invoke
 * then resolves the method with findMethod and calls it. Checked exceptions leave unwrapped and
 * undeclared through sneakyThrow.
 */
package com.admarvel.android.util.reflect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Reflection {
	/**
	 * Searches declared methods of any visibility, starting at cls and moving up through each
	 * superclass; if none matches, a NoSuchMethodException is thrown unchecked.
	 */
	public static Method findMethod(Class<?> cls, String methodName, Class<?>... paramTypes)
	{
		try{
			// walk up the class hierarchy until the method is found
			while (cls != null)
			{
				try
				{
					return cls.getDeclaredMethod(methodName, paramTypes);
				}
				catch (NoSuchMethodException e) {}
				cls = cls.getSuperclass();
			}
			throw new NoSuchMethodException();
		}catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * The unchecked cast lets any Throwable be thrown without declaring it; the return type only
	 * lets callers write throw sneakyThrow(t).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	public static class MethodInvoker
	{
		private List<Class<?>> paramTypes;
		private List<Object> args;
		private Class<?> targetClass;
		private final Object target;
		private final String methodName;
		
		private boolean staticCall;
		private boolean accessible = true;
		
		public MethodInvoker(Object target, String methodName)
		{
			this.target = target;
			this.methodName = methodName;
			this.paramTypes = new ArrayList<Class<?>>();
			this.args = new ArrayList<Object>();
			this.targetClass = target != null ? target.getClass() : null;;
		}
		
		public MethodInvoker setTargetClass(Class<?> clazz)
		{
			this.staticCall = true;
			this.targetClass = clazz;
			return this;
		}
		
		public <T> MethodInvoker addParameter(Class<T> clazz, T value)
		{
			this.paramTypes.add(clazz);
			this.args.add(value);
			return this;
		}
		
		public Object invoke()
		{
			try{
				Class<?>[] types = new Class<?>[this.paramTypes.size()];
				types = this.paramTypes.toArray(types);
				Method method = findMethod(this.targetClass, methodName, types);
				if (this.accessible)
					method.setAccessible(true);
				Object[] args = this.args.toArray();
				return this.staticCall ? method.invoke(null, args) : method.invoke(this.target, args);
			}catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}
}

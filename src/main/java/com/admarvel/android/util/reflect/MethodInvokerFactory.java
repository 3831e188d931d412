/*
 * Routes invoker creation through a replaceable static instance, so a subclass assigned to
 * instance can change what create returns.
 */
package com.admarvel.android.util.reflect;

import com.admarvel.android.util.reflect.Reflection.MethodInvoker;

public class MethodInvokerFactory{
	protected static MethodInvokerFactory instance = new MethodInvokerFactory();
	
	public static MethodInvoker create(Object target, String methodName) {
		return instance.createInvoker(target, methodName);
	}

	protected MethodInvoker createInvoker(Object target, String methodName) {
		return new MethodInvoker(target, methodName);
	}
}

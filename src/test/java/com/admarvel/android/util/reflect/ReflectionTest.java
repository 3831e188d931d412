package com.admarvel.android.util.reflect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Calls made through the invokers that MethodInvokerFactory hands out. */
public class ReflectionTest {

    private static class Target {
        private String greet(String name) {
            return "hello " + name;
        }
    }

    @Test
    public void anInvokerCallsANonPublicMethodThatItFinds() {
        assertEquals("hello reader", MethodInvokerFactory.create(new Target(), "greet")
                .addParameter(String.class, "reader").invoke());
    }
}

package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MethodInvokerTest {

	static class Base {
		private String greet(String name) {
			return "hello " + name;
		}
	}

	static class Child extends Base {
		private int twice(int i) {
			return 2 * i;
		}
	}

	@Test
	void invokeReachesPrivateAndSuperclassMethods() throws Exception {
		// 21 is boxed; the int.class array picks the method, not the argument's class.
		assertEquals(42, MethodInvoker.invoke(new Child(), "twice", new Object[] {21}, new Class[] {int.class}));
		// greet is private in Base, so invoke must search superclasses and open private methods.
		assertEquals("hello jan", MethodInvoker.invoke(new Child(), "greet", new Object[] {"jan"}, new Class[] {String.class}));
	}

	@Test
	void aMissingMethodThrows() {
		Exception e = assertThrows(Exception.class,
				() -> MethodInvoker.invoke(new Child(), "thrice", new Object[] {1}, new Class[] {int.class}));
		// Callers may match this exact message text.
		assertEquals("Method thrice not found!", e.getMessage());
	}
}

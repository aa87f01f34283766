/*
 * Holds an enable flag and a set of expectation and logging entry points. ENABLED is computed once
 * when the class loads. Every method body is empty, so each call returns without any effect.
 */
package app.util;

public final class Assertions {
	public static final boolean ENABLED = computeEnabled();
	
	private static final boolean computeEnabled() {
		// The local is passed by value and never reassigned, so computeEnabled returns false
		// whatever Flags.onFlag does.
		boolean enabled = false;
		Flags.onFlag(enabled);
		
		return enabled;
	}
	
	public static  final void expectSame(Object a, Object b) {
	}
	
	public static  final void expectNotSame(Object a, Object b) {
	}
	
	public static  final void expectEqual(Object a, Object b) {
	}
	
	public static  final void expectNotEqual(Object a, Object b) {
	}

	public static  final void expectAll(Object a, Object b, Object c) {
	}
	
	public static  final void expectInstance(Object instance, Object assumedClass) {
	}
	
	public static  final void expectFlag(Object assumed, Object actual, boolean strong) {
	}

	public static  final void log(Object a, Object b) {
	}

	public static  final void reportFailure(Object a, Object b) {
	}

	public static  final void expectNoError(Object a, Object b) {
	}
}
